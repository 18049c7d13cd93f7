/*
 * Edits one wireless network (SSID) and the scheduled job that rotates its key or user passwords.
 * The constructor builds a left panel of SSID parameter controls, each registered in `fields`
 * under its SsidParam. It also builds a right panel of rotation settings whose visibility follows
 * the rotation checkbox and key type. setObject loads the SSID's NBI parameters into the controls,
 * looks up an existing rotation task by name and domain, and adapts captions, hints and length
 * bounds to the security type. On OK, validate runs first, then saveSSID sends parameters to
 * WirelessNetworkDataService, then savePasswordChangeTask replaces the scheduler task, and only
 * then does the save callback run.
 */
package org.cyberix.wifi.customer.samples.wirelessnetwork;

import com.vaadin.server.Sizeable;
import com.vaadin.server.UserError;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiSsid;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.validation.CyberixValidation;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.SchedulerLogger;
import org.cyberix.wifi.customer.logging.SsidLogger;
import org.cyberix.wifi.customer.samples.admin.UserSetField;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.crud.IntNumberField;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.hintbutton.HintButtonForTextField;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.scheduler.SchedulerService;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskRule;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.cyberix.wifi.customer.scheduler.tasks.EnterprisePwdChanger;
import org.cyberix.wifi.customer.scheduler.tasks.SsidAwareTask;
import org.cyberix.wifi.customer.scheduler.tasks.SsidPskChanger;
import org.cyberix.wifi.customer.scheduler.ui.SchedulerPanel;
import org.cyberix.wifi.customer.scheduler.ui.TaskRuleField;
import org.cyberix.wifi.customer.ssid.SsidLangLabel;
import org.cyberix.wifi.customer.ssid.SsidParam;
import org.cyberix.wifi.customer.ssid.SsidSecurityType;
import org.cyberix.wifi.customer.ssid.SsidVapStatus;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.TimeTools;
import org.cyberix.wifi.customer.widget.DomainWidget;

/**
 * The edited SSID is held by LockingDialog; this class reads it back through getObject both when
 * showing and when saving.
 */
public class SsidEditDialog extends LockingDialog<NbiSsidExtends> {

    /**
     * VLAN priorities are offered from 0 to this value inclusive, so the combo gets eight entries,
     * "0" through "7".
     */
    private static final int MAX_VLAN_PRIORITY = 7;

    private final TextField name;
    private final TextField descr;
    private final DomainWidget domain;
    private final ComboBox security;
    private final CheckBox portalAuth;
    private final ComboBox virtualPortals;
    private final TextField vapLimitUp;
    private final TextField vapLimitDown;
    private final ComboBox vlanPriority;
    private final CheckBox readOnlyMode;
    private final VerticalLayout rightPanel;
    private final TextField preSharedKey;

    private final CheckBox keyChangeEnabled;
    private final CheckBox activateTask;
    private final TextField timeZoneTemplate;
    private final TaskRuleField keyChangeSchedule;
    private final ComboBox keyType;
    private final IntNumberField keyChangeLength;
    private final TextField keyTemplate;
    private final UserSetField keyChangeNotifyUsers;
    /**
     * Maps each SSID parameter to the control that shows it. setParameters writes into these
     * controls, and getParameters and saveSSID read from them. EnumMap iterates in enum
     * declaration order, so parameters are emitted in that order. Name, description, domain and
     * the rotation controls are not in this map and are saved by other paths.
     */
    private final Map<SsidParam, AbstractField<?>> fields = new EnumMap<>(SsidParam.class);
    /**
     * setParameters only replaces values whose key is already present here, so a key must exist
     * before setObject for its incoming value to be kept. getParameters emits these entries ahead
     * of the control values.
     */
    private final Map<SsidParam, Object> invisibleParams = new EnumMap<>(SsidParam.class);
    private final SchedulerService<TaskData> schedulerService =
            App.getInstance().getSchedulerService();
    /**
     * Task type handles are fetched once per dialog. pskChanger serves WPA personal SSIDs and
     * entPwdChanger serves enterprise ones, in both setObject and savePasswordChangeTask.
     */
    private final SsidPskChanger pskChanger = schedulerService.getTaskType(SsidPskChanger.class);
    private final EnterprisePwdChanger entPwdChanger = schedulerService
            .getTaskType(EnterprisePwdChanger.class);
    private final SsidLogger ssidLogger = SsidLogger.getInstance();

    private Runnable onSave;
    /**
     * Holds the rotation task found by setObject, or null when there is none.
     * savePasswordChangeTask removes it before scheduling, so saved settings replace the task
     * rather than adding a second one.
     */
    private TaskInfo passwordChangeTask;
    private final SchedulerLogger schedulerLogger = SchedulerLogger.getInstance();
    /**
     * Holds incoming NBI parameters that matched no SsidParam or had no control, rebuilt on each
     * setParameters call. getParameters appends them so they go back to the service with the
     * edited values.
     */
    private List<NbiParameter> lostParams;
    /**
     * Passed to TaskRuleField and applied to the saved task rule. When it is null, the time zone
     * field stays hidden.
     */
    private final TimeZone timeZone;
    /**
     * Holds the portal decoded from the parameters. The portal combo has no items until setObject
     * loads the portal list, so the value is re-applied after the items are added.
     */
    private Object virtualPortalName;

    /**
     * validate applies this to the name field, and a false result fails validation.
     */
    private final Predicate<TextField> ssidNameValidator = new SsidNameValidator();

    /**
     * Builds both panels and wires the visibility listeners. It installs the OK handler through
     * super.setListener, because this class's own setListener override throws.
     */
    public SsidEditDialog(TimeZone timeZone) {
        super(null, new HorizontalLayout(), TabManId.wirelessNetworks);
        this.timeZone = timeZone;
        final ComponentContainer commonPanel = getDialogContent();
        // With an undefined size, the dialog fits the two fixed-width panels (280 and 350 pixels)
        // instead of a preset size.
        commonPanel.getParent().setSizeUndefined();

        // левая панель
        VerticalLayout leftPanel = new VerticalLayout();
        leftPanel.setWidth(280, Sizeable.Unit.PIXELS);
        leftPanel.setMargin(true);

        commonPanel.addComponent(leftPanel);
        name = GuiTools.createSimpleTextItem(Msg.getMessage("wireless.network.field.name"), "", 50, "name");
        name.setId(DomId.EDIT_SSID_DIALOG_NAME.getId());
        leftPanel.addComponent(name);
        // Attaches a help note describing allowed names: 1 to 32 characters, Latin letters, digits
        // and the listed specials. The name is checked on save by ssidNameValidator.
        new Hint().length(1, 32).onlyLatin(true).digits(true)
                .special(" _-.!")
                .note(Msg.getMessage("wireless.network.dialog.validate.error.ssidLastCharacterSpace"))
                .addTo(name);
        descr = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.descr"), "", 255, "descr");
        descr.setId(DomId.EDIT_SSID_DIALOG_DESCR.getId());
        leftPanel.addComponent(descr);
        new Hint().length(0, 255)
                .restricted("=@+#$%^&*|'")
                .addTo(descr);
        // The domain is shown but disabled, so it cannot be changed here. setObject fills it
        // through setSingleValue, and saving reads it back with getStringValue.
        domain = new DomainWidget(true, false, DomainType.service);
        domain.setCaption(Msg.getMessage("view.users.column.domain"));
        domain.setEnabled(false);
        domain.setValue(null);
        domain.setRequired(true);
        domain.setId(DomId.EDIT_SSID_DIALOG_DOMAIN.getId());
        leftPanel.addComponent(domain);

        // The status combo is hidden but registered in `fields`. Its loaded value is therefore
        // returned by getParameters, yet it is left out of saveSSID's visible-only change
        // comparison.
        ComboBox status = new ComboBox(Msg.getMessage("wireless.network.field.status"));
        status.setId(DomId.EDIT_SSID_DIALOG_SSID_STATUS.getId());
        status.setNullSelectionAllowed(false);
        status.setVisible(false);
        status.addItems(Arrays.asList(SsidVapStatus.values()));
        fields.put(SsidParam.VAP_STATUS, status);
        leftPanel.addComponent(status);

        // Security type is display-only. Its loaded value chooses the branches in setObject,
        // validate, savePasswordChangeTask and the visibility consumer.
        security = new ComboBox(Msg.getMessage("wireless.network.field.security"));
        security.setEnabled(false);
        security.addItems(Arrays.asList(SsidSecurityType.values()));
        security.setNullSelectionAllowed(false);
        fields.put(SsidParam.SECURITY_TYPE, security);
        leftPanel.addComponent(security);

        portalAuth = new CheckBox(Msg.getMessage("wireless.network.field.radius.portal_auth"));
        portalAuth.setEnabled(false);
        fields.put(SsidParam.PORTAL_ENABLED, portalAuth);
        leftPanel.addComponent(portalAuth);

        // Stays hidden until portal authentication is checked; its items are filled in setObject.
        virtualPortals = new ComboBox(Msg.getMessage("wireless.network.field.radius.virtual_portal"));
        virtualPortals.setNullSelectionAllowed(false);
        virtualPortals.setVisible(false);
        fields.put(SsidParam.PORTAL_NAME, virtualPortals);
        leftPanel.addComponent(virtualPortals);

        // Shows the portal combo only while the checkbox is both visible and checked. The
        // Serializable intersection cast lets the lambda be serialized with the Vaadin session.
        portalAuth.addValueChangeListener((Serializable & Property.ValueChangeListener) valueChangeEvent -> {
            virtualPortals.setVisible(portalAuth.isVisible() && (boolean) portalAuth.getValue());
        });

        vlanPriority = new ComboBox(Msg.getMessage("wireless.network.field.vlanPriority"));
        vlanPriority.setNullSelectionAllowed(false);
        for (int i = 0; i <= MAX_VLAN_PRIORITY; i++) {
            vlanPriority.addItem(String.valueOf(i));
        }
        vlanPriority.setId(DomId.EDIT_SSID_DIALOG_VLAN_PRIORITY.getId());
        fields.put(SsidParam.VLAN_PRIORITY, vlanPriority);
        leftPanel.addComponent(vlanPriority);

        // Starts at "0". validate accepts any non-negative integer in text form for both limit
        // fields.
        vapLimitUp = GuiTools.createSimpleTextItem(Msg.getMessage("wireless.network.field.vapLimitUp"), "0", 50, "vapLimitUp");
        vapLimitUp.setId(DomId.EDIT_SSID_DIALOG_VAP_UP.getId());
        Hint.vapLimit().addTo(vapLimitUp);
        fields.put(SsidParam.VAP_LIMIT_UP, vapLimitUp);
        leftPanel.addComponent(vapLimitUp);

        vapLimitDown = GuiTools.createSimpleTextItem(Msg.getMessage("wireless.network.field.vapLimitDown"), "0", 50, "vapLimitDown");
        vapLimitDown.setId(DomId.EDIT_SSID_DIALOG_VAP_DOWN.getId());
        Hint.vapLimit().addTo(vapLimitDown);
        fields.put(SsidParam.VAP_LIMIT_DOWN, vapLimitDown);
        leftPanel.addComponent(vapLimitDown);

        // Its value comes from the SSID parameters. setEditable then locks this checkbox and, when
        // it is true, disables the editors and the OK button.
        readOnlyMode = new CheckBox(Msg.getMessage("wireless.network.field.readOnlyMode"));
        readOnlyMode.setDescription(Msg.getMessage("wireless.network.field.readOnlyMode.tooltip"));
        fields.put(SsidParam.READONLY_MODE, readOnlyMode);
        leftPanel.addComponent(readOnlyMode);

        // правая панель
        rightPanel = new VerticalLayout();
        rightPanel.setMargin(true);
        rightPanel.setWidth(350, Sizeable.Unit.PIXELS);

        preSharedKey = new TextField(Msg.getMessage("wireless.network.field.key"));
        preSharedKey.setWidth(100, Sizeable.Unit.PERCENTAGE);
        preSharedKey.setId(DomId.EDIT_SSID_DIALOG_WPA_KEY.getId());
        Hint.wpaPersPass().addTo(preSharedKey);
        fields.put(SsidParam.WPA_KEY, preSharedKey);
        rightPanel.addComponent(preSharedKey);

        // The caption is set per security type in setObject. The checked value turns rotation on
        // and decides in savePasswordChangeTask whether a new task is scheduled.
        keyChangeEnabled = new CheckBox();
        rightPanel.addComponent(keyChangeEnabled);

        activateTask = new CheckBox();
        activateTask.setCaption(SsidLangLabel.ACTIVATE_TASK.text());
        // New tasks are scheduled enabled unless this is unticked. setObject copies an existing
        // task's enabled flag into it.
        activateTask.setValue(true);
        rightPanel.addComponent(activateTask);

        // A disabled display of the dialog's time zone as formatted by TimeTools. It is shown only
        // when rotation is on and a zone was given.
        timeZoneTemplate = new TextField(SsidLangLabel.TIMEZONE.text());
        timeZoneTemplate.setWidth(100, Sizeable.Unit.PERCENTAGE);
        timeZoneTemplate.setMaxLength(255);
        timeZoneTemplate.setRequired(true);
        timeZoneTemplate.setEnabled(false);
        timeZoneTemplate.setRequired(false);
        if (timeZone != null) {
            timeZoneTemplate.setValue(TimeTools.getTimeZone(timeZone));
        }
        rightPanel.addComponent(timeZoneTemplate);

        keyChangeSchedule = new TaskRuleField(SsidLangLabel.PASSWORD_CHANGE_SCHEDULE.text(), timeZone);
        rightPanel.addComponent(keyChangeSchedule);

        // Chooses between a random key of a set length and a key built from a template. The items
        // are SsidLangLabel constants whose captions setObject swaps per security type, and
        // savePasswordChangeTask stores the chosen constant's name() as the task's "type"
        // parameter.
        keyType = new ComboBox();
        keyType.addStyleName("light-ui-combobox");
        keyType.setWidth(100, Sizeable.Unit.PERCENTAGE);
        keyType.setTextInputAllowed(false);
        keyType.setNullSelectionAllowed(false);
        keyType.addItem(SsidLangLabel.PASSWORD_TYPE_RANDOM);
        keyType.addItem(SsidLangLabel.PASSWORD_TYPE_TEMPLATE);
        keyType.setValue(SsidLangLabel.PASSWORD_TYPE_RANDOM);
        rightPanel.addComponent(keyType);

        keyTemplate = new TextField(SsidLangLabel.PASSWORD_TEMPLATE.text());
        keyTemplate.setWidth(100, Sizeable.Unit.PERCENTAGE);
        keyTemplate.setMaxLength(255);
        keyTemplate.setRequired(true);
        rightPanel.addComponent(keyTemplate);

        // Bounds are set in setObject. The value is used as the random key length, and its bounds
        // also check the length of a rendered template in validate.
        keyChangeLength = new IntNumberField(SsidLangLabel.PASSWORD_CHANGE_LENGTH.text());
        keyChangeLength.setWidth(100, Sizeable.Unit.PERCENTAGE);
        keyChangeLength.setRequired(true);
        rightPanel.addComponent(keyChangeLength);

        keyChangeNotifyUsers = new UserSetField();
        keyChangeNotifyUsers.setCaption(SsidLangLabel.PSK_CHANGE_NOTIFY_USERS.text());
        keyChangeNotifyUsers.setRequired(true);
        keyChangeNotifyUsers.setWidth(100, Sizeable.Unit.PERCENTAGE);
        rightPanel.addComponent(keyChangeNotifyUsers);

        // Recomputes right-panel visibility from the rotation checkbox, key type and security
        // type; the argument is ignored. Example: rotation on, TEMPLATE type, WPA_PERSONAL shows
        // schedule, activate, key type, template and notify users, hides the length field and
        // disables the manual key.
        final Consumer<Object> updateFieldsVisibility = o -> {
            final SsidSecurityType securityType = (SsidSecurityType) security.getValue();
            final boolean isPsk = SsidSecurityType.WPA_PERSONAL.equals(securityType);

            final boolean changePwd = (Boolean) keyChangeEnabled.getValue();
            keyChangeSchedule.setVisible(changePwd);
            activateTask.setVisible(changePwd);
            keyType.setVisible(changePwd);
            // The manual key is disabled while rotation generates keys, and validate skips its
            // pattern check because that check requires the field to be enabled.
            preSharedKey.setEnabled(!changePwd);
            final boolean random = SsidLangLabel.PASSWORD_TYPE_RANDOM.equals(keyType.getValue());
            keyChangeLength.setVisible(changePwd && random);
            keyTemplate.setVisible(changePwd && !random);
            keyChangeNotifyUsers.setVisible(isPsk && changePwd);
            // для настройки таск каждый таск конвертируется с timeZone
            // если зоны нет, то нет
            timeZoneTemplate.setVisible(changePwd && timeZone != null);
        };
        // Both listeners rerun the same consumer. A change to the security type is not listened to
        // here; setObject triggers a rerun by setting keyChangeEnabled last.
        keyChangeEnabled.addValueChangeListener((Serializable & Property.ValueChangeListener) updateFieldsVisibility::accept);
        keyType.addValueChangeListener((Serializable & Property.ValueChangeListener) updateFieldsVisibility::accept);
        // Runs once before any SSID is loaded, so the right panel starts consistent with rotation
        // off and random keys.
        updateFieldsVisibility.accept(null);

        commonPanel.addComponent(rightPanel);

        setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
        getOkButton().setId(DomId.EDIT_SSID_DIALOG_CONFIRM.getId());
        setCancelButtonName(Msg.getMessage("view.users.button.cancel"));
        getCancelButton().setId(DomId.EDIT_SSID_DIALOG_CANCEL.getId());

        // Returns false on failed validation or a save error and true otherwise, including for
        // non-OK responses, which skip saving entirely.
        super.setListener(responseType -> {

            if (responseType == SimpleDialog.ResponseType.OK) {
                // Taken before saving, this holds the values as loaded and serves to detect
                // changes and renames.
                final NbiSsid ssid = getObject(); //old
                if (!validate()) {
                    return false;
                }

                try {
                    // The SSID is saved before the task, which uses the edited name. If saveSSID
                    // throws, the task is untouched; if the task step throws, the SSID changes
                    // already sent stay in place.
                    saveSSID(ssid);
                    savePasswordChangeTask(ssid, name.getValue());
                } catch (CyberixException e) {
                    Log.FILE.error("Save ssid error: ssid = " + ssid, e);
                    GuiTools.showErrorNotification(e.getMessage());
                    return false;
                }
                // The callback runs only after both the SSID and the task were saved.
                if (onSave != null) {
                    onSave.run();
                }
            }
            return true;
        });
    }

    @Override
    @Deprecated
    public void setListener(SimpleDialog.Listener listener) {
        // Callers must use setSaveListener instead; the constructor reaches the superclass
        // listener directly to bypass this override.
        throw new UnsupportedOperationException("This dialog handles closing by itself; please use setSaveListener()");
    }

    public void setSaveListener(Runnable onSave) {
        this.onSave = onSave;
    }

    @Override
    public void show() {
        // Showing is skipped until setObject has supplied a non-null SSID.
        if (getObject() != null) {
            super.show();
        }
    }

    @Override
    public void setObject(NbiSsidExtends ssid) {
        super.setObject(ssid);
        if (ssid != null) {
            final String ssidName = ssid.getName();
            final String ssidDomain = ssid.getDomain();
            name.setValue(ssidName);
            descr.setValue(ssid.getDescr());
            domain.setSingleValue(new Domain(ssidDomain));

            setParameters(ssid.getAttr());

            setEditable();

            SsidSecurityType securityType = (SsidSecurityType) security.getValue();
            final boolean isNone = SsidSecurityType.NONE.equals(securityType);
            final boolean isPsk = SsidSecurityType.WPA_PERSONAL.equals(securityType);

            if (!isNone) {
                SsidAwareTask passwordChanger = isPsk ? pskChanger : entPwdChanger;
                // An existing task is looked up by the loaded name and domain with the changer
                // that matches the security type.
                passwordChangeTask = passwordChanger.findTask(ssidName, ssidDomain);
                if (passwordChangeTask != null) {
                    TaskData taskData = schedulerService.getTaskData(passwordChangeTask);
                    Integer pwdLength = taskData.getLength();
                    // A missing or unrecognized "type" parameter falls back to random keys.
                    SsidLangLabel pwdType = SsidLangLabel.byValue(taskData.getString("type"));
                    if (pwdType == null) {
                        pwdType = SsidLangLabel.PASSWORD_TYPE_RANDOM;
                    }
                    String pwdTemplate = taskData.getString("template");
                    keyType.setValue(pwdType);
                    // A blank stored template falls back to the default template for the security
                    // type.
                    keyTemplate.setValue(!StringUtils.isBlank(pwdTemplate) ? pwdTemplate : getPwdTemplate(securityType));
                    keyChangeLength.setConvertedValue(pwdLength);
                    keyChangeSchedule.setValue(passwordChangeTask.getRule());
                    activateTask.setValue(passwordChangeTask.isEnabled());
                    // Notify users are restored only for PSK tasks; enterprise tasks notify the
                    // saving user, as set in savePasswordChangeTask.
                    if (passwordChanger instanceof SsidPskChanger) {
                        keyChangeNotifyUsers.setValue(taskData.getNotifyUsers());
                    }
                } else {
                    keyTemplate.setValue(getPwdTemplate(securityType));
                }
                if (isPsk) {
                    keyChangeEnabled.setCaption(SsidLangLabel.CHANGE_PSK_PERIODICALLY.text());
                    keyType.setCaption(SsidLangLabel.KEY_TYPE.text());
                    keyType.setItemCaption(SsidLangLabel.PASSWORD_TYPE_RANDOM, SsidLangLabel.KEY_TYPE_RANDOM.text());
                    keyType.setItemCaption(SsidLangLabel.PASSWORD_TYPE_TEMPLATE, SsidLangLabel.KEY_TYPE_TEMPLATE.text());
                    preSharedKey.setVisible(true);
                    portalAuth.setVisible(true);
                } else {
                    keyChangeEnabled.setCaption(SsidLangLabel.CHANGE_USER_PASSWORDS_PERIODICALLY.text());
                    keyType.setCaption(SsidLangLabel.PASSWORD_TYPE.text());
                    keyType.setItemCaption(SsidLangLabel.PASSWORD_TYPE_RANDOM, SsidLangLabel.PASSWORD_TYPE_RANDOM.text());
                    keyType.setItemCaption(SsidLangLabel.PASSWORD_TYPE_TEMPLATE, SsidLangLabel.PASSWORD_TYPE_TEMPLATE.text());
                    preSharedKey.setVisible(false);
                    portalAuth.setVisible(false);
                }
                HintButtonForTextField keyTemplateHint;
                if (isPsk) {
                    keyTemplateHint = Hint.wpaPersPass();
                } else {
                    keyTemplateHint = Hint.wpaEntPass();
                }

                keyTemplateHint
                        .note(Msg.getMessage("wireless.network.dialog.template.tooltip.tag"))
                        .addTo(keyTemplate);
                if (isPsk) {
                    // PSK key lengths range from 8 to 63. For enterprise, the minimum comes from
                    // the current user's password size. validate checks generated template lengths
                    // against these bounds.
                    keyChangeLength.setMinValue(8).setMaxValue(63);
                    Hint.wpaPersLen().addTo(keyChangeLength);
                } else {
                    // The upper bound of 253 matches the enterprise pattern that validate applies
                    // to rendered templates.
                    keyChangeLength.setMinValue(CurrentUser.get().getPasswordSize()).setMaxValue(253);
                    Hint.wpaEntLen().addTo(keyChangeLength);
                }
                rightPanel.setVisible(true);
            } else {
                // With no security there is nothing to rotate. The task reference is cleared so
                // saving only removes nothing, the right panel is hidden, and portal
                // authentication is offered.
                passwordChangeTask = null;
                portalAuth.setVisible(true);
                rightPanel.setVisible(false);
                preSharedKey.setVisible(false);
            }

            // Recomputed here because portalAuth's visibility changed above, and its listener
            // fires only on value changes, not on visibility.
            virtualPortals.setVisible(portalAuth.isVisible() && (Boolean) portalAuth.getValue());
            if (virtualPortals.isVisible()) {
                try {
                    final List<String> virtualPortalNames =
                            WirelessNetworkDataService.getInstance().retrievePortalList();
                    // When only superusers may pick the default portal, other users lose "default"
                    // from the list. It is kept if it is already this SSID's portal so the current
                    // value can still be shown. Example: a non-superuser with portal "guest" sees
                    // no "default".
                    if (App.getInstance().getSettings().getChooseDefaultPortalOnlySuperUser()
                            && !CurrentUser.get().isSuperuser()
                            && !"default".equals(String.valueOf(virtualPortalName))) {
                        virtualPortalNames.remove("default");
                    }
                    virtualPortals.addItems(virtualPortalNames);
                    virtualPortals.setValue(virtualPortalName);
                } catch (CyberixException e) {
                    Log.L.error("Virtual portal list is not retrieved", e);
                }
            }
            // When the value differs from the current one, this fires updateFieldsVisibility, now
            // with the loaded security type.
            keyChangeEnabled.setValue(passwordChangeTask != null);
            setCaption(Msg.getMessage("view.client.edit.title", ssidName));
        }
    }

    /**
     * The read-only flag comes from the device data, so its checkbox is always locked. When the
     * flag is true, the listed editors, the whole right panel and OK are disabled.
     */
    private void setEditable() {
        readOnlyMode.setReadOnly(true);
        final boolean enabled = !readOnlyMode.getValue();
        name.setEnabled(enabled);
        descr.setEnabled(enabled);
        virtualPortals.setEnabled(enabled);
        vapLimitUp.setEnabled(enabled);
        vapLimitDown.setEnabled(enabled);
        vlanPriority.setEnabled(enabled);
        rightPanel.setEnabled(enabled);
        getOkButton().setEnabled(enabled);
    }

    /**
     * Default key templates per security type. Any type other than enterprise, including NONE,
     * gets the PSK template.
     */
    private String getPwdTemplate(SsidSecurityType securityType) {
        switch (securityType) {
            case WPA_ENTERPRISE:
                return "%SSID#4%%DD%%MM%";
            case WPA_PERSONAL:
            default:
                return "%MM%pass%DD%";
        }
    }

    /**
     * Routes each NBI parameter by its SsidParam. Combo and text controls take the decoded value,
     * and a checkbox becomes true only for a non-null true value. Unknown names, empty values and
     * parameters without a control go to lostParams, where blank ones are dropped.
     */
    private void setParameters(List<NbiParameter> nbiParams) {
        lostParams = new ArrayList<>();
        for (NbiParameter nbiParam : nbiParams) {
            final SsidParam ssidParam = SsidParam.byNbiName(nbiParam.getName());
            if (ssidParam != null && !nbiParam.getValue().isEmpty()) {
                if (invisibleParams.containsKey(ssidParam)) {
                    invisibleParams.put(ssidParam, ssidParam.decode(nbiParam.getValue()));
                } else {
                    final AbstractField field = fields.get(ssidParam);
                    if (field != null) {
                        final Object value = ssidParam.decode(nbiParam.getValue());
                        if (field instanceof ComboBox) {
                            ((ComboBox) field).setValue(value);
                            if (field == virtualPortals) {
                                virtualPortalName = value;
                            }
                        } else if (field instanceof TextField) {
                            ((TextField) field).setValue((String) value);
                        } else if (field instanceof CheckBox) {
                            field.setValue(value != null && (boolean) value);
                        }
                    } else {
                        addToLostParams(nbiParam);
                    }
                }
            } else {
                addToLostParams(nbiParam);
            }
        }
    }

    /**
     * Blank values are discarded, so a parameter that arrived empty is not sent back.
     */
    private void addToLostParams(NbiParameter param) {
        if (!StringUtils.isBlank(param.getValue())) {
            lostParams.add(param);
        }
    }

    /**
     * Combines preset hidden values, every registered control whether visible or not, and the kept
     * unknown parameters into the list sent on save.
     */
    private List<NbiParameter> getParameters() {
        List<NbiParameter> result = new ArrayList<>();
        invisibleParams.forEach((param, value) -> putNbiParameter(param, value, result));
        fields.forEach((param, field) -> {
            putNbiParameter(param, field.getValue(), result);
        });
        result.addAll(lostParams);
        return result;
    }

    /**
     * Encoding goes through SsidParam, and a blank encoded value adds nothing, so an empty control
     * produces no parameter rather than an empty one.
     */
    private static void putNbiParameter(SsidParam param, Object value, Collection<NbiParameter> out){
        final String nbiValue = param.encode(value);
        if (!StringUtils.isBlank(nbiValue)) {
            final NbiParameter nbiParameter = new NbiParameter();
            nbiParameter.setName(param.nbiName());
            nbiParameter.setValue(nbiValue);
            out.add(nbiParameter);
        }
    }

    /**
     * Builds two lists. The full list from getParameters goes to the service, while a
     * visible-controls-only list feeds a comparison SSID used to detect changes. A null old name
     * counts as "". When renamed, the service gets (old name, new name); otherwise (current name,
     * null). Nothing is sent or logged when neither a change nor a rename is found.
     */
    private void saveSSID(NbiSsid oldSsid) throws CyberixException {
        List<NbiParameter> nbiParameterList = getParameters();
        List<NbiParameter> fieldsParam = new ArrayList<>();
        fields.forEach((param, field) -> {
            // сохраняем параметры только видимых полей
            if (field.isVisible()) {
                putNbiParameter(param, field.getValue(), fieldsParam);
            }
        });

        NbiSsidExtends newSsid = new NbiSsidExtends(descr.getValue(), fieldsParam);
        boolean renameSsid =
                !StringTools.getWithoutNull(oldSsid.getName()).equals(name.getValue());

        if (!newSsid.equalsNbiSsidExtends(oldSsid) || renameSsid) {
            WirelessNetworkDataService.getInstance()
                    .editAndSyncSsid(renameSsid
                                    ? oldSsid.getName()
                                    : name.getValue(),
                            renameSsid
                                    ? name.getValue()
                                    : null,
                            domain.getStringValue(), descr.getValue(),
                            nbiParameterList);

            // The before/after pair for the audit log: a copy of the loaded SSID, and the form
            // state with parameters freshly collected.
            NbiSsidExtends currentSsid = new NbiSsidExtends(oldSsid);
            NbiSsidExtends updateSsid = new NbiSsidExtends(name.getValue(), domain.getStringValue(),
                    descr.getValue(), getParameters());
            ssidLogger.log(getSsidId(oldSsid), domain.getStringValue(), UserAccountAction.EDIT, currentSsid,
                    updateSsid);
        }
    }

    /**
     * Always removes the previous task first, then schedules a new one only if rotation is on and
     * security is not NONE, so unticking rotation deletes the task. The task name comes from the
     * new SSID name, so a rename moves the task. The domain is the loaded one, since the domain
     * field cannot be edited.
     */
    private void savePasswordChangeTask(NbiSsid ssid, String newSsidName) throws CyberixException {
        final String domain = ssid.getDomain();
        final boolean isEnabledTask = activateTask.getValue();
        if (passwordChangeTask != null) {
            schedulerService.removeTask(passwordChangeTask);
        }
        final SsidSecurityType securityType = (SsidSecurityType) security.getValue();
        if ((Boolean) keyChangeEnabled.getValue() && securityType != SsidSecurityType.NONE) {
            final SsidAwareTask passwordChanger = securityType == SsidSecurityType.WPA_PERSONAL ? pskChanger : entPwdChanger;
            final String taskName = passwordChanger.getTaskName(newSsidName, domain);
            final TaskRule taskRule = (TaskRule) keyChangeSchedule.getValue();
            // The dialog's time zone, which may be null, is written onto the rule taken from the
            // schedule field.
            taskRule.setTimeZone(timeZone);
            final TaskData taskData = new TaskData();
            taskData.putParam("ssid", newSsidName);
            taskData.putParam("domain", domain);
            final SsidLangLabel keyTypeValue = (SsidLangLabel) keyType.getValue();
            taskData.putParam("type", keyTypeValue.name());
            // Only one of these is stored: a template for template keys, or a length for random
            // keys.
            if (keyTypeValue.equals(SsidLangLabel.PASSWORD_TYPE_TEMPLATE)) {
                taskData.putParam("template", keyTemplate.getValue());
            } else {
                taskData.putParam("length", keyChangeLength.getIntegerValue());
            }
            // PSK tasks notify the chosen users; enterprise tasks notify only the login of the
            // user saving the dialog.
            if (passwordChanger instanceof SsidPskChanger) {
                taskData.putNotifyUsers((List<String>) keyChangeNotifyUsers.getValue());
            } else {
                taskData.putNotifyUser(CurrentUser.get().getLogin());
            }
            final TaskInfo newTask =
                    schedulerService.scheduleTask(passwordChanger, taskName, taskRule, domain, isEnabledTask, taskData);
            schedulerLogger
                    .log(SchedulerPanel.getId(newTask), domain, UserAccountAction.CREATE, "Task created");
        }
    }

    @Override
    public boolean validate() {
        // Starts from the superclass result, then runs every check without stopping early so all
        // failing fields are marked at once.
        boolean valid = super.validate();
        final SsidSecurityType securityType = (SsidSecurityType) security.getValue();
        final boolean isPsk = SsidSecurityType.WPA_PERSONAL.equals(securityType);
        final boolean isEnterprise = SsidSecurityType.WPA_ENTERPRISE.equals(securityType);

        clearComponentErrors();

        // The manual key is checked as 8 to 63 printable ASCII characters, from space to tilde,
        // only when it can be edited; during rotation it is disabled and skipped.
        if (isPsk && preSharedKey.isVisible() && preSharedKey.isEnabled()) {
            if (!preSharedKey.getValue().matches("^[\\x20-\\x7e]{8,63}$")) {
                preSharedKey.setComponentError(new UserError(Msg.getMessage("wireless.network.dialog.validate.error.key")));
                valid = false;
            }
        }
        if (!ssidNameValidator.test(name)) {
            valid = false;
        }
        if (CyberixValidation.isContainCSVRestrictedChars(descr.getValue())) {
            descr.setComponentError(new UserError(Msg.getMessage("wireless.network.dialog.validate.error.description")));
            valid = false;
        }
        // The template field is visible only when rotation is on and the template key type is
        // chosen.
        if (keyTemplate.isVisible()) {
            try {
                // The template is rendered once with the current name to test its result. First
                // the length must fit the keyChangeLength bounds, then the per-type pattern must
                // match. Example: for PSK, a 70-character result fails the 8 to 63 length check.
                final String password = Tools.generatePassword(securityType, keyTemplate.getValue(), name.getValue(), null);
                if (password.length() >= keyChangeLength.getMinValue().intValue() && password.length() <= keyChangeLength.getMaxValue().intValue()) {
                    // Enterprise results must be 1 to 253 printable ASCII characters, and PSK
                    // results 8 to 63.
                    if (isEnterprise && !password.matches("^[\\x20-\\x7e]{1,253}$")) {
                        keyTemplate.setComponentError(new UserError(Msg.getMessage("wireless.network.dialog.validate.error.template", "^[\\x20-\\x7e]{1,253}$")));
                        valid = false;
                    } else if (isPsk && !password.matches("^[\\x20-\\x7e]{8,63}$")) {
                        keyTemplate.setComponentError(new UserError(Msg.getMessage("wireless.network.dialog.validate.error.template", "^[\\x20-\\x7e]{8,63}$")));
                        valid = false;
                    }
                } else {
                    keyTemplate.setComponentError(new UserError(Msg.getMessage("wireless.network.dialog.validate.error.templatelength", keyChangeLength.getMinValue(),keyChangeLength.getMaxValue())));
                    valid = false;
                }
            } catch (MessageException me) {
                keyTemplate.setComponentError(new UserError(me.getMessage()));
                valid = false;
            }
        }
        // A portal must be chosen whenever portal authentication is shown and checked.
        if (portalAuth.isVisible() && ((boolean) portalAuth.getValue()) && virtualPortals.getValue() == null) {
            virtualPortals.setComponentError(new UserError(Msg.getMessage("wireless.network.dialog.validate.error.virtual_portal")));
            valid = false;
        }
        // The notify list is required only for random PSK keys; a template-based PSK task may have
        // an empty list.
        if (keyChangeNotifyUsers.isVisible() && keyType.getValue().equals(SsidLangLabel.PASSWORD_TYPE_RANDOM) && ((List<?>) keyChangeNotifyUsers.getValue()).isEmpty()) {
            keyChangeNotifyUsers.setComponentError(new UserError(SsidLangLabel.PSK_CHANGE_NO_USERS_TO_NOTIFY.text()));
            valid = false;
        }

        // `&=` still evaluates both calls, so each limit field gets its own error mark.
        valid &= validateVapLimitValue(vapLimitUp, Msg.getMessage("wireless.network.dialog.validate.error.vapLimitUp"));
        valid &= validateVapLimitValue(vapLimitDown, Msg.getMessage("wireless.network.dialog.validate.error.vapLimitDown"));
        return valid;
    }

    /**
     * Example: "10" passes, "-1" is turned into a NumberFormatException and flagged, and "" or
     * "abc" fail parsing and are flagged.
     */
    private boolean validateVapLimitValue(TextField textField, String errorMsg) {
        boolean result = true;
        try {
            int vapLimitUpValue = Integer.parseInt(textField.getValue());
            if (vapLimitUpValue < 0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException numberFormatException) {
            textField.setComponentError(new UserError(errorMsg));
            result = false;
        }
        return result;
    }

    /**
     * Removes earlier errors from the manual key, portal combo and both limit fields before
     * validate checks them again.
     */
    private void clearComponentErrors() {
        preSharedKey.setComponentError(null);
        virtualPortals.setComponentError(null);
        vapLimitUp.setComponentError(null);
        vapLimitDown.setComponentError(null);
    }

    /**
     * Builds the audit identifier from name and domain joined by "||". Example: "guest" in "main"
     * gives "guest||main".
     */
    private String getSsidId(NbiSsid ssid) {
        return ssid.getName() + "||" + ssid.getDomain();
    }
}
