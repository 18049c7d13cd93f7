/*
 * Field holding a single domain/SSID pair, shown as a Wi-Fi button whose caption is "name:domain",
 * or a prompt message when empty. Clicking the button loads the current value into the selection
 * dialog and shows it. An OK response stores the chosen pair through setInternalValue, which
 * notifies the optional change listener with a set of zero or one pair. Calling setValue also
 * refreshes the caption.
 */
package org.cyberix.wifi.customer.lightui.component;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.HorizontalLayout;

import java.io.Serializable;
import java.util.Collections;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.widget.ssid.DomainSsidChangeListener;
import org.cyberix.wifi.customer.widget.ssid.SSIDLoader;
import org.cyberix.wifi.customer.widget.ssid.SsidSelectionDialog;

/**
 * Виджет выбора пары домен - ssid
 */
public class LightDomainSsidWidget extends CustomField<NbiNameDomain> {

    /**
     * Кнопка выбора пары домен - ssid
     */
    private Button domainSssidButton = LightUITools.createButton(Msg.getMessage("view.widgets.ssiddomain.descr"));

    /**
     * Диалог выбора пары домен - ssid
     */
    private final SsidSelectionDialog dialog;

    /**
     * Слушатель изменения значения
     */
    private DomainSsidChangeListener changeListener;

    @SuppressWarnings("unchecked")
    public LightDomainSsidWidget(SSIDLoader loader) {
        super();

        domainSssidButton.setIcon(FontAwesome.WIFI);
        dialog = new SsidSelectionDialog(loader);
        // Only an OK response changes the value. Any other response leaves both the value and the
        // caption as they were.
        dialog.setListener((responseType) -> {
            if (responseType == SimpleDialog.ResponseType.OK) {
                NbiNameDomain nbiNameDomain = dialog.getObject();

                if (nbiNameDomain != null) {
                    // For example, name "guest" and domain "corp" give the caption "guest:corp".
                    domainSssidButton.setCaption(String.join(":", nbiNameDomain.getName(), nbiNameDomain.getDomain()));
                } else {
                    domainSssidButton.setCaption(Msg.getMessage("view.widgets.ssiddomain.descr"));
                }
                // This goes through setInternalValue rather than setValue, so the caption has to
                // be set here by hand. The overridden setInternalValue still fires the change
                // listener.
                setInternalValue(nbiNameDomain);
            }
            return true;
        });

        domainSssidButton.addClickListener((Button.ClickListener & Serializable) event -> {
            // Loads the current value into the dialog so it opens on the existing selection.
            dialog.setObject(getValue());
            dialog.show();
        });

        domainSssidButton.setSizeFull();
    }

    @Override
    public void setValue(NbiNameDomain newFieldValue) throws Property.ReadOnlyException, Converter.ConversionException {
        super.setValue(newFieldValue);
        if (newFieldValue != null) {
            domainSssidButton.setCaption(String.join(":", newFieldValue.getName(), newFieldValue.getDomain()));
        } else {
            domainSssidButton.setCaption(Msg.getMessage("view.widgets.ssiddomain.descr"));
        }
    }

    @Override
    public Class<? extends NbiNameDomain> getType() {
        return null;
    }

    /**
     * Установить слушатель
     */
    public void setChangeListener(DomainSsidChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    protected void setInternalValue(NbiNameDomain newValue) {
        super.setInternalValue(newValue);
        if (changeListener != null) {
            // A null value is reported as an empty set, and any other value as a one-element set.
            changeListener.domainSsidChanged((newValue == null) ? Collections.emptySet() : Collections.singleton(newValue));
        }
    }

    @Override
    protected Component initContent() {
        // Wraps the shared button, created when the field is built, in a horizontal layout.
        HorizontalLayout hl = new HorizontalLayout();
        hl.addComponent(domainSssidButton);
        return hl;
    }
}
