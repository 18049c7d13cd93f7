/*
 * Builds and runs the configuration tab of a master dialog for creating or editing a subscriber,
 * as a two-column Vaadin form whose field visibility and mandatory flags come from the application
 * settings. The constructor builds every widget once, and the user category decides whether a
 * single MAC field or a MAC list grid with file import is shown, and which domain or SSID widget
 * is shown. The listener from getListener runs each time the tab opens: it stores currentUser,
 * refills the tariffs and loads the fields from that user or from defaults. The Save button runs
 * buttonClick, which validates, builds a new User and passes it to the save handler. The upload
 * callbacks fill the MAC grid from a text file through the shared baos buffer.
 */
package org.cyberix.wifi.customer.samples.users.masterdialog;

import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.server.SystemError;
import com.vaadin.server.UserError;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;
import com.vaadin.ui.VerticalLayout;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.ValidationException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.ui.validation.CyberixValidation;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.AttributeExtension;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.components.HtmlAttrCons;
import org.cyberix.wifi.customer.samples.components.HtmlInputAttr;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.ListGrid;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.Macs;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.tariff.TariffDataService;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.samples.users.UserField;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.cyberix.wifi.customer.samples.users.certificate.CertificateValidityPeriodValidator;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.cyberix.wifi.customer.widget.ssid.DomainOrSsidWidget;
import org.cyberix.wifi.customer.widget.ssid.DomainSsidWidget;
import org.joda.time.DateTime;

/**
 * Вкладка настроек мастер-диалога редактирования абонента
 */
public class ConfigDialogTab implements UserMasterDialogTab, Button.ClickListener, Upload.Receiver, Upload.StartedListener, Upload.FailedListener, Upload.SucceededListener {

    /**
     * Interface for user save handling
     */
    public interface UserSaveHandler {

        /**
         * Вызывается для сохранения изменений, внесенных пользователем в диалоге
         *
         * @param oldUser    old user (null if it's the new user)
         * @param newUser    new (or changed) user
         * @param certNeeded true if certificate is needed
         * @param certTime   certificate validity period (0 if there is no certificate period field)
         */
        void saveUser(
                User oldUser,
                User newUser,
                boolean certNeeded,
                int certTime
        ) throws CyberixException;
    }

    /**
     * uploadStarted compares the content length the upload declares with this limit and interrupts
     * any larger upload before buttonClick or the grid sees it.
     */
    private static final long MAX_FILE_SIZE = 100000; // bytes ~ 100Kb
    /**
     * Initial capacity of baos; its overridden reset shrinks the internal array back to this size
     * whenever an earlier upload grew it.
     */
    private static final int BUFFER_SIZE = 256;
    /**
     * Cap on MAC grid rows, kept by three parts of the code: the add button's listener,
     * updateAddDelBtnsState, and the truncation of file imports in uploadSucceeded.
     */
    private static final int MAX_MAC_LIST_SIZE = 50;
    /**
     * startsOrEndsWithRestricted rejects a value that begins or ends with either entry, for
     * example "-Ivan" or "Ivan_", while "Iv-an" passes this check.
     */
    private static final String[] RESTRICTED_CHARS_ARRAY = {"_", "-"};

    /**
     * Fields whose required flag is enforced by the mandatory-value loop at the end of validate2;
     * the domain widgets, the operator fields and the MAC grid are never added here.
     */
    private final List<AbstractField<?>> widgetList;
    private final AttributeExtension attrExtension;
    /**
     * Hidden-password flag that was last applied to the pwd input; changePwdMode compares the
     * role's current flag against it so the HTML type is changed only when the flag differs.
     */
    private boolean currentPwdMode;
    private final DomainWidget domain;
    private final DomainSsidWidget domainSSIDField;
    private final DomainOrSsidWidget domainOrSsidWidget;
    private final TextField name;
    private final TextField family;
    private final TextField opName;
    private final TextField email;
    private final TextField organization;
    private final TextField country;
    private final TextField state;
    private final TextField location;
    private final TextField phone;
    /**
     * Created only for categories other than enterprise and equipment and left null otherwise,
     * which is why later code null-checks it or branches on the category before using it.
     */
    private TextField mac;
    private final TextField pwd;
    private final TextField position;
    private final TextField division;
    /**
     * certificateTime and generateTLS exist only when the constructor got tlsPossible; otherwise
     * both stay null and the code checks for that.
     */
    private TextField certificateTime;
    private final TextField operatorFamily;
    private final TextField operatorOpName;
    private final TextField operatorPhone;
    private final ComboBox tariff;
    private final DateField end;
    private final CheckBox block;
    private CheckBox generateTLS;
    private final DateField deactivationUntil;
    /**
     * Created only for the hotspot and bras categories.
     */
    private CheckBox advertisingPermitted;
    private final User.Category category;

    private final UserSaveHandler saveHandler;
    private final UserMasterDialogTab.CloseDialogHandler closeHandler;
    private final VerticalLayout dialogContent;
    private final HorizontalLayout propertiesLayout;
    private final VerticalLayout leftPanel;
    private final VerticalLayout rightPanel;
    /**
     * The grid, its container, the two buttons, the upload and baos are created only by
     * createMacListComponent, which runs for the enterprise and equipment categories.
     */
    private ListGrid macListGrid;
    private VerticalLayout macListComponent;
    private Button addMacBtn;
    private Button delMacBtn;
    private Upload uploadBtn;
    /**
     * Shared upload buffer: receiveUpload gives it to the Upload, uploadStarted resets it, and
     * uploadSucceeded reads it as UTF-8 text.
     */
    private ByteArrayOutputStream baos;
    /**
     * Without the UNICODE_CHARACTER_CLASS flag, \w matches only ASCII letters, digits and
     * underscore, so "Novosibirsk oblast" matches and Cyrillic text does not.
     */
    private final java.util.regex.Pattern onlyLatinPatternWithSpaces = java.util.regex.Pattern.compile("[\\w\\s.-]+");
    /**
     * Used for the country field; the whole trimmed value must be upper-case A to Z, so "RU"
     * passes and "Ru" fails.
     */
    private final java.util.regex.Pattern uppercasePattern = java.util.regex.Pattern.compile("[A-Z]+");

    /**
     * Set by the tab-opened listener, and null when a new user is being created; tariffValueChange
     * and buttonClick read it as the old user.
     */
    private User currentUser;

    /**
     * Creates the dialog.
     *
     * @param id id of the dialog content
     * @param category category of users
     * @param tlsPossible TLS based authentication method
     * @param saveHandler saveHandler
     * @param closeHandler handler closing the dialog
     */
    public ConfigDialogTab(
            String id,
            User.Category category,
            boolean tlsPossible,
            UserSaveHandler saveHandler,
            UserMasterDialogTab.CloseDialogHandler closeHandler
    ) {
        // Read once here; the TLS checkbox listener below captures this instance and uses it when
        // it recomputes the required flags.
        SettingsModel settings = App.getInstance().getSettings();
        this.category = category;
        this.saveHandler = saveHandler;
        this.closeHandler = closeHandler;

        // Enterprise login names may also contain a space; the hint shown here matches the
        // nameRegexp that validate2 checks.
        final String specialSymbolsName = category == User.Category.enterprise ? " _.-" : "_.-";

        this.dialogContent = new VerticalLayout();
        this.dialogContent.setId(id);
        this.propertiesLayout = new HorizontalLayout();
        this.leftPanel = new VerticalLayout();
        this.rightPanel = new VerticalLayout();

        this.leftPanel.setMargin(true);
        this.rightPanel.setMargin(true);

        GuiTools.preventChildFieldsFromAutoFill(dialogContent);

        //-- Fill widget list
        widgetList = new ArrayList<>();

        // The login is the first field in widgetList, so the mandatory check always covers it.
        name = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.name"), "", 50, "name");
        name.setId(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN.getId());
        new Hint().length(1, 50).lowercase(true).uppercase(true).digits(true).onlyLatin(true).special(specialSymbolsName).addTo(name);
        leftPanel.addComponent(name);
        widgetList.add(name);
        name.setRequired(true);

        HorizontalLayout pwdPanel = new HorizontalLayout();
        pwdPanel.setSpacing(false);
        pwdPanel.setWidth("100%");

        pwd = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.pwd"), "", 50, DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD.getId());
        // 253 is the same upper bound as the {1,253} in the non-digit password regex of
        // validatePwd.
        pwd.setMaxLength(253);
        pwdPanel.addComponent(pwd);
        pwdPanel.setExpandRatio(pwd, 1);
        Hint.wpaEntPassWithPassGen().addTo(pwd);
        widgetList.add(pwd);
        pwd.setRequired(true);
        attrExtension = new AttributeExtension();
        attrExtension.extend(pwd);
        // The first hidden-password flag is recorded before it is applied, so a later
        // updatePwdMode changes the input type only if the role's flag changes.
        currentPwdMode = Tools.isHiddenPassword();
        if (currentPwdMode) {
            setPwdMode();
        }
        Button generatepwd = GuiTools.createButton("", "view.users.button.generatepwd.title");
        generatepwd.setIcon(FontAwesome.KEY);
        generatepwd.setId(DomId.EDIT_WIFI_USERS_DIALOG_GEN_PASSWORD.getId());
        pwdPanel.addComponent(generatepwd);
        pwdPanel.setComponentAlignment(generatepwd, Alignment.BOTTOM_RIGHT);
        leftPanel.addComponent(pwdPanel);

        // Enterprise and equipment map to their own SSID types and every other category maps to
        // hotspot; the type's number is passed to both SSID-aware widgets as the Ssid_Type
        // parameter.
        SsidType ssidType;
        switch (category) {
            case enterprise:
                ssidType = SsidType.enterprise;
                break;
            case equipment:
                ssidType = SsidType.equipment;
                break;
            default:
                ssidType = SsidType.hotspot;
        }

        NbiParameter nbiSsidType = Tools.createNbiParameter(
                "Ssid_Type",
                String.valueOf(ssidType.getNumber())
        );

        // All three domain widgets are always created, and the switch below adds only one of them
        // to the layout; the dialog still fills and clears the other two, and validateSsidDomain
        // and buttonClick must branch on category in the same way.
        domain = new DomainWidget(false, DomainType.service);
        domainOrSsidWidget = new DomainOrSsidWidget(true, DomainType.service, nbiSsidType);
        domainSSIDField = new DomainSsidWidget(true, nbiSsidType);
        switch (category) {
            case enterprise:
            case equipment:
            case hotspot:
                domainOrSsidWidget.setWidth("100%");
                domainOrSsidWidget.setId(DomId.EDIT_WIFI_USERS_DIALOG_SSID_DOMAIN.getId());
                leftPanel.addComponent(domainOrSsidWidget);
                break;
            case bras:
                domain.setCaption(Msg.getMessage("view.users.column.domain"));
                domain.setValue(null);
                domain.setRequired(true);
                domain.setId(DomId.EDIT_WIFI_USERS_DIALOG_DOMAIN.getId());
                leftPanel.addComponent(domain);
                break;
            // For any other category, the SSID field starts with an empty name and domain, and
            // validateSsidDomain later rejects a null name or domain.
            default:
                domainSSIDField.setWidth("100%");
                NbiNameDomain tempDomain = new NbiNameDomain();
                tempDomain.setDomain("");
                tempDomain.setName("");
                domainSSIDField.setValue(tempDomain);
                domainSSIDField.setRequired(true);
                domainSSIDField.setId(DomId.EDIT_WIFI_USERS_DIALOG_SSID.getId());
                leftPanel.addComponent(domainSSIDField);
        }

        end = GuiTools.createDateFieldItem(Msg.getMessage("view.users.column.end"), "yyyy-MM-dd HH:mm:ss", Resolution.SECOND, "end");
        leftPanel.addComponent(end);
        widgetList.add(end);
        // Visibility and the mandatory flag are read through getId() before setId replaces it with
        // the DOM id, so the settings lookup uses the id given at creation; moving setId earlier
        // would change which settings key is read.
        end.setVisible(isVisibleField(end.getId()));
        end.setRequired(settings.isMandatoryField(end.getId()));
        end.setId(DomId.EDIT_WIFI_USERS_DIALOG_END_DATE.getId());

        tariff = GuiTools.createComboBoxItem(Msg.getMessage("view.users.column.tariff"), "tariff");
        leftPanel.addComponent(tariff);
        widgetList.add(tariff);
        // The tariff is shown, and required, only if both the settings and the logged-in
        // operator's tariff flag allow it.
        tariff.setVisible(isVisibleField(tariff.getId()) && CurrentUser.get().isTariffShow());
        tariff.setRequired(settings.isMandatoryField(tariff.getId()) && CurrentUser.get().isTariffShow());
        tariff.setId(DomId.EDIT_WIFI_USERS_DIALOG_TARIFF.getId());

        family = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.family"), "", 75, "family");
        leftPanel.addComponent(family);
        widgetList.add(family);
        // The same restricted character set is listed in the hints for the personal and
        // organisation fields, and checkForRestrictedChars enforces the CSV rule from
        // CyberixValidation on save.
        new Hint().maxLength(75).restricted("=@+#$%^&*|'").addTo(family);
        family.setVisible(isVisibleField(family.getId()));
        family.setRequired(settings.isMandatoryField(family.getId()));
        family.setId(DomId.EDIT_WIFI_USERS_DIALOG_SURNAME.getId());

        opName = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.opName"), "", 75, "opName");
        leftPanel.addComponent(opName);
        widgetList.add(opName);
        new Hint().maxLength(75).restricted("=@+#$%^&*|'").addTo(opName);
        opName.setVisible(isVisibleField(opName.getId()));
        opName.setRequired(settings.isMandatoryField(opName.getId()));
        opName.setId(DomId.EDIT_WIFI_USERS_DIALOG_FIRSTNAME.getId());

        phone = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.phone"), "", 25, "phone");
        leftPanel.addComponent(phone);
        Hint.phoneRegex().addTo(phone);
        widgetList.add(phone);
        phone.setVisible(isVisibleField(phone.getId()));
        phone.setRequired(settings.isMandatoryField(phone.getId()));
        phone.setInputPrompt("79123456789");
        phone.setId(DomId.EDIT_WIFI_USERS_DIALOG_PHONE.getId());

        email = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.email"), "", 50, "email");
        leftPanel.addComponent(email);
        widgetList.add(email);
        new Hint().maxLength(50).addTo(email);
        email.setVisible(isVisibleField(email.getId()));
        email.setRequired(settings.isMandatoryField(email.getId()));
        email.setInputPrompt("example@example.ru");
        email.setId(DomId.EDIT_WIFI_USERS_DIALOG_EMAIL.getId());

        organization = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.organization"), "", 75, "organization");
        leftPanel.addComponent(organization);
        widgetList.add(organization);
        new Hint().maxLength(75).restricted("=@+#$%^&*|'").lowercase(true).uppercase(true).onlyLatin(true).addTo(organization);
        organization.setInputPrompt("ExampleCorp");
        organization.setVisible(isVisibleField(organization.getId()));
        organization.setRequired(settings.isMandatoryField(organization.getId()));
        organization.setId(DomId.EDIT_WIFI_USERS_DIALOG_ORGANIZATION.getId());

        division = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.division"), "", 50, "division");
        leftPanel.addComponent(division);
        widgetList.add(division);
        new Hint().maxLength(50).lowercase(true).uppercase(true).onlyLatin(true).restricted("=@+#$%^&*|'").addTo(division);
        division.setVisible(isVisibleField(division.getId()));
        division.setRequired(settings.isMandatoryField(division.getId()));
        division.setId(DomId.EDIT_WIFI_USERS_DIALOG_DIVISION.getId());

        position = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.position"), "", 50, "position");
        leftPanel.addComponent(position);
        widgetList.add(position);
        new Hint().maxLength(50).restricted("=@+#$%^&*|'").addTo(position);
        position.setVisible(isVisibleField(position.getId()));
        position.setRequired(settings.isMandatoryField(position.getId()));
        position.setId(DomId.EDIT_WIFI_USERS_DIALOG_POSITION.getId());

        country = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.country"), "", 2, "country");
        leftPanel.addComponent(country);
        widgetList.add(country);
        // Country is exactly two upper-case Latin letters; on save, validate2 pairs
        // checkForOnlyUppercaseChars with checkForOnlyLatinChars.
        new Hint().length(2,2).lowercase(false).uppercase(true).onlyLatin(true).restricted("=@+#$%^&*|'").addTo(country);
        country.setInputPrompt("RU");
        country.setVisible(isVisibleField(country.getId()));
        country.setRequired(settings.isMandatoryField(country.getId()));
        country.setId(DomId.EDIT_WIFI_USERS_DIALOG_COUNTRY.getId());

        state = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.state"), "", 50, "state");
        leftPanel.addComponent(state);
        widgetList.add(state);
        new Hint().maxLength(75).lowercase(true).uppercase(true).onlyLatin(true).restricted("=@+#$%^&*|'").addTo(state);
        state.setInputPrompt("Novosibirsk oblast");
        state.setVisible(isVisibleField(state.getId()));
        state.setRequired(settings.isMandatoryField(state.getId()));
        state.setId(DomId.EDIT_WIFI_USERS_DIALOG_STATE.getId());

        location = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.location"), "", 50, "location");
        leftPanel.addComponent(location);
        widgetList.add(location);
        new Hint().maxLength(50).uppercase(true).lowercase(true).onlyLatin(true).restricted("=@+#$%^&*|'").addTo(location);
        location.setInputPrompt("Novosibirsk");
        location.setVisible(isVisibleField(location.getId()));
        location.setRequired(settings.isMandatoryField(location.getId()));
        location.setId(DomId.EDIT_WIFI_USERS_DIALOG_LOCATION.getId());

        // Hotspot, bras and other categories hold one MAC in a text field, while enterprise and
        // equipment hold a list of MACs in a grid.
        if (category != User.Category.enterprise && category != User.Category.equipment) {
            // neither enterprise nor equipment

            mac = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.mac"), "", 17, "mac");
            rightPanel.addComponent(mac);
            widgetList.add(mac);
            Hint.mac().addTo(mac);
            mac.setVisible(isVisibleField(mac.getId()));
            mac.setInputPrompt("01-02-03-04-05-06");
            mac.setDescription(Msg.getMessage("view.users.mac.description"));
            mac.setRequired(settings.isMandatoryField(mac.getId()));
            mac.setId(DomId.EDIT_WIFI_USERS_DIALOG_MAC.getId());
        } else {
            // enterprise or equipment

            macListComponent = createMacListComponent();
            rightPanel.addComponent(macListComponent);
        }

        block = new CheckBox();
        rightPanel.addComponent(block);
        widgetList.add(block);
        block.setCaption(Msg.getMessage("view.users.column.block"));
        block.setId("block");
        // The id is set to "block" first so the settings lookup uses that key, and only then is it
        // replaced by the DOM id.
        block.setVisible(isVisibleField(block.getId()));
        block.setRequired(settings.isMandatoryField(block.getId()));
        block.setId(DomId.EDIT_WIFI_USERS_DIALOG_BLOCK.getId());

        deactivationUntil = GuiTools.createDateFieldItem(Msg.getMessage("b2bTopActiveUsers.item.deactivatedUntil"),
                "yyyy-MM-dd HH:mm:ss",
                Resolution.MINUTE,
                DomId.EDIT_WIFI_USERS_DIALOG_DEACTIVATION_UNTIL.getId());
        // This date field is created with its DOM id, so its visibility and mandatory flag are
        // looked up by the UserField config key instead of by getId().
        deactivationUntil.setVisible(isVisibleField(UserField.DEACTIVATION_UNTIL.getConfigKey()));
        deactivationUntil.setRequired(settings.isMandatoryField(UserField.DEACTIVATION_UNTIL.getConfigKey()));

        widgetList.add(deactivationUntil);
        rightPanel.addComponent(deactivationUntil);

        // The deactivation date can be edited only while the user is not blocked, and a null
        // checkbox value counts as not blocked; buttonClick ignores the date while the field is
        // disabled.
        block.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            Boolean value = (Boolean) e.getProperty().getValue();
            deactivationUntil.setEnabled(value == null || !value);
        });

        // Any exception from password generation is logged and shown as a notification, so the
        // dialog stays open and unchanged.
        generatepwd.addClickListener((Button.ClickListener & Serializable) event -> {
            try {
                generatePwdWithPassGen(pwd);
            } catch (Exception e) {
                Log.FILE.error("Generate pwd error: user = " + e.toString(), e);
                GuiTools.showErrorNotification(e.getMessage());
            }
        }); 
        // Every tariff change, including those made by the tab-opened listener, recomputes the end
        // date through tariffValueChange.
        tariff.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> tariffValueChange());
        if (tlsPossible) {
            generateTLS = new CheckBox(Msg.getMessage("view.users.dialog.generateTLS"));
            rightPanel.addComponent(generateTLS);
            widgetList.add(generateTLS);
            generateTLS.setId(DomId.EDIT_WIFI_USERS_DIALOG_GEN_CERT.getId());

            // Checking the TLS box makes the certificate subject fields required and visible;
            // unchecking it restores the settings values. For example, if the settings mark email
            // as neither mandatory nor visible, checking the box sets it required and visible and
            // unchecking hides it again. certificateTime is assigned below, but this listener runs
            // only after construction, when the field exists.
            generateTLS.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                Boolean value = (Boolean) event.getProperty().getValue();
                certificateTime.setVisible(value);

                email.setRequired(settings.isMandatoryField(UserField.EMAIL.getConfigKey()) || value);
                organization.setRequired(settings.isMandatoryField(UserField.ORGANIZATION.getConfigKey()) || value);
                division.setRequired(settings.isMandatoryField(UserField.DIVISION.getConfigKey()) || value);
                country.setRequired(settings.isMandatoryField(UserField.COUNTRY.getConfigKey()) || value);
                state.setRequired(settings.isMandatoryField(UserField.STATE.getConfigKey()) || value);
                location.setRequired(settings.isMandatoryField(UserField.LOCATION.getConfigKey()) || value);

                // Visibility also takes the required flag just set, so a field the settings mark
                // mandatory stays visible even when the settings hide it.
                email.setVisible(isVisibleField(UserField.EMAIL.getConfigKey()) || value || email.isRequired());
                organization.setVisible(isVisibleField(UserField.ORGANIZATION.getConfigKey()) || value || organization.isRequired());
                division.setVisible(isVisibleField(UserField.DIVISION.getConfigKey()) || value || division.isRequired());
                country.setVisible(isVisibleField(UserField.COUNTRY.getConfigKey()) || value || country.isRequired());
                state.setVisible(isVisibleField(UserField.STATE.getConfigKey()) || value || state.isRequired());
                location.setVisible(isVisibleField(UserField.LOCATION.getConfigKey()) || value || location.isRequired());
            });

            // The default text is parsed with Integer.parseInt in buttonClick whenever this field
            // exists, and its validator runs only when the TLS box is checked.
            certificateTime = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.dialog.TLSvalidPeriod"), String.valueOf(3650), 50, "certificateTime");
            rightPanel.addComponent(certificateTime);
            widgetList.add(certificateTime);
            certificateTime.setId(DomId.EDIT_WIFI_USERS_DIALOG_CERT_VALID_TIME.getId());
            Hint.tlsValidPeriod().addTo(certificateTime);
            certificateTime.addValidator(new CertificateValidityPeriodValidator());
        }

        if (category == User.Category.hotspot || category == User.Category.bras) {
            advertisingPermitted = new CheckBox();
            rightPanel.addComponent(advertisingPermitted);
            widgetList.add(advertisingPermitted);
            advertisingPermitted.setCaption(Msg.getMessage("lightui.users.column.advertising"));
            advertisingPermitted.setId(DomId.EDIT_WIFI_USERS_DIALOG_ADVERTISING.getId());
        }

        //Дополнительные поля оператора для СОРМ
        operatorFamily = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.operator.family"), "", 75, DomId.EDIT_VOUCHER_DIALOG_OPERATOR_FAMILY.getId());
        operatorFamily.setEnabled(false);
        rightPanel.addComponent(operatorFamily);

        operatorOpName = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.operator.opName"), "", 75, DomId.EDIT_VOUCHER_DIALOG_OPERATOR_OPNAME.getId());
        operatorOpName.setEnabled(false);
        rightPanel.addComponent(operatorOpName);

        operatorPhone = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.operator.phone"), "", 75, DomId.EDIT_VOUCHER_DIALOG_OPERATOR_PHONE.getId());
        operatorPhone.setEnabled(false);
        rightPanel.addComponent(operatorPhone);

        //-- "Save" button
        Button saveButton = new Button(Msg.getMessage("view.users.setting.column.yes"));
        saveButton.setId(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId());
        saveButton.setIcon(FontAwesome.SAVE);
        // The tab itself is the save listener, so clicking Save calls buttonClick.
        saveButton.addClickListener(this);

        //-- "Cancel" button
        Button cancelButton = new Button(Msg.getMessage("view.users.button.cancel"));
        cancelButton.setId(DomId.EDIT_WIFI_USERS_DIALOG_CANCEL.getId());
        cancelButton.setIcon(FontAwesome.BAN);
        // Cancel closes the dialog without validating or saving anything.
        cancelButton.addClickListener((Button.ClickListener & Serializable) event -> closeHandler.closeDialog());

        //-- Buttons panel
        HorizontalLayout buttonPanel = new HorizontalLayout();
        buttonPanel.setSpacing(true);
        buttonPanel.setMargin(true);
        buttonPanel.setDefaultComponentAlignment(Alignment.BOTTOM_CENTER);
        buttonPanel.addComponent(saveButton);
        buttonPanel.addComponent(cancelButton);
        buttonPanel.setSizeFull();

        //-- Full dialog
        propertiesLayout.addComponents(leftPanel, rightPanel);
        dialogContent.addComponents(propertiesLayout, buttonPanel);
    }

    @Override
    public String getTabCaption() {
        return Msg.getMessage("user.masterdialog.config");
    }

    @Override
    public Component getTabContent() {
        return this.dialogContent;
    }

    /**
     * The settings are read on every call, so each opening of the tab sees the current
     * configuration.
     */
    private boolean isVisibleField(String fieldName) {
        return App.getInstance().getSettings().isVisibleField(fieldName);
    }


    /**
     * Генерирует пароль используя новые функции PassGen
     *
     * @param pwd поле ввода пароля
     */
    private void generatePwdWithPassGen(TextField pwd) {
        // Length, digit-only mode and custom characters come from the logged-in operator's
        // profile; validatePwd checks the same size and digit-only settings on save.
        UserInfo user = CurrentUser.get();
        int pwdSize = user.getPasswordSize();
        boolean onlyDigit = user.isPasswordDigitOnly();
        String customStr = user.getPasswordCustomStr();

        String result = Tools.generatePasswordWithPassGen(pwdSize, onlyDigit, customStr);

        Log.L.info("generatePwd: pwdSize = %d; customStr = %b", pwdSize, customStr);
        pwd.setValue(result);
    }

    /**
     * The input type is rewritten only when changePwdMode reports that the role's hidden flag
     * differs from the one last applied.
     */
    private void updatePwdMode() {
        if (changePwdMode()) {
            setPwdMode();
        }
    }

    /**
     * Switches the HTML type attribute of the password input between password and text through the
     * AttributeExtension attached in the constructor.
     */
    private void setPwdMode() {
        boolean pwdHidden = Tools.isHiddenPassword();
        if (pwdHidden) {
            attrExtension.setAttribute(HtmlInputAttr.type.name(), HtmlAttrCons.Type.password.name());
        } else {
            attrExtension.setAttribute(HtmlInputAttr.type.name(), HtmlAttrCons.Type.text.name());
        }
    }

    /**
     * Has a side effect: when the flags differ it stores the new flag before returning true. For
     * example, if currentPwdMode is true and the role now says false, it sets the field to false
     * and returns true; a second call returns false.
     */
    private boolean changePwdMode() {
        boolean result;
        boolean pwdHidden = Tools.isHiddenPassword();
        Log.FILE.info("currentPwdMode = %b; pwdHidden from User Role = %b", currentPwdMode, pwdHidden);
        if (currentPwdMode == pwdHidden) {
            result = false;
        } else {
            currentPwdMode = pwdHidden;
            result = true;
        }
        return result;
    }

    /**
     * The end date is the tariff's end counted from the old user's start date, or from now for a
     * new user. For bras users the end field is left alone.
     */
    private void tariffValueChange() {
        String newTariff = (String) tariff.getValue();
        Log.L.info("newTariff = %s", newTariff);

        User oldUser = currentUser;
        // Reads currentUser, so the tab-opened listener must set currentUser before it sets the
        // tariff value that fires this method.
        Date dateStart = oldUser != null ? oldUser.getStart() : new Date();
        Date endDate = TariffDataService.getInstance().getTariffEnd(category, newTariff, dateStart);
        Log.L.info("load endDate for tariff:%s = %s", newTariff, endDate);

        if (category != User.Category.bras) {
            end.setValue(endDate);
        }
    }

    // ==== Tab Opened handler
    @Override
    public UserMasterDialog.TabOpenedListener getListener() {
        // Order matters here: currentUser is set first because the tariff value set later fires
        // tariffValueChange, the tariff list is refilled before values are loaded, visibility is
        // reapplied after the values, and clearComponentErrors runs last to remove errors left by
        // an earlier failed save.
        return (user, tabSheet) -> {
            currentUser = user;
            updateTarifList(WiFiUsersEditLogic.getTariffDomainPairs(category));

            if (user != null) {
                setEditDialogValuesForExistingUser(user);
            } else {
                setEditDialogValuesForNewUser();
            }
            setFieldsVisibilityFromSettings();
            updatePwdMode();
            clearComponentErrors();
            tabSheet.setWidth(700.0f, Sizeable.Unit.PIXELS);
            dialogContent.setWidth(700.0f, Sizeable.Unit.PIXELS);
            propertiesLayout.setSizeFull();
            leftPanel.setWidth(350.0f, Sizeable.Unit.PIXELS);
            rightPanel.setWidth(350.0f, Sizeable.Unit.PIXELS);
        };
    }

    /**
     * Reapplies visibility with literal settings keys on each opening. Organization, country,
     * state and location are not touched here, so they keep whatever the constructor or the TLS
     * listener last set.
     */
    private void setFieldsVisibilityFromSettings()
    {
        tariff.setVisible(isVisibleField("tariff") && CurrentUser.get().isTariffShow());
        family.setVisible(isVisibleField("family"));
        opName.setVisible(isVisibleField("opName"));
        division.setVisible(isVisibleField("division"));
        position.setVisible(isVisibleField("position"));
        email.setVisible(isVisibleField("email"));
        phone.setVisible(isVisibleField("phone"));
        end.setVisible(isVisibleField("end"));
        if (category != User.Category.enterprise && category != User.Category.equipment) {
            mac.setVisible(isVisibleField("mac"));
        } else {
            macListComponent.setVisible(isVisibleField("mac"));
        }
        block.setVisible(isVisibleField("block"));

        name.setValidationVisible(false);
    }

    /**
     * The login is disabled for an existing user, so buttonClick sends the stored name back
     * unchanged.
     */
    private void setEditDialogValuesForExistingUser(User user) {
        Log.L.debug("Setting dialog for existing user: " + user);
        name.setEnabled(false);
        family.setValue(user.getFamily());
        opName.setValue(user.getOpName());
        email.setValue(user.getEmail());
        organization.setValue(user.getOrganization());
        country.setValue(user.getCountry());
        state.setValue(user.getState());
        location.setValue(user.getLocation());
        phone.setValue(user.getPhone());
        if (category != User.Category.enterprise && category != User.Category.equipment) {
            mac.setValue(user.getMac());
        } else {
            // The grid is emptied first so the MACs from an earlier opening never mix with this
            // user's list; with no stored MACs only the delete button is disabled.
            macListGrid.clearGrid();
            if (user.getEnterpriseMacsList() != null && !user.getEnterpriseMacsList().isEmpty()) {
                try {
                    macListGrid.fillGrid(new ArrayList<>(user.getEnterpriseMacsListStr().stream().map(Macs::new).collect(Collectors.toList())));
                    updateAddDelBtnsState();
                } catch (CyberixException e) {
                    Log.L.error("Failed to fill macs Grid!");
                }
            } else {
                delMacBtn.setEnabled(false);
            }
        }
        // An empty stored domain becomes null, which is what validateSsidDomain rejects for bras
        // users.
        domain.setSingleValue(user.getDomain().isEmpty() ? null : new Domain(user.getDomain()));
        initDomainSSIDField(domainSSIDField, user.getDomain(), user.getSsid());
        domainOrSsidWidget.setSsidDomainValue(user.getDomain(), user.getSsid());
        // The tariff is set before the end date because setting the tariff fires
        // tariffValueChange; the end.setValue below then replaces the computed date with the
        // stored one.
        tariff.setValue(user.getTariff());
        division.setValue(user.getDivision());
        position.setValue(user.getPosition());
        end.setValue(user.getEnd());
        block.setValue(user.getBlock());
        deactivationUntil.setValue(user.getDeactivationUntil());
        name.setValue(user.getName());
        pwd.setValue(user.getPwd());

        // The TLS box is offered only when the user has no certificate path; a user who has one
        // gets it checked and hidden. Setting the value fires the listener that shows
        // certificateTime, so certificateTime is hidden again right after.
        if (generateTLS != null) {
            generateTLS.setVisible(false);
            // CheckBox is unchecked by default
            if (StringUtils.isBlank(user.getClientCrtPath())) {
                generateTLS.setValue(false);
                generateTLS.setVisible(true);
            } else {
                generateTLS.setValue(true);
            }
        }
        if (certificateTime != null) {
            certificateTime.setVisible(false);
        }

        if (advertisingPermitted != null) {
            // Both strings are parsed with Boolean.parseBoolean, which accepts "true" in any case;
            // the box is checked and editable only when advertising is permitted and the hotspot
            // is not inactive, for example "true" and "false" give true, and "true" and "true"
            // give false.
            boolean advVal = Boolean.parseBoolean(user.isAdvertisingPermitted()) &&
            !Boolean.parseBoolean(user.isHotspotInactive());
            advertisingPermitted.setValue(advVal);
            advertisingPermitted.setEnabled(advVal);
        }

        operatorFamily.setValue(user.getOperatorFamily());
        operatorOpName.setValue(user.getOperatorOpName());
        operatorPhone.setValue(user.getOperatorPhone());
        // Runs after the values are loaded and can only add mandatory flags, never remove them.
        setSorm3FieldRequeired();
    }

    private void setEditDialogValuesForNewUser() {
        UserInfo info = CurrentUser.get();
        // The first service domain becomes the default. If there is none, the three domain widgets
        // keep whatever they held from the previous opening.
        Domain first = FullDomainsCached.get().getFirstDomain(DomainType.service);
        String defaultDomain = first != null ? first.getName() : null;

        Log.FILE.info("-- NEW User. default domain = %s", defaultDomain);

        Log.FILE.info("- NEW User. Set defaults.");
        name.setEnabled(true);
        family.setValue("");
        opName.setValue("");
        email.setValue("");
        organization.setValue("");
        country.setValue("");
        state.setValue("");
        location.setValue("");
        phone.setValue("");

        if (category != User.Category.enterprise && category != User.Category.equipment) {
            mac.setValue("");
        } else {
            Log.L.debug("Clearing all items");
            macListGrid.clearGrid();
            updateAddDelBtnsState();
        }

        if (defaultDomain != null) {
            domain.setSingleValue(new Domain(defaultDomain));
            initDomainSSIDField(domainSSIDField, new NbiNameDomain());
            domainOrSsidWidget.setSsidDomainValue(defaultDomain);
        }
        // A null tariff fires tariffValueChange with a null tariff before the end date is cleared
        // on the next lines.
        tariff.setValue(null);
        division.setValue("");
        position.setValue("");
        end.setValue(null);
        block.setValue(null);
        deactivationUntil.setValue(null);
        name.setValue("");
        pwd.setValue("");

        if (generateTLS != null) {
            generateTLS.setVisible(true);
            // CheckBox is unchecked by default
            generateTLS.setValue(false);
            // The box was just set to false, so certificateTime is hidden for a new user.
            certificateTime.setVisible((Boolean) generateTLS.getValue());
        }

        if (advertisingPermitted != null) {
            advertisingPermitted.setValue(false);
            advertisingPermitted.setEnabled(true);
        }

        // A new user's operator fields show the logged-in operator's own profile values.
        operatorFamily.setValue(info.getFamily());
        operatorOpName.setValue(info.getOpName());
        operatorPhone.setValue(info.getPhone());
        setSorm3FieldRequeired();
    }

    /**
     * Wraps domain and SSID strings into an NbiNameDomain, with the SSID as its name, for the SSID
     * field.
     */
    private void initDomainSSIDField(
            DomainSsidWidget field,
            String domain,
            String ssid
    ) {
        NbiNameDomain nbiDomain = new NbiNameDomain();
        nbiDomain.setDomain(domain);
        nbiDomain.setName(ssid);

        initDomainSSIDField(field, nbiDomain);
    }


    private void initDomainSSIDField(
            DomainSsidWidget field,
            NbiNameDomain nbiDomain) {

        field.setValue(nbiDomain);
    }

    /**
     * Each failed check appends a line to validErrorMsg and marks the field with a component
     * error; the caller treats a non-empty builder as failure. certificateTime.validate() is the
     * only check here whose exception is not caught, so buttonClick's generic catch handles it.
     */
    private void validate2(
            User oldUser,
            StringBuilder validErrorMsg,
            Date currentDate
    ) {

        SettingsModel settings = App.getInstance().getSettings();
        UserInfo info = CurrentUser.get();

        Log.FILE.info("User validate: oldUser = %s", oldUser);

        clearComponentErrors();
        Runnable checkPassword = () -> {
            try {
                validatePwd((String) pwd.getValue());
            } catch (ValidationException ex) {
                validErrorMsg.append("\nPWD error = ").append(ex.getMessage());
                pwd.setComponentError(new UserError(ex.getMessage()));
            }
        };

        // The password is checked only for a new user, an old user with an empty name, or a
        // password that differs from the stored one. An unchanged stored password is never
        // rechecked against the current size and character rules.
        if ((oldUser == null || oldUser.getName().isEmpty()) ||
                (Tools.compareToWithNull(pwd.getValue(), oldUser.getPwd())) != 0) {
                // новый абонент или пароль отличается от старого
                checkPassword.run();
        }

        try {
            end.validate();
        } catch (Validator.InvalidValueException e) {
            validErrorMsg.append("\nEND error : not a date");
            end.setComponentError(new UserError(Msg.getMessage("msg.error.value.wrong")));
        }

        if (end.getValue() != null) {
            // Срок действия абонента в минутах
            Date startDate = oldUser != null ? oldUser.getStart() : currentDate;
            // Minutes from start to end, truncated toward zero. For example, an end 90 seconds
            // after the start gives 1, while an end 30 seconds after gives 0, which the regex
            // below rejects because it demands a positive number without leading zeros.
            int validityPeriod = (int) (( ((Date) end.getValue()).getTime() - startDate.getTime()) / 1000 / 60);
            
            if ((Tools.compareToWithNull(startDate, end.getValue()) >= 0) ||
                    (!String.valueOf(validityPeriod).matches("^[1-9][0-9]{0,16}$"))) {

                String str = Msg.getMessage("msg.error.value.end_date.less");
                validErrorMsg.append("\nEND error = ").append(str);
                end.setComponentError(new UserError(str));
            }
        }

        // The same character sets as the hints: 1 to 64 ASCII letters, digits, underscore, dot or
        // hyphen, with a space also allowed for enterprise.
        String nameRegexp = category == User.Category.enterprise ? "[a-zA-Z0-9 _\\.-]{1,64}" : "[a-zA-Z0-9_\\.-]{1,64}";
        if (!((String) name.getValue()).matches(nameRegexp)) {

            String str = Msg.getMessage("view.users.error.namespec");
            validErrorMsg.append("\nNAME error = ").append(str);
            name.setComponentError(new UserError(str));
        }

        // The MAC must be six pairs of upper-case hex digits separated by ':' or '-', and the
        // separators may be mixed, for example "AA:BB-CC:DD:EE:FF"; an empty value passes.
        if (mac != null && !StringTools.isEmpty((String) mac.getValue()) &&
                !((String) mac.getValue()).matches("^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$")) {

            String str = Msg.getMessage("view.users.error.Mac");
            validErrorMsg.append("\nmac error = ").append(str);
            mac.setComponentError(new SystemError(str));
        }


        // When two checks fail on the same field, both messages are appended to the builder, but
        // the field shows only the last component error set.
        checkForRestrictedChars(family, validErrorMsg);

        checkForRestrictedChars(opName, validErrorMsg);

        checkForRestrictedChars(division, validErrorMsg);
        checkForOnlyLatinChars(division, validErrorMsg);

        checkForRestrictedChars(position, validErrorMsg);
        checkForOnlyLatinChars(position, validErrorMsg);

        checkForRestrictedChars(organization, validErrorMsg);
        checkForOnlyLatinChars(organization, validErrorMsg);

        checkForRestrictedChars(country, validErrorMsg);
        checkForOnlyUppercaseChars(country, validErrorMsg);
        checkForOnlyLatinChars(country, validErrorMsg);

        checkForRestrictedChars(state, validErrorMsg);
        checkForOnlyLatinChars(state, validErrorMsg);

        checkForRestrictedChars(location, validErrorMsg);
        checkForOnlyLatinChars(location, validErrorMsg);



        // The length and format checks are independent, so an overlong invalid address appends two
        // messages and keeps the second error on the field.
        String emailAddress = (String) email.getValue();
        if (!StringTools.isEmpty(emailAddress)) {

            if (emailAddress.length() > 255) {

                String str = Msg.getMessage("view.users.editaction.maxlenoverrated");
                validErrorMsg.append("\nEMAIL error = ").append(str);
                email.setComponentError(new UserError(str));
            }
            if ((!Tools.checkEmail(emailAddress)) || (startsOrEndsWithRestricted(emailAddress))) {

                String str = Msg.getMessage("view.users.error.emailaddr", new Object[]{emailAddress});

                validErrorMsg.append("\nEMAIL error = ").append(str);
                email.setComponentError(new UserError(str));

            }
        }

        String phoneNumber = (String) phone.getValue();
        if (!StringTools.isEmpty(phoneNumber)) {

            if (phoneNumber.length() > 255) {

                String str = Msg.getMessage("view.users.editaction.maxlenoverrated");
                validErrorMsg.append("\nPHONE error = ").append(str);
                phone.setComponentError(new UserError(str));
            }

            // The pattern comes from the settings key, and String.matches requires the whole
            // number to match it.
            if (!phoneNumber.matches(settings.get("view.users.phoneregexp", null))) {

                String str = Msg.getMessage("view.users.error.phonenmbr", new Object[]{phoneNumber});
                validErrorMsg.append("\nPHONE error = ").append(str);
                phone.setComponentError(new UserError(str));
            }
        }

        // With SORM active, the logged-in operator's own profile must have surname, first name and
        // phone; the errors are shown on the read-only operator fields.
        if (settings.isSormActivate()) {
            if (StringUtils.isBlank(info.getFamily())) {
                String str = Msg.getMessage("view.voucher.error.operator.family.empty");
                validErrorMsg.append("\nerror = ").append(str);
                operatorFamily.setComponentError(new UserError(str));
            }

            if (StringUtils.isBlank(info.getOpName())) {
                String str = Msg.getMessage("view.voucher.error.operator.opName.empty");
                validErrorMsg.append("\nerror = ").append(str);
                operatorOpName.setComponentError(new UserError(str));
            }

            if (StringUtils.isBlank(info.getPhone())) {
                String str = Msg.getMessage("view.voucher.error.operator.phone.empty");
                validErrorMsg.append("\nerror = ").append(str);
                operatorPhone.setComponentError(new UserError(str));
            }


        }

        // A required field fails when its value is null or its toString() is empty. A required
        // checkbox holding false still passes, because "false" is not empty.
        for (AbstractField field : widgetList) {
            if (field.isRequired()) {
                Object obj = field.getValue();
                if (obj == null) {

                    validErrorMsg.append("\nMandatory param error '")
                            .append(field.getCaption())
                            .append("': is Null");
                    field.setComponentError(new UserError(Msg.getMessage("view.users.error.mandatory", new Object[]{field.getCaption()})));

                } else if (StringTools.isEmpty(obj.toString())) {

                    validErrorMsg.append("\nMandatory param error '")
                            .append(field.getCaption())
                            .append("': is Empty");
                    field.setComponentError(new UserError(Msg.getMessage("view.users.error.mandatory", new Object[]{field.getCaption()})));

                }
            }
        }

        // Unlike the other checks, this one throws on an invalid period instead of appending to
        // validErrorMsg.
        if ((generateTLS != null) && (Boolean) generateTLS.getValue()) {
            certificateTime.validate();
        }
        try {
            deactivationUntil.validate();
        } catch (Validator.InvalidValueException e) {
            validErrorMsg.append("\ndeactivation_until error : not a date");
            deactivationUntil.setComponentError(new UserError(Msg.getMessage("msg.error.value.wrong")));

        }
    }

    /**
     * Clears the error markers of every field, including the optional ones that may be null, so
     * each validation pass starts from a clean form.
     */
    private void clearComponentErrors() {
        pwd.setComponentError(null);
        end.setComponentError(null);
        name.setComponentError(null);
        if (mac != null) {
            mac.setComponentError(null);
        }
        email.setComponentError(null);
        organization.setComponentError(null);
        country.setComponentError(null);
        state.setComponentError(null);
        location.setComponentError(null);
        phone.setComponentError(null);
        tariff.setComponentError(null);
        family.setComponentError(null);
        opName.setComponentError(null);
        division.setComponentError(null);
        position.setComponentError(null);
        block.setComponentError(null);
        deactivationUntil.setComponentError(null);

        domain.setComponentError(null);
        domainSSIDField.setComponentError(null);
        domainOrSsidWidget.setComponentError(null);
        if (certificateTime != null) {
            certificateTime.setComponentError(null);
        }
        if (advertisingPermitted != null) {
            advertisingPermitted.setComponentError(null);
        }

        operatorFamily.setComponentError(null);
        operatorOpName.setComponentError(null);
        operatorPhone.setComponentError(null);
    }

    /**
     * Length is checked before the character set. For example, with a size of 8, "abc" fails with
     * the arguments (8, 3); with digit-only mode, "12ab5678" fails the numeric rule. Otherwise
     * every character must be printable ASCII from space to tilde, and there may be 253 at most.
     */
    private void validatePwd(String newPwd) throws ValidationException {

        UserInfo user = CurrentUser.get();
        int pwdSize = user.getPasswordSize();
        boolean onlyDigit = user.isPasswordDigitOnly();

        if (newPwd.length() < pwdSize) {
            throw new ValidationException("view.users.error.password.len", new Object[]{pwdSize, newPwd.length()});

        }
        String regexp = onlyDigit ? "^\\d+$" : "^[\\x20-\\x7e]{1,253}$";

        if (!newPwd.matches(regexp)) {
            String message = onlyDigit ? "view.users.error.password.numeric"
                    : "view.users.error.password.alphanumericspecial";
            throw new ValidationException(message, new Object[0]);
        }
    }

    /**
     * Uses the same category split as the constructor, so only the widget actually shown on the
     * form is checked.
     */
    private void validateSsidDomain(StringBuilder validErrorMsg) {

        Log.FILE.info("Values from widget: domain = '%s'; domainSSIDField = %s; domainOrSsidWidget = '%s'",
                domain.getValue(), domainSSIDField.getValue(), domainOrSsidWidget.getValueAsStr());
        switch (category) {
            case enterprise:
            case equipment:
            case hotspot:
                if (domainOrSsidWidget.getValueAsStr() == null) {

                    String str = Msg.getMessage("msg.user.domain_ssid_not_choosen");
                    validErrorMsg.append("\nDOMAIN or SSID error = ").append(str);
                    domainOrSsidWidget.setComponentError(new UserError(str));
                }
                break;
            case bras:
                if (domain.getValue() == null) {

                    String str = Msg.getMessage("view.users.error.enter.domain");
                    validErrorMsg.append("\nDOMAIN AND SSID error = ").append(str);
                    domain.setComponentError(new UserError(str));
                }
                break;
            default:
                NbiNameDomain dsfv = (NbiNameDomain) domainSSIDField.getValue();
                if ((dsfv == null) || (dsfv.getDomain() == null) || (dsfv.getName() == null)) {

                    String str = Msg.getMessage("view.users.error.domainssid");
                    validErrorMsg.append("\nDOMAIN AND SSID error = ").append(str);
                    domainSSIDField.setComponentError(new UserError(str));
                }
                break;
        }
    }

    /**
     * Refills the tariff combo box with the given names.
     */
    public void updateTarifList(Collection<String> tarifs) {
        GuiTools.fillComboBox(tarifs, tariff);
    }

    /**
     * Validation collects every error first; only an empty error builder leads to building the
     * User and calling the save handler. A validation failure or any exception, including one
     * thrown by the save handler, leaves needClose false, so the dialog stays open.
     */
    @Override
    public void buttonClick(Button.ClickEvent event) {

        boolean needClose = true;
        User oldUser = currentUser;

        Log.FILE.info("save user buttonClick: Start.");
        User newUser = null;
        try {
            StringBuilder validErrorMsg = new StringBuilder(128);
            Date currentDate = DateTime.now().toDate();

            //-- Validating
            validate2(oldUser, validErrorMsg, currentDate);
            validateSsidDomain(validErrorMsg);

            // Convert mac to upper case
            if (mac == null || StringTools.isEmpty((String) mac.getValue())) {
                if (macListGrid != null && macListGrid.validateAllForNBI() != null) {
                    macListGrid.selectError();
                    // GUI inform
                    validErrorMsg.append(macListGrid.getLastErrMsg());
                    GuiTools.showErrorNotification(macListGrid.getLastErrMsg());
                }
            } else {
                // Upper-casing runs after validation and writes the result back into the field, so
                // the saved value and the field both hold upper case.
                mac.setValue(((String) mac.getValue()).toUpperCase());
            }

            if (validErrorMsg.length() == 0) {
                //-- Both user values and validation are ok

                //-- Create new user
                newUser = new User(category);
                newUser.setName((String) name.getValue());

                Integer validityPeriod = null;
                if (end.getValue() != null) {
                    // Срок действия абонента в минутах
                    validityPeriod = (int) (( ((Date) (end.getValue())).getTime() - currentDate.getTime()) / 1000 / 60);
                }
                newUser.setValidityPeriod(validityPeriod);

                // Enterprise and equipment have no break: after storing the grid MACs they fall
                // through into the hotspot branch, which sets the SSID or domain.
                switch (category) {
                    case enterprise:
                    case equipment:
                        newUser.setEnterpriseMacs(macListGrid.getGridMacs());
                        macListGrid.getGridMacs().forEach(macItem -> Log.L.debug("mac item: " + macItem.getMacs()));
                    case hotspot:
                        if (domainOrSsidWidget.isSsidMode()) {
                            // user's working mode is SSID-based
                            String ssid = domainOrSsidWidget.getSsidValueAsStr();
                            newUser.setSsid(ssid);
                            newUser.setCalledStationId(DomainTools.getSSIDAsCalledStationId(ssid));
                            newUser.setDomain(domainOrSsidWidget.getDomainFromSsidAsStr());
                        } else {
                            newUser.setDomain(domainOrSsidWidget.getDomainValueAsStr());
                        }
                        break;
                    case bras:
                        newUser.setDomain(domain.getStringValue());
                        break;
                    default:
                        newUser.setDomain(((NbiNameDomain) domainSSIDField.getValue()).getDomain());
                        if (domainSSIDField.getValue() != null) {
                            String ssid = ((NbiNameDomain) domainSSIDField.getValue()).getName();
                            newUser.setSsid(ssid);
                            newUser.setCalledStationId(DomainTools.getSSIDAsCalledStationId(ssid));
                        }
                        break;
                }
                // A null tariff is turned into a non-null value by getWithoutNull before it is
                // stored.
                newUser.setTariff(StringTools.getWithoutNull((String) tariff.getValue()));
                newUser.setFamily((String) family.getValue());
                newUser.setOpName((String) opName.getValue());
                newUser.setDivision((String) division.getValue());
                newUser.setPosition((String) position.getValue());
                newUser.setEmail((String) email.getValue());
                newUser.setOrganization((String) organization.getValue());
                newUser.setCountry((String) country.getValue());
                newUser.setState((String) state.getValue());
                newUser.setLocation((String) location.getValue());
                newUser.setPhone((String) phone.getValue());
                newUser.setPwd((String) pwd.getValue());
                newUser.setEnd((Date) end.getValue());
                if (mac != null) {
                    newUser.setMac((String) mac.getValue());
                }

                // A block checkbox that was never touched (null) is saved as not blocked.
                if (block.getValue() != null) {
                    newUser.setBlock((Boolean) block.getValue());
                } else {
                    newUser.setBlock(false);
                }

                // The date is dropped while the field is disabled, which happens whenever the
                // block box is checked.
                if (deactivationUntil.getValue() != null && deactivationUntil.isEnabled()) {
                    newUser.setDeactivationUntil((Date) deactivationUntil.getValue());
                }

                // Stored as the string "true" or "false"; categories without the checkbox always
                // get "false".
                newUser.setAdvertisingPermitted(advertisingPermitted != null && advertisingPermitted.getValue() != null
                        ? String.valueOf(advertisingPermitted.getValue()) : "false");

                // Limits and an existing certificate path are copied from the old user, since this
                // form does not edit them.
                if (oldUser != null) {
                    newUser.setAllLimits(oldUser.getAllLimits());
                    if (!StringUtils.isBlank(oldUser.getClientCrtPath())) {
                        newUser.setClientCrtPath(oldUser.getClientCrtPath());
                    }
                }

                Log.FILE.info("Save user: oldUser = %s; newUser = %s",oldUser, newUser);
                // Call handler
                boolean certNeeded = generateTLS != null && (Boolean) generateTLS.getValue();
                // certificateTime is parsed whenever the field exists, even with the TLS box
                // unchecked; non-numeric text throws here and ends in the catch below, which keeps
                // the dialog open.
                int certTime = certificateTime == null ? 0 : Integer.parseInt((String) certificateTime.getValue());
                saveHandler.saveUser(oldUser, newUser, certNeeded, certTime);
            } else {
                needClose = false;
            }
        } catch (Exception e) {
            Log.FILE.error("Save user error: oldUser = " + oldUser + "; newUser = " + newUser, e);
            GuiTools.showErrorNotification(e.getMessage());
            needClose = false;
        }
        if (needClose) {
            closeHandler.closeDialog();
        }
    }

    // Upload listener
    @Override
    public void uploadFailed(Upload.FailedEvent event) {
        // The failure reason is both logged and shown to the user; the grid stays unchanged.
        Log.FILE.error(Msg.getMessage("view.accesslist.import.failed", new Object[]{event.getReason().getMessage()}), event.getReason());
        GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.import.failed", new Object[]{event.getReason().getMessage()}));
    }

    // File input stream handling
    @Override
    public OutputStream receiveUpload(String filename, String mimeType) {
        // Every upload writes into the same buffer, whatever the file name or MIME type.
        return baos;
    }

    // File upload check
    @Override
    public void uploadStarted(Upload.StartedEvent event) {

        //check received file length
        if (event.getContentLength() > MAX_FILE_SIZE) {
            GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.import.error.bigfile"));
            uploadBtn.interruptUpload();
        }
        baos.reset();
    }

    // File parsing logic
    @Override
    public void uploadSucceeded(Upload.SucceededEvent event) {

        // Only hyphen-separated MACs match, which is why colons are converted before matching; the
        // hex case from the file is kept.
        Pattern macPattern = Pattern.compile("([0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2})", Pattern.MULTILINE);

        Log.L.debug("File upload success!");
        try {
            String fileContent = baos.toString(StandardCharsets.UTF_8.name());
            Log.L.debug("File content: " + fileContent);
            BufferedReader reader = new BufferedReader(new StringReader(fileContent));
            String line;
            List<Macs> macsToAdd = new LinkedList<>();

            while ((line = reader.readLine()) != null) {
                line = line.replace(":", "-"); // taking only '-' divider MACs
                Log.L.debug("line: " + line);
                Matcher macMatcher = macPattern.matcher(line);

                // Only the first MAC on each line is taken. For example, "aa:bb:cc:dd:ee:ff
                // printer" becomes "aa-bb-cc-dd-ee-ff", and lines without a MAC are skipped.
                if (macMatcher.find()) {
                    String parsed = macMatcher.group();
                    Log.L.debug("Parsed: " + parsed);
                    macsToAdd.add(new Macs(parsed));
                } else {
                    Log.L.debug("No mac address in line: " + line);
                }

            }
            Log.L.debug("Macs to add size: " + macsToAdd.size());
            Log.L.debug("Macs grid size: " + macListGrid.size());
            // Excess entries are cut from the end of the import. For example, with 45 rows in the
            // grid and 8 parsed MACs, there is room for 5, the overflow count is 3, and the first
            // 5 are kept.
            if (macsToAdd.size() > (MAX_MAC_LIST_SIZE - macListGrid.size())) {
                Integer overflowCount = macsToAdd.size() - (MAX_MAC_LIST_SIZE - macListGrid.size());
                macsToAdd = macsToAdd.subList(0, MAX_MAC_LIST_SIZE - macListGrid.size());
                GuiTools.showNotification(Msg.getMessage("view.accesslist.import.overflow.notification", new Object[]{overflowCount, MAX_MAC_LIST_SIZE}));
            }

            macListGrid.addNewItems(macsToAdd);
            updateAddDelBtnsState();
        } catch (IOException | CyberixException e) {
            Log.L.info("Failed to parse FILE: " + e);
        }
    }

    /**
     * When SORM3 is enabled, surname, first name and phone become mandatory. The flags are OR-ed
     * with their current values, so this method never clears a required flag set earlier.
     */
    private void setSorm3FieldRequeired() {
        boolean isSorm3Enabled = App.getInstance().getSorm3Enabled();
        family.setRequired(family.isRequired() || isSorm3Enabled);
        opName.setRequired(opName.isRequired() || isSorm3Enabled);
        phone.setRequired(phone.isRequired() || isSorm3Enabled);

    }

    /**
     * Builds the grid with add, delete and import buttons and assigns all related fields; the
     * constructor stores the returned layout in macListComponent again.
     */
    private VerticalLayout createMacListComponent() {
        macListComponent = new VerticalLayout();
        macListComponent.setWidth("100%");
        macListGrid = new ListGrid(false);
        macListGrid.setWidth("100%");
        macListGrid.setHeight(250.0f, Sizeable.Unit.PIXELS);
        ButtonsLayout buttons = new ButtonsLayout();
        addMacBtn = new Button();
        addMacBtn.setDescription(Msg.getMessage("view.hotspotaccesslist.dialog.create.button.descr"));
        addMacBtn.addStyleName("primary");
        addMacBtn.setIcon(FontAwesome.PLUS_CIRCLE);
        addMacBtn.setId(DomId.BUTTON_ADD.getId());
        addMacBtn.addClickListener((Button.ClickListener & Serializable) e -> {
            // Adding stops at MAX_MAC_LIST_SIZE rows even if the button was still enabled; the
            // button state is refreshed after every click.
            if (macListGrid.size() < MAX_MAC_LIST_SIZE) {
                macListGrid.addNewItem();
            }
            updateAddDelBtnsState();
        });
        delMacBtn = new Button();
        delMacBtn.setDescription(Msg.getMessage("view.hotspotaccesslist.dialog.delete.button.descr"));
        delMacBtn.addStyleName("primary");
        delMacBtn.setIcon(FontAwesome.MINUS_CIRCLE);
        delMacBtn.setId(DomId.BUTTON_DELETE.getId());
        delMacBtn.addClickListener((Button.ClickListener & Serializable) e -> {
            macListGrid.removeSelectedItem();
            updateAddDelBtnsState();
        });
        uploadBtn = new Upload("", this);
        uploadBtn.setImmediate(true);
        uploadBtn.setButtonCaption(Msg.getMessage("view.accesslist.import.short.label"));
        uploadBtn.setDescription(Msg.getMessage("view.accesslist.import.descr"));
        uploadBtn.addStartedListener(this);
        uploadBtn.addSucceededListener(this);
        uploadBtn.addFailedListener(this);
        // buf is ByteArrayOutputStream's protected array; replacing it on reset means a large
        // earlier upload does not keep its grown array for the life of the dialog.
        baos = new ByteArrayOutputStream(BUFFER_SIZE) {

            @Override
            public synchronized void reset() {
                super.reset();
                if (buf.length > BUFFER_SIZE) {
                    buf = new byte[BUFFER_SIZE];
                }
            }
        };
        buttons.addComponents(addMacBtn, delMacBtn, uploadBtn);
        macListComponent.addComponents(buttons, macListGrid);
        return macListComponent;
    }

    /**
     * For example, 0 rows enable only add, 50 or more rows enable only delete, and anything in
     * between enables both.
     */
    private void updateAddDelBtnsState() {
        if (macListGrid.size() < 1) {
            addMacBtn.setEnabled(true);
            delMacBtn.setEnabled(false);
        } else if (macListGrid.size() >= MAX_MAC_LIST_SIZE) {
            addMacBtn.setEnabled(false);
            delMacBtn.setEnabled(true);
        } else {
            addMacBtn.setEnabled(true);
            delMacBtn.setEnabled(true);
        }
    }


    /**
     * Checks the trimmed value; empty values are skipped, and both the CSV restricted-character
     * rule and the leading or trailing '_' or '-' rule apply.
     */
    private void checkForRestrictedChars(TextField textField, StringBuilder errorMessage) {
        String textValue = ((String) textField.getValue()).trim();

        if (!StringTools.isEmpty(textValue) && (CyberixValidation.isContainCSVRestrictedChars(textValue) || startsOrEndsWithRestricted(textValue))) {
            String str = Msg.getMessage("common.restricted.chars");
            setAndAppendError(errorMessage, textField, str);
        }
    }

    private boolean startsOrEndsWithRestricted(String text) {
        // Checks each entry of RESTRICTED_CHARS_ARRAY as both a prefix and a suffix of the text.
        return Arrays.stream(RESTRICTED_CHARS_ARRAY).anyMatch((s) -> text.startsWith(s) || text.endsWith(s));
    }


    private void checkForOnlyLatinChars(TextField textField, StringBuilder errorMessage) {
        check(textField, errorMessage, onlyLatinPatternWithSpaces, "hintbuttonfortextfield.onlylatin");
    }

    private void checkForOnlyUppercaseChars(TextField textField, StringBuilder errorMessage) {
        check(textField, errorMessage, uppercasePattern, "hintbuttonfortextfield.uppercase");
    }

    /**
     * The whole trimmed value must match the pattern, not just contain a match; an empty value
     * always passes.
     */
    private void check(TextField textField, StringBuilder errorMessage, java.util.regex.Pattern pattern, String error) {
        String textValue = ((String) textField.getValue()).trim();

        if (!StringTools.isEmpty(textValue) && !pattern.matcher(textValue).matches()) {
            String str = Msg.getMessage(error);
            setAndAppendError(errorMessage, textField, str);
        }
    }

    /**
     * Does nothing when the message lookup gives an empty string; otherwise it appends a line such
     * as "COUNTRY error = ..." built from the upper-cased caption and marks the field.
     */
    private void setAndAppendError(StringBuilder errorMessageBuilder, TextField textField, String errorString) {
        if (!StringTools.isEmpty(errorString)) {
            errorMessageBuilder.append("\n").append(textField.getCaption().toUpperCase()).append(" error = ").append(errorString);
            textField.setComponentError(new UserError(errorString));
        }
    }

}
