/*
 * Vaadin custom field that shows the current domain selection as one globe button and keeps all
 * selection state in a DomainSelectEngine. Clicking the button runs the engine's selection, and
 * the engine's callback refreshes the caption, fires this field's value change and then forwards
 * the selection to the optional external listener. Getters and setters delegate to the engine, so
 * the field mirrors the engine's state. The button exists only after initContent, so caption
 * updates before then do nothing.
 */
package org.cyberix.wifi.customer.lightui.component;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.ui.HorizontalLayout;

import java.io.Serializable;
import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.cyberix.radius.nbi.object.ems.aplist.xsd.NbiDomainFilter;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.cyberix.wifi.customer.widget.domains.DomainSelectEngine;

public class LightDomainWidget extends CustomField<Collection<Domain>> {
    private Button domainButton = null;
    private final DomainSelectEngine engine;
    private DomainSelectEngine.DomainChangeListener changeListener = null;
    private final boolean defaultIsNone;

    public LightDomainWidget(final boolean defaultIsNone,
        final boolean allowNested,
        final boolean multiSelect,
        final DomainType fixedDomainType,
        final DomainGroupID domainGroupID) {
        this.defaultIsNone = defaultIsNone;
        // Engine callback: the caption is refreshed before listeners run, so they see the new
        // text; the external listener, if set, also receives the nested-domains flag.
        engine = new DomainSelectEngine(defaultIsNone, allowNested, multiSelect, fixedDomainType, domainGroupID, (Collection<Domain> domains, boolean nestedIncluded) -> {
            updateText();
                fireValueChange(true);

            if (changeListener != null) {
                changeListener.domainChanged(domains, nestedIncluded);
            }
        });

        // A no-op at construction, because domainButton is still null; initContent calls
        // updateText again once the button exists.
        updateText();
    }

    /**
     * Set an external change event listener
     *
     * @param listener
     */
    public void setChangeListener(final DomainSelectEngine.DomainChangeListener listener) {
        changeListener = listener;
    }

    @Override
    protected Component initContent() {
        final HorizontalLayout hl = new HorizontalLayout();

        domainButton = LightUITools.createDomainButton("");
        domainButton.setIcon(FontAwesome.GLOBE);
        domainButton.addClickListener((Button.ClickListener & Serializable) (Button.ClickEvent event) -> {
            // The flag passed to the engine is true only when the field is not required and the
            // widget was built with defaultIsNone.
            engine.selectDomain(!isRequired() && defaultIsNone);
        });

        domainButton.setSizeFull();
        updateText();

        hl.addComponent(domainButton);

        return hl;
    }

    @Override
    public Class<? extends Collection<Domain>> getType() {
        // Collection.class is a raw Class, so it is cast through Class<?> to reach the generic
        // type; the cast is unchecked.
        return (Class<? extends Collection<Domain>>) (Class<?>) Collection.class;
    }

    private void updateText() {
        if (domainButton != null) {
            final String value = engine.getStringValue();

            // A null string from the engine means no selection, shown as the localized no-domain
            // text wrapped in angle brackets.
            domainButton.setCaption(
                value == null
                    ? "<" + Msg.getMessage("component.lightui.domainwidget.nodomain") + ">"
                    : engine.getStringValue());
        }
    }

    /**
     * Update widget description with recently selected domains
     */
    public void updateDescription() {
        final Collection<Domain> domains = getValue();

        // Both null and empty selections fall back to the generic description text; otherwise the
        // single-string value is split into separated domains.
        setDescription(CollectionUtils.isNotEmpty(domains)
            ? DomainSelectEngine.getSeparatedDomains(getValueAsSingleString())
            : Msg.getMessage("view.domain.selected.descr"));
    }

    /**
     * Return list of currently selected domains in a form usable for a NBI requests
     *
     * @return string for NBI
     */
    public String getValueForNbiRequest() {
        return engine.getValueForNbiRequest();
    }

    /**
     * @return currently selected domains
     */
    @Override
    public Collection<Domain> getValue() {
        return engine.getValue();
    }

    @Override
    public void setValue(final Collection<Domain> domains, final boolean nestedDomains) {
        // Both the domains and the nested-domains flag are handed to the engine, which holds the
        // selection.
        engine.setValue(domains, nestedDomains);
    }

    /**
     * Return flag is user "include nested domains"
     *
     * @return true if "include nested domains" selected
     */
    public boolean isNestedDomainsEnabled() {
        return engine.isNestedDomainsEnabled();
    }

    /**
     * Return list of currently selected domains in a form usable for a NBI requests
     *
     * @return a {@link NbiDomainFilter} array
     */
    public NbiDomainFilter[] getArrayForNbiRequest() {
        return engine.getArrayForNbiRequest();
    }

    /**
     * Update domain filter with lastly selected domain and group
     */
    public void selectLastDomains() {
        engine.selectLastDomains();
    }

    public String getStringValue() {
        return engine.getStringValue();
    }

    public String getValueAsSingleString() {
        return engine.getValueAsSingleString();
    }
}
