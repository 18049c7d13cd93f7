/*
 * Dialog for creating or editing a PCRF scenario: a name, a service domain and an ordered list of
 * services picked in a two-column selector. Callers set the object through setObject with an edit
 * mode and may register a save callback. The domain field drives the list of available services,
 * which is filled from the services cache. On OK the fields are validated and a new Scenario is
 * built and sent to create or edit, depending on whether an object was stored. The action is then
 * logged, and the save callback runs only after the server call succeeds.
 */
package org.cyberix.wifi.customer.samples.bras;

import com.vaadin.server.SystemError;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.logging.PCRFScenarioLogger;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.services.BrasServicesCache;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tariff.Scenario;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.DomainWidget;

/**
 * PCRF scenario edit dialog.
 */
public class PCRFScenariosDialog extends LockingDialog<Scenario> {

    private final DomainWidget domainFld;
    private final TextField nameFld;
    private final ServiceTwinColSelect scenarioSelectA;
    /**
     * Optional callback run after a successful save; when null, nothing runs.
     */
    private Runnable onSave;

    PCRFScenariosDialog(String dialogTitle) {
        super(dialogTitle, new VerticalLayout(), TabManId.scenario);
        scenarioSelectA = new ServiceTwinColSelect();

        getOkButton().setId(DomId.EDIT_PCRF_SCENARIO_DIALOG_CONFIRM.getId());
        getCancelButton().setId(DomId.EDIT_PCRF_SCENARIO_DIALOG_CANCEL.getId());
        ComponentContainer content = getDialogContent();


        nameFld = GuiTools.createSimpleTextItem(PCRFScenarioField.pcrfname.getName(), "", 255);
        nameFld.setId(DomId.EDIT_PCRF_SCENARIO_DIALOG_NAME.getId());
        nameFld.setRequired(true);
        // The hint shows the same 1 to 64 alphanumeric rule that validate enforces through the
        // pcrfname pattern, while the field itself accepts up to 255 characters.
        Hint.alphanumeric().length(1, 64).addTo(nameFld);
        content.addComponent(nameFld);

        // Changes to this widget refill the available services and clear the chosen ones; see the
        // domain listener below.
        domainFld = new DomainWidget(true, false, DomainType.service);
        domainFld.setId(DomId.EDIT_PCRF_SCENARIO_DIALOG_DOMAIN.getId());
        domainFld.setCaption(PCRFScenarioField.domain.getName());
        domainFld.setRequired(true);
        domainFld.setWidth("100%");
        content.addComponent(domainFld);

        content.addComponent(scenarioSelectA);


        // A service may be chosen more than once; duplicates are made unique by appending spaces
        scenarioSelectA.getRightButton().addClickListener((Button.ClickListener & Serializable) (event -> {
            // Does nothing when no service is selected in the available list.
            if (scenarioSelectA.getAllServices().getValue() != null) {
                if (scenarioSelectA.getChosenServices().getItemIds().contains(scenarioSelectA.getAllServices().getValue())) {
                    String tmp = (String) scenarioSelectA.getAllServices().getValue();
                    // Spaces are appended until the name is unused. With "video" and "video "
                    // already chosen, adding "video" again yields "video  " (two spaces). These
                    // padded names are saved as they are.
                    do {
                        tmp += " ";
                    } while (scenarioSelectA.getChosenServices().getItemIds().contains(tmp));
                    scenarioSelectA.getChosenServices().addItem(tmp);
                } else {
                    scenarioSelectA.getChosenServices().addItem(scenarioSelectA.getAllServices().getValue());
                }
            }
        }));

        // Removes the selected chosen service; with nothing selected it does nothing.
        scenarioSelectA.getLeftButton().addClickListener((Button.ClickListener & Serializable) (event -> {
            if (scenarioSelectA.getChosenServices().getValue() != null) {
                scenarioSelectA.getChosenServices().removeItem(scenarioSelectA.getChosenServices().getValue());
            }
        }));

        // Selecting in either list re-enables the add button and the available list.
        scenarioSelectA.getAllServices().addValueChangeListener((Property.ValueChangeListener & Serializable) (event -> {
            scenarioSelectA.getRightButton().setEnabled(true);
            scenarioSelectA.getAllServices().setEnabled(true);
        }));

        scenarioSelectA.getChosenServices().addValueChangeListener((Property.ValueChangeListener & Serializable) (event -> {
            scenarioSelectA.getRightButton().setEnabled(true);
            scenarioSelectA.getAllServices().setEnabled(true);
        }));

        // The chosen list is cleared on a domain change, so it never keeps entries picked under
        // another domain.
        domainFld.addValueChangeListener((Property.ValueChangeListener & Serializable) (event -> {
            updateScenarioSelectA(domainFld.getStringValue());
            scenarioSelectA.getChosenServices().removeAllItems();
        }));

        // On OK, a failed validation or server call returns false so the OK is not accepted. Any
        // other response, such as cancel, returns true without saving.
        super.setListener(close -> {
            if (close == SimpleDialog.ResponseType.OK) {
                clearRequiredFlds();
                if (!validate()) {
                    return false;
                }

                Scenario newItem = new Scenario();
                newItem.setName((String) nameFld.getValue());
                newItem.setDomain(domainFld.getStringValue());
                // Chosen services are copied in list order into a new list; repeated services are
                // included in their space-padded forms.
                ArrayList<String> attrList = new ArrayList<>(Tools.typedList(scenarioSelectA.getChosenServices().getItemIds(), String.class));
                newItem.setServices(attrList);

                try {
                    // An object is stored only by setObject in edit mode, so a null object selects
                    // create and a stored one selects edit.
                    Scenario item = getObject();
                    if (item == null) {
                        DataUserService.get().createBrasScenario(newItem);
                        PCRFScenariosPanel.LOGGER.log(newItem.getId(), newItem.getDomain(), UserAccountAction.CREATE, PCRFScenarioLogger.getScenarioData(newItem));
                    } else {
                        DataUserService.get().editBrasScenario(newItem);
                        // The edit log identifier joins the original name and domain; for example,
                        // scenario gold in domain corp gives "gold||corp".
                        String id = item.getName() + "||" + item.getDomain();
                        PCRFScenariosPanel.LOGGER.log(id, item.getDomain(), UserAccountAction.EDIT, item, newItem);
                    }
                } catch (Exception e) {
                    // The error is shown to the user and onSave is skipped.
                    GuiTools.showNotification(e);
                    return false;
                }
                if (onSave != null) {
                    onSave.run();
                }
            }
            return true;
        });
    }

    /**
     * Shows input validation errors.
     *
     * @return true if fields are valid
     */
    @Override
    public boolean validate() {
        // Old error markers are cleared first, so only the current problems are marked.
        clearRequiredFlds();
        boolean valid = super.validate();

        // The pattern is checked only for a non-empty name; an empty name is left to
        // super.validate.
        if (!StringTools.isEmpty((String) nameFld.getValue()) && !PCRFScenarioField.pcrfname.isMatches((String) nameFld.getValue())) {
            String str = Msg.getMessage("pcrf.scenario.validationErrors.name");
            nameFld.setComponentError(new SystemError(str));
            valid = false;
        }
        if (StringTools.isEmpty(domainFld.getStringValue())) {
            String str = Msg.getMessage("pcrf.scenario.validationErrors.required.domain");
            domainFld.setComponentError(new SystemError(str));
            valid = false;
        }

        // At least one chosen service is required.
        if (scenarioSelectA.getChosenServices().size() < 1) {
            String str = Msg.getMessage("bras.tariff.scenario.empty");
            scenarioSelectA.getChosenServices().setComponentError(new SystemError(str));
            valid = false;
        }

        return valid;
    }

    public void setObject(Scenario item, EditMode mode) {
        // Only edit mode stores the item, and the OK handler relies on this to choose edit over
        // create.
        if (EditMode.edit.equals(mode)) {
            super.setObject(item);
        }
        clearRequiredFlds();
        nameFld.setValue(item != null ? item.getName() : "");

        // An existing item fills and locks the name and domain so they cannot be changed, and its
        // services are preloaded into the chosen list.
        if (item != null) {
            domainFld.setValueAsSingleString(item.getDomain());
            nameFld.setEnabled(false);
            domainFld.setEnabled(false);
            scenarioSelectA.getChosenServices().addItems(item.getServices());
        } else if (EditMode.add.equals(mode)) {
            // In add mode with no item, the available services are loaded for the domain field's
            // current value.
            updateScenarioSelectA(domainFld.getStringValue());
        }
    }

    /**
     * Removes the error markers from the three components that validate checks.
     */
    private void clearRequiredFlds() {
        nameFld.setComponentError(null);
        domainFld.setComponentError(null);
        scenarioSelectA.getChosenServices().setComponentError(null);
    }

    /**
     * Handle save event.
     *
     * @param onSave runnable
     */
    void setSaveListener(Runnable onSave) {
        this.onSave = onSave;
    }

    /**
     * Replaces the available list with the cached services for the domain, then appends one more
     * fixed entry.
     */
    private void updateScenarioSelectA(String domain) {
        scenarioSelectA.getAllServices().removeAllItems();
        Collection<String> listOfServices = BrasServicesCache.getServicesList(domain);
        scenarioSelectA.getAllServices().addItems(listOfServices);
        scenarioSelectA.getAllServices().addItem("again");
    }

}
