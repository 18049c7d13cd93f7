/*
 * A labelled drop-down for picking an SsidType, listing every constant with hotspot preselected
 * and no empty choice. getValue returns the selection as an SsidType, and getSelect exposes the
 * combo itself.
 */
package org.cyberix.wifi.customer.samples.b2buserssessions;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.CustomComponent;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.ssid.SsidType;

public class SsidTypeWidget extends CustomComponent {
    private final ComboBox select;

    public SsidTypeWidget() {
        // Label
        Label caption = new Label(Msg.getMessage("b2bUsersSessions.ssidType.caption"));
        caption.setStyleName("no-margin");
        caption.addStyleName("align-right");

        // SSID type select
        select = new ComboBox();
        select.addStyleName("light-ui-combobox");
        select.setId(DomId.FILTER_SSIDTYPE.getId());
        // The bean container is typed to SsidType, and addItems then fills it with every enum
        // constant in declaration order.
        select.setContainerDataSource(new BeanItemContainer<SsidType>(SsidType.class));
        // With no null choice and hotspot preselected, the user cannot clear the selection.
        select.setNullSelectionAllowed(false);
        select.addItems((Object[]) SsidType.values());
        select.select(SsidType.hotspot);
        select.setTextInputAllowed(false);
        select.setDescription("");

        // Outer layout
        HorizontalLayout root = new HorizontalLayout();
        root.setMargin(false);
        root.addComponents(caption, select);
        root.setComponentAlignment(caption, Alignment.MIDDLE_CENTER);
        root.setComponentAlignment(select, Alignment.MIDDLE_CENTER);
        root.addStyleName("height-fix");
        setCompositionRoot(root);

        setWidth(300, Unit.PIXELS);
    }

    /**
     * The cast holds because only SsidType constants are added as items.
     */
    public SsidType getValue() {
        return (SsidType) select.getValue();
    }

    public ComboBox getSelect() {
        return select;
    }
}
