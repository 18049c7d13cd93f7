/*
 * Builds the limits tab of the user properties dialog, with a layout fixed in the constructor by
 * the user category: editable time and traffic quota fields for enterprise and equipment,
 * read-only text fields for hotspot and pms, and two tables of per-scenario limits and remains for
 * bras. The listener from getListener stores the opened user in currentUser, fills the components
 * from that user's limits and then enables or disables editing according to write permission for
 * the owner tab. A save needs that listener to have run first: it validates the quota fields,
 * clones the stored user, copies the field values into the clone and passes old and new user to
 * the save handler. The dialog closes only when nothing failed.
 */
package org.cyberix.wifi.customer.samples.users.masterdialog;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Map;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.PcrfLangLabel;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.bras.BrasServiceUnitField;
import org.cyberix.wifi.customer.samples.bras.TimeQuotaUnit;
import org.cyberix.wifi.customer.samples.bras.TrafficQuotaUnit;
import org.cyberix.wifi.customer.samples.data.Limits;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;

/**
 * Serves as one tab of the user master dialog and uses the write-permission check to lock its
 * content for read-only owners.
 */
public class LimitsDialogTab implements UserMasterDialogTab, WritePermissionCheck {
    /**
     * Receives the user as it was when the tab was opened and an edited clone; any exception it
     * throws is shown as a notification and keeps the dialog open.
     */
    public interface LimitsSaveHandler {
        void saveLimits(User oldUser, User newUser) throws CyberixException;
    }

    /**
     * Stays null until the tab-opened listener runs; the save click clones it, so saving depends
     * on that listener having run.
     */
    private User currentUser = null;

    /**
     * Fixed at construction; both the constructor and the listener switch on it, and only the
     * components of the matching branch are ever created.
     */
    private final User.Category category;
    private final VerticalLayout dialogContent;
    private final VerticalLayout propLayout;
    private final Button saveButton;

    /**
     * Created only for hotspot and pms; null for every other category.
     */
    private TextField workTimeLimit;
    private TextField trafficLimit;
    private TextField userState; // Состояние пользователя

    /**
     * Created only for enterprise and equipment, which is why clearComponentErrors checks them for
     * null.
     */
    private BrasServiceUnitField quotaTime;
    private BrasServiceUnitField quotaVolume;
    /**
     * Both tables exist only for the bras category.
     */
    private Table limits;
    private Table remains;
    /**
     * Passed to hasWritePermission each time the tab is opened.
     */
    private final TabManId ownerTabId;

    /**
     * Конструктор вкладки лимитов в диалоговом окне свойств пользователя.
     *
     * @param id          идентификатор вкладки.
     * @param saveHandler обработчик, вызываемый при необходимости сохранения настроек
     * @param closeHandler обработчик для закрытия диалогового окна
     * @param ownerTabId Идентификатор вкладки в которой открыт диалог
     */
    public LimitsDialogTab(String id, User.Category category, LimitsSaveHandler saveHandler,
            CloseDialogHandler closeHandler, TabManId ownerTabId) {
        this.ownerTabId = ownerTabId;
        this.category = category;
        dialogContent = new VerticalLayout();
        dialogContent.setId(id);

        propLayout = new VerticalLayout();
        // Only the components built in the chosen branch are non-null afterwards; the listener
        // must touch the same set.
        switch (category) {
        case enterprise:
        case equipment:
            // Margin on the left and right sides only.
            propLayout.setMargin(new MarginInfo(false, true, false, true));

            quotaTime = new BrasServiceUnitField(Msg.getMessage("view.limits.worktimelimit"), TimeQuotaUnit.values());
            propLayout.addComponent(quotaTime);
            // Attaches a hint listing the allowed time units to the numeric part of the field.
            Hint.multiUnit(TimeQuotaUnit.values()).addTo(quotaTime.getNumberField());
            quotaTime.setId(DomId.LIMITS_DIALOG__WORK_TIME.getId());
            quotaVolume = new BrasServiceUnitField(Msg.getMessage("view.limits.trafficlimit"), TrafficQuotaUnit.values());
            propLayout.addComponent(quotaVolume);
            Hint.multiUnit(TrafficQuotaUnit.values()).addTo(quotaVolume.getNumberField());
            quotaVolume.setId(DomId.LIMITS_DIALOG_TRAFFIC.getId());
            break;
        case hotspot:
        case pms:
            FormLayout formBefore = new FormLayout();
            formBefore.setSizeUndefined();
            formBefore.addStyleName("padding-top-4");

            // The field is assigned inside the addComponent call; it is disabled and styled as a
            // display because these categories only show values.
            formBefore.addComponent(workTimeLimit = GuiTools.createSimpleTextItem(
                    Msg.getMessage("view.limits.worktimelimit") + ":", "", 75, DomId.LIMITS_DIALOG__WORK_TIME.getId()) );
            workTimeLimit.addStyleName("v-textfield-dashing");
            workTimeLimit.addStyleName("my-disabled");
            workTimeLimit.setEnabled(false);

            formBefore.addComponent(trafficLimit = GuiTools.createSimpleTextItem(
                    Msg.getMessage("view.limits.trafficlimit") + ":", "", 75, DomId.LIMITS_DIALOG_TRAFFIC.getId()) );
            trafficLimit.addStyleName("v-textfield-dashing");
            trafficLimit.addStyleName("my-disabled");
            trafficLimit.setEnabled(false);

            formBefore.addComponent(userState = GuiTools.createSimpleTextItem(
                    Msg.getMessage("view.limits.userstate") + ":", "", 75, DomId.LIMITS_DIALOG_USER_STATE.getId()) );
            userState.addStyleName("v-textfield-dashing");
            userState.addStyleName("my-disabled");
            userState.setEnabled(false);

            formBefore.setSizeUndefined();
            propLayout.addComponent(formBefore);
            break;
        case bras:
            propLayout.addComponent(new Label(Msg.getMessage("view.limits.scenarios")));
            limits = new Table();
            limits.addContainerProperty(Msg.getMessage("view.limits.scenario"), String.class, null);
            // "n/a" is the column default, used for a cell when no value is supplied.
            limits.addContainerProperty(Msg.getMessage("view.limits.worktimelimit"), String.class, "n/a");
            limits.addContainerProperty(Msg.getMessage("view.limits.trafficlimit"), String.class, "n/a");
            // Each row carries its own CheckBox component, built from that scenario's user state.
            limits.addContainerProperty(Msg.getMessage("view.limits.fase"), CheckBox.class, null);
            limits.setSortEnabled(false);
            limits.setWidth(600, Sizeable.Unit.PIXELS);
            limits.setHeight(250, Sizeable.Unit.PIXELS);
            // Shows up to ten rows inside a fixed 600 by 250 pixel area.
            limits.setPageLength(10);
            limits.setEnabled(true);
            limits.setSelectable(true);
            limits.setImmediate(true);
            limits.setId(DomId.LIMITS_DIALOG_TABLE.getId());

            propLayout.addComponent(limits);
            propLayout.addComponent(new Label(Msg.getMessage("view.limits.remains")));
            remains = new Table();
            remains.addContainerProperty(PcrfLangLabel.coaLogServiceName.getName(), String.class, null);
            remains.addContainerProperty(Msg.getMessage("view.limits.worktimelimit"), String.class, "n/a");
            remains.addContainerProperty(Msg.getMessage("view.limits.trafficlimit"), String.class, "n/a");
            remains.setSortEnabled(false);
            remains.setWidth(600, Sizeable.Unit.PIXELS);
            remains.setHeight(250, Sizeable.Unit.PIXELS);
            remains.setPageLength(10);
            remains.setEnabled(true);
            remains.setSelectable(true);
            remains.setImmediate(true);
            remains.setId(DomId.REMAINS_DIALOG_TABLE.getId());

            propLayout.addComponent(remains);
            break;
        }

        // Created for every category so checkOutWritePermission can always toggle it, though it is
        // placed on the panel only for enterprise and equipment.
        saveButton = new Button(Msg.getMessage("view.users.setting.column.yes"));
        saveButton.setId(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId());
        saveButton.setIcon(FontAwesome.SAVE);
        // The intersection cast makes the lambda serializable along with the component that holds
        // it.
        saveButton.addClickListener((Button.ClickListener & Serializable) event -> {
            // по умолчанию после сохранения диалог закрывается.
            boolean needClose = true;
            Log.FILE.info("save user buttonClick: Start.");

            // Stays null if the failure happens before the clone, and the error log then shows
            // that.
            User newUser = null;
            User oldUser = currentUser;
            try {
                // создаём строку для сбора ошибок
                final StringBuilder validErrorMsg = new StringBuilder(128);

                // выполняем общую проверку данных
                validateQuotas(validErrorMsg);
                // An empty builder means both quota fields passed validation.
                if (validErrorMsg.length() == 0) {
                    // The quotas are written only into the clone, so the handler can compare the
                    // untouched old user with the edited one.
                    newUser = oldUser.clone();
                    newUser.getLimits().setWorkTimeLimitFromGui(quotaTime.getValue());
                    newUser.getLimits().setTrafficLimitFromGui(quotaVolume.getValue());
                    Log.FILE.info("Save limits: oldUser = %s; newUser = %s", oldUser, newUser);
                    // currentUser is the same object as oldUser here.
                    saveHandler.saveLimits(currentUser, newUser);
                } else {
                    // если есть ошибки.
                    // вкладку не закрываем.
                    needClose = false;
                }
            } catch (Exception e) {
                // Catches every exception, including ones from clone and the save handler; the
                // message is logged and shown, and the dialog stays open.
                Log.FILE.error("Save user error: oldUser = " + oldUser + "; newUser = " + newUser, e);
                GuiTools.showErrorNotification(e.getMessage());
                // если есть ошибки.
                // вкладку не закрываем.
                needClose = false;
            }
            // если не было ошибок, закрываем диалог.
            if (needClose) {
                closeHandler.closeDialog();
            }
        });

        final Button cancelButton = new Button(Msg.getMessage("view.users.button.cancel"));
        cancelButton.setId(DomId.EDIT_WIFI_USERS_DIALOG_CANCEL.getId());
        cancelButton.setIcon(FontAwesome.BAN);
        // Closes the dialog without validating or saving anything.
        cancelButton.addClickListener((Button.ClickListener & Serializable) event -> {
            closeHandler.closeDialog();
        });

        final HorizontalLayout buttonPanel = new HorizontalLayout();
        buttonPanel.setSpacing(true);
        buttonPanel.setMargin(true);
        buttonPanel.setDefaultComponentAlignment(Alignment.BOTTOM_CENTER);
        // Only the editable categories get a save button; the others show read-only values.
        if (category == User.Category.enterprise || category == User.Category.equipment) {
            buttonPanel.addComponent(saveButton);
        }
        buttonPanel.addComponent(cancelButton);
        buttonPanel.setSizeFull();

        // Properties go above the button panel.
        dialogContent.addComponent(propLayout);
        dialogContent.addComponent(buttonPanel);
    }

    @Override
    public String getTabCaption() {
        return Msg.getMessage("user.masterdialog.limits");
    }

    @Override
    public Component getTabContent() {
        return dialogContent;
    }

    /**
     * Обработчик, вызываемый при переключении на данную вкладку.
     *
     * @return обработчик
     */
    @Override
    public UserMasterDialog.TabOpenedListener getListener() {
        // Runs on each switch to this tab and refills everything from the given user, so values
        // never carry over from an earlier user.
        return (user, tabSheet, editMode) -> {
            currentUser = user;
            switch (category) {
            case enterprise:
            case equipment:
                // Loads the stored limits in the form the quota fields edit, which is the same
                // form the save click writes back.
                quotaTime.setValue(user.getLimits().getWorkTimeLimitGui());
                quotaVolume.setValue(user.getLimits().getTrafficLimitGui());
                tabSheet.setSizeFull();
                propLayout.setSizeFull();

                // Removes error markers left by an earlier failed validation before the user edits
                // again.
                clearComponentErrors();
                break;
            case hotspot:
            case pms:
                // Read-only fields get the limits as text with units attached.
                userState.setValue(user.getLimits().getUserState());
                workTimeLimit.setValue(user.getLimits().getWorkTimeLimitGuiWithUnits());
                trafficLimit.setValue(user.getLimits().getTrafficLimitGuiWithUnits());
                tabSheet.setSizeFull();
                propLayout.setSizeFull();
                break;
            case bras:
                // Clearing before refilling stops duplicate rows on reopen; item ids restart at 1.
                // Example: entries "", "A" and "B" give row A with id 1 and row B with id 2, the
                // empty name being skipped.
                limits.removeAllItems();
                int index = 1;
                for (Map.Entry<String, Limits> l: user.getAllLimits().entrySet()) {
                    // записи с пустым именем сценария пропускаем
                    if (l.getKey().isEmpty()) {
                        continue;
                    }
                    Limits value = l.getValue();
                    limits.addItem(new Object[] {l.getKey(), value.getWorkTimeLimitGuiWithUnits(),
                            value.getTrafficLimitGuiWithUnits(), value.getUserStateAsCheckBox()}, index++);
                }
                remains.removeAllItems();
                index = 1;
                for (Map.Entry<String, Limits> l: user.getRemains().entrySet()) {
                    if (l.getKey().isEmpty()) {
                        continue;
                    }
                    Limits value = l.getValue();
                    remains.addItem(new Object[] {l.getKey(), value.getWorkTimeLimitGuiWithUnits(),
                            value.getTrafficLimitGuiWithUnits()}, index++);
                }
                // Undefined size lets the fixed-size tables decide how large the tab is.
                tabSheet.setSizeUndefined();
                propLayout.setSizeUndefined();
                break;
            }
            // Runs last for every category, after the components have been filled.
            checkOutWritePermission();
        };
    }

    /**
     * Disabling propLayout locks every field and table of the tab at once; the cancel button stays
     * usable.
     */
    private void checkOutWritePermission() {
        boolean write = hasWritePermission(ownerTabId);
        propLayout.setEnabled(write);
        saveButton.setEnabled(write);
    }

    /**
     * Проверка полей квот по времени и трафику. Найденные ошибки дописываются в validErrorMsg.
     *
     * @param validErrorMsg строка для сбора ошибок
     */
    private void validateQuotas(final StringBuilder validErrorMsg) {
        // Each field is validated in its own try block, so both errors are collected when both
        // fail. Example: if only the traffic field fails, the builder holds "\nQUOTA VOLUME error
        // = " followed by the validator's message.
        try {
            quotaTime.validate();
        } catch (Validator.InvalidValueException ive) {
            validErrorMsg.append("\nQUOTA TIME error = ").append(ive.getMessage());
        }
        try {
            quotaVolume.validate();
        } catch (Validator.InvalidValueException ive) {
            validErrorMsg.append("\nQUOTA VOLUME error = ").append(ive.getMessage());
        }
    }

    /**
     * Метод сброса всех подсказок об ошибках.
     */
    private void clearComponentErrors() {
        // Null checks are needed because these fields exist only for enterprise and equipment.
        if (quotaTime != null) {
            quotaTime.setComponentError(null);
        }
        if (quotaVolume != null) {
            quotaVolume.setComponentError(null);
        }
    }
}
