/*
 * Builds the voucher edit tab of the user master dialog: a form with login, password, domain or
 * SSID, tariff, contact, block and issuing-operator fields, plus save and cancel buttons. The
 * tab-opened listener fills the form from a voucher and keeps that voucher as the current one. It
 * also switches between the SSID widget and the domain widget according to the voucher's category.
 * Value-change listeners on the contact fields recompute the block checkbox as the user edits
 * them. Save validates the form, builds a new User from the fields and the current voucher, and
 * passes both to the save handler; the dialog closes only if nothing threw.
 */
package org.cyberix.wifi.customer.samples.users.masterdialog;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.SystemError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.cyberix.wifi.customer.widget.ssid.DomainSsidWidget;
import org.cyberix.wifi.customer.widget.ssid.LazySsidLoader;
import org.cyberix.wifi.customer.widget.ssid.NbiDataSsidService;
import org.cyberix.wifi.customer.widget.ssid.SSIDLoader;

public class EditVoucherDialogTab implements UserMasterDialogTab, WritePermissionCheck {

    /**
     * Tab identifier, also set as the id of the tab's content layout.
     */
    public static final String ID = "voucher_config";
    /**
     * Holds every form field, so the write-permission check can enable or disable the whole form
     * at once.
     */
    private final VerticalLayout vertPanel;
    private final VerticalLayout dialogContent;
    private final Button saveButton;
    /**
     * Tab whose write permission decides whether the form and the save button are enabled.
     */
    private final TabManId ownerTabId;
    private final ComboBox tariff; // Выбор тарифа пользователя
    /**
     * Shown only for vouchers of category voucher; its value is an NbiNameDomain that carries both
     * the domain and the SSID name.
     */
    private DomainSsidWidget domainSSIDField;
    /**
     * Shown instead of the SSID widget for every other category; its string value then becomes the
     * saved domain.
     */
    private DomainWidget domain;
    private TextField login; // Логин
    private TextField password; // Пароль
    // Контактная информация
    private TextField family; // Фамилия
    private TextField opName; // Имя
    private TextField legalId; // Ident
    private TextField phone;
    private TextField operatorFamily; // Фамилия лица, выдавшего доступ
    private TextField operatorOpName; // Имя лица, выдавшего доступ
    private TextField operatorPhone; // Номер телефона лица, выдавшего доступ
    private TextField email; // Маил
    /**
     * Block flag, recomputed by the contact field listeners and overwritten with the stored value
     * each time a voucher is loaded.
     */
    private CheckBox block;
    /**
     * Voucher set by the last tab-opened event; save treats it as the old user and copies its name
     * and end from it, so the tab must have been opened before save runs.
     */
    private org.cyberix.wifi.customer.samples.data.User currentVoucher;

    /**
     * Сохранение Ваучера
     */
    public interface VoucherSaveHandler {
        /**
         * Receives the unchanged loaded voucher and the one rebuilt from the form; any exception
         * it throws is logged, shown as an error notification and keeps the dialog open.
         */
        void saveVoucher(org.cyberix.wifi.customer.samples.data.User oldUser, org.cyberix.wifi.customer.samples.data.User newUser) throws CyberixException;
    }

    /**
     * Builds all components once; their contents are filled later by the tab-opened listener, so
     * currentVoucher stays null until the tab is first opened.
     */
    public EditVoucherDialogTab(final VoucherSaveHandler saveHandler, final UserMasterDialogTab.CloseDialogHandler dialogHandler, final TabManId ownerTabId) {
        this.ownerTabId = ownerTabId;
        dialogContent = new VerticalLayout();
        dialogContent.setId(ID);
        vertPanel = new VerticalLayout();
        TextField invisibleField = new TextField();
        invisibleField.setVisible(false);
        vertPanel.addComponent(invisibleField);
        vertPanel.addComponent(login = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.name"), "", 75, "name"));
        login.setId(DomId.EDIT_VOUCHER_DIALOG_LOGIN.getId());
        // Login and password are display only; the saved name comes from the current voucher, and
        // the saved password is whatever was loaded into this field.
        login.setEnabled(false);
        vertPanel.addComponent(password = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.pwd"), "", 75, "pwd"));
        password.setId(DomId.EDIT_VOUCHER_DIALOG_PASSWORD.getId());
        password.setEnabled(false);

        domain = new DomainWidget(true, false, DomainType.service);
        domain.setCaption(Msg.getMessage("view.users.column.domain"));
        domain.setValue(null);
        domain.setRequired(true);
        domain.setId(DomId.EDIT_WIFI_USERS_DIALOG_DOMAIN.getId());
        vertPanel.addComponent(domain);
        vertPanel.setComponentAlignment(domain, Alignment.MIDDLE_LEFT);

        // SSID choices are restricted by a ssidtype filter parameter set to the hotspot type
        // number; the loader's supplier returns this same parameter on every call.
        NbiParameter ssidType = Tools.createNbiParameter(NbiDataSsidService.FilterV3.ssidtype.name(), String.valueOf(SsidType.hotspot.getNumber()));

        SSIDLoader ssidLoader = new LazySsidLoader();
        ssidLoader.withParams(() -> ssidType);

        domainSSIDField = new DomainSsidWidget(true, ssidLoader);
        domainSSIDField.setInputPrompt("");
        domainSSIDField.setCaption("SSID");
        domainSSIDField.setId(DomId.EDIT_VOUCHER_DIALOG_SSID.getId());
        domainSSIDField.setWidth("100%");
        domainSSIDField.setRequired(true);
        vertPanel.addComponent(domainSSIDField);

        vertPanel.addComponent(tariff = GuiTools.createComboBoxItem(Msg.getMessage("view.users.column.tariff"), "tariff"));
        tariff.setValue(null);
        // The tariff selector is shown only when the logged-in user's isTariffShow is true.
        tariff.setVisible(CurrentUser.get().isTariffShow());
        tariff.setId(DomId.EDIT_VOUCHER_DIALOG_TARIFF.getId());

        vertPanel.addComponent(family = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.family"), "", 75, "family"));
        family.setId(DomId.EDIT_VOUCHER_DIALOG_SURNAME.getId());
        vertPanel.addComponent(opName = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.opName"), "", 75, "opName"));
        opName.setId(DomId.EDIT_VOUCHER_DIALOG_NAME.getId());
        vertPanel.addComponent(phone = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.phone"), "", 25, "phone"));
        // The field allows at most 25 characters, and validate separately checks the number
        // against a regular expression from settings.
        Hint.phoneRegex().addTo(phone);
        phone.setInputPrompt("79123456789");
        phone.setId(DomId.EDIT_VOUCHER_DIALOG_PHONE.getId());

        vertPanel.addComponent(email = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.email"), "", 50, "email"));
        new Hint().maxLength(50).addTo(email);
        email.setInputPrompt("example@example.ru");
        email.setId(DomId.EDIT_VOUCHER_DIALOG_EMAIL.getId());

        vertPanel.addComponent(legalId = GuiTools.createSimpleTextItem(Msg.getMessage("lightui.users.column.legal_id"), "", 75, "legalId"));
        legalId.setId(DomId.EDIT_VOUCHER_DIALOG_NAME.getId());
        // Immediate mode makes these four fields send each change at once, so the block listeners
        // react while the user types.
        family.setImmediate(true);
        opName.setImmediate(true);
        phone.setImmediate((true));
        legalId.setImmediate(true);
        // Если не заполнены фамилия, имя или контактный телефон, флаг активации ваучера не активен
        // и не заполнен legalId, то статус блокировки устанавливается в значение Да
        family.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            // Block becomes true only when voucher activation is off, at least one of surname,
            // first name and phone is empty, and legalId is empty. For example, with activation
            // off, surname Ivanov, an empty first name and an empty legalId, block is true;
            // entering any legalId turns it false. The listener can therefore clear the flag as
            // well as set it.
            boolean isEmpty = family.getValue().isEmpty() || opName.getValue().isEmpty() || phone.getValue().isEmpty();
            // A missing ACTIVATE_VOUCHER setting counts as off.
            boolean isActivated = App.getInstance().getSettings().getBool(Setting.ACTIVATE_VOUCHER, false);
            block.setValue((!isActivated) && isEmpty && StringTools.isEmpty(legalId.getValue()));
        });
        opName.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            boolean isEmpty = opName.getValue().isEmpty() || family.getValue().isEmpty() || phone.getValue().isEmpty();
            boolean isActivated = App.getInstance().getSettings().getBool(Setting.ACTIVATE_VOUCHER, false);
            block.setValue((!isActivated) && isEmpty && StringTools.isEmpty(legalId.getValue()));
        });
        phone.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            boolean isEmpty = phone.getValue().isEmpty() || opName.getValue().isEmpty() || family.getValue().isEmpty();
            boolean isActivated = App.getInstance().getSettings().getBool(Setting.ACTIVATE_VOUCHER, false);
            block.setValue((!isActivated) && isEmpty && StringTools.isEmpty(legalId.getValue()));
        });
        // Applies the same rule when legalId changes, so filling in legalId alone clears the block
        // flag.
        legalId.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            boolean isEmpty = phone.getValue().isEmpty() || opName.getValue().isEmpty() || family.getValue().isEmpty();
            boolean isActivated = App.getInstance().getSettings().getBool(Setting.ACTIVATE_VOUCHER, false);
            block.setValue((!isActivated) && isEmpty && StringTools.isEmpty(legalId.getValue()));
        });
        // Статус создаем после всех других полей, так как используем его значение в листенерах полей формы и если он не
        // задан выдаст ошибку
        vertPanel.addComponent(block = new CheckBox());
        block.setCaption(Msg.getMessage("view.users.column.block"));
        block.setId(DomId.EDIT_VOUCHER_DIALOG_BLOCK.getId());

        // Operator fields show who issued access and stay disabled; validate marks them when the
        // logged-in operator's own details are blank.
        operatorFamily = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.operator.family"), "", 75, DomId.EDIT_VOUCHER_DIALOG_OPERATOR_FAMILY.getId());
        operatorFamily.setEnabled(false);
        vertPanel.addComponent(operatorFamily);
        operatorOpName = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.operator.opName"), "", 75, DomId.EDIT_VOUCHER_DIALOG_OPERATOR_OPNAME.getId());
        operatorOpName.setEnabled(false);
        vertPanel.addComponent(operatorOpName);
        operatorPhone = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.operator.phone"), "", 75, DomId.EDIT_VOUCHER_DIALOG_OPERATOR_PHONE.getId());
        operatorPhone.setEnabled(false);
        vertPanel.addComponent(operatorPhone);

        // Кнопочки
        saveButton = new Button(Msg.getMessage("view.users.setting.column.yes"));
        saveButton.setId(DomId.EDIT_VOUCHER_DIALOG_CONFIRM.getId());
        saveButton.setIcon(FontAwesome.SAVE);
        saveButton.addClickListener((Button.ClickListener & Serializable) event -> {
            // Invalid input leaves error markers on the fields, keeps the dialog open and saves
            // nothing.
            if (validate()) {
                boolean needClose = true;
                org.cyberix.wifi.customer.samples.data.User oldUser = currentVoucher;
                Log.FILE.info("save user buttonClick: Start.");
                org.cyberix.wifi.customer.samples.data.User newUser = null;
                try {
                    // The category follows the widget that showSsidOrDomain made visible: a form
                    // showing the SSID saves as voucher, and every other loaded category saves as
                    // voucher_bras.
                    org.cyberix.wifi.customer.samples.data.User.Category category
                            = domainSSIDField.isVisible() ? org.cyberix.wifi.customer.samples.data.User.Category.voucher : org.cyberix.wifi.customer.samples.data.User.Category.voucher_bras;
                    newUser = new org.cyberix.wifi.customer.samples.data.User(category);
                    newUser.setName(oldUser.getName());
                    // The domain comes from whichever of the two widgets is visible.
                    newUser.setDomain(getDomainText());
                    if (category == org.cyberix.wifi.customer.samples.data.User.Category.voucher) {
                        // Only vouchers carry an SSID; the called-station id is derived from the
                        // SSID name.
                        newUser.setSsid(((NbiNameDomain) domainSSIDField.getValue()).getName());
                        newUser.setCalledStationId(DomainTools.getSSIDAsCalledStationId(newUser.getSsid()));
                    }
                    // An empty tariff selection is saved as an empty string rather than null.
                    String tariffValue = tariff.getValue() != null ? tariff.getValue().toString() : "";
                    newUser.setTariff(tariffValue); // Установка тарифа
                    newUser.setPwd((String) password.getValue());
                    newUser.setFamily((String) family.getValue());
                    newUser.setOpName((String) opName.getValue());
                    // End cannot be edited here and is carried over from the loaded voucher.
                    newUser.setEnd(oldUser.getEnd());
                    newUser.setLegalId((String) legalId.getValue());
                    newUser.setPhone((String) phone.getValue());
                    newUser.setEmail((String) email.getValue());
                    newUser.setBlock(block.getValue());

                    Log.FILE.info("Save user: oldUser = %s; newUser = %s", oldUser, newUser);
                    saveHandler.saveVoucher(oldUser, newUser);

                } catch (Exception e) {
                    Log.FILE.error("Save user error: oldUser = " + oldUser + "; newUser = " + newUser, e);
                    GuiTools.showErrorNotification(e.getMessage());
                    // A failed save keeps the dialog open so the entered values are not lost.
                    needClose = false;
                }
                if (needClose)
                    dialogHandler.closeDialog();
            }
        });

        Button cancelButton = new Button(Msg.getMessage("view.users.button.cancel"));
        cancelButton.setId(DomId.EDIT_VOUCHER_DIALOG_CANCEL.getId());
        cancelButton.setIcon(FontAwesome.BAN);
        // Cancel closes the dialog without saving or validating.
        cancelButton.addClickListener((Button.ClickListener & Serializable) event -> dialogHandler.closeDialog());
        HorizontalLayout buttonPanel = new HorizontalLayout();
        buttonPanel.setSpacing(true);
        buttonPanel.setMargin(true);
        buttonPanel.setDefaultComponentAlignment(Alignment.BOTTOM_CENTER); // Выравнивание по центру

        buttonPanel.addComponent(saveButton);
        buttonPanel.addComponent(cancelButton);
        buttonPanel.setSizeFull();

        dialogContent.addComponent(vertPanel);
        dialogContent.addComponent(buttonPanel);
    }

    @Override
    public String getTabCaption() {
        return Msg.getMessage("user.masterdialog.config");
    }


    @Override
    public Component getTabContent() {
        return dialogContent;
    }


    @Override
    public UserMasterDialog.TabOpenedListener getListener() {

        // Runs each time the tab opens with a voucher, and the order of its steps matters. The
        // widgets are switched and the tariffs filled before any values are set. Contact fields
        // get non-null text because the block listeners call isEmpty on them. The stored block
        // value is set last, so it overrides anything the listeners computed along the way.
        UserMasterDialog.TabOpenedListener listener
                = (voucher, tabSheet, editMode) -> {

            // Элементы формы переключаются в зависимости от вида пользователя
            showSsidOrDomain(voucher.getCategory());
            // Fills the tariff list for this category before the stored tariff is selected further
            // down.
            this.setTariffs(voucher.getCategory());

            // Назначаем текущим пользователем переданного
            currentVoucher = voucher;

            // Removes error markers left by an earlier failed validation.
            clearComponentErrors();
            login.setValue(voucher.getName());
            // A generated voucher has no contact attributes yet; the block listeners need text.
            family.setValue(StringTools.getWithoutNull(voucher.getFamily()));
            opName.setValue(StringTools.getWithoutNull(voucher.getOpName()));
            password.setValue(voucher.getPwd());
            legalId.setValue(voucher.getLegalId());
            phone.setValue(StringTools.getWithoutNull(voucher.getPhone()));
            email.setValue(voucher.getEmail());
            tariff.setValue(voucher.getTariff());
            // Both the domain and the SSID are packed into the SSID widget's single value.
            initDomainSSIDField(domainSSIDField, voucher.getDomain(), voucher.getSsid());
            operatorFamily.setValue(voucher.getOperatorFamily());
            operatorOpName.setValue(voucher.getOperatorOpName());
            operatorPhone.setValue(voucher.getOperatorPhone());
            // The domain widget is also filled, so whichever widget is visible shows the stored
            // domain.
            domain.setValueAsSingleString(voucher.getDomain());
            block.setValue(voucher.getBlock());
            vertPanel.setSizeFull();
            tabSheet.setSizeFull();
            // Permission is applied after the values are set, so a read-only user still sees a
            // filled but disabled form.
            checkOutWritePermission();
        };
        return listener;
    }

    /**
     * Проверка на право записи
     */
    private void checkOutWritePermission() {
        // Cancel sits outside vertPanel, so it stays usable even without write permission.
        final boolean write = hasWritePermission(ownerTabId);
        vertPanel.setEnabled(write);
        saveButton.setEnabled(write);
    }

    /**
     * validate marks only the phone, email and operator fields, and all of them are cleared here
     * before each check and each load.
     */
    private void clearComponentErrors() {
        family.setComponentError(null);
        opName.setComponentError(null);
        domainSSIDField.setComponentError(null);
        legalId.setComponentError(null);
        phone.setComponentError(null);
        operatorFamily.setComponentError(null);
        operatorOpName.setComponentError(null);
        operatorPhone.setComponentError(null);
        email.setComponentError(null);
    }

    /**
     * Инициализация поля DOMAIN/SSID.
     *
     * @param field  поле DOMAIN/SSID
     * @param domain домен
     * @param ssid   SSID-идентификатор
     */
    private void initDomainSSIDField(final DomainSsidWidget field, final String domain, final String ssid) {
        // The widget value is an NbiNameDomain pairing the domain with the SSID name; save reads
        // them back through getDomain and getName.
        final NbiNameDomain nbiDomain = new NbiNameDomain();
        nbiDomain.setDomain(domain);
        nbiDomain.setName(ssid);
        initDomainSSIDField(field, nbiDomain);
    }


    /**
     * Инициализация поля DOMAIN/SSID.
     *
     * @param field     поле DOMAIN/SSID
     * @param nbiDomain домен/ССИД
     */
    private void initDomainSSIDField(final DomainSsidWidget field, final NbiNameDomain nbiDomain) {
        field.setValue(nbiDomain);
    }

    /**
     * Проверка корректности данных в форме: номер телефона, email и данные
     * лица, выдавшего доступ.
     *
     * @return true - если данные корректны, иначе false
     */
    private boolean validate() {
        // Every check runs even after one fails, so all invalid fields are marked in one pass.
        String phoneNumber = (String) phone.getValue();
        boolean valid = true;
        UserInfo info = CurrentUser.get();

        clearComponentErrors();
        final SettingsModel settings = App.getInstance().getSettings();
        boolean isActivated = settings.getBool(Setting.ACTIVATE_VOUCHER, false);
        // Empty phone and email are accepted; only non-empty values are checked, the phone against
        // the regular expression stored under the view.users.phoneregexp setting.
        if (!StringTools.isEmpty(phoneNumber)) {
            if (!phoneNumber.matches(settings.get("view.users.phoneregexp", null))) {
                String str = Msg.getMessage("view.users.error.phonenmbr", phoneNumber);
                phone.setComponentError(new SystemError(str));
                valid = false;
            }
        }
        String emailAddress = (String) email.getValue();
        if (!StringTools.isEmpty(emailAddress)) {
            if (!Tools.checkEmail(emailAddress)) {
                String str = Msg.getMessage("view.users.error.emailaddr", emailAddress);
                email.setComponentError(new SystemError(str));
                valid = false;
            }
        }

        // With SORM active and voucher activation off, the logged-in operator's own surname, first
        // name and phone must not be blank; the errors appear on the matching operator fields.
        if (settings.isSormActivate() && !isActivated) {
            if (StringUtils.isBlank(info.getFamily())) {
                String str = Msg.getMessage("view.voucher.error.operator.family.empty");
                operatorFamily.setComponentError(new SystemError(str));
                valid = false;
            }
            if (StringUtils.isBlank(info.getOpName())) {
                String str = Msg.getMessage("view.voucher.error.operator.opName.empty");
                operatorOpName.setComponentError(new SystemError(str));
                valid = false;
            }
            if (StringUtils.isBlank(info.getPhone())) {
                String str = Msg.getMessage("view.voucher.error.operator.phone.empty");
                operatorPhone.setComponentError(new SystemError(str));
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Получение значения домена\SSID
     *
     * @return значение поля
     */
    private String getDomainText() {
        // Visibility was set from the loaded voucher's category, so it decides which widget holds
        // the domain; for the SSID widget, the domain part of its NbiNameDomain value is returned.
        if (domainSSIDField.isVisible()) {
            final NbiNameDomain ssid = (NbiNameDomain) domainSSIDField.getValue();
            return ssid.getDomain();
        } else {
            return domain.getStringValue();
        }
    }

    /**
     * Отображение домена и SSID в зависимости от типа пользователя. Если в параметре
     * category значение voucher, то отображается поле domainssid, иначе domain.
     *
     * @param category тип пользователя
     */
    private void showSsidOrDomain(final org.cyberix.wifi.customer.samples.data.User.Category category) {
        final boolean isSsidVisible = (category == org.cyberix.wifi.customer.samples.data.User.Category.voucher);
        domainSSIDField.setVisible(isSsidVisible);
        domain.setVisible(!isSsidVisible);
    }

    /**
     * Добавляет тарифы в соответствии с типом пользователя users
     *
     * @param category тип пользователя
     */
    public void setTariffs(final org.cyberix.wifi.customer.samples.data.User.Category category) {
        // The list of tariffs depends on the category and is loaded into the tariff combo box.
        List<String> tariffList = WiFiUsersEditLogic.getTariffDomainPairs(category);
        GuiTools.fillComboBox(tariffList, tariff);
    }
}
