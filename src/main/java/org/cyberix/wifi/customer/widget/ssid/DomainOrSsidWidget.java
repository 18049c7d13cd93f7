/*
 * Lets the user filter either by one SSID (name plus domain) or by domains, using a radio group
 * that toggles which of two child widgets is visible. Both children stay in the layout; the value
 * getters check the current mode and return null for the hidden one. The widget starts in SSID
 * mode, and setSsidDomainValue picks the mode from which inputs are non-empty.
 */
package org.cyberix.wifi.customer.widget.ssid;

import com.vaadin.ui.Alignment;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.AbstractSelect;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.OptionGroup;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.lang.LangLabel;
import org.cyberix.wifi.customer.lightui.component.LightDomainSsidWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.ssid.SsidLangLabel;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.cyberix.wifi.customer.widget.domains.DomainSelectEngine;

public class DomainOrSsidWidget extends HorizontalLayout {
    private final OptionGroup modeSelector;
    private final LightDomainSsidWidget ssidWidget;
    private final LightDomainWidget domainWidget;

    public DomainOrSsidWidget(boolean required, DomainType fixedType, NbiParameter ssidType)
    {
        // Nesting disallowed and no group ID.
        this(required, fixedType, false, ssidType, null);
    }

    public DomainOrSsidWidget(boolean required, DomainType fixedType, Boolean allowNestedDomains, NbiParameter ssidType,
            DomainGroupID groupID)
    {
        setWidth(100, Unit.PERCENTAGE);
        setDefaultComponentAlignment(Alignment.MIDDLE_LEFT);

        SSIDLoader ssidLoader = new LazySsidLoader();
        // The loader re-reads this supplier on every query; a null ssidType is simply dropped.
        ssidLoader.withParams(() -> ssidType);
        ssidWidget = new LightDomainSsidWidget(ssidLoader);
        domainWidget = new LightDomainWidget(true, allowNestedDomains, false, fixedType, groupID);
        domainWidget.setRequired(required);
        modeSelector = new OptionGroup();
        modeSelector.addItems(Arrays.asList(Mode.values()));
        modeSelector.setItemCaptionMode(AbstractSelect.ItemCaptionMode.ID_TOSTRING);
        modeSelector.setSizeUndefined();
        // The intersection cast makes the lambda serializable along with the component.
        modeSelector.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            Mode mode = (Mode) modeSelector.getValue();
            ssidWidget.setVisible(mode == Mode.SSID);
            domainWidget.setVisible(mode == Mode.DOMAIN);
        });

        addComponent(modeSelector);
        setExpandRatio(modeSelector, 0f);

        addComponent(ssidWidget);
        setExpandRatio(ssidWidget, 1f);

        addComponent(domainWidget);
        setExpandRatio(domainWidget, 1f);

        // Set after the listener is registered, so the change fires it and hides the domain
        // widget.
        modeSelector.setValue(Mode.SSID);
    }

    public Collection<NbiNameDomain> getValue_2() {
        // An empty SSID value still yields a one-element collection holding null.
        return Collections.singleton((NbiNameDomain) ssidWidget.getValue());
    }

    public String getValueAsStr() {
        if (isSsidMode()) {
            return getSsidValueAsStr();
        } else {
            return getDomainValueAsStr();
        }
    }

    /**
     * Null in SSID mode, even if a domain was set earlier.
     */
    public String getDomainValueAsStr() {
        if (!isSsidMode()) {
            return domainWidget.getStringValue();
        } else {
            return null;
        }
    }

    public String getSsidValueAsStr() {
        if (isSsidMode()) {
            NbiNameDomain ssid = ssidWidget.getValue();
            return ssid == null ? null : ssid.getName();
        } else {
            return null;
        }
    }

    /**
     * The domain that belongs to the chosen SSID, not the domain widget's value.
     */
    public String getDomainFromSsidAsStr() {
        if (isSsidMode()) {
            NbiNameDomain ssid = ssidWidget.getValue();
            return ssid == null ? null : ssid.getDomain();
        } else {
            return null;
        }
    }

    public boolean isSsidMode() {
        return Mode.SSID.equals(modeSelector.getValue());
    }

    public void setSsidValue(NbiNameDomain value) {
        ssidWidget.setValue(value);
    }

    public void setSsidValue(String ssid, String domain) {
        NbiNameDomain result = new NbiNameDomain();
        result.setDomain(domain);
        result.setName(ssid);
        setSsidValue(result);
    }

    public void setDomainValue(Collection<Domain> value) {
        domainWidget.setValue(value);
    }

    public void setDomainValue(String value) {
        setDomainValue(DomainTools.getDomainsFromStr(value));
    }

    public void setSsidDomainValue(final String domainValue, final String ssidValue) {
        Log.L.info("setToWidget: domainValue = %s; ssidValue = %s", domainValue, ssidValue);
        Mode mode;
        if (StringTools.isEmpty(ssidValue)) {
            if (StringTools.isEmpty(domainValue)) {
                mode = Mode.SSID;
            } else {
                mode = Mode.DOMAIN;
                setDomainValue(domainValue);
            }
        } else {
            mode = Mode.SSID;
            setSsidValue(ssidValue, domainValue);
        }
        modeSelector.setValue(mode);
    }

    /**
     * Without an SSID this chooses domain mode whenever domainValue is non-empty.
     */
    public void setSsidDomainValue(final String domainValue) {
        setSsidDomainValue(domainValue, null);
    }

    private enum Mode {
        SSID(SsidLangLabel.DOMAIN_OR_SSID_OPTION_SSID),
        DOMAIN(SsidLangLabel.DOMAIN_OR_SSID_OPTION_DOMAIN);

        private final LangLabel localizedName;

        Mode(LangLabel localizedName) {
            this.localizedName = localizedName;
        }

        /**
         * The localized text doubles as the option caption because the group uses ID_TOSTRING.
         */
        @Override
        public String toString() {
            return localizedName.text();
        }
    }

    public interface DomainOrSsidChangeListener {
        void onDomainChanged();
        void onSsidChanged();
    }

    public Boolean isNestedDomainsAllowed() {
        return domainWidget.isNestedDomainsEnabled();
    }

    /**
     * Only usable in domain mode: in SSID mode the domain string is null and removePrefix cannot
     * split it.
     */
    public String getDomainValueWithoutNestedPrefix() {
        return DomainSelectEngine.removePrefix(getDomainValueAsStr());
    }

    public void disableSSIDMode() {
        // Switching to domain mode before disabling SSID avoids leaving a disabled option
        // selected.
        modeSelector.setValue(Mode.DOMAIN);
        modeSelector.setItemEnabled(Mode.SSID, false);
    }

    public void enableSSIDMode() {
        modeSelector.setItemEnabled(Mode.SSID, true);
    }

    public void setDomainOrSsidChangeListener(DomainOrSsidChangeListener listener) {
        // Both adapters discard the event arguments and only report which side changed.
        domainWidget.setChangeListener((domain, nestedIncluded) -> listener.onDomainChanged());
        ssidWidget.setChangeListener(domain -> listener.onSsidChanged());
    }

    public void loadLastSelectedFilters() {
        // Restores the domain widget from the current user's saved selection; the mode is not
        // changed.
        domainWidget.selectLastDomains();
    }
}
