/*
 * Builds a form for creating a child domain or editing an existing one, and saves it through
 * DomainTreeCrud when OK is pressed. The constructor lays out the fields and fills them from the
 * given domain. It keeps the edited domain in a field whose null value tells onClose it is in
 * create mode. onClose validates every field, packs users limit, type and time zone into a
 * parameter map, and calls the remote add or edit. On success it mirrors the change into the local
 * cache and passes the dotted full name to the saved listener.
 */
package org.cyberix.wifi.customer.samples.domains;

import com.vaadin.server.AbstractErrorMessage;
import com.vaadin.server.ErrorMessage;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.TimeTools;

/**
 * The dialog is its own close listener, so onClose below decides whether pressing OK closes it.
 */
public class DomainEditDialog extends LockingDialog<Domain> implements SimpleDialog.Listener {

    private final TextField parentDomainField;
    private final TextField domainNameField;
    private final TextArea domainDescrField;
    private final TextField usersLimitField;
    private final ComboBox domainTypeField;
    private final ComboBox domainTimeZoneField;
    private final DomainTreeCrud crud;
    /**
     * Domain being edited; null in create mode, and onClose reads that null as the create/edit
     * switch. reloadDomain replaces it with a fresh copy.
     */
    private Domain domain;

    /**
     * Создаёт диалог.
     *
     * @param createNew если true, то в диалоге вводится новый домен, иначе редактирование аттрибутов домена
     */
    public DomainEditDialog(DomainTreeCrud crud, boolean createNew, Domain domain) {
        super("Domain", null, TabManId.domainTree);
        this.crud = crud;
        parentDomainField = GuiTools.createSimpleTextItem(Msg.getMessage("view.domain.dlg.parentname"), "", 255);
        domainNameField = GuiTools.createSimpleTextItem(Msg.getMessage("view.domain.dlg.name"), "", 255);
        domainDescrField = GuiTools.createSimpleTextArea(Msg.getMessage("view.domain.dlg.description"), "", 255);
        usersLimitField = GuiTools.createSimpleNumberItem(Msg.getMessage("view.domain.dlg.usersLimit"), "", 11);
        domainTypeField = GuiTools.createComboBoxItem(Msg.getMessage("view.domain.dlg.domainType"), DomainProperty.domain_type.name());
        domainTimeZoneField = GuiTools.createComboBoxItem(Msg.getMessage("view.domain.dlg.domainTimeZone"), DomainProperty.time_zone.name());

        // In create mode the domain argument is the parent, not the domain being edited, so it is
        // not kept and only fills the read-only parent field.
        this.domain = createNew ? null : domain;
        ComponentContainer content = getDialogContent();
        content.addComponent(parentDomainField);
        // The naming hint is attached only for new domains, because in edit mode the name field is
        // read-only.
        if (createNew) {
            new Hint()
                    .length(1, 253)
                    .onlyLatin(true)
                    .lowercase(true)
                    .uppercase(true)
                    .digits(true)
                    .special("_-")
                    .note(Msg.getMessage("view.domain.dlg.hint.note1"))
                    .note(Msg.getMessage("view.domain.dlg.hint.note2"))
                    .addTo(domainNameField);
        }
        content.addComponent(domainNameField);


        // Options are the display strings from getAllZoneIds; the value set in edit mode and the
        // text parsed in onClose must use this same format.
        domainTimeZoneField.addItems(getAllZoneIds());
        domainTimeZoneField.setTextInputAllowed(true);
        // Null selection lets a domain have no time zone; onClose then stores a null time_zone
        // parameter.
        domainTimeZoneField.setNullSelectionAllowed(true);
        domainTimeZoneField.setImmediate(false);
        content.addComponent(domainTimeZoneField);

        content.addComponent(domainDescrField);

        new Hint().digits(true)
                .note(Msg.getMessage("view.domain.editDomain.user_limit_hint"))
                .addTo(usersLimitField);
        content.addComponent(usersLimitField);

        // Type is chosen only from DomainType constants, with no free text; onClose stores the
        // selected constant's toString().
        domainTypeField.addItems(DomainType.values());
        domainTypeField.setTextInputAllowed(false);
        domainTypeField.setNullSelectionAllowed(false);
        domainTypeField.setImmediate(true);
        content.addComponent(domainTypeField);

        content.setSizeFull();
        setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
        setCancelButtonName(Msg.getMessage("view.users.button.cancel"));
        setListener(this);

        if (createNew) {
            setComponentValuesForNewDomain(domain);
            setObject(null);

        } else {
            setComponentValuesForExistingDomain(domain);
            setObject(domain);
        }
        parentDomainField.setId(DomId.EDIT_DOMAIN_FIELD_PARENT.getId());
        domainNameField.setId(DomId.EDIT_DOMAIN_FIELD_NAME.getId());
        domainDescrField.setId(DomId.EDIT_DOMAIN_FIELD_DESCRIPTION.getId());
        usersLimitField.setId(DomId.EDIT_DOMAIN_FIELD_USERS_LIMIT.getId());
        domainTypeField.setId(DomId.EDIT_DOMAIN_FIELD_TYPE.getId());
        domainTimeZoneField.setId(DomId.EDIT_DOMAIN_FIELD_TIMEZONE.getId());
        getOkButton().setId(DomId.EDIT_DOMAIN_FIELD_CONFIRM.getId());
        getCancelButton().setId(DomId.EDIT_DOMAIN_FIELD_CANCEL.getId());
    }

    /**
     * Fills the form for a child of the given domain: its full name goes into the locked parent
     * field, and the name becomes required, so validation in onClose rejects an empty name.
     */
    private void setComponentValuesForNewDomain(Domain domain) {
        setCaption(Msg.getMessage("view.domain.dlg.caption.add"));

        parentDomainField.setValue(domain.getName());
        parentDomainField.setReadOnly(true);

        domainNameField.setRequired(true);

        domainTypeField.setValue(null);
    }

    /**
     * Fills the form from an existing domain. The dotted full name is split into the parents path
     * and the domain's own name, both locked so the domain cannot be renamed here. The users limit
     * shows as empty text when the parameter is absent.
     */
    private void setComponentValuesForExistingDomain(Domain domain) {
        setCaption(Msg.getMessage("view.domain.dlg.caption.edit"));

        parentDomainField.setValue(DomainsTreeTable.getParentsPath(domain.getName()));
        parentDomainField.setReadOnly(true);

        domainNameField.setValue(DomainsTreeTable.getOwnName(domain.getName()));
        domainNameField.setReadOnly(true);

        domainDescrField.setValue(domain.getDescription());

        usersLimitField.setValue(StringUtils.defaultString(domain.getParams().get(DomainProperty.users_limit.name())));

        domainTypeField.setValue(
                DomainType.getByName(domain.getParams().get(DomainProperty.domain_type.name())));

        // A stored zone ID is turned into the same display text used for the combo items so that
        // it matches one of them; with no stored ID the combo stays empty.
        String timeZoneID = domain.getParams().get(DomainProperty.time_zone.name());
        if (timeZoneID != null) {
            TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);
            String timeZoneName = TimeTools.getTimeZone(timeZone);
            domainTimeZoneField.setValue(timeZoneName);
        }

        // The root domain's type cannot be changed.
        domainTypeField.setEnabled(!domain.isRoot());
    }

    /**
     * Fetches the domain again through the CRUD and refills the form. Vaadin 7 fields throw on
     * setValue while read-only, so the two locked fields are unlocked first and locked again by
     * the refill. Expects edit mode, where domain is set. If the reload fails, reloadItem shows
     * the error and returns the old domain, so the old values are shown again.
     */
    public void reloadDomain() throws NbiObjectNotFoundException {
        domain = crud.reloadItem(domain);
        parentDomainField.setReadOnly(false);
        domainNameField.setReadOnly(false);
        setComponentValuesForExistingDomain(domain);
    }


    /**
     * Метод обработчик закрытия диалога.
     *
     * @param responseType нажатая кнопка
     * @return необходимо ли закрывать диалог
     */
    @Override
    public boolean onClose(SimpleDialog.ResponseType responseType) {
        // The mode is taken from the domain field set in the constructor rather than passed in.
        boolean createNew = (domain == null);
        Log.L.info("Close dialog: responseType = %s", responseType);
        // если была нажата кнопка OK, начинаем анализировать состояние полей ввода
        if (responseType == SimpleDialog.ResponseType.OK) {
            // если были ошибки ввода в полях - сообщаем об этом
            StringBuilder validateError = new StringBuilder();
            // Checks every AbstractField in the content. Old errors are cleared first so a
            // corrected field loses its marker. Each failing field gets its own error indicator
            // while its caption and message are collected.
            for (Component component : getDialogContent()) {
                if (component instanceof AbstractField) {
                    AbstractField field = (AbstractField) component;
                    field.setComponentError(null);
                    try {
                        field.validate();
                    } catch (Validator.InvalidValueException e) {
                        validateError.append(field.getCaption()).append(" : ").append(e.getMessage()).append('\n');
                        ErrorMessage errorMessage = AbstractErrorMessage.getErrorMessageForException(e);
                        field.setComponentError(errorMessage);
                    }
                }
            }
            // Returning false keeps the dialog open so the user can correct the marked fields.
            if (validateError.length() != 0) {
                Log.L.error("Close dialog: validateError = %s", validateError);
                return false;
            }

            Map<String, String> params = new HashMap<>();
            String usersLimit = (String) usersLimitField.getValue();
            // A blank limit is stored as null rather than as an empty string.
            params.put(DomainProperty.users_limit.name(), StringUtils.isBlank(usersLimit) ? null : usersLimit);
            if (domainTypeField.getValue() != null) {
                params.put(DomainProperty.domain_type.name(), domainTypeField.getValue().toString());
            }
            // The zone ID is read from the display text starting two characters after the first
            // ')': if ')' is at index 10, the ID starts at index 12. Text without ')' gives
            // indexOf -1, so only the first character is dropped.
            if (domainTimeZoneField.getValue() != null) {
                String timeZone = domainTimeZoneField.getValue().toString();
                int indexOfExtraSymb = timeZone.indexOf(")");
                String timeZoneId = timeZone.substring(indexOfExtraSymb + 2);
                params.put(DomainProperty.time_zone.name(), timeZoneId);
            } else {
                params.put(DomainProperty.time_zone.name(), null);
            }

            // An exception from the remote call is shown as a notification and leaves opRes false.
            // The dialog still closes, since the method returns true after a failed save too.
            boolean opRes = false;
            try {
                if (createNew) {
                    opRes = crud.addNewDomain((String) parentDomainField.getValue(),
                            (String) domainNameField.getValue(), (String) domainDescrField.getValue(), params);
                } else {
                    opRes = crud.editDomain((String) parentDomainField.getValue(),
                            (String) domainNameField.getValue(), (String) domainDescrField.getValue(), params);
                    if (opRes) {
                        String oldTimeZoneID = domain.getParams().get(DomainProperty.time_zone.name());
                        String newTimeZoneID = params.get(DomainProperty.time_zone.name());
                        // The scheduler is reloaded only when the time zone actually changed,
                        // including a change to or from no zone.
                        if (Tools.compareToWithNull(oldTimeZoneID, newTimeZoneID) != 0) {
                            App.getInstance().getSchedulerService().reload();
                        }

                    }
                }
            } catch (Exception e) {
                GuiTools.showErrorNotification(Msg.getMessage("view.client.save.error", e.getMessage()));
            }
            // The local cache is updated only after the remote add or edit reported success.
            if (opRes) {
                if (createNew) {
                    crud.addNewDomainLocal((String) parentDomainField.getValue(),
                            (String) domainNameField.getValue(), (String) domainDescrField.getValue(), params);
                } else {
                    crud.editDomainLocal((String) parentDomainField.getValue(),
                            (String) domainNameField.getValue(), (String) domainDescrField.getValue(), params);
                }
                // Full names put the own name first and the parents after it: name wifi under
                // parent corp gives wifi.corp, and an empty parent gives just the name.
                String fullPath = ((String) parentDomainField.getValue()).isEmpty()
                        ? (String) domainNameField.getValue() : (String) domainNameField.getValue() + "."
                        + (String) parentDomainField.getValue();

                if (savedListener != null) {
                    savedListener.accept(fullPath);
                }
            }

        }
        return true;
    }

    /**
     * Lists every available zone except IDs containing GMT, ordered by raw offset with the lowest
     * first. List.sort is stable, so zones with equal offsets keep the order of getAvailableIDs.
     * Each zone becomes display text through TimeTools.
     */
    private ArrayList<String> getAllZoneIds() {
        ArrayList<String> resultList = new ArrayList<>();
        List<TimeZone> timeZones = new ArrayList<>();
        String[] ids = TimeZone.getAvailableIDs();
        for (String id : ids) {
            if (id.contains("GMT")) {
                continue;
            }
            timeZones.add(TimeZone.getTimeZone(id));
        }
        timeZones.sort(Comparator.comparingInt(TimeZone::getRawOffset));
        for (TimeZone instance : timeZones) {
            resultList.add(TimeTools.getTimeZone(instance));
        }
        return resultList;
    }

    /**
     * Called with the dotted full name after a successful save; when it is null, no one is
     * notified.
     */
    private Consumer<String> savedListener;

    /**
     * Добавляет слушателя события успешного сохранения домена
     */
    public void setSavedListener(Consumer<String> savedListener) {
        this.savedListener = savedListener;
    }
}
