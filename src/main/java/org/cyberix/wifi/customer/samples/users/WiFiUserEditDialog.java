/*
 * Shows a locking dialog that creates or edits one Wi-Fi user and turns the filled form into a new
 * User for a save handler supplied by the caller. The constructor builds every field once. It
 * picks which of three domain or SSID widgets to show from the fixed user category, and it wires
 * the password generator, the tariff listener and the OK listener. Callers first call setObject,
 * which fills the fields from a user or resets them to defaults when given null, and then call
 * show, which reapplies field visibility and the password display mode and clears old error marks.
 * On OK, validateUserParameters and validateSsidDomain collect every problem into one text buffer
 * and mark each faulty field. Only an empty buffer leads to building the new user and calling the
 * handler with both the old and the new object.
 */
package org.cyberix.wifi.customer.samples.users;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.SystemError;
import com.vaadin.server.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.shared.ui.datefield.Resolution;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.TextField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.ValidationException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.AttributeExtension;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.components.HtmlAttrCons;
import org.cyberix.wifi.customer.samples.components.HtmlInputAttr;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tariff.TariffDataService;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.PasswordTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.cyberix.wifi.customer.widget.ssid.DomainOrSsidWidget;
import org.cyberix.wifi.customer.widget.ssid.DomainSsidWidget;
import org.cyberix.wifi.customer.widget.ssid.LazySsidLoader;
import org.cyberix.wifi.customer.widget.ssid.NbiDataSsidService;
import org.cyberix.wifi.customer.widget.ssid.SSIDLoader;
import org.joda.time.DateTime;

/**
 * Данный класс предназначен для отображения диалогового окна изменения параметров пользователя.
 *
 * @see #show() Отображение диалогового окна изменения.
 * @see #setObject(User) Установка параметров существующего пользователя (вход для изменения пользователя).
 * @see #updateTarifList(java.util.Collection) Обновление списка тарифов пользователей.
 * @see #validateUserParameters(User, StringBuilder, Date)
 */

@Deprecated
public class WiFiUserEditDialog extends LockingDialog<User> {

      /**
       * Список для проверки существования необходимых полей в форме.
       */
      private List<AbstractField> widgetList;
      /**
       * Writes the HTML input type attribute on the password field, which switches it between
       * masked and plain text.
       */
      private AttributeExtension attrExtension;
      /**
       * Holds the hidden-password state last applied to the field; changePwdMode compares it with
       * the current role setting so that the attribute is rewritten only when the state changes.
       */
      private boolean currentPwdMode;

      /**
       * Only one of these three widgets is added to the form, chosen by category: bras and pms use
       * domain; enterprise, equipment and hotspot use domainOrSsidWidget; any other category uses
       * domainSSIDField. setObject still fills all three, and clearComponentErrors still resets
       * all three.
       */
      private DomainWidget domain;
      private DomainSsidWidget domainSSIDField;
      private DomainOrSsidWidget domainOrSsidWidget;
      private TextField name;
      private TextField family;
      private TextField opName;
      private TextField email;
      private TextField phone;
      private TextField mac;
      private TextField pwd;
      private TextField organization;
      private TextField country;
      private TextField state;
      private TextField location;
      private TextField position;
      private TextField division;
      private ComboBox tariff;
      private DateField end;
      private CheckBox block;
      /**
       * These are read-only operator fields. For a new user they show the logged-in operator's
       * data, and for an existing user they show the operator values stored on that user.
       */
      private TextField operatorFamily;
      private TextField operatorOpName;
      private TextField operatorPhone;

      /**
       * Fixed for the dialog's lifetime and given to every new User, so one dialog instance only
       * creates or edits users of this one category.
       */
      private final User.Category category;

      /**
       * Конструктор диалогового окна изменения параметров пользователя.
       *
       * @param dialogTitle      видимое название диалогового окна
       * @param tabManId         идентификатор вкладки, в рамках которой необходимо отобразить диалоговое окно
       * @param category         категория
       * @param saveHandler      хендлер, отрабатывающий нажатиe на кнопку применить
       */
      @SuppressWarnings("LambdaBodyCanBeCodeBlock")
      public WiFiUserEditDialog(
              String dialogTitle,
              TabManId tabManId,
              final User.Category category,
              final UserSaveHandler saveHandler) {
            super(dialogTitle, null, tabManId);

            // These settings decide the initial visibility and the required flag of the optional
            // fields below.
            final SettingsModel settings = App.getInstance().getSettings();
            this.category = category;

            // Параметры пользователя.
            getDialogContent().removeAllComponents();

            GuiTools.preventChildFieldsFromAutoFill(getDialogContent());
            widgetList = new ArrayList<AbstractField>();

            // Login name; it is required here and checked again against a character pattern on OK,
            // and setObject disables it for existing users.
            name = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.name"), "", 50, "name");
            name.setId(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN.getId());
            new Hint().length(1, 50).lowercase(true).uppercase(true).digits(true).onlyLatin(true).special(" _.-").addTo(name);
            getDialogContent().addComponent(name);
            widgetList.add(name);
            name.setRequired(true);

            // The password field and the generate button share one row; an expand ratio of 1 gives
            // the field all the width the button leaves.
            final HorizontalLayout pwdPanel = new HorizontalLayout();
            pwdPanel.setSpacing(false);
            pwdPanel.setWidth("100%");

            pwd = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.pwd"), "", 50, DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD.getId());
            // Caps the password input at 253 characters.
            pwd.setMaxLength(253);
            pwdPanel.addComponent(pwd);
            pwdPanel.setExpandRatio(pwd, 1f);
            Hint.wpaEntPass().addTo(pwd);
            widgetList.add(pwd);
            pwd.setRequired(true);
            //get the hidden status for pwd
            attrExtension = new AttributeExtension();
            // The extension must wrap pwd before setPwdMode runs, because setPwdMode writes the
            // type attribute through it.
            attrExtension.extend(pwd);
            // The attribute is written here only when the password starts hidden; show() later
            // switches it in either direction through updatePwdMode when the role setting changes.
            currentPwdMode = Tools.isHiddenPassword();
            if (currentPwdMode) {
                  setPwdMode();
            }

            final Button generatepwd = GuiTools.createButton("", "view.users.button.generatepwd.title");
            generatepwd.setIcon(FontAwesome.KEY);
            generatepwd.setId(DomId.EDIT_WIFI_USERS_DIALOG_GEN_PASSWORD.getId());
            pwdPanel.addComponent(generatepwd);
            pwdPanel.setComponentAlignment(generatepwd, Alignment.BOTTOM_RIGHT);

            getDialogContent().addComponent(pwdPanel);

            // NBI filter that limits SSID lists to the enterprise SSID type; the combined widget
            // gets it directly and the lazy loader gets it through a supplier.
            final NbiParameter ssidType = Tools.createNbiParameter(NbiDataSsidService.FilterV3.ssidtype.name(), String.valueOf(SsidType.enterprise.getNumber()));
            domain = new DomainWidget(true, false, DomainType.service);
            domainOrSsidWidget = new DomainOrSsidWidget(true, DomainType.service, ssidType);
            final SSIDLoader ssidLoader = new LazySsidLoader();
            ssidLoader.withParams(() -> ssidType);
            domainSSIDField = new DomainSsidWidget(true, ssidLoader);

            // The category decides which single widget joins the form: a required domain for bras
            // and pms, the combined domain-or-SSID chooser for enterprise, equipment and hotspot,
            // and the SSID widget for every other category.
            switch (category) {
                  case bras:
                  case pms:
                        domain.setCaption(Msg.getMessage("view.users.column.domain"));
                        domain.setValue(null);
                        domain.setRequired(true);

                        domain.setId(DomId.EDIT_WIFI_USERS_DIALOG_DOMAIN.getId());
                        getDialogContent().addComponent(domain);
                        break;
                  case enterprise:
                  case equipment:
                  case hotspot:
                        domainOrSsidWidget.setWidth("100%");

                        domainOrSsidWidget.setId(DomId.EDIT_WIFI_USERS_DIALOG_SSID_DOMAIN.getId());
                        getDialogContent().addComponent(domainOrSsidWidget);
                        break;
	            default:
                        domainSSIDField.setWidth("100%");
                        // Starts the SSID widget with empty domain and name strings rather than no
                        // value at all.
                        final NbiNameDomain tempDomain = new NbiNameDomain();
                        tempDomain.setDomain("");
                        tempDomain.setName("");
                        domainSSIDField.setValue(tempDomain);
                        domainSSIDField.setRequired(true);

                        domainSSIDField.setId(DomId.EDIT_WIFI_USERS_DIALOG_SSID.getId());
                        getDialogContent().addComponent(domainSSIDField);
              break;
            }
            getDialogContent().addComponent(end = GuiTools.createDateFieldItem(Msg.getMessage("view.users.column.end"), "yyyy-MM-dd HH:mm:ss", Resolution.SECOND, "end"));
            end.setId(DomId.EDIT_WIFI_USERS_DIALOG_END_DATE.getId());
            widgetList.add(end);
            // The id was already set to the DomId value, so the visibility key uses it, while the
            // mandatory key is the plain "end". show() later recomputes visibility with the plain key "end".
            end.setVisible(isVisibleField(end.getId()));
            end.setRequired(settings.isMandatoryField("end"));

            getDialogContent().addComponent(tariff = GuiTools.createComboBoxItem(Msg.getMessage("view.users.column.tariff"), "tariff"));
            widgetList.add(tariff);
            // The tariff is shown and required only when the settings allow it and the logged-in
            // user also has tariff display enabled.
            tariff.setVisible(isVisibleField(tariff.getId()) && CurrentUser.get().isTariffShow());
            tariff.setRequired(settings.isMandatoryField(tariff.getId()) && CurrentUser.get().isTariffShow());

            // The settings lookups above run before this call, so they use the id given when the
            // field was created and not the DomId id. The same order holds for each optional field
            // below.
            tariff.setId(DomId.EDIT_WIFI_USERS_DIALOG_TARIFF.getId());

            getDialogContent().addComponent(family = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.family"), "", 75, "family"));
            widgetList.add(family);
            new Hint().maxLength(75).addTo(family);
            family.setVisible(isVisibleField(family.getId()));
            family.setRequired(settings.isMandatoryField(family.getId()));
            family.setId(DomId.EDIT_WIFI_USERS_DIALOG_SURNAME.getId());

            getDialogContent().addComponent(opName = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.opName"), "", 75, "opName"));
            widgetList.add(opName);
            new Hint().maxLength(75).addTo(opName);
            opName.setVisible(isVisibleField(opName.getId()));
            opName.setRequired(settings.isMandatoryField(opName.getId()));
            opName.setId(DomId.EDIT_WIFI_USERS_DIALOG_FIRSTNAME.getId());

            getDialogContent().addComponent(phone = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.phone"), "", 25, "phone"));
            Hint.phoneRegex().addTo(phone);
            widgetList.add(phone);
            phone.setVisible(isVisibleField(phone.getId()));
            phone.setRequired(settings.isMandatoryField(phone.getId()));
            // The input prompt is only a sample format; the check on OK uses the pattern from the
            // view.users.phoneregexp setting.
            phone.setInputPrompt("79123456789");

            phone.setId(DomId.EDIT_WIFI_USERS_DIALOG_PHONE.getId());

            getDialogContent().addComponent(email = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.email"), "", 50, "email"));
            widgetList.add(email);
            Hint.emailRegex().maxLength(50).addTo(email);
            email.setVisible(isVisibleField(email.getId()));
            email.setRequired(settings.isMandatoryField(email.getId()));
            email.setInputPrompt("example@example.ru");

            email.setId(DomId.EDIT_WIFI_USERS_DIALOG_EMAIL.getId());

            getDialogContent().addComponent(organization = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.organization"), "", 50, "organization"));
            widgetList.add(organization);
            organization.setVisible(isVisibleField(organization.getId()));
            organization.setRequired(settings.isMandatoryField(organization.getId()));

            organization.setId(DomId.EDIT_WIFI_USERS_DIALOG_ORGANIZATION.getId());

            getDialogContent().addComponent(country = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.country"), "", 2, "country"));
            widgetList.add(country);
            country.setVisible(isVisibleField(country.getId()));
            country.setRequired(settings.isMandatoryField(country.getId()));

            country.setId(DomId.EDIT_WIFI_USERS_DIALOG_COUNTRY.getId());

            getDialogContent().addComponent(state = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.state"), "", 50, "state"));
            widgetList.add(state);
            state.setVisible(isVisibleField(state.getId()));
            state.setRequired(settings.isMandatoryField(state.getId()));

            state.setId(DomId.EDIT_WIFI_USERS_DIALOG_STATE.getId());

            getDialogContent().addComponent(location = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.location"), "", 50, "location"));
            widgetList.add(location);
            location.setVisible(isVisibleField(location.getId()));
            location.setRequired(settings.isMandatoryField(location.getId()));

            location.setId(DomId.EDIT_WIFI_USERS_DIALOG_LOCATION.getId());

            getDialogContent().addComponent(division = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.division"), "", 50, "division"));
            widgetList.add(division);
            new Hint().maxLength(50).addTo(division);
            division.setVisible(isVisibleField(division.getId()));
            division.setRequired(settings.isMandatoryField(division.getId()));

            division.setId(DomId.EDIT_WIFI_USERS_DIALOG_DIVISION.getId());

            getDialogContent().addComponent(position = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.position"), "", 50, "position"));
            widgetList.add(position);
            new Hint().maxLength(50).addTo(position);
            position.setVisible(isVisibleField(position.getId()));
            position.setRequired(settings.isMandatoryField(position.getId()));

            position.setId(DomId.EDIT_WIFI_USERS_DIALOG_POSITION.getId());

            // 17 is exactly the length of a full address such as 01-02-03-04-05-06.
            getDialogContent().addComponent(mac = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.mac"), "", 17, "mac"));
            widgetList.add(mac);
            Hint.mac().addTo(mac);
            mac.setVisible(isVisibleField(mac.getId()));
            mac.setInputPrompt("01-02-03-04-05-06");
            mac.setDescription(Msg.getMessage("view.users.mac.description"));
            mac.setRequired(settings.isMandatoryField(mac.getId()));

            mac.setId(DomId.EDIT_WIFI_USERS_DIALOG_MAC.getId());

            // block gets the plain id "block" explicitly so both settings lookups use it as their
            // key; the DomId id replaces it afterwards.
            getDialogContent().addComponent(block = new CheckBox());
            widgetList.add(block);
            block.setCaption(Msg.getMessage("view.users.column.block"));
            block.setId("block");
            block.setVisible(isVisibleField(block.getId()));
            block.setRequired(settings.isMandatoryField(block.getId()));

            block.setId(DomId.EDIT_WIFI_USERS_DIALOG_BLOCK.getId());

            // The operator fields are disabled and kept out of widgetList, so the mandatory loop
            // skips them. Validation instead checks the logged-in user's own family, name and
            // phone and marks these fields when one is missing.
            operatorFamily = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.operator.family"),
                    "",
                    75,
                    DomId.EDIT_VOUCHER_DIALOG_OPERATOR_FAMILY.getId());
            operatorFamily.setEnabled(false);
            getDialogContent().addComponent(operatorFamily);
            operatorOpName = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.operator.opName"),
                    "",
                    75,
                    DomId.EDIT_VOUCHER_DIALOG_OPERATOR_OPNAME.getId());
            operatorOpName.setEnabled(false);
            getDialogContent().addComponent(operatorOpName);
            operatorPhone = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.operator.phone"),
                    "",
                    75,
                    DomId.EDIT_VOUCHER_DIALOG_OPERATOR_PHONE.getId());
            operatorPhone.setEnabled(false);
            getDialogContent().addComponent(operatorPhone);
            // Generation errors are logged and shown as a notification; the password field keeps
            // its previous value because generatePwd sets the value last.
            generatepwd.addClickListener(new Button.ClickListener() {
                  @Override
                  public void buttonClick(Button.ClickEvent event) {
                        try {
                              generatePwd(pwd);
                        } catch (Exception e) {
                              Log.FILE.error("Generate pwd error: user = " + e.toString(), e);
                              GuiTools.showErrorNotification(e.getMessage());
                        }
                  }
            });

            // Every tariff change, including one made by setObject, recomputes the end date
            // through tariffValueChange.
            tariff.addValueChangeListener(new Property.ValueChangeListener() {
                  @Override
                  public void valueChange(Property.ValueChangeEvent valueChangeEvent) {
                        tariffValueChange();
                  }
            });

            {
                  // OK and Cancel get their captions and DomId ids before the response listener is
                  // attached.
                  setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
                  getOkButton().setId(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId());
                  setCancelButtonName(Msg.getMessage("view.users.button.cancel"));
                  getCancelButton().setId(DomId.EDIT_WIFI_USERS_DIALOG_CANCEL.getId());

                  // Returns whether the dialog may close. It returns true for Cancel or a
                  // successful save, and false when validation fails or any step, including the
                  // save handler, throws.
                  setListener(responseType -> {
                        boolean needClose = true;
                        Log.L.info("Close dialog: responseType = %s", responseType);
                        if (responseType == SimpleDialog.ResponseType.OK) {
                              final User oldUser = getObject(); // Старый пользователь не меняется.
                              // Создаем нового или берем старого пользователя.
                              Log.FILE.info("save user buttonClick: Start.");
                              // Stays null until validation passes, so an error logged before that
                              // point shows newUser = null.
                              User newUser = null;
                              try {
                                    // Проверяем значение MAC адреса.
                                    String macs = mac.getValue();
                                    // Upper-casing must come before validateUserParameters, because its MAC
                                    // pattern accepts only the hex digits A-F in capitals.
                                    if (!StringTools.isEmpty(macs)) {
                                          // Преобразовываем значение MAC-адреса к верхнему регистру.
                                          mac.setValue(macs.toUpperCase());
                                    }
                                    // Every validation message goes into this buffer; this
                                    // listener uses only its length to decide whether to save and
                                    // does not display the text.
                                    final StringBuilder validErrorMsg = new StringBuilder(128);
                                    // One timestamp serves both the validation and the saved
                                    // validity period, so both measure from the same moment.
                                    final Date currentDate = DateTime.now().toDate();
                                    // Field checks run first because they clear all old error
                                    // marks, including those on the domain widgets; the domain and
                                    // SSID check then adds to the same buffer without its marks
                                    // being wiped.
                                    validateUserParameters(oldUser, validErrorMsg, currentDate);
                                    validateSsidDomain(validErrorMsg);
                                    if (validErrorMsg.length() == 0) {
                                          String ssid = null;
                                          // A fresh User is built even when editing, and the
                                          // handler receives both the unchanged old object and
                                          // this new one.
                                          newUser = new User(category);
                                          newUser.setName(name.getValue());
                                          // The saved period is counted from now, not from the
                                          // user's start as in validateUserParameters. For example, an end
                                          // exactly one day ahead gives 24 * 60 = 1440 minutes. No
                                          // end date leaves the period null.
                                          Integer validityPeriod = null;
                                          if (end.getValue() != null) {
                                                // Пользователь задал новую дату окончания. Вычисляем относительное время.
                                                validityPeriod = (int) ((end.getValue().getTime() - currentDate.getTime()) / 1000 / 60);
                                          }
                                          newUser.setValidityPeriod(validityPeriod);
                                          switch (category) {
                                                case bras:
                                                case pms:
                                                      newUser.setDomain(domain.getStringValue());
                                                      break;
                                                case enterprise:
                                                case equipment:
                                                case hotspot:
                                                      // In SSID mode the SSID, its called-station-id form
                                                      // and the domain derived from the SSID are all
                                                      // stored; in domain mode only the domain is set.
                                                      if (domainOrSsidWidget.isSsidMode()) {
                                                            ssid = domainOrSsidWidget.getSsidValueAsStr();
                                                            newUser.setSsid(ssid);
                                                            newUser.setCalledStationId(DomainTools.getSSIDAsCalledStationId(ssid));
                                                            newUser.setDomain(domainOrSsidWidget.getDomainFromSsidAsStr());
                                                      } else {
                                                            newUser.setDomain(domainOrSsidWidget.getDomainValueAsStr());
                                                      }
                                                      break;
	                                          default:
                                                      // Both the domain and the SSID name come from the
                                                      // single NbiNameDomain value held by the SSID
                                                      // widget.
                                                      newUser.setDomain(domainSSIDField.getValue().getDomain());
                                                      if (domainSSIDField.getValue() != null) {
                                                            ssid = domainSSIDField.getValue().getName();
                                                            newUser.setSsid(ssid);
                                                            newUser.setCalledStationId(DomainTools.getSSIDAsCalledStationId(ssid));
                                                      }
                                                      break;
                                          }

                                          // A null tariff selection passes through getWithoutNull
                                          // rather than being stored as is.
                                          newUser.setTariff(StringTools.getWithoutNull((String) tariff.getValue()));
                                          newUser.setFamily(family.getValue());
                                          newUser.setOpName(opName.getValue());
                                          newUser.setOrganization(organization.getValue());
                                          newUser.setCountry(country.getValue());
                                          newUser.setState(state.getValue());
                                          newUser.setLocation(location.getValue());
                                          newUser.setDivision(division.getValue());
                                          newUser.setPosition(position.getValue());
                                          newUser.setEmail(email.getValue());
                                          newUser.setPhone(phone.getValue());
                                          newUser.setPwd(pwd.getValue());

                                          newUser.setEnd(end.getValue());
                                          newUser.setMac(mac.getValue());
                                          // For a new user the checkbox stays null until it is
                                          // touched, because setObject sets it to null; that case
                                          // is saved as not blocked.
                                          if (block.getValue() != null) {
                                                newUser.setBlock((boolean) block.getValue());
                                          } else {
                                                newUser.setBlock(false);
                                          }
                                          Log.FILE.info("Save user: oldUser = %s; newUser = %s", oldUser, newUser);
                                          // The edit mode is passed as null. A CyberixException
                                          // from the handler falls into the catch below and keeps
                                          // the dialog open with the input intact.
                                          saveHandler.saveUser(oldUser, newUser, null);
                                    } else {
                                          needClose = false;
                                    }
                              } catch (Exception e) {
                                    Log.FILE.error("Save user error: oldUser = " + oldUser + "; newUser = " + newUser, e);
                                    // The user sees the exception message, and needClose stays
                                    // false so the entered values are kept for another attempt.
                                    GuiTools.showErrorNotification(e.getMessage());
                                    needClose = false;
                              }
                        }
                        return needClose;
                  });
            }
      }

      @Override
      public void show() {
            // Settings and the hidden-password role setting are read again on every show, so
            // changes made since construction apply without rebuilding the dialog. Error marks
            // from an earlier failed save are cleared before the dialog appears.
            setFieldsVisibilityFromSettings();
            updatePwdMode();
            clearComponentErrors();
            super.show();
      }

      /**
       * Reads the hidden-password setting again rather than using currentPwdMode, and writes the
       * input type password when it is hidden and text otherwise.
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
       * Uses the plain keys, because the fields now carry DomId ids. organization, country, state
       * and location are not listed here, so their visibility stays as the constructor set it. The
       * method also hides validation marks on the login field.
       */
      private void setFieldsVisibilityFromSettings() {
            tariff.setVisible(isVisibleField("tariff") && CurrentUser.get().isTariffShow());
            family.setVisible(isVisibleField("family"));
            opName.setVisible(isVisibleField("opName"));
            division.setVisible(isVisibleField("division"));
            position.setVisible(isVisibleField("position"));
            email.setVisible(isVisibleField("email"));
            phone.setVisible(isVisibleField("phone"));
            end.setVisible(isVisibleField("end"));
            mac.setVisible(isVisibleField("mac"));
            block.setVisible(isVisibleField("block"));
            name.setValidationVisible(false);
      }

      private boolean isVisibleField(String fieldName) {
            // Builds the key fieldlist.visible.<name>, for example fieldlist.visible.email, and
            // passes true as the fallback so that a field with no setting stays visible.
            String key = "fieldlist.visible." + fieldName;
            String value = App.getInstance().getSettings().get(key, null);
            return Convert.getBoolean(value, true);
      }

      /**
       * Takes the length and the digits-only flag from the logged-in user, the same two values
       * validatePwd checks against.
       */
      private void generatePwd(TextField pwd) {
            UserInfo user = CurrentUser.get();
            int pwdSize = user.getPasswordSize();
            boolean onlyDigit = user.isPasswordDigitOnly();

            String result = Tools.generatePassword(pwdSize, onlyDigit);

            Log.L.info("generatePwd: pwdSize = %d; onlyDigit = %b", pwdSize, onlyDigit);

            pwd.setValue(result);
      }

      /**
       * Rewrites the input type only when the hidden state differs from the one last applied.
       */
      private void updatePwdMode() {
            if (changePwdMode()) {
                  setPwdMode();
            }
      }

      /**
       * Records the new state and returns true when the role setting differs from currentPwdMode.
       * For example, with currentPwdMode false and the setting true, the call returns true and
       * stores true, so an immediate second call returns false.
       */
      private boolean changePwdMode() {
            boolean pwdHidden = Tools.isHiddenPassword();
            Log.FILE.info("currentPwdMode = %b; pwdHidden from User Role = %b", currentPwdMode, pwdHidden);
            boolean result;
            if (currentPwdMode == pwdHidden) {
                  result = false;
            } else {
                  currentPwdMode = pwdHidden;
                  result = true;
            }
            return result;
      }

      /**
       * The tariff service derives the end from the edited user's start, or from now for a new
       * user, and for bras the end field is left unchanged. During setObject this listener runs
       * before super.setObject, so getObject still returns the previously set object.
       */
      private void tariffValueChange() {
            final String newTariff = (String) tariff.getValue();
            Log.L.info("newTariff = %s", newTariff);
            final User oldUser = getObject(); // Старый пользователь не меняется.
            Date dateStart = oldUser != null ? oldUser.getStart() : new Date();

            final Date endDate = TariffDataService.getInstance().getTariffEnd(category, newTariff, dateStart);
            Log.L.info("load endDate for tariff:%s = %s", newTariff, endDate);
            if (category != User.Category.bras) {
                  end.setValue(endDate);
            }
      }

      /**
       * Проверка корректности заданных при создании или модификации параметров пользователя.
       *
       * @param oldUser пользователь, параметры которого необходимо проверить, null, если новый
       * @param validErrorMsg сообщение об ошибке
       * @param currentDate текущая дата
       */
      @SuppressWarnings("LambdaBodyCanBeCodeBlock")
      private void validateUserParameters(final User oldUser,
                             final StringBuilder validErrorMsg,
                             final Date currentDate) {
            // Checks do not stop at the first problem. Each one appends a line to validErrorMsg
            // and marks its field, so the user sees all faulty fields at once.
            final SettingsModel settings = App.getInstance().getSettings();
            final UserInfo info = CurrentUser.get();

            Log.FILE.info("User validate: oldUser = %s", oldUser);

            // Clears marks from the last attempt, including those on the domain widgets, which is
            // why this must run before validateSsidDomain.
            clearComponentErrors();

            // The password rules come from validatePwd; a failure becomes a buffer line and a
            // field mark instead of propagating to the caller.
            final Runnable checkPassword = () -> {
                  try {
                        validatePwd((String) pwd.getValue());
                  } catch (ValidationException e) {
                        validErrorMsg.append("\nPWD error = ");
                        validErrorMsg.append(e.getMessage());
                        pwd.setComponentError(new UserError(e.getMessage()));
                  }
            };

            // A new user, or one with an empty name, always has its password checked. An existing
            // user's password is checked only when the text differs from the stored one, so an
            // unchanged old password is accepted even if it breaks the current rules.
            if (oldUser == null || oldUser.getName().isEmpty()) {
                  // Пользователя создается или имеет пустое имя.
                  // Необходимо проверить пароль, вне зависимости от его изменения.
                  checkPassword.run();
            } else {
                  // Проверяем, изменился ли пароль?
                  if (Tools.compareToWithNull(pwd.getValue(), oldUser.getPwd()) != 0) {
                        // Пароль изменился. Проверяем.
                        checkPassword.run();
                  }
            }

            try {
                  // Catches a value that the date field itself rejects, such as text it cannot
                  // parse.
                  end.validate();
            } catch (Validator.InvalidValueException e) {
                  validErrorMsg.append("\nEND error : not a date");
                  end.setComponentError(new SystemError(Msg.getMessage("msg.error.value.wrong")));
            }

            // Проверяем время окончания. Если задано, но не позже времени начала -> ошибка.
            if (end.getValue() != null) {
                  // Minutes are counted from the user's start when editing, or from currentDate
                  // when creating. The end must be later than the start and must give a positive
                  // whole number of minutes: an end 30 seconds after the start yields 0, which
                  // fails the pattern, while 90 seconds yields 1 and passes.
                  final Date startDate = oldUser != null ? oldUser.getStart() : currentDate;
                  int validityPeriod = (int) ((end.getValue().getTime() - startDate.getTime()) / 1000 / 60);
                  if (Tools.compareToWithNull(startDate, end.getValue()) >= 0 || !String.valueOf(validityPeriod).matches("^[1-9][0-9]{0,16}$")) {
                        final String str = Msg.getMessage("msg.error.value.end_date.less");
                        validErrorMsg.append("\nEND error = ");
                        validErrorMsg.append(str);
                        end.setComponentError(new SystemError(str));
                  }
            }

            // Проверяем имя.
            if (!name.getValue().matches("[a-zA-Z0-9 _\\.-]{1,64}")) {
                  final String str = Msg.getMessage("view.users.error.namespec");
                  validErrorMsg.append("\nNAME error = ");
                  validErrorMsg.append(str);
                  name.setComponentError(new SystemError(str));
            }

            // An empty MAC is allowed. Otherwise the value must be six pairs of uppercase hex
            // digits with a colon or hyphen between them, and each separator is matched on its
            // own, so 01:02-03:04-05:06 also passes.
            final String macAddress = mac.getValue();

            // Проверяем MAC-адрес.
            if (!StringTools.isEmpty(macAddress) &&
                !mac.getValue().matches("^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$")) {
                  final String str = Msg.getMessage("view.users.error.Mac");
                  validErrorMsg.append("\nmac error = ");
                  validErrorMsg.append(str);
                  mac.setComponentError(new SystemError(str));
            }

            // Length and format are checked independently, so an overlong invalid address adds two
            // lines, and the second mark replaces the first on the field.
            final String emailAddress = email.getValue();
            if (!StringTools.isEmpty(emailAddress)) {
                  if (emailAddress.length() > 255) {
                        final String str = Msg.getMessage("view.users.editaction.maxlenoverrated");
                        validErrorMsg.append("\nEMAIL error = ");
                        validErrorMsg.append(str);
                        email.setComponentError(new SystemError(str));
                  }
                  if (!Tools.checkEmail(emailAddress)) {
                        final String str = Msg.getMessage("view.users.error.emailaddr", new Object[]{emailAddress});
                        validErrorMsg.append("\nEMAIL error = ");
                        validErrorMsg.append(str);
                        email.setComponentError(new SystemError(str));
                  }
            }

            // Проверяем номер телефона.
            final String phoneNumber = phone.getValue();
            if (!StringTools.isEmpty(phoneNumber)) {
                  if (phoneNumber.length() > 255) {
                        final String str = Msg.getMessage("view.users.editaction.maxlenoverrated");
                        validErrorMsg.append("\nPHONE error = ");
                        validErrorMsg.append(str);
                        phone.setComponentError(new SystemError(str));
                  }
                  // The pattern comes from settings, and String.matches requires the whole number
                  // to match it, not just a part.
                  final String regExpNbrCheck = settings.get("view.users.phoneregexp", null);
                  if (!phoneNumber.matches(regExpNbrCheck)) {
                        final String str = Msg.getMessage("view.users.error.phonenmbr", new Object[]{phoneNumber});
                        validErrorMsg.append("\nPHONE error = ");
                        validErrorMsg.append(str);
                        phone.setComponentError(new SystemError(str));
                  }
            }

            //проверяем заполнение полей для сообщений оператору
            if (info.getFamily() == null || info.getFamily().isEmpty()) {
                  final String str = Msg.getMessage("view.voucher.error.operator.family.empty");
                  validErrorMsg.append("\nerror = ");
                  validErrorMsg.append(str);
                  operatorFamily.setComponentError(new UserError(str));
            }

            if (info.getOpName() == null || info.getOpName().isEmpty()) {
                  final String str = Msg.getMessage("view.voucher.error.operator.opName.empty");
                  validErrorMsg.append("\nerror = ");
                  validErrorMsg.append(str);
                  operatorOpName.setComponentError(new UserError(str));
            }

            if (info.getPhone() == null || info.getPhone().isEmpty()) {
                  final String str = Msg.getMessage("view.voucher.error.operator.phone.empty");
                  validErrorMsg.append("\nerror = ");
                  validErrorMsg.append(str);
                  operatorPhone.setComponentError(new UserError(str));
            }

            // Проверяем, что Mandatory поля заполнены.
            for (AbstractField field : widgetList) {
                  if (field.isRequired()) {
                        Object obj = field.getValue();
                        if (obj == null) { // Если null.
                              validErrorMsg.append("\nMandatory param error '").append(field.getCaption()).append("': is Null");
                              field.setComponentError(new SystemError(Msg.getMessage("view.users.error.mandatory", new Object[]{field.getCaption()})));
                        } else {
                              if (StringTools.isEmpty(obj.toString())) { // Если пустое значение.
                                    validErrorMsg.append("\nMandatory param error '").append(field.getCaption()).append("': is Empty");
                                    field.setComponentError(new SystemError(Msg.getMessage("view.users.error.mandatory", new Object[]{field.getCaption()})));
                              }
                        }
                  }
            }
      }

      /**
       * Resets the error marks on every form field and on the three domain widgets; it runs before
       * each validation and on every show.
       */
      private void clearComponentErrors() {
            pwd.setComponentError(null);
            end.setComponentError(null);
            name.setComponentError(null);
            mac.setComponentError(null);
            email.setComponentError(null);
            phone.setComponentError(null);
            tariff.setComponentError(null);
            family.setComponentError(null);
            opName.setComponentError(null);
            division.setComponentError(null);
            position.setComponentError(null);
            organization.setComponentError(null);
            country.setComponentError(null);
            state.setComponentError(null);
            location.setComponentError(null);
            block.setComponentError(null);
            domain.setComponentError(null);
            domainSSIDField.setComponentError(null);
            domainOrSsidWidget.setComponentError(null);
      }

      /**
       * Валидация пароля абонента
       *
       * @param newPwd новый пароль пользователя
       *
       * @throws ValidationException в случае некорректного значения пароля
       */
      private void validatePwd(final String newPwd)
              throws ValidationException {
            // The length and digits-only rules come from the logged-in user; PasswordTools throws
            // ValidationException when the password breaks them.
            final UserInfo user = CurrentUser.get();
            final int pwdSize = user.getPasswordSize();
            final boolean onlyDigit = user.isPasswordDigitOnly();
            PasswordTools.validatePwd(newPwd, pwdSize, onlyDigit);
      }

      private void validateSsidDomain(StringBuilder validErrorMsg) {
            // Checks only the widget that the category puts on the form, following the same switch
            // as the constructor and the OK listener, and reports into the same buffer with a mark
            // on that widget.
            Log.FILE.info("Values from widget: domain = '%s'; domainSSIDField = %s; domainOrSsidWidget = '%s'", domain.getValue(), domainSSIDField.getValue(), domainOrSsidWidget.getValueAsStr());

            switch (category) {
                  case bras:
                  case pms:
                        if (domain.getValue() == null) { // Если null.
                              final String str = Msg.getMessage("view.users.error.enter.domain");
                              validErrorMsg.append("\nDOMAIN AND SSID error = ");
                              validErrorMsg.append(str);
                              domain.setComponentError(new SystemError(str));
                        }
                        break;
                  case enterprise:
                  case equipment:
                  case hotspot:
                        // Проверки, использующие domainOrSsidWidget.
                        if (domainOrSsidWidget.getValueAsStr() == null) { // Если null.
                              final String str = Msg.getMessage("msg.user.domain_ssid_not_choosen");
                              validErrorMsg.append("\nDOMAIN or SSID error = ");
                              validErrorMsg.append(str);
                              domainOrSsidWidget.setComponentError(new SystemError(str));
                        }
                        break;
	            default:
                        // Проверки, использующие domainSSIDField.
                        final NbiNameDomain ssidDomain = domainSSIDField.getValue();
                        // Only null parts fail here; the empty domain and name strings set in the
                        // constructor pass this check.
                        if (ssidDomain == null || ssidDomain.getDomain() == null || ssidDomain.getName() == null) { // Если null.
                              final String str = Msg.getMessage("view.users.error.domainssid");
                              validErrorMsg.append("\nDOMAIN AND SSID error = ");
                              validErrorMsg.append(str);
                              domainSSIDField.setComponentError(new SystemError(str));
                        }
                  break;
            }
      }

      public void updateTarifList(final Collection<String> tarifs) {
            // Fills the tariff combo box with the given tariff names through GuiTools.
            GuiTools.fillComboBox(tarifs, tariff);
      }

      /**
       * Метод установки параметров редактируемого пользователя.
       *
       * @param user Редактируемый пользователь
       */
      @Override
      public void setObject(User user) {
            // The fields are filled before super.setObject stores the user, so listeners fired
            // while filling still see the previous object.
            if (user != null) {
                  setEditDialogValuesForExistingUser(user);
            } else {
                  setEditDialogValuesForNewUser();
            }
            super.setObject(user);
      }

      private void setEditDialogValuesForExistingUser(final User user) {
            // The login is shown but disabled, so an existing user's name cannot change. An empty
            // domain becomes no selection in the domain widget, and all three domain widgets are
            // filled whatever the category. The tariff is set before end, so the end recomputed by
            // the tariff listener is then replaced by the stored end.
            name.setEnabled(false);
            family.setValue(user.getFamily());
            opName.setValue(user.getOpName());
            email.setValue(user.getEmail());
            phone.setValue(user.getPhone());
            mac.setValue(user.getMac());
            domain.setSingleValue(user.getDomain().isEmpty() ? null : new Domain(user.getDomain()));
            initDomainSSIDField(domainSSIDField, user.getDomain(), user.getSsid());
            domainOrSsidWidget.setSsidDomainValue(user.getDomain(), user.getSsid());

            tariff.setValue(user.getTariff());
            division.setValue(user.getDivision());
            position.setValue(user.getPosition());
            organization.setValue(user.getOrganization());
            country.setValue(user.getCountry());
            state.setValue(user.getState());
            location.setValue(user.getLocation());
            end.setValue(user.getEnd());
            block.setValue(user.getBlock());
            name.setValue(user.getName());
            pwd.setValue(user.getPwd());
            operatorFamily.setValue(user.getOperatorFamily());
            operatorOpName.setValue(user.getOperatorOpName());
            operatorPhone.setValue(user.getOperatorPhone());
      }

      /**
       * Sets default values for a new user.
       */
      private void setEditDialogValuesForNewUser() {
            // The default domain is the first cached service domain, or null when there is none,
            // and it goes into both the domain widget and the combined widget. The operator fields
            // get the logged-in user's data, and block is set to null, which the OK listener saves
            // as false.
            final UserInfo info = CurrentUser.get();
            final Domain first = FullDomainsCached.get().getFirstDomain(DomainType.service);
            final String defaultDomain = first != null ? first.getName() : null;
            Log.FILE.info("-- NEW User. default domain = %s", defaultDomain);

            Log.FILE.info("- NEW User. Set defaults.");

            name.setEnabled(true);
            family.setValue("");
            opName.setValue("");
            email.setValue("");
            phone.setValue("");
            mac.setValue("");
            domain.setSingleValue(new Domain(defaultDomain));
            initDomainSSIDField(domainSSIDField, new NbiNameDomain());
            domainOrSsidWidget.setSsidDomainValue(defaultDomain);
            tariff.setValue(null);
            division.setValue("");
            position.setValue("");
            organization.setValue("");
            country.setValue("");
            state.setValue("");
            location.setValue("");
            end.setValue(null);
            block.setValue(null);
            name.setValue("");
            pwd.setValue("");
            operatorFamily.setValue(info.getFamily());
            operatorOpName.setValue(info.getOpName());
            operatorPhone.setValue(info.getPhone());
      }

      private void initDomainSSIDField(final DomainSsidWidget field, final String domain, final String ssid) {
            // Wraps a domain and an SSID name into one NbiNameDomain, the value type the SSID
            // widget holds.
            final NbiNameDomain nbiDomain = new NbiNameDomain();
            nbiDomain.setDomain(domain);
            nbiDomain.setName(ssid);
            initDomainSSIDField(field, nbiDomain);
      }

      private void initDomainSSIDField(final DomainSsidWidget field, final NbiNameDomain nbiDomain) {
            field.setValue(nbiDomain);
      }

      /**
       * Receives the old user passed to setObject, which is null when creating, and the newly
       * built user; a CyberixException thrown here is caught by the OK listener and keeps the
       * dialog open.
       */
      public interface UserSaveHandler {
            void saveUser(final User oldUser,
                          final User newUser,
                          final EditMode editMode) throws CyberixException;
      }
}
