/*
 * Keeps a widget's selected domains and a nested flag, and turns that selection into display
 * strings, a single NBI domain string or an array of NBI domain filters. The constructor may seed
 * the selection with the current user's first domain, and that seed becomes the fallback whenever
 * an empty value is set. Dialog choices, parsed strings and restored selections all go through
 * setValue, which saves the new pack per group ID on the current user and then notifies the change
 * listener.
 */
package org.cyberix.wifi.customer.widget.domains;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.cyberix.radius.nbi.object.ems.aplist.xsd.NbiDomainFilter;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.tools.StringTools;

public class DomainSelectEngine {
    private final Collection<Domain> domains = new ArrayList<>();
    private final Collection<Domain> defaultDomains;
    private final boolean allowNested;
    private final boolean multiSelect;
    /**
     * Starts equal to allowNested, so a widget that allows nesting begins with nested domains
     * included.
     */
    private final MutableBoolean nestedIncluded = new MutableBoolean();
    private final DomainType fixedType;
    private final DomainGroupID groupID;
    private final DomainChangeListener changeListener;

    private static final String NESTED_PREFIX = "*.";
    private static final String DOMAIN_DELIMITER = " ";

    public DomainSelectEngine(boolean defaultIsNone, boolean allowNested, boolean multiSelect, DomainType fixedType,
            DomainGroupID groupID, DomainChangeListener changeListener)
    {
        this.allowNested = allowNested;
        this.multiSelect = multiSelect;
        this.fixedType = fixedType;
        this.groupID = groupID;
        nestedIncluded.setValue(allowNested);
        this.changeListener = changeListener;

        // Multi-select and explicitly empty widgets get no default; otherwise the user's first
        // domain becomes both default and initial selection, bypassing setValue, so nothing is
        // saved or reported yet.
        if (defaultIsNone || multiSelect) {
            defaultDomains = Collections.emptySet();
        } else {
            defaultDomains = new LinkedList<>();
            defaultDomains.add(new Domain(CurrentUser.get().getDomains().first()));
            domains.addAll(defaultDomains);
        }
    }

    public void selectDomain(boolean allowEmpty) {
        // The dialog reports straight into setValue, so a confirmed choice updates state, the
        // saved selection and the listener in one step.
        DomainChangeListener dialogChangeListener = this::setValue;
        DomainDialog dialog = new DomainDialog(
                domains.stream().map(Domain::getName).collect(Collectors.toList()),
                allowNested ? nestedIncluded.booleanValue() : null,
                multiSelect,
                allowEmpty,
                fixedType,
                dialogChangeListener
        );
        dialog.show();
    }

    public void setValue(Collection<Domain> value, boolean nestedIncluded) {
        // The stored flag can be true only when nesting is allowed, whatever the caller passes.
        this.nestedIncluded.setValue(allowNested && nestedIncluded);
        domains.clear();
        // A null or empty value falls back to the defaults, which are empty when defaultIsNone or
        // multiSelect was set.
        domains.addAll(CollectionUtils.isNotEmpty(value) ? value : defaultDomains);
        UserInfo currentUser = CurrentUser.get();
        DomainPack pack = currentUser.getLastSelectedDomains(groupID);
        // Without nesting the previously saved nested flag is kept; the pack is written back only
        // when it differs from the stored one.
        DomainPack newPack = new DomainPack(domains, allowNested ? nestedIncluded : pack.isNested());
        if (!newPack.equals(pack)) {
            currentUser.setLastSelectedDomains(newPack, groupID);
            Log.L.debug("LastSelected Domains: " + domains);
        }
        Log.L.debug("Domains: " + domains);
        if (changeListener != null) {
            changeListener.domainChanged(domains, nestedIncluded);
        }
    }

    /**
     * With nesting on, a.com and b.com give "*.a.com *.b.com"; an empty selection gives null.
     */
    public String getStringValue() {
        if (domains.isEmpty()) {
            return null;
        }
        boolean withNested = this.nestedIncluded.booleanValue();
        return domains.stream()
                .map(Domain::getName)
                .map(name -> withNested ? NESTED_PREFIX + name : name)
                .collect(Collectors.joining(DOMAIN_DELIMITER));
    }

    public Collection<Domain> getValue() {
        return domains;
    }

    public Domain getOneDomain() {
        return !domains.isEmpty() ? domains.iterator().next() : null;
    }

    /**
     * Reads the "." form that getValueForNbiRequest writes: one token ".corp" selects corp with
     * nesting on if allowed, several whitespace-separated tokens are taken as given with nesting
     * off, and a blank string restores the defaults with nesting set to allowNested.
     */
    public void setValueAsSingleString(String value) {
        nestedIncluded.setValue(false);
        if (!StringUtils.isBlank(value)) {
            String[] split = value.split("\\s");
            Collection<Domain> domains;
            if (split.length == 1) {
                Domain domain;
                if (value.startsWith(".")) {
                    nestedIncluded.setValue(allowNested);
                    domain = new Domain(value.substring(1));
                }
                else {
                    domain = new Domain(value);
                }
                domains = Collections.singleton(domain);
            }
            else {
                domains = Stream.of(split)
                        .map(Domain::new)
                        .collect(Collectors.toList());
            }
            setValue(domains, nestedIncluded.booleanValue());
        }
        else {
            setValue(null, true);
        }
    }

    /**
     * Never prefixed, and an empty selection gives an empty string rather than null.
     */
    public String getValueAsSingleString() {
        return domains.stream()
                .map(Domain::getName)
                .collect(Collectors.joining(DomainSelectEngine.DOMAIN_DELIMITER, "", ""));
    }

    public boolean isNestedDomainsEnabled() {
        return nestedIncluded.booleanValue();
    }

    /**
     * "*.a.com b.com" becomes "a.com b.com"; the argument must not be null, since it is split
     * directly.
     */
    public static String removePrefix(String rawDomains) {
        return Stream.of(rawDomains.split("\\s"))
                .map(name -> name.startsWith(NESTED_PREFIX) ? name.substring(NESTED_PREFIX.length()) : name)
                .collect(Collectors.joining(DOMAIN_DELIMITER));
    }

    /**
     * Only the first selected domain is used: a.com with nesting on becomes ".a.com".
     */
    public String getValueForNbiRequest() {
        String result;
        if (domains.isEmpty()) {
            result = null;
        } else {
            String domainStr = domains.iterator().next().getName();
            result = isNestedDomainsEnabled() ? "." + domainStr : domainStr;
        }
        return result;
    }

    /**
     * One filter per domain, all sharing the current nested flag; an empty selection gives an
     * empty array.
     */
    public NbiDomainFilter[] getArrayForNbiRequest() {
        return domains.stream()
                .map(Domain::getName)
                .map(name -> {
                    NbiDomainFilter dfilter = new NbiDomainFilter();
                    dfilter.setName(name);
                    dfilter.setNested(isNestedDomainsEnabled());
                    return dfilter;
                })
                .toArray(NbiDomainFilter[]::new);
    }

    public void selectLastDomains() {
        DomainPack pack = CurrentUser.get().getLastSelectedDomains(groupID);
        // Copied so setValue, which clears the selection before adding, gets a list separate from
        // the pack's collection.
        Collection<Domain> copy = new ArrayList<>(pack.getDomains());
        boolean nested = pack.isNested();
        setValue(copy, nested);
    }

    /**
     * Splits on dots and skips empty parts and "*"; each kept part is followed by a newline and a
     * dot, except the final row, which gets a newline only: "*.a.b" gives "a\n.b\n". Null or empty
     * input gives an empty string.
     */
    public static String getSeparatedDomains(String rawDomains) {
        StringBuilder sb = new StringBuilder();
        if (!StringTools.isEmpty(rawDomains)) {
            String[] rows = rawDomains.split("\\.");
            for (int i = 0; i < rows.length; i++) {
                if (StringTools.isEmpty(rows[i]) || rows[i].equals("*")) {
                    continue;
                }
                sb.append(rows[i]);
                sb.append(i != rows.length - 1 ? "\n." : "\n");
            }
        }
        return sb.toString();
    }

    public interface DomainChangeListener extends Serializable {
        void domainChanged(Collection<Domain> domains, boolean nestedIncluded);
    }
}
