package org.cyberix.wifi.customer.samples.smsstats;

import java.util.List;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.tools.DomainSplitter;
import org.cyberix.wifi.customer.widget.ssid.DomainOrSsidWidget;

public final class SmsUITools {
    private SmsUITools() {
    }

    /**
     * <p>
     * Passes the current value of {@code domainOrSsidFilter} to the specified acceptor.
     * </p><p>
     * If {@code domainOrSsidFilter} is in {@link DomainOrSsidWidget#isSsidMode()} and
     * {@link DomainOrSsidWidget#getSsidValueAsStr()} value is not null, acceptor's
     * {@link DomainOrSsidValueAcceptor#onSsidValue(String, String) } is supplied with the ssid and its domain,
     * provided both are present.
     * </p><p>
     * Otherwise, if {@code domainOrSsidFilter} has value in {@link DomainOrSsidWidget#getDomainValueAsStr()},
     * acceptor's {@link DomainOrSsidValueAcceptor#onDomainValue(String, boolean) } is supplied with the domain
     * without nested prefix and the nested domains flag of the widget.
     * </p><p>
     * Otherwise the domains of the current session's
     * {@link org.cyberix.wifi.customer.samples.authentication.CurrentUser#getDomainsStr()} are used: a single domain
     * goes to {@link DomainOrSsidValueAcceptor#onDomainValue(String, boolean) } with the nested flag set for
     * superusers, several domains go to {@link DomainOrSsidValueAcceptor#onMultipleDomainsValue(List)}.
     * </p>
     *
     * @param domainOrSsidFilter    filter to get current value of domain control.
     * @param acceptorWithNestCheck receiver of the selected ssid or domain values
     * @throws CyberixException if the acceptor fails
     */
    public static void acceptDomainOrSsidValue(DomainOrSsidWidget domainOrSsidFilter,
                                               DomainOrSsidValueAcceptor acceptorWithNestCheck) throws CyberixException {
        // first toggle by ssid
        if (domainOrSsidFilter.isSsidMode() && domainOrSsidFilter.getSsidValueAsStr() != null) {
            String ssid = domainOrSsidFilter.getSsidValueAsStr();
            String domainOfSsid = domainOrSsidFilter.getDomainFromSsidAsStr();
            // If either the ssid or its domain is null, the acceptor is not called at all.
            if (ssid != null && domainOfSsid != null) {
                acceptorWithNestCheck.onSsidValue(ssid, domainOfSsid);
            }
            // try to toggle by domain
        } else if (domainOrSsidFilter.getDomainValueAsStr() != null) {
            // In this branch the nested flag comes from the widget, not from the current user's
            // role.
            boolean isNested = domainOrSsidFilter.isNestedDomainsAllowed();
            // The nested prefix is stripped here because nesting is passed separately as isNested.
            String domain = domainOrSsidFilter.getDomainValueWithoutNestedPrefix();
            acceptorWithNestCheck.onDomainValue(domain, isNested);
        }
        else {
            // fallback branch what means there is no selected value in neither ssid or domain control
            String defaultDomain = CurrentUser.get().getDomainsStr();
            // Only superusers get nested domains in the fallback; other users are limited to
            // exactly their own domains.
            boolean isNested = CurrentUser.get().isSuperuser();
            // A single domain goes to onDomainValue with the superuser flag, and several domains
            // go to onMultipleDomainsValue.
            new DomainSplitter().split(defaultDomain, singleDomain -> acceptorWithNestCheck.onDomainValue(singleDomain, isNested),
                             acceptorWithNestCheck::onMultipleDomainsValue);
        }
    }

    /**
     * Acceptor interface to dispatch by ssid mode and nested domains mode.
     *
     * @see SmsUITools#acceptDomainOrSsidValue(org.cyberix.wifi.customer.widget.ssid.DomainOrSsidWidget, SmsUITools.DomainOrSsidValueAcceptor)
     */
    public interface DomainOrSsidValueAcceptor {
        /**
         * Called with the selected ssid and the domain of that ssid.
         */
        void onSsidValue(String ssid, String domainOfSsid) throws CyberixException;

        /**
         * Called with a single domain and whether its nested domains are included.
         */
        void onDomainValue(String domain, boolean isNested) throws CyberixException;

        /**
         * Called when multiple domains are chosen.
         *
         * @param domains chosen domains
         */
        void onMultipleDomainsValue(List<String> domains) throws CyberixException;
    }
}
