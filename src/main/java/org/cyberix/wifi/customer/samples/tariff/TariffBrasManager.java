/*
 * Builds and drives the BRAS tariff edit form: attribute text fields, plus checkbox lists of PCRF
 * scenarios and BRAS services for the chosen domain. createEditPanel must run first. It creates
 * the composition label and the two layouts that the checkbox rebuilds, validation and error
 * clearing rely on. It also hooks the domain widget so that each domain change rebuilds the
 * checkbox lists. setValueFromObjectToGui fills the form from a tariff's attributes,
 * validateEditDialog collects errors into a caller's StringBuilder, and createAttrList and
 * createRemoveAttrList turn the form into NbiAttr lists.
 */
package org.cyberix.wifi.customer.samples.tariff;

import com.vaadin.server.SystemError;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.jradius.packet.attribute.RadiusAttribute;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.bras.ServiceTwinColSelect;
import org.cyberix.wifi.customer.samples.crud.MultiUnitField;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.hintbutton.HintButtonForTextField;
import org.cyberix.wifi.customer.samples.pcrf.PCRFScenarioCache;
import org.cyberix.wifi.customer.samples.services.BrasServicesCache;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.GuiTools;

public class TariffBrasManager {

    private final TariffBrasTimeUnitField sessionTimeoutField = TariffBrasTimeUnitField.Factory.sessionTimeout();
    private final TariffBrasTimeUnitField idleTimeoutField = TariffBrasTimeUnitField.Factory.idleTimeout();
    private final TextField acctInterimIntervalField = GuiTools.createSimpleTextItem(
            Msg.getMessage("bras.tariff.attr.acctInterimInterval"), "", 255);
    private final TextField simultaneousUseField = GuiTools.createSimpleTextItem(
            Msg.getMessage("bras.tariff.attr.simultaneousUse"), "", 255);
    private final TextField priceField = GuiTools.createSimpleTextItem(Msg.getMessage("bras.tariff.attr.price"), "", 255);
    private final LightDomainWidget domainField;
    /**
     * Its list of all services is refilled with the domain's services on every domain change, and
     * its error is cleared with the rest. It is never added to the panel built here.
     */
    private final ServiceTwinColSelect scenarioSelectA = new ServiceTwinColSelect();

    /**
     * The five attribute fields, in a fixed order. Their ids, set in the constructor, are the
     * attribute names that createRemoveAttrList emits.
     */
    private final List<AbstractField> widgetList;

    private VerticalLayout scenariosLayout;
    private VerticalLayout servicesLayout;
    private Label compositionLabel;

    /**
     * Shared state rebuilt in place on each domain change. The attribute builders, validation and
     * clearing all read the current contents, so they always see the checkboxes of the latest
     * domain.
     */
    private final List<CheckBox> checkBoxScenariosList = new ArrayList<>();
    private final List<CheckBox> checkBoxServicesList = new ArrayList<>();

    /**
     * Each field id is also the attribute name: setValueFromObjectToGui matches incoming names
     * against these strings, and the price id is passed straight to Tools.createAttr.
     */
    TariffBrasManager(LightDomainWidget domainField) {
        this.domainField = domainField;

        // The lowest interval the hint advertises. It agrees with the regex in validateEditDialog,
        // which rejects anything below 60.
        final int acctInterimIntervalMin = 60;

        acctInterimIntervalField.setId("Acct-Interim-Interval");
        acctInterimIntervalField.setRequired(true);

        sessionTimeoutField.setId("Session-Timeout");
        idleTimeoutField.setId("Idle-Timeout");
        simultaneousUseField.setId("Simultaneous-Use");
        priceField.setId("Cyberix-Tariff-Price");

        new HintButtonForTextField().naturalMore(acctInterimIntervalMin).addTo(acctInterimIntervalField);
        Hint.multiUnit(sessionTimeoutField.getUnits()).addTo(sessionTimeoutField.getNumberField());
        Hint.multiUnit(idleTimeoutField.getUnits()).addTo(idleTimeoutField.getNumberField());
        Hint.natural().addTo(simultaneousUseField);
        Hint.natural().addTo(priceField);

        widgetList = new ArrayList<>();
        widgetList.add(acctInterimIntervalField);
        widgetList.add(sessionTimeoutField);
        widgetList.add(idleTimeoutField);
        widgetList.add(simultaneousUseField);
        widgetList.add(priceField);
    }

    String getCreateTariffTitle() {
        return Msg.getMessage("view.tariff.bras.create.title");
    }

    String getEditTariffTitle(String tariffName) {
        return Msg.getMessage("view.client.edit.title", tariffName);
    }

    /**
     * Text fields are reset to "" rather than null, because validation and createAttrList call
     * getValue().isEmpty() on them. The checkboxes are cleared but kept, so the lists still match
     * the domain.
     */
    void clearEditDialog() {
        sessionTimeoutField.setValue(null);
        idleTimeoutField.setValue(null);
        acctInterimIntervalField.setValue("");
        simultaneousUseField.setValue("");
        priceField.setValue("");
        for (CheckBox l : checkBoxScenariosList) {
            l.clear();
        }
        for (CheckBox l : checkBoxServicesList) {
            l.clear();
        }
    }

    /**
     * Linear scan by exact caption that returns the position of the first match, or -1 when no
     * checkbox has that caption.
     */
    private int getIndexOfCheckBoxList(String caption, List<CheckBox> list) {
        int index = 0;
        for (CheckBox l : list) {
            if (l.getCaption().equals(caption)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Returns false when no caption matches. A newly built checkbox therefore starts unticked
     * unless the previous list had a ticked one with the same caption.
     */
    private Boolean getValueOfCheckBox(String caption, List<CheckBox> list) {
        for (CheckBox l : list) {
            if (l.getCaption().equals(caption)) {
                return (Boolean)l.getValue();
            }
        }
        return false;
    }

    /**
     * True as soon as any checkbox is ticked; an empty list gives false.
     */
    private Boolean findTrueValueFromCheckBoxList(List<CheckBox> list) {
        for (CheckBox l : list) {
            if ((Boolean) l.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checkboxes must already be built for the tariff's domain, by initAddDialog or a domain
     * change. Otherwise the index lookups return -1 and nothing is ticked.
     */
    void setValueFromObjectToGui(Tariff tariff) {
        final Collection<NbiAttr> attrList = tariff.getAttributes();
        final List<Scenario> scenarios = PCRFScenarioCache.getScenariosList(tariff.getDomain());
        final List<String> scenariosName = new ArrayList<>();
        for (Scenario l : scenarios) {
            scenariosName.add(l.getName());
        }
        final List<String> services = BrasServicesCache.getServicesList(tariff.getDomain());
        for (NbiAttr l : attrList) {
            // These three attribute names are skipped on purpose, so they fall into neither a
            // field nor the checkbox matching below.
            if (l.getName().equals("Cyberix-User-Create-Date") || l.getName().equals("Cyberix-Tariff-Portal-Only") || l.getName().equals("Cyberix-Tariff-Bras")) {
            } else {
                switch (l.getName()) {
                    case "Simultaneous-Use":
                        simultaneousUseField.setValue(l.getValue());
                        break;
                    case "Acct-Interim-Interval":
                        acctInterimIntervalField.setValue(l.getValue());
                        break;
                    case "Idle-Timeout":
                        idleTimeoutField.setStrValue(l.getValue());
                        break;
                    case "Session-Timeout":
                        sessionTimeoutField.setStrValue(l.getValue());
                        break;
                    case "Cyberix-Tariff-Price":
                        priceField.setValue(l.getValue());
                        break;
                    // Any other attribute value is read as a one-character prefix followed by a
                    // name, mirroring the "A" + caption that createAttrList writes. For example,
                    // "Agold" becomes "gold", which ticks the scenario checkbox captioned "gold"
                    // if the domain lists it. A name present in both lists ticks both.
                    default:
                        String tmp = l.getValue();

                        String attrValue = tmp.substring(1, tmp.length());
                        if (scenariosName.contains(attrValue)) {
                            int index = getIndexOfCheckBoxList(attrValue, checkBoxScenariosList);
                            if (index >= 0) {
                                checkBoxScenariosList.get(index).setValue(true);
                            }
                        }
                        if (services.contains(attrValue)) {
                            int index = getIndexOfCheckBoxList(attrValue, checkBoxServicesList);
                            if (index >= 0) {
                                checkBoxServicesList.get(index).setValue(true);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * compositionLabel only exists after createEditPanel, so calling this earlier fails with a
     * NullPointerException.
     */
    void clearComponentErrors() {
        sessionTimeoutField.setComponentError(null);
        idleTimeoutField.setComponentError(null);
        acctInterimIntervalField.setComponentError(null);
        simultaneousUseField.setComponentError(null);
        scenarioSelectA.getChosenServices().setComponentError(null);
        compositionLabel.setComponentError(null);
        priceField.setComponentError(null);
    }

    /**
     * Each failed rule appends a header and a message to the caller's builder and marks the field
     * with a SystemError. Earlier marks are cleared first, so only current problems show. Any
     * unexpected exception is logged and appended as a system error, not thrown.
     */
    void validateEditDialog(StringBuilder validErrorMsg) {
        String str;
        // Matched against the whole value, so this accepts two or more digits starting with 6 to
        // 9, or three or more digits starting with 1 to 9. For example, 60 passes, 59 fails, 100
        // passes and 0100 fails.
        final String acctInterimRegex = "[6-9]\\d{1}\\d*|[1-9]\\d\\d\\d*";

        clearComponentErrors();
        try {
            validateMultiUnitFields(validErrorMsg, sessionTimeoutField, idleTimeoutField);
            if (acctInterimIntervalField.getValue().isEmpty()) {
                str = Msg.getMessage("msg.error.value_is_empty");
                validErrorMsg.append("\nACCT INTERIM INTERVAL error = ");
                validErrorMsg.append(str);
                acctInterimIntervalField.setComponentError(new SystemError(Msg.getMessage("msg.error.value_is_empty")));
            }
            // Guarded by isEmpty, so an empty value reports only the "empty" error above, not a
            // second format error.
            if (!acctInterimIntervalField.isEmpty() && !acctInterimIntervalField.getValue().matches(acctInterimRegex)) {
                str = Msg.getMessage("view.users.error.value.onlynumber")
                        + Msg.getMessage("view.users.error.value.more_60");
                validErrorMsg.append("\nACCT INTERIM INTERVAL error = ");
                validErrorMsg.append(str);
                acctInterimIntervalField.setComponentError(new SystemError(str));
            }
            // Accepts 1 to 17 digits with no leading zero, so 0 and 01 fail while 1 passes.
            if (!simultaneousUseField.isEmpty() && !simultaneousUseField.getValue().matches("^[1-9][0-9]{0,16}$")) {
                str = Msg.getMessage("view.users.error.value.onlynumber");
                str += Msg.getMessage("view.users.error.value.more_0");
                validErrorMsg.append("\nSIMULTANEOUS USE error = ");
                validErrorMsg.append(str);
                simultaneousUseField.setComponentError(new SystemError(str));
            }
            // The lookahead limits the whole value to 16 characters. The body needs digits with an
            // optional dot and at most two decimals. For example, "12.50" passes, "12.345" fails
            // and "-1" fails.
            if (!priceField.isEmpty() && !priceField.getValue().matches("(?<=^| )(?=^.{1,16}$)\\d+(\\.\\d{0,2})?(?=$| )")) {
                str = Msg.getMessage("view.users.error.value.onlynumber");
                str += Msg.getMessage("view.users.error.value.more_0");
                validErrorMsg.append("\nPRICE error = ");
                validErrorMsg.append(str);
                priceField.setComponentError(new SystemError(str));
            }
            // A tariff must contain at least one ticked scenario or service. With both lists empty
            // or unticked, the composition label is marked.
            if (!findTrueValueFromCheckBoxList(checkBoxScenariosList) && !findTrueValueFromCheckBoxList(checkBoxServicesList)) {
                str = Msg.getMessage("bras.tariff.error.composition");
                validErrorMsg.append("\nCOMPOSITION error = ");
                validErrorMsg.append(str);
                compositionLabel.setComponentError(new SystemError(str));
            }

        } catch (Exception e) {
            Log.FILE.error("error in validating = ", e);
            validErrorMsg.append("\nSystem error : ");
            validErrorMsg.append(e.toString());
        }
    }

    /**
     * Snapshots the old checkboxes before clearing so that ticks carry over by caption to the new
     * domain's list. A null or empty domain leaves the layout and list empty. Ids are numbered
     * from 0 in the order the cache returns.
     */
    private void updateCheckboxScenariosLayout(String domain) {
        scenariosLayout.removeAllComponents();
        final List<CheckBox> prevStateCheckBoxScenariosList = new ArrayList<>(checkBoxScenariosList);
        checkBoxScenariosList.clear();
        if (domain != null && !domain.isEmpty()) {
            final List<Scenario> scenarioList = PCRFScenarioCache.getScenariosList(domain);
            int idIndex = 0;
            for (Scenario l : scenarioList) {
                final CheckBox ch = new CheckBox(l.getName(), (Boolean) getValueOfCheckBox(l.getName(), prevStateCheckBoxScenariosList));
                ch.setId(DomId.EDIT_PCRF_TARIFF_DIALOG_SCENARIO.getIdWithIndex(idIndex++));
                checkBoxScenariosList.add(ch);
                scenariosLayout.addComponent(ch);
            }
        }
    }

    private void updateCheckboxServicesLayout(String domain) {
        servicesLayout.removeAllComponents();
        final List<CheckBox> prevStateCheckBoxServicesList = new ArrayList<>(checkBoxServicesList);
        checkBoxServicesList.clear();
        if (domain != null && !domain.isEmpty()) {
            final List<String> serviceList = BrasServicesCache.getServicesList(domain);
            int idIndex = 0;
            for (String l : serviceList) {
                final CheckBox ch = new CheckBox(l, (Boolean) getValueOfCheckBox(l, prevStateCheckBoxServicesList));
                ch.setId(DomId.EDIT_PCRF_TARIFF_DIALOG_SERVICE.getIdWithIndex(idIndex++));
                checkBoxServicesList.add(ch);
                servicesLayout.addComponent(ch);
            }
        }
    }

    /**
     * Builds the form and creates the composition label and the scenario and service layouts that
     * the other methods need. On each domain change, the listener refills the selector's services,
     * empties its chosen side, then rebuilds both checkbox lists for the new domain.
     */
    Layout createEditPanel() {
        final VerticalLayout vertPanel = new VerticalLayout();
        vertPanel.setSizeFull();
        domainField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                    updateScenarioSelectA(domainField.getStringValue());
                    scenarioSelectA.getChosenServices().removeAllItems();
                    updateCheckboxServicesLayout(domainField.getStringValue());
                    updateCheckboxScenariosLayout(domainField.getStringValue());
                }
        );

        vertPanel.addComponent(sessionTimeoutField);
        vertPanel.addComponent(idleTimeoutField);
        vertPanel.addComponent(acctInterimIntervalField);
        vertPanel.addComponent(simultaneousUseField);
        vertPanel.addComponent(priceField);

        compositionLabel = new Label(Msg.getMessage("bras.tariff.composition"));

        vertPanel.addComponent(compositionLabel);

        final VerticalLayout compositionLayout = new VerticalLayout();
        vertPanel.addComponent(compositionLayout);

        compositionLayout.addStyleName("servicesLayout");

        final Panel scenPanel = new Panel();
        scenPanel.addStyleName("servicesLayout");
        // Fixed-height panels, so long scenario or service lists scroll inside them instead of
        // stretching the form.
        scenPanel.setHeight("100px");
        scenariosLayout = new VerticalLayout();

        compositionLayout.addComponent(new Label(Msg.getMessage("bras.tariff.scenario_label")));

        scenPanel.setContent(scenariosLayout);

        compositionLayout.addComponent(scenPanel);

        final Panel servPanel = new Panel();
        servPanel.addStyleName("servicesLayout");
        servPanel.setHeight("100px");
        servicesLayout = new VerticalLayout();

        compositionLayout.addComponent(new Label(Msg.getMessage("bras.tariff.attr.service")));

        servPanel.setContent(servicesLayout);

        compositionLayout.addComponent(servPanel);
        return vertPanel;
    }

    /**
     * Lists each attribute name once with null operator and value. Cisco-Account-Info covers every
     * scenario and service entry, followed by the five field ids in widgetList order, giving six
     * entries in total.
     */
    List<NbiAttr> createRemoveAttrList() {
        final List<NbiAttr> result = new ArrayList<>();
        NbiAttr nbiAttr = new NbiAttr();
        nbiAttr.setName("Cisco-Account-Info");
        nbiAttr.setOper(null);
        nbiAttr.setValue(null);
        result.add(nbiAttr);
        for (AbstractField field : widgetList) {
            NbiAttr tmp = new NbiAttr();
            tmp.setName(field.getId());
            tmp.setOper(null);
            tmp.setValue(null);
            result.add(tmp);
        }
        return result;
    }

    /**
     * Each ticked scenario, then each ticked service, becomes a Cisco-Account-Info attribute whose
     * value is "A" plus its caption. A ticked "gold" gives "Agold", which setValueFromObjectToGui
     * strips back to "gold". Field attributes follow, each added only when its field holds a
     * value.
     */
    List<NbiAttr> createAttrList() {
        final List<NbiAttr> result = new ArrayList<>();
        for (CheckBox l : checkBoxScenariosList) {
            if (l.getValue() != null && (Boolean) l.getValue()) {
                final NbiAttr attr = new NbiAttr();
                attr.setName("Cisco-Account-Info");
                attr.setOper(RadiusAttribute.Operator.operatorToString(8));
                attr.setValue("A" + l.getCaption());
                result.add(attr);
            }
        }
        for (CheckBox l : checkBoxServicesList) {
            if (l.getValue() != null && (Boolean) l.getValue()) {
                final NbiAttr attr = new NbiAttr();
                attr.setName("Cisco-Account-Info");
                attr.setOper(RadiusAttribute.Operator.operatorToString(8));
                attr.setValue("A" + l.getCaption());
                result.add(attr);
            }
        }

        if (!acctInterimIntervalField.getValue().isEmpty()) {
            final NbiAttr attr = DataService.createEditAttr(acctInterimIntervalField);
            attr.setValue(acctInterimIntervalField.getValue());
            result.add(attr);
        }
        if (sessionTimeoutField.getValue() != null) {
            final NbiAttr attr = DataService.createEditAttr(sessionTimeoutField);
            attr.setValue(sessionTimeoutField.getStringValue());
            result.add(attr);
        }
        if (idleTimeoutField.getValue() != null) {
            final NbiAttr attr = DataService.createEditAttr(idleTimeoutField);
            attr.setValue(idleTimeoutField.getStringValue());
            result.add(attr);
        }
        if (!simultaneousUseField.getValue().isEmpty()) {
            final NbiAttr attr = DataService.createEditAttr(simultaneousUseField);
            attr.setValue(simultaneousUseField.getValue());
            result.add(attr);
        }
        // Price is built through Tools.createAttr with the "=" operator and the field id as its
        // name, rather than through DataService.createEditAttr like the others.
        if (!priceField.getValue().isEmpty()) {
            final NbiAttr attr = Tools.createAttr(priceField.getId(), "=", priceField.getValue());
            result.add(attr);
        }
        return result;
    }

    /**
     * Builds both checkbox lists for the domain currently in the widget. It must follow
     * createEditPanel, which creates the layouts they go into.
     */
    void initAddDialog() {
        updateCheckboxScenariosLayout(domainField.getStringValue());
        updateCheckboxServicesLayout(domainField.getStringValue());
    }

    public void showSaveNotification(String msg) {
        GuiTools.showNotification(msg, Notification.Type.HUMANIZED_MESSAGE);
    }

    /**
     * Replaces the selector's full service list with the given domain's services from the cache,
     * plus one more fixed entry.
     */
    private void updateScenarioSelectA(String domain) {
        scenarioSelectA.getAllServices().removeAllItems();

        // fill the selector with the domain's services
        final Collection<String> listOfServices = BrasServicesCache.getServicesList(domain);
        scenarioSelectA.getAllServices().addItems(listOfServices);
        scenarioSelectA.getAllServices().addItem("again");
    }

    public TariffBrasTimeUnitField getSessionTimeoutField() {
        return sessionTimeoutField;
    }

    public TariffBrasTimeUnitField getIdleTimeoutField() {
        return idleTimeoutField;
    }

    public TextField getAcctInterimIntervalField() {
        return acctInterimIntervalField;
    }

    /**
     * Validates each field on its own, so a failure in one still lets the next be checked. Each
     * failure is logged and its exception text is appended to the caller's builder.
     */
    private void validateMultiUnitFields(StringBuilder validErrorMsg, MultiUnitField ... multiUnitFields) {
        for (MultiUnitField field : multiUnitFields) {
            try {
                field.validate();
            } catch (Validator.InvalidValueException ive) {
                Log.FILE.error("error in validating = ", ive);
                validErrorMsg.append("\nSystem error : ");
                validErrorMsg.append(ive.toString());
            }
        }
    }
}
