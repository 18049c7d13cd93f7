/*
 * Lays out two five-row list selects, all services on the left and chosen services on the right,
 * with a right-arrow and a left-arrow button stacked between them. The class adds no items and no
 * listeners itself; the owner fills the lists and attaches the move logic to the buttons through
 * the getters.
 */
package org.cyberix.wifi.customer.samples.bras;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.ListSelect;
import com.vaadin.v7.ui.VerticalLayout;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;

public class ServiceTwinColSelect extends HorizontalLayout {

    private ListSelect allServices = new ListSelect(Msg.getMessage("bras.tariff.all.service"));

    private ListSelect chosenServices = new ListSelect(Msg.getMessage("bras.tariff.chosen.service"));

    private Button rightButton;
    private Button leftButton;

    {
        this.allServices.setEnabled(true);
        this.allServices.setNullSelectionAllowed(false);
        this.allServices.setRows(5);
        this.allServices.setWidth("150px");
        this.allServices.setId(DomId.CREATE_SCENARIO_DIALOG_ALL_SERVICES.getId());
        this.chosenServices.setEnabled(true);
        this.chosenServices.setNullSelectionAllowed(false);
        this.chosenServices.setRows(5);
        this.chosenServices.setWidth("150px");
        this.chosenServices.setId(DomId.CREATE_SCENARIO_DIALOG_CHOSEN_SERVICES.getId());
    }

    /**
     * Adds the parts left to right, list, button column, list, each centred in its cell.
     */
    public ServiceTwinColSelect() {
        addComponent(allServices);
        this.setComponentAlignment(this.allServices, Alignment.MIDDLE_CENTER);

        final VerticalLayout buttonLayout = new VerticalLayout();
        this.rightButton = new Button();
        this.rightButton.setId(DomId.CREATE_SCENARIO_DIALOG_RIGHT.getId());
        this.rightButton.setIcon(FontAwesome.CHEVRON_RIGHT);
        this.leftButton = new Button();
        this.leftButton.setId(DomId.CREATE_SCENARIO_DIALOG_LEFT.getId());
        this.leftButton.setIcon(FontAwesome.CHEVRON_LEFT);
        buttonLayout.addComponent(this.rightButton);
        buttonLayout.addComponent(this.leftButton);
        buttonLayout.setComponentAlignment(this.rightButton, Alignment.MIDDLE_CENTER);
        buttonLayout.setComponentAlignment(this.leftButton, Alignment.MIDDLE_CENTER);
        addComponent(buttonLayout);
        this.setComponentAlignment(buttonLayout, Alignment.MIDDLE_CENTER);

        addComponent(this.chosenServices);
        this.setComponentAlignment(this.chosenServices, Alignment.MIDDLE_CENTER);
    }

    /**
     * Exposed so the owner can attach click handling; no listener is added here.
     */
    public Button getRightButton() {
        return rightButton;
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public ListSelect getAllServices() {
        return allServices;
    }

    public ListSelect getChosenServices() {
        return chosenServices;
    }
}
