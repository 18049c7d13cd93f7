/*
 * Collects the settings for a batch of voucher users in a dialog and, on OK, validates them,
 * builds a template User and asks DataUserService to generate that many users. The result goes to
 * the OnSuccessListener. The constructor lays out the fields, and their add order is their
 * on-screen order. show() and each successful or non-OK close reset the fields through
 * setDefaultValues. showSsidOrDomain makes one of ssidWidget and domain visible. That visibility
 * then decides which field is validated, whether the category is voucher or voucher_bras, and
 * where the user's domain text comes from.
 */
package org.cyberix.wifi.customer.samples.voucher;

import com.vaadin.server.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.crud.LongNumberField;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.cyberix.wifi.customer.widget.date.DateWidget;
import org.cyberix.wifi.customer.widget.ssid.DomainSsidWidget;
import org.cyberix.wifi.customer.widget.ssid.LazySsidLoader;
import org.cyberix.wifi.customer.widget.ssid.NbiDataSsidService;
import org.cyberix.wifi.customer.widget.ssid.SSIDLoader;

public class AddVouchersDialog extends SimpleDialog<User> {

    /**
     * Upper limit on the password length, checked in the OK handler. It is tighter than the 1–253
     * hint on the field, so a value such as 20 fits the hint but is refused here with the tooLarge
     * message.
     */
    private final short voucherPwdMaxLen = 16;
    private final LongNumberField countField;
    private final LongNumberField userLengthField;
    private final LongNumberField passwdLengthField;
    private final TextField userModeField;
    private final TextField passwdModeField;
    private final DomainSsidWidget ssidWidget;
    private final DomainWidget domain;
    private final ComboBox tariffField;
    private final DateWidget expireTimeField;
    private final TextField operatorFamily;
    private final TextField operatorOpName;
    private final TextField operatorPhone;
    private final CheckBox block;
    /**
     * Defaults applied by setDefaultValues. defaultUsernameLength reaches userLengthField only in
     * the constructor, so later resets keep the login length the user last entered.
     */
    private final int defaultCount = 1;
    private final int defaultUsernameLength = 4;
    private final int defaultPasswdLength = 4;
    /**
     * These "[0-9]" patterns are put into userModeField and passwdModeField on each reset and
     * passed unchanged to generateUser.
     */
    private final String defaultUsernameRegexp = "[0-9]";
    private final String defaultPasswordRegexp = "[0-9]";

    /**
     * Called once per successful OK with the users that generateUser returned.
     */
    public interface OnSuccessListener {
        void onSuccess(List<User> users);
    }

    public AddVouchersDialog(OnSuccessListener successListener) {
        super("", null);

        // List shared with the close listener below. It is cleared and refilled on each successful
        // generation, so the success listener gets this same list object every time.
        final List<User> generatedUsers = new LinkedList<>();

        final String widgetWidth = "380px";
        //
        // Create components
        //
        // Content of dialog.
        VerticalLayout widgetPanel = new VerticalLayout();
        getDialogContent().addComponent(widgetPanel);

        // The amount of generated users.
        countField = new LongNumberField(Msg.getMessage("view.voucher.number"));
        // The 1–200 range in the hint matches COUNT_FIELD_REGEX, which validateFields applies to
        // the entered text.
        new Hint()
                .valueRange(1, 200)
                .addTo(countField);
        countField.setValue(Integer.toString(defaultCount));
        countField.setId(DomId.CREATE_VOUCHER_DIALOG_COUNT.getId());
        countField.setWidth(widgetWidth);
        widgetPanel.addComponent(countField);
        widgetPanel.setComponentAlignment(countField, Alignment.MIDDLE_LEFT);

        // Length of login (required)
        userLengthField = new LongNumberField(Msg.getMessage("view.voucher.userlen"));
        userLengthField.setValue(Integer.toString(defaultUsernameLength));
        userLengthField.setId(DomId.CREATE_VOUCHER_DIALOG_USERNAME_LENGTH.getId());
        userLengthField.setWidth(widgetWidth);
        new Hint()
                .valueRange(1, 64)
                .addTo(userLengthField);
        widgetPanel.addComponent(userLengthField);
        widgetPanel.setComponentAlignment(userLengthField, Alignment.MIDDLE_LEFT);

        // Defines a login generation pattern
        userModeField = new TextField(Msg.getMessage("view.voucher.usertype"));
        userModeField.setId(DomId.CREATE_VOUCHER_DIALOG_USERNAME_TYPE.getId());
        userModeField.setWidth(widgetWidth);
        new Hint()
                .onlyAsciiPrintable(true)
                .lowercase(true)
                .note(Msg.getMessage("view.voucher.usertype.tooltip"))
                .addTo(userModeField);
        widgetPanel.addComponent(userModeField);
        widgetPanel.setComponentAlignment(userModeField, Alignment.MIDDLE_LEFT);

        // Length of password (required)
        passwdLengthField = new LongNumberField(Msg.getMessage("view.voucher.passlen"));
        passwdLengthField.setValue(Integer.toString(defaultPasswdLength));
        passwdLengthField.setId(DomId.CREATE_VOUCHER_DIALOG_PASSWORD_LENGTH.getId());
        passwdLengthField.setWidth(widgetWidth);
        new Hint()
                .valueRange(1, 253)
                .addTo(passwdLengthField);
        widgetPanel.addComponent(passwdLengthField);
        widgetPanel.setComponentAlignment(passwdLengthField, Alignment.MIDDLE_LEFT);

        // Defines a password generation pattern
        passwdModeField = new TextField(Msg.getMessage("view.voucher.passtype"));
        passwdModeField.setId(DomId.CREATE_VOUCHER_DIALOG_PASSWORD_TYPE.getId());
        passwdModeField.setWidth(widgetWidth);
        new Hint()
                .onlyAsciiPrintable(true)
                .note(Msg.getMessage("view.voucher.passtype.tooltip"))
                .addTo(passwdModeField);
        widgetPanel.addComponent(passwdModeField);
        widgetPanel.setComponentAlignment(passwdModeField, Alignment.MIDDLE_LEFT);

        // Starts with no domain and is required. It is the visible choice only for voucher_bras,
        // after showSsidOrDomain hides the SSID widget.
        domain = new DomainWidget(true, false, DomainType.service);
        domain.setCaption(Msg.getMessage("view.users.column.domain"));
        domain.setValue(null);
        domain.setRequired(true);
        domain.setId(DomId.EDIT_WIFI_USERS_DIALOG_DOMAIN.getId());
        widgetPanel.addComponent(domain);
        widgetPanel.setComponentAlignment(domain, Alignment.MIDDLE_LEFT);

        // Ssid domain
        final NbiParameter ssidType = Tools.createNbiParameter(NbiDataSsidService.FilterV3.ssidtype.name(),
                String.valueOf(SsidType.hotspot.getNumber()));
        SSIDLoader ssidLoader = new LazySsidLoader();
        ssidLoader.withParams(() -> ssidType);
        ssidWidget = new DomainSsidWidget(true, ssidLoader);
        ssidWidget.setInputPrompt("");
        ssidWidget.setCaption("SSID");
        ssidWidget.setId(DomId.CREATE_VOUCHER_DIALOG_SSID.getId());
        ssidWidget.setChangeListener(domain -> {
        });
        ssidWidget.setWidth(widgetWidth);
        ssidWidget.setRequired(true);
        widgetPanel.addComponent(ssidWidget);
        widgetPanel.setComponentAlignment(ssidWidget, Alignment.MIDDLE_LEFT);

        // Tariff
        tariffField = new ComboBox(Msg.getMessage("view.users.filter.tariff.name"));
        tariffField.setId(DomId.CREATE_VOUCHER_DIALOG_TARIFF.getId());
        // Visibility follows the current user's tariff flag. getTariffText still reads the combo
        // box when it is hidden, and it yields null if nothing was selected.
        tariffField.setVisible(CurrentUser.get().isTariffShow());
        tariffField.setNullSelectionAllowed(true);
        tariffField.setWidth(widgetWidth);
        widgetPanel.addComponent(tariffField);
        widgetPanel.setComponentAlignment(tariffField, Alignment.MIDDLE_LEFT);

        expireTimeField = new DateWidget(DomId.CREATE_VOUCHER_DIALOG_EXPIRE_TIME.getId());
        widgetPanel.addComponent(expireTimeField);
        widgetPanel.setComponentAlignment(expireTimeField, Alignment.MIDDLE_LEFT);

        // The final field block is assigned inside the addComponent call, so it is placed right
        // after the expiry widget.
        widgetPanel.addComponent(block = new CheckBox());
        block.setCaption(Msg.getMessage("view.users.column.block"));
        block.setId(DomId.EDIT_VOUCHER_DIALOG_BLOCK.getId());
        //
        // SORM
        //

        operatorFamily = new TextField(Msg.getMessage("view.users.column.operator.family"));
        operatorFamily.setId(DomId.EDIT_VOUCHER_DIALOG_OPERATOR_FAMILY.getId());
        // The operator fields are read-only and filled from the current UserInfo by
        // setDefaultValues. validateFields checks the UserInfo values, not the text in these
        // fields.
        operatorFamily.setEnabled(false);
        operatorFamily.setWidth(widgetWidth);
        widgetPanel.addComponent(operatorFamily);

        operatorOpName = new TextField(Msg.getMessage("view.users.column.operator.opName"));
        operatorOpName.setId(DomId.EDIT_VOUCHER_DIALOG_OPERATOR_OPNAME.getId());
        operatorOpName.setEnabled(false);
        operatorOpName.setWidth(widgetWidth);
        widgetPanel.addComponent(operatorOpName);

        operatorPhone = new TextField(Msg.getMessage("view.users.column.operator.phone"));
        operatorPhone.setId(DomId.EDIT_VOUCHER_DIALOG_OPERATOR_PHONE.getId());
        operatorPhone.setEnabled(false);
        operatorPhone.setWidth(widgetWidth);
        widgetPanel.addComponent(operatorPhone);

        // Bottom buttons
        final String bOk = Msg.getMessage("view.users.setting.column.yes");
        final String bCancel = Msg.getMessage("view.users.button.cancel");

        // Set buttons
        setOkButtonName(bOk);
        setCancelButtonName(bCancel);
        getOkButton().setId(DomId.CREATE_VOUCHER_DIALOG_CONFIRM.getId());
        getCancelButton().setId(DomId.CREATE_VOUCHER_DIALOG_CANCEL.getId());

        // Close handler. On OK it validates, checks the password length, builds the template user
        // and generates the batch, returning false at the first failure. On any other response it
        // goes straight to the reset and returns true.
        setListener(responseType -> {
            Log.L.info(() -> "Close dialog: responseType = " + responseType);
            if (responseType == ResponseType.OK) {

                //
                // Validate data dialog
                //
                final StringBuilder validErrorMsg = new StringBuilder(128);
                // validateFields adds one entry per problem and marks the field involved. Only
                // whether the buffer is empty is checked here. On failure nothing is reset, so the
                // user's entries and the error markers stay.
                validateFields(validErrorMsg);
                if (validErrorMsg.length() != 0) {
                    return false;
                }
                //
                // Get data for creating
                //
                final Date end = (Date) expireTimeField.getValue();
                // The regex check has already passed, so defaultCount is only a fallback. For the
                // password length, the fallback is the current user's configured password size.
                final int count = Convert.getInt((String) countField.getValue(), defaultCount);
                final UserInfo userInfo = CurrentUser.get();
                final int pwdSize = Convert.getInt((String) passwdLengthField.getValue(), userInfo.getPasswordSize());
                // Example: a length of 17 is over 16, so an error shows and setDefaultValues sets
                // count back to 1, password length to 4 and both patterns to "[0-9]", discarding
                // what was typed.
                if (pwdSize > voucherPwdMaxLen) {
                    GuiTools.showErrorNotification(Msg.getMessage(
                            "view.voucher.passlen.tooLarge",
                            voucherPwdMaxLen));
                    setDefaultValues();
                    return false;
                }

                try {
                    // The category follows whatever showSsidOrDomain last set: voucher when SSID
                    // selection is shown, voucher_bras otherwise.
                    final User.Category category = ssidWidget.isVisible()
                            ? User.Category.voucher
                            : User.Category.voucher_bras;

                    final User user = new User(category);
                    // getDomainText takes the domain of the selected SSID when the SSID widget is
                    // visible, and the domain widget's text otherwise.
                    user.setDomain(getDomainText());
                    user.setTariff(getTariffText());
                    // The vouchers are valid from now until the expiry date read above.
                    user.setStart(new Date());
                    user.setEnd(end);
                    user.setBlock(block.getValue());

                    if (category == User.Category.voucher) {
                        final NbiNameDomain ssid = ssidWidget.getValue();
                        // A voucher needs a concrete SSID, and both the called-station id and the
                        // SSID name are taken from it.
                        if (ssid == null) {
                            throw new MessageException(Msg.getMessage("view.users.voucher.error.domain_is_apsent"));
                        }
                        user.setCalledStationId(DomainTools.getSSIDAsCalledStationId(ssid));
                        user.setSsid(ssid.getName());
                    }

                    // Both length fields are read as Long and narrowed to int. The login length is
                    // not checked here, and the count and password length come from the values
                    // checked above.
                    List<User> result = DataUserService.get().generateUser(
                            user,
                            count,
                            userLengthField.getLongValue().intValue(),
                            userModeField.getValue(),
                            passwdLengthField.getLongValue().intValue(),
                            passwdModeField.getValue(),
                            category);

                    // Replace the contents rather than the list object, because the listener holds
                    // this same reference.
                    generatedUsers.clear();
                    generatedUsers.addAll(result);

                } catch (CyberixException e) {
                    Log.L.error("Add Voucher user error: ", e);
                    GuiTools.showErrorNotification(Msg.getMessage("view.users.voucher.create.error") + e.getMessage());
                    // Both branches return false. If the code is 304 the entered values are kept;
                    // any other code resets them to defaults.
                    if (e.getCode() != 304) {
                        setDefaultValues();
                    }
                    return false;
                }
                // setDefaultValues leaves the SSID selection alone, so it is cleared here before
                // the next opening.
                ssidWidget.setValue(null);
                successListener.onSuccess(generatedUsers);
            }
            // Reached after a successful generation and for every non-OK response.
            setDefaultValues();
            return true;
        });
    }

    /**
     * Resetting after super.show() means each opening shows the default values and the current
     * operator details.
     */
    @Override
    public void show() {
        super.show();
        setDefaultValues();
    }

    /**
     * Resets count, password length, expiry, block flag, operator details and both patterns. The
     * login length, domain, tariff and SSID are left unchanged. The block box is ticked unless the
     * ACTIVATE_VOUCHER setting is true; the setting defaults to false, so new vouchers start
     * blocked.
     */
    private void setDefaultValues() {
        //
        // Get some settings
        //
        UserInfo info = CurrentUser.get();
        boolean isVoucherActivated = App.getInstance().getSettings().getBool(Setting.ACTIVATE_VOUCHER, false);

        //
        // Initialization
        //
        countField.setValue(Integer.toString(defaultCount));
        passwdLengthField.setValue(Integer.toString(defaultPasswdLength));
        expireTimeField.setDefaultValue();
        operatorFamily.setValue(info.getFamily());
        operatorOpName.setValue(info.getOpName());
        operatorPhone.setValue(info.getPhone());
        block.setValue(!isVoucherActivated);
        userModeField.setValue(defaultUsernameRegexp);
        passwdModeField.setValue(defaultPasswordRegexp);
    }

    /**
     * Clears old error markers first, so fields that are now correct lose the markers from an
     * earlier attempt. It then checks each rule separately, so one pass can mark several fields.
     */
    private void validateFields(final StringBuilder validErrorMsg) {
        final SettingsModel settings = App.getInstance().getSettings();
        final UserInfo info = CurrentUser.get();

        clearComponentErrors();
        final NbiNameDomain ssid = ssidWidget.getValue();
        final String domainStr = domain.getStringValue();

        // Accepts whole numbers 1 to 200 written without a leading zero. For example, "7", "150"
        // and "200" pass, while "0", "201" and "050" fail.
        if (!((String) countField.getValue()).matches(COUNT_FIELD_REGEX)) {
            String str = Msg.getMessage("view.voucher.error.count");
            validErrorMsg.append("\nerror = ").append(str);
            countField.setComponentError(new UserError(str));
        }
        // Only the visible one of the SSID and domain widgets is required, which matches how the
        // category is chosen in the close handler.
        if (ssidWidget.isVisible() && ssid == null) {
            String str = Msg.getMessage("view.voucher.error.emptyDomainAndSSID");
            validErrorMsg.append("\nerror = ").append(str);
            ssidWidget.setComponentError(new UserError(str));
        }
        if (domain.isVisible() && domainStr == null) {
            String str = Msg.getMessage("bras.tariff.error.enter.domain");
            validErrorMsg.append("\nerror = ").append(str);
            domain.setComponentError(new UserError(str));
        }
        if (expireTimeField.getValue() == null) {
            String str = Msg.getMessage("view.voucher.error.expires.absent");
            validErrorMsg.append("\nerror = ").append(str);
            expireTimeField.setComponentError(new UserError(str));
        }
        // The three operator details are required only when SORM is active in the settings. An
        // empty or blank value marks the read-only field that displays it.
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
    }

    /**
     * Clears only the fields that validateFields can mark. The length and pattern fields never get
     * a marker.
     */
    public void clearComponentErrors() {
        ssidWidget.setComponentError(null);
        domain.setComponentError(null);
        countField.setComponentError(null);
        expireTimeField.setComponentError(null);
        operatorFamily.setComponentError(null);
        operatorOpName.setComponentError(null);
        operatorPhone.setComponentError(null);
    }

    /**
     * Returns the selected tariff as text, mapping both no selection and an empty string to null.
     */
    public String getTariffText() {
        final Object obj = tariffField.getValue();
        String result = obj == null ? null : obj.toString();
        if (StringTools.isEmpty(result)) {
            result = null;
        }
        return result;
    }

    /**
     * Fills the tariff list and leaves nothing selected, so until the user picks one the template
     * user gets a null tariff.
     */
    public void setTariffs(List<String> tariffs) {
        GuiTools.fillComboBox(tariffs, tariffField);
        tariffField.setValue(null);
    }

    /**
     * Relies on validation having required an SSID when the SSID widget is visible.
     */
    private String getDomainText() {
        if (ssidWidget.isVisible()) {
            NbiNameDomain ssid = ssidWidget.getValue();
            return ssid.getDomain();
        } else {
            return domain.getStringValue();
        }
    }

    /**
     * Exactly one of the two widgets is visible afterwards: the SSID widget for voucher, and the
     * domain widget for any other category.
     */
    public void showSsidOrDomain(User.Category category) {
        final boolean isSsidVisible = category == User.Category.voucher;
        ssidWidget.setVisible(isSsidVisible);
        domain.setVisible(!isSsidVisible);
    }

    /**
     * Same rule as the hint on countField: an integer from 1 to 200.
     */
    private final static String COUNT_FIELD_REGEX = "^(200|1[0-9][0-9]|[1-9][0-9]|[1-9])$";
}
