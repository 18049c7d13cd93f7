/*
 * Builds a modal dialog for creating an apps list: a required name, a required service domain and
 * a two-column picker over the available apps and tags. Saving hands the three values to the
 * caller's ResultHandler; only when it returns true is the dialog closed and the AfterCloseHandler
 * given the saved name.
 */
package org.cyberix.wifi.customer.samples.appslist;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiApp;
import org.cyberix.ui.lang.HasMsg;
import org.cyberix.wifi.customer.samples.appslist.service.GetAvailableAppsResult;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.inherit.SimpleDialogComponent;
import org.cyberix.wifi.customer.widget.DomainWidget;

/**
 * Окно добавления списка приложений
 */
public class AddAppsDialog extends SimpleDialogComponent implements HasMsg {

    protected final AppsNameField nameField;
    protected final DomainWidget domainField;
    protected final AppsTwinColSelect appsSelect;


    public AddAppsDialog(GetAvailableAppsResult availableApps,
                         ResultHandler resultHandler,
                         AfterCloseHandler afterCloseHandler) {

        // Окно
        setCaption($("addCaption"));

        nameField = new AppsNameField();
        nameField.setCaption($("name"));
        nameField.setRequired(true);

        // Domain picker limited to service domains; its value is a collection, and save uses only
        // its first element.
        domainField = new DomainWidget(true, false, false, DomainType.service);
        domainField.setCaption($("domain"));
        domainField.setRequired(true);

        // The empty list is the initial selection, so a new list starts with no apps chosen.
        appsSelect = new AppsTwinColSelect(availableApps.getApps(), new ArrayList<>(), availableApps.getTags());

        final HorizontalLayout commonDataL = new HorizontalLayout();
        commonDataL.addComponents(new Component[]{nameField, domainField});
        commonDataL.setSpacing(true);

        VerticalLayout root = new VerticalLayout();
        root.addComponents(new Component[]{commonDataL, appsSelect});
        root.setSpacing(true);

        final Button saveBtn = new Button($("saveBtn"));
        saveBtn.setStyleName("primary");
        // Disabling on click blocks a second save while the handler runs; the listener enables the
        // button again when the handler rejects the input.
        saveBtn.setDisableOnClick(true);
        saveBtn.addClickListener((Button.ClickListener & Serializable) e -> {
            // An empty domain selection reaches the handler as null, and the handler alone decides
            // whether the input is acceptable.
            final boolean result = resultHandler.consume(nameField.getValue(),
                    domainField.getValue().stream().findFirst().orElse(null),
                    appsSelect.getValue());
            if (result) {
                // Closes before notifying, so the after-close handler runs with the dialog already
                // closed and gets the name read from the field.
                close();
                afterCloseHandler.handle(nameField.getValue());
            } else {
                e.getButton().setEnabled(true);
            }
        });
        final Button cancelBtn = new Button($("cancelBtn"));
        cancelBtn.setStyleName("borderless");
        // Cancel only closes; neither handler is called.
        cancelBtn.addClickListener(((Button.ClickListener & Serializable) e -> {
            close();
        }));

        final HorizontalLayout bottomBar = new HorizontalLayout(new Component[]{saveBtn, cancelBtn});
        bottomBar.setSpacing(true);
        bottomBar.setComponentAlignment(saveBtn, Alignment.MIDDLE_RIGHT);
        bottomBar.setComponentAlignment(cancelBtn, Alignment.MIDDLE_LEFT);
        bottomBar.addStyleName("v-window-bottom-toolbar");
        bottomBar.setWidth(100, Sizeable.Unit.PERCENTAGE);
        root.addComponent(bottomBar);

        // Layout
        root.setMargin(true);

        // Window
        setContent(root);
        // The built-in footer is hidden because the bottom bar built above holds the buttons.
        setFooterVisible(false);
        setModal(true);
    }

    @Override
    public String getRootMsg() {
        return "appslist.window";
    }

    /**
     * Return true when the list was accepted; false keeps the dialog open for another try.
     */
    public interface ResultHandler {
        boolean consume(String name, Domain domain, List<NbiApp> apps);
    }

    /**
     * Receives the list name after a successful save.
     */
    public interface AfterCloseHandler {
        void handle(String name);
    }

}
