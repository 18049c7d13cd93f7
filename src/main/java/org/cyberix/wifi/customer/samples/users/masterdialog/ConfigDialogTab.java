/*
 * A Vaadin tab for a Wi-Fi user dialog that builds the login, password, domain or SSID, tariff,
 * contact, MAC and TLS fields, and chooses which of them exist from the user category. The
 * tab-open listener stores the user and edit mode, fills the fields from that user or from
 * defaults, and applies visibility and write permission. Pressing save runs buttonClick, which
 * validates the form, builds a new User and passes the old and new users to the save handler. For
 * enterprise and equipment users, a MAC grid with add, delete and file import replaces the single
 * MAC field. buttonClick relies on currentUser and editMode, so the listener must run before a
 * save.
 */
package org.cyberix.wifi.customer.samples.users.masterdialog;

import com.vaadin.server.DownloadStream;
import com.vaadin.server.FileDownloader;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.server.StreamResource;
import com.vaadin.server.SystemError;
import com.vaadin.server.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.shared.ui.datefield.Resolution;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.Upload;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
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
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.lang.ssid.SsidType;
import org.cyberix.ui.validation.CyberixValidation;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.objects.EditMode;
import org.cyberix.wifi.customer.samples.AttributeExtension;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.b2btopactiveusers.B2BTopActiveUsersService;
import org.cyberix.wifi.customer.samples.components.HtmlAttrCons;
import org.cyberix.wifi.customer.samples.components.HtmlInputAttr;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.ListGrid;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.Macs;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tariff.TariffDataService;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.samples.users.UserField;
import org.cyberix.wifi.customer.samples.users.WiFiUsersEditLogic;
import org.cyberix.wifi.customer.samples.users.certificate.CertificateValidityPeriodValidator;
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
 * The class is its own save-button listener and the receiver and listener for the MAC file upload;
 * hasWritePermission comes from WritePermissionCheck and is used by checkOutWritePermission.
 */
public class ConfigDialogTab implements UserMasterDialogTab, Button.ClickListener, Upload.Receiver, Upload.StartedListener, Upload.FailedListener, Upload.SucceededListener, WritePermissionCheck {

   /**
    * Limit on the length of "name@domain" that validateCNParams applies only when a TLS
    * certificate is to be generated; for example, a 40-character name, "@" and a 24-character
    * domain give 65, which is rejected.
    */
   public static final int CN_MAX_LENGTH = 64;
   /**
    * Largest upload, in bytes, that uploadStarted accepts: 100 * 1000 = 100,000. It is compared
    * with the content length the upload event reports.
    */
   private static final long MAX_FILE_SIZE = 100 * 1000L;
   /**
    * Starting capacity of the upload buffer; the buffer's overridden reset also shrinks it back to
    * this size after a larger file.
    */
   private static final int BUFFER_SIZE = 256;
   /**
    * Row cap for the MAC grid: the add button is disabled at this count, and imported lists are
    * cut so the grid never goes past it.
    */
   private static final int MAX_MAC_LIST_SIZE = 300;
   /**
    * Characters a value may contain but may not start or end with, as checked by
    * startsOrEndsWithRestricted for the text fields and the email address.
    */
   private static final String[] RESTRICTED_CHARS_ARRAY = new String[] { "_", "-" };

   /**
    * Fields that the mandatory check in validateUserParameters walks. The domain widgets and
    * operator fields are not in this list; validateSsidDomain and the SORM block check them
    * instead.
    */
   private final List<AbstractField<?>> widgetList;
   /**
    * Sets the HTML input type of the password box, so that one attribute decides whether the
    * browser masks the value.
    */
   private final AttributeExtension attrExtension;
   /**
    * Snapshot of Tools.isHiddenPassword() as last applied by setPwdMode; changePwdMode compares it
    * with the current value.
    */
   private boolean isHiddenPassword;
   /**
    * Read once from settings. When true, isPasswordHidden treats the password as not showable
    * outside add mode, so the field is shown empty and an empty value means "keep the old one".
    */
   private final boolean isPasswordHashed;

   /**
    * Three domain widgets are always created and filled, but the constructor adds only the one
    * that matches the category to the layout, and buttonClick reads only that one.
    */
   private final DomainWidget domain;
   private final DomainSsidWidget domainSSIDField;
   private final DomainOrSsidWidget domainOrSsidWidget;
   private final TextField name;
   private final TextField family;
   private final TextField opName;
   private final TextField email;
   private final CheckBox emailNotify;
   private final CheckBox phoneNotify;
   private final CheckBox operatorEmailNotify;
   private final CheckBox operatorPhoneNotify;
   private final TextField organization;
   private final TextField country;
   private final TextField state;
   private final TextField location;
   private final TextField phone;
   /**
    * Null for the enterprise and equipment categories, which use macListGrid instead; every use
    * checks for null first.
    */
   private TextField mac;
   private final TextField pwd;
   /**
    * Red HTML message below the password, shown when a TLS certificate needs a password;
    * setFieldsVisibilityFromSettings hides it again each time the tab opens.
    */
   private final Label errorInfo = new Label();

   private final TextField position;
   private final TextField division;
   /**
    * Null unless the TLS checkbox was requested. Its text is parsed with Integer.parseInt in
    * buttonClick, and it starts at 3650.
    */
   private TextField certificateTime;

   private final TextField operatorFamily;
   private final TextField operatorOpName;
   private final TextField operatorPhone;

   private final ComboBox tariff;
   private final DateField end;
   private final CheckBox block;
   /**
    * Null when there is no TLS option; isTLSGenerationNeeded treats null as "no certificate".
    */
   private CheckBox generateTLS;
   /**
    * Disabled while block is checked (see the block listener), and buttonClick saves it only while
    * it is enabled.
    */
   private final DateField deactivationUntil;


   /**
    * Exists only for the hotspot and bras categories; elsewhere buttonClick saves "false".
    */
   private CheckBox advertisingPermitted;

   /**
    * Fixed for the tab's lifetime; it picks the layout, the ssid type, the name pattern and the
    * way the domain is saved.
    */
   private final User.Category category;

   private final UserSaveHandler saveHandler;
   /**
    * Called on cancel and after a successful save; buttonClick does not call it when validation or
    * saving fails.
    */
   private final UserMasterDialogTab.CloseDialogHandler closeHandler;

   private final VerticalLayout dialogContent;
   private final HorizontalLayout propertiesLayout;
   private final VerticalLayout leftPanel;
   private final VerticalLayout rightPanel;
   private final Button saveButton;
   /**
    * Created only with the TLS option; the placeholder resource is swapped for a per-user
    * certificate stream when an existing user has one.
    */
   private FileDownloader downloader;
   private Button downloadButton;

   /**
    * These MAC list members are set by createMacListComponent and stay null for the categories
    * that use the single mac field.
    */
   private ListGrid macListGrid;
   private VerticalLayout macListComponent;
   private Button addMacBtn;
   private Button delMacBtn;
   private Upload uploadBtn;
   /**
    * Shared upload buffer: receiveUpload hands it out, uploadStarted empties it and
    * uploadSucceeded reads it as UTF-8.
    */
   private ByteArrayOutputStream baos;

   /**
    * Without the UNICODE_CHARACTER_CLASS flag, \w matches only [a-zA-Z0-9_], so the whole trimmed
    * value may hold Latin letters, digits, underscore, whitespace, dot and hyphen; "Novosibirsk
    * oblast" passes, "Москва" fails.
    */
   private final Pattern onlyLatinPatternWithSpaces = Pattern.compile("[\\w\\s.-]+");
   /**
    * The same set plus the Cyrillic ranges а-я and А-Я and the letters ё and Ё, which sit outside
    * those ranges.
    */
   private final Pattern onlyLatinAndRussianPatternWithSpaces = Pattern.compile("[\\w\\s.\\-а-яА-ЯёЁ]+");
   /**
    * Used with matches(), so the entire value must be capital A-Z with no spaces or digits: "RU"
    * passes, "Ru" fails.
    */
   private final Pattern uppercasePattern = Pattern.compile("[A-Z]+");

   /**
    * Set by the tab-open listener; null when a new user is added. The generateTLS listener writes
    * the force-recreate flag into it, and buttonClick treats it as the old user.
    */
   private User currentUser;
   /**
    * May be null; the listener treats null mode with a null user as add, and
    * setEditDialogValuesByExistingUser treats null as edit.
    */
   private EditMode editMode;
   private final TabManId ownerTabId;
   /**
    * Used only to disconnect a user whose save has just blocked or deactivated them.
    */
   private final B2BTopActiveUsersService service;

   /**
    * Settings are read from the App instance once per tab and decide which fields are visible and
    * mandatory.
    */
   private final SettingsModel settings = App.getInstance().getSettings();

   /**
    *
    * @param id ID
    * @param category Category
    * @param isTlsButtonNeeded isTlsButtonNeeded
    * @param saveHandler User save handler
    * @param closeHandler closeDialog handler
    * @param ownerTabId the tab id using tis component
    */
   public ConfigDialogTab(String id, User.Category category, boolean isTlsButtonNeeded, UserSaveHandler saveHandler, UserMasterDialogTab.CloseDialogHandler closeHandler, TabManId ownerTabId) {
      // Fields are built in a fixed order into two columns; each settings lookup must happen while
      // a field still has its settings-key id, before setId swaps in the DOM id.
      this.ownerTabId = ownerTabId;
      service = new B2BTopActiveUsersService();
      this.category = category;
      this.saveHandler = saveHandler;
      this.closeHandler = closeHandler;

      // The enterprise category also allows spaces in the name, as does the pattern in validateUserParameters.
      final String specialSymbolsName = category == User.Category.enterprise ? " _.-@" : "_.-@";

      // The caller's id goes on the outer layout so the whole tab can be located in the page.
      dialogContent = new VerticalLayout();
      dialogContent.setId(id);
      propertiesLayout = new HorizontalLayout();
      leftPanel = new VerticalLayout();
      rightPanel = new VerticalLayout();
      leftPanel.setMargin(true);
      rightPanel.setMargin(true);
      GuiTools.preventChildFieldsFromAutoFill(dialogContent);
      widgetList = new ArrayList<>();

      name = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.name"), "", 50, "name");
      name.setId(DomId.EDIT_WIFI_USERS_DIALOG_LOGIN.getId());
      // The hint only describes the rules to the user; nameRegexp in validateUserParameters is
      // what rejects a bad login.
      new Hint()
              .length(1, 50)
              .lowercase(true).uppercase(true).digits(true).onlyLatin(true).special(specialSymbolsName)
              .addTo(name);
      leftPanel.addComponent(name);
      widgetList.add(name);
      // Marking the login required lets the generic mandatory loop report an empty login.
      name.setRequired(true);

      HorizontalLayout pwdPanel = new HorizontalLayout();

      pwdPanel.setSpacing(false);
      pwdPanel.setWidth("100%");
      pwd = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.pwd"), "", 50, DomId.EDIT_WIFI_USERS_DIALOG_PASSWORD.getId());
      // Caps the characters the field accepts at 253.
      pwd.setMaxLength(253);
      pwdPanel.addComponent(pwd);
      pwdPanel.setExpandRatio(pwd, 1);
      Hint.wpaEntPassWithPassGen().addTo(pwd);
      widgetList.add(pwd);
      // Required is set here and reset on every tab open; buttonClick lifts it when a hidden
      // password is left empty, which means "keep the old one".
      pwd.setRequired(true);

      attrExtension = new AttributeExtension();
      // The extension must be attached to pwd before setPwdMode writes the input-type attribute
      // through it.
      attrExtension.extend(pwd);
      isHiddenPassword = Tools.isHiddenPassword();
      isPasswordHashed = settings.getPasswordHashingType().isHashed();
      setPwdMode();


      // Auto generate button for pwd
      final Button generatepwd = GuiTools.createButton("", "view.users.button.generatepwd.title");
      generatepwd.setIcon(FontAwesome.KEY);
      generatepwd.setId(DomId.EDIT_WIFI_USERS_DIALOG_GEN_PASSWORD.getId());
      pwdPanel.addComponent(generatepwd);
      pwdPanel.setComponentAlignment(generatepwd, Alignment.BOTTOM_RIGHT);
      leftPanel.addComponent(pwdPanel);
      errorInfo.setVisible(false);
      leftPanel.addComponent(errorInfo);


      // Maps the category to an SSID type; bras, pms and any other category fall back to hotspot.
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

      // This filter is passed to the domain-or-SSID widget and the lazy SSID loader so that they
      // load only SSIDs of this type.
      NbiParameter nbiSsidType = Tools.createNbiParameter(NbiDataSsidService.FilterV3.ssidtype.name(), String.valueOf(ssidType.getNumber()));

      domain = new DomainWidget(true, false, DomainType.service);
      domainOrSsidWidget = new DomainOrSsidWidget(true, DomainType.service, nbiSsidType);
      SSIDLoader ssidLoader = new LazySsidLoader();
      ssidLoader.withParams(() -> nbiSsidType);
      domainSSIDField = new DomainSsidWidget(true, ssidLoader);


      // This choice of widget must match the switches in validateSsidDomain and buttonClick, which
      // read the same widget per category.
      switch (category) {
         case bras:
         case pms: {
            domain.setCaption(Msg.getMessage("view.users.column.domain"));
            domain.setValue(null);
            domain.setRequired(true);
            domain.setId(DomId.EDIT_WIFI_USERS_DIALOG_DOMAIN.getId());
            leftPanel.addComponent(domain);
            break;
         }
         case hotspot:
         case enterprise:
         case equipment: {
            domainOrSsidWidget.setWidth("100%");
            domainOrSsidWidget.setId(DomId.EDIT_WIFI_USERS_DIALOG_SSID_DOMAIN.getId());
            leftPanel.addComponent(domainOrSsidWidget);
            break;
         }
         // The SSID widget for the remaining categories starts with an empty domain and name so it
         // holds a value object, not null.
         default: {
            domainSSIDField.setWidth("100%");

            NbiNameDomain tempDomain = new NbiNameDomain();
            tempDomain.setDomain("");
            tempDomain.setName("");
            domainSSIDField.setValue(tempDomain);

            domainSSIDField.setRequired(true);
            domainSSIDField.setId(DomId.EDIT_WIFI_USERS_DIALOG_SSID.getId());
            leftPanel.addComponent(domainSSIDField);
            break;
         }
      }

      end = GuiTools.createDateFieldItem(Msg.getMessage("view.users.column.end"), "yyyy-MM-dd HH:mm:ss", Resolution.SECOND, "end");
      leftPanel.addComponent(end);
      widgetList.add(end);
      // Visibility and required state are looked up by the creation id "end"; after setId the id
      // is the DOM id, so these calls must stay before it.
      end.setVisible(isVisibleField(end.getId()));
      end.setRequired(settings.isMandatoryField(end.getId()));
      end.setId(DomId.EDIT_WIFI_USERS_DIALOG_END_DATE.getId());

      tariff = GuiTools.createComboBoxItem(Msg.getMessage("view.users.column.tariff"), "tariff");
      leftPanel.addComponent(tariff);
      widgetList.add(tariff);
      // The tariff field appears only when settings allow it and the current operator has tariffs
      // shown; the same condition gates its required flag.
      tariff.setVisible(isVisibleField(tariff.getId()) && CurrentUser.get().isTariffShow());
      tariff.setRequired(settings.isMandatoryField(tariff.getId()) && CurrentUser.get().isTariffShow());
      tariff.setId(DomId.EDIT_WIFI_USERS_DIALOG_TARIFF.getId());

      family = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.family"), "", 75, "family");
      leftPanel.addComponent(family);
      widgetList.add(family);
      // Lists the forbidden characters for the user; checkForRestrictedChars in validation is what
      // enforces a character rule.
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
      // The input prompt is placeholder text only; the value is checked against the settings phone
      // pattern at save.
      phone.setInputPrompt("79123456789");
      phone.setId(DomId.EDIT_WIFI_USERS_DIALOG_PHONE.getId());

      email = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.email"), "", 50, "email");
      leftPanel.addComponent(email);
      widgetList.add(email);
      Hint.emailRegex().maxLength(50).addTo(email);
      email.setVisible(isVisibleField(email.getId()));
      email.setRequired(settings.isMandatoryField(email.getId()));
      email.setInputPrompt("example@example.ru");
      email.setId(DomId.EDIT_WIFI_USERS_DIALOG_EMAIL.getId());

      organization = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.organization"), "", 75, "organization");
      leftPanel.addComponent(organization);
      widgetList.add(organization);
      new Hint().maxLength(75).restricted("=@+#$%^&*|'").lowercase(true).uppercase(true).onlyLatin(true).addTo(organization);
      organization.setInputPrompt("Acme");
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
      // A country must be exactly two characters; validation then requires uppercase Latin
      // letters, as in "RU".
      new Hint().length(2, 2).lowercase(false).uppercase(true).onlyLatin(true).restricted("=@+#$%^&*|'").addTo(country);
      country.setInputPrompt("RU");
      country.setVisible(isVisibleField(country.getId()));
      country.setRequired(settings.isMandatoryField(country.getId()));
      country.setId(DomId.EDIT_WIFI_USERS_DIALOG_COUNTRY.getId());

      state = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.state"), "", 75, "state");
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


      // Categories other than enterprise and equipment get one MAC text field; those two get the
      // MAC list with import instead.
      if (category != User.Category.enterprise && category != User.Category.equipment) {
         mac = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.mac"), "", 17, "mac");
         rightPanel.addComponent(mac);
         widgetList.add(mac);
         Hint.mac().addTo(mac);
         mac.setVisible(isVisibleField(mac.getId()));
         mac.setInputPrompt("01-02-03-04-05-06");
         mac.setDescription(Msg.getMessage("view.users.mac.description"));
         // The format check in validateUserParameters accepts only uppercase hex pairs split by
         // ':' or '-', such as "01-02-03-0A-0B-0C".
         mac.setRequired(settings.isMandatoryField(mac.getId()));
         mac.setId(DomId.EDIT_WIFI_USERS_DIALOG_MAC.getId());
      } else {
         rightPanel.addComponent(createMacListComponent());
      }

      block = new CheckBox();
      rightPanel.addComponent(block);
      widgetList.add(block);
      block.setCaption(Msg.getMessage("view.users.column.block"));
      // The checkbox gets the settings key "block" first so the two lookups below can use it, then
      // the DOM id replaces it.
      block.setId("block");
      block.setVisible(isVisibleField(block.getId()));
      block.setRequired(settings.isMandatoryField(block.getId()));
      block.setId(DomId.EDIT_WIFI_USERS_DIALOG_BLOCK.getId());

      // Created with its DOM id directly, so its settings lookups use the UserField config key
      // instead of getId().
      deactivationUntil = GuiTools.createDateFieldItem(
              Msg.getMessage("b2bTopActiveUsers.item.deactivatedUntil"), "yyyy-MM-dd HH:mm:ss",
              Resolution.MINUTE, DomId.EDIT_WIFI_USERS_DIALOG_DEACTIVATION_UNTIL.getId()
      );
      deactivationUntil.setVisible(isVisibleField(UserField.DEACTIVATION_UNTIL.getConfigKey()));
      deactivationUntil.setRequired(settings.isMandatoryField(UserField.DEACTIVATION_UNTIL.getConfigKey()));

      widgetList.add(deactivationUntil);
      rightPanel.addComponent(deactivationUntil);
      // Checking block disables the deactivation date, and a null value counts as unchecked.
      // buttonClick saves the date only while the field is enabled, so a blocked user never saves
      // one.
      block.addValueChangeListener(event -> {
         final Boolean value = (Boolean) event.getProperty().getValue();
         deactivationUntil.setEnabled(value == null || !value);
      });

      // Failures while generating a password are logged and shown as a notification, and the field
      // keeps its old value.
      generatepwd.addClickListener(event -> {
         try {
            generatePwdWithPassGen(pwd);
         } catch (Exception e) {
            Log.FILE.error("Generate pwd error: user = " + e, e);
            GuiTools.showErrorNotification(e.getMessage());
         }
      });

      // This listener also fires on programmatic setValue, so filling a user's tariff recomputes
      // end; setEditDialogValuesByExistingUser therefore sets end after tariff so the stored end
      // wins.
      tariff.addValueChangeListener((Property.ValueChangeListener) valueChangeEvent -> tariffValueChange());

      if (isTlsButtonNeeded) {
         generateTLS = new CheckBox(Msg.getMessage("view.users.dialog.generateTLS"));
         rightPanel.addComponent(generateTLS);
         widgetList.add(generateTLS);
         generateTLS.setId(DomId.EDIT_WIFI_USERS_DIALOG_GEN_CERT.getId());
         // Checking the box shows the validity field and, unless the user already has a
         // certificate, makes the six certificate fields required and visible. It also records the
         // choice on currentUser as force-recreate, which buttonClick copies to the new user.
         generateTLS.addValueChangeListener(event -> {
            final Boolean value = (Boolean) event.getProperty().getValue();
            certificateTime.setVisible(value);
            if (currentUser == null || StringUtils.isBlank(currentUser.getClientCrtPath())) {
               setTlsFieldsVisibility(value);
            }
            if (currentUser != null) {
               currentUser.setForceRecreateTLS(value);
            }
         });

         // The validity period starts as the text "3650"; it is validated only when a certificate
         // is requested but is parsed on every save.
         certificateTime = GuiTools.createSimpleTextItem(
                 Msg.getMessage("view.users.dialog.TLSvalidPeriod"), String.valueOf(3650), 50, "certificateTime"
         );
         rightPanel.addComponent(certificateTime);
         widgetList.add(certificateTime);
         certificateTime.setId(DomId.EDIT_WIFI_USERS_DIALOG_CERT_VALID_TIME.getId());
         Hint.tlsValidPeriod().addTo(certificateTime);
         certificateTime.addValidator(new CertificateValidityPeriodValidator());
         downloadButton = LightUITools.createLinkButton(Msg.getMessage("user.certificate.dialog.download"));
         downloadButton.setVisible(false);
         downloadButton.setIcon(FontAwesome.DOWNLOAD);
         // Until an existing user with a certificate is loaded, this resource throws
         // IllegalStateException, and setEditDialogValuesByExistingUser replaces it with a stream
         // for that user.
         downloader = new FileDownloader(
                 new StreamResource(
                         (StreamResource.StreamSource & Serializable) () -> {
                            throw new IllegalStateException("No any URL assigned yet");
                         }, "cert.zip"
                 )
         );
         downloader.extend(downloadButton);
         rightPanel.addComponent(downloadButton);
      }


      // Only hotspot and bras users have the advertising option; buttonClick saves "false" for
      // other categories.
      if (category == User.Category.hotspot || category == User.Category.bras) {
         advertisingPermitted = new CheckBox();
         rightPanel.addComponent(advertisingPermitted);
         widgetList.add(advertisingPermitted);
         advertisingPermitted.setCaption(Msg.getMessage("lightui.users.column.advertising"));
         advertisingPermitted.setId(DomId.EDIT_WIFI_USERS_DIALOG_ADVERTISING.getId());
      }

      // The operator fields are read-only: they show the current operator for a new user and the
      // stored operator for an existing one. They are not in widgetList; the SORM check marks them
      // when the current operator's profile lacks data.
      operatorFamily = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.operator.family"), "", 75, DomId.EDIT_VOUCHER_DIALOG_OPERATOR_FAMILY.getId());
      operatorFamily.setEnabled(false);
      rightPanel.addComponent(operatorFamily);

      operatorOpName = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.operator.opName"), "", 75, DomId.EDIT_VOUCHER_DIALOG_OPERATOR_OPNAME.getId());
      operatorOpName.setEnabled(false);
      rightPanel.addComponent(operatorOpName);

      operatorPhone = GuiTools.createSimpleTextItem(Msg.getMessage("view.users.column.operator.phone"), "", 75, DomId.EDIT_VOUCHER_DIALOG_OPERATOR_PHONE.getId());
      operatorPhone.setEnabled(false);
      rightPanel.addComponent(operatorPhone);

      // The third argument is the checkbox's starting value; new users still get all four notify
      // boxes set to true in setEditDialogValuesForNewUser.
      phoneNotify = GuiTools.createCheckBoxItem(Msg.getMessage("view.users.column.phoneNotify"), "phoneNotify", false);
      leftPanel.addComponent(phoneNotify);
      widgetList.add(phoneNotify);
      new Hint().maxLength(50).addTo(phoneNotify);
      phoneNotify.setVisible(isVisibleField(phoneNotify.getId()));
      phoneNotify.setRequired(settings.isMandatoryField(phoneNotify.getId()));
      phoneNotify.setId(DomId.EDIT_WIFI_USERS_DIALOG_PHONE_NOTIFY.getId());

      emailNotify = GuiTools.createCheckBoxItem(Msg.getMessage("view.users.column.emailNotify"), "emailNotify", false);
      leftPanel.addComponent(emailNotify);
      widgetList.add(emailNotify);
      new Hint().maxLength(50).addTo(emailNotify);
      emailNotify.setVisible(isVisibleField(emailNotify.getId()));
      emailNotify.setRequired(settings.isMandatoryField(emailNotify.getId()));
      emailNotify.setId(DomId.EDIT_ADMIN_USER_DIALOG_EMAIL_NOTIFY.getId());

      operatorPhoneNotify = GuiTools.createCheckBoxItem(Msg.getMessage("view.users.column.operatorPhoneNotify"), "operatorPhoneNotify", true);
      rightPanel.addComponent(operatorPhoneNotify);
      widgetList.add(operatorPhoneNotify);
      new Hint().maxLength(50).addTo(operatorPhoneNotify);
      operatorPhoneNotify.setVisible(isVisibleField(operatorPhoneNotify.getId()));
      operatorPhoneNotify.setRequired(settings.isMandatoryField(operatorPhoneNotify.getId()));
      operatorPhoneNotify.setId(DomId.EDIT_ADMIN_USER_DIALOG_OPERATOR_PHONE_NOTIFY.getId());

      operatorEmailNotify = GuiTools.createCheckBoxItem(Msg.getMessage("view.users.column.operatorEmailNotify"), "operatorEmailNotify", true);
      rightPanel.addComponent(operatorEmailNotify);
      widgetList.add(operatorEmailNotify);
      new Hint().maxLength(50).addTo(operatorEmailNotify);
      operatorEmailNotify.setVisible(isVisibleField(operatorEmailNotify.getId()));
      operatorEmailNotify.setRequired(settings.isMandatoryField(operatorEmailNotify.getId()));
      operatorEmailNotify.setId(DomId.EDIT_ADMIN_USER_DIALOG_OPERATOR_EMAIL_NOTIFY.getId());

      //Dialog buttons container
      saveButton = new Button(Msg.getMessage("view.users.setting.column.yes"));
      saveButton.setId(DomId.EDIT_WIFI_USERS_DIALOG_CONFIRM.getId());
      saveButton.setIcon(FontAwesome.SAVE);
      // The tab itself handles the save click in buttonClick.
      saveButton.addClickListener(this);

      final Button cancelButton = new Button(Msg.getMessage("view.users.button.cancel"));
      cancelButton.setId(DomId.EDIT_WIFI_USERS_DIALOG_CANCEL.getId());
      cancelButton.setIcon(FontAwesome.BAN);
      // Cancel closes without validation or saving.
      cancelButton.addClickListener(event -> closeHandler.closeDialog());

      final HorizontalLayout buttonPanel = new HorizontalLayout();
      buttonPanel.setSpacing(true);
      buttonPanel.setMargin(true);
      buttonPanel.setDefaultComponentAlignment(Alignment.BOTTOM_CENTER);
      buttonPanel.addComponent(saveButton);
      buttonPanel.addComponent(cancelButton);
      buttonPanel.setSizeFull();

      propertiesLayout.addComponents(leftPanel, rightPanel);

      dialogContent.addComponents(propertiesLayout, buttonPanel);
   }

   @Override
   public String getTabCaption() {
      // The tab title comes from the message bundle.
      return Msg.getMessage("user.masterdialog.config");
   }

   @Override
   public Component getTabContent() {
      // The layout built in the constructor is reused each time the tab opens.
      return dialogContent;
   }

   private boolean isVisibleField(String fieldName) {
      // Settings-key visibility; the key must be a settings name such as "email", not a DOM id.
      return settings.isVisibleField(fieldName);
   }

   /**
    * The length, digits-only flag and custom string come from the current operator's profile, and
    * the same size and digit rule is later enforced by validatePwd.
    */
   private void generatePwdWithPassGen(TextField pwd) {
      final UserInfo user = CurrentUser.get();
      final int pwdSize = user.getPasswordSize();
      final boolean onlyDigit = user.isPasswordDigitOnly();
      final String customStr = user.getPasswordCustomStr();

      final String result = Tools.generatePasswordWithPassGen(pwdSize, onlyDigit, customStr);
      Log.L.info("generatePwd: pwdSize = %d; customStr = %b", pwdSize, customStr);

      pwd.setValue(result);
   }

   /**
    * Reapplies the input type only when the operator's hidden-password flag differs from the last
    * one applied.
    */
   private void updatePwdMode() {
      if (changePwdMode()) {
         setPwdMode();
      }
   }

   private void setPwdMode() {
      // The flag is refreshed before being used, so isPasswordHidden and the input type agree.
      isHiddenPassword = Tools.isHiddenPassword();
      attrExtension.setAttribute(HtmlInputAttr.type.name(), isHiddenPassword ? HtmlAttrCons.Type.password.name()
                                                                             : HtmlAttrCons.Type.text.name());
   }

   private boolean changePwdMode() {
      // Compares the live flag with the snapshot; true means the box must switch between masked
      // and plain text.
      final boolean pwdHidden = Tools.isHiddenPassword();
      Log.FILE.info("currentPwdMode = %b; pwdHidden from User Role = %b", isHiddenPassword, pwdHidden);
      return isHiddenPassword != pwdHidden;
   }

   /**
    * Recomputes end from the chosen tariff, starting from the old user's start or, for a new user,
    * now. For example, a tariff worth one day picked for a new user yields an end one day from
    * now.
    */
   private void tariffValueChange() {
      final String newTariff = (String) tariff.getValue();
      Log.L.info("newTariff = %s", newTariff);

      final User oldUser = currentUser;
      final Date dateStart = oldUser != null ? oldUser.getStart() : new Date();
      final Date endDate = TariffDataService.getInstance().getTariffEnd(category, newTariff, dateStart);
      Log.L.info("load endDate for tariff:%s = %s", newTariff, endDate);
      // For bras users, the tariff never changes end.
      if (category != User.Category.bras) {
         end.setValue(endDate);
      }
   }

   @Override
   public UserMasterDialog.TabOpenedListener getListener() {
      return (user, tabSheet, editMode) -> {
         currentUser = user;
         this.editMode = editMode;
         pwd.setRequired(true);

         updateTarifList(WiFiUsersEditLogic.getTariffDomainPairs(category));

         // Add mode, or no mode with no user, counts as new; copy and edit both start from the
         // given user, and copy alone unlocks the login field.
         if (editMode == EditMode.add || (editMode == null && user == null)) {
            setEditDialogValuesForNewUser();
         } else {
            setEditDialogValuesByExistingUser(user, editMode);
         }

         // Runs after the value setters so fields made required by SORM3 or TLS stay visible.
         setFieldsVisibilityFromSettings();
         updatePwdMode();
         clearComponentErrors();
         checkOutWritePermission();

         tabSheet.setWidth(700, Sizeable.Unit.PIXELS);
         dialogContent.setWidth(700, Sizeable.Unit.PIXELS);
         propertiesLayout.setSizeFull();
         leftPanel.setWidth(350, Sizeable.Unit.PIXELS);
         rightPanel.setWidth(350, Sizeable.Unit.PIXELS);
      };
   }

   /**
    * Without write permission both field columns and save are disabled, while cancel still works.
    */
   private void checkOutWritePermission() {
      final boolean write = hasWritePermission(ownerTabId);
      leftPanel.setEnabled(write);
      rightPanel.setEnabled(write);
      saveButton.setEnabled(write);
   }

   /**
    * A field that is required stays visible even when settings hide it, so a mandatory value can't
    * sit out of sight; notify boxes show only when their email or phone field is visible by
    * setting.
    */
   private void setFieldsVisibilityFromSettings() {
      tariff.setVisible(isVisibleField("tariff") && CurrentUser.get().isTariffShow());
      family.setVisible(isVisibleField("family") || family.isRequired());
      opName.setVisible(isVisibleField("opName") || opName.isRequired());
      division.setVisible(isVisibleField("division") || division.isRequired());
      position.setVisible(isVisibleField("position"));
      final boolean isEmailVisible = isVisibleField("email");
      final boolean isEmailNotifyVisible = isVisibleField("emailNotify");
      final boolean isOperatorEmailNotifyVisible = isVisibleField("operatorEmailNotify");
      email.setVisible(isEmailVisible || email.isRequired());
      emailNotify.setVisible(isEmailVisible && isEmailNotifyVisible);
      operatorEmailNotify.setVisible(isOperatorEmailNotifyVisible);

      final boolean isPhoneVisible = isVisibleField("phone");
      final boolean isPhoneNotifyVisible = isVisibleField("phoneNotify");
      final boolean isOperatorPhoneNotifyVisible = isVisibleField("operatorPhoneNotify");
      phone.setVisible(isPhoneVisible || phone.isRequired());
      phoneNotify.setVisible(isPhoneVisible && isPhoneNotifyVisible);
      operatorPhoneNotify.setVisible(isOperatorPhoneNotifyVisible);

      end.setVisible(isVisibleField("end"));
      // Only one of mac and macListComponent exists per category, so this branch must match the
      // constructor's.
      if (category != User.Category.enterprise && category != User.Category.equipment) {
         mac.setVisible(isVisibleField("mac"));
      } else {
         macListComponent.setVisible(isVisibleField("mac"));
      }
      block.setVisible(isVisibleField("block"));

      // Turns off the validation marker on the login and hides the TLS password message left from
      // an earlier open.
      name.setValidationVisible(false);
      errorInfo.setVisible(false);
   }

   private void setEditDialogValuesByExistingUser(User user, EditMode editMode) {
      // Copies every stored value into the form, sets the TLS controls from whether a certificate
      // exists, and ends with the SORM3 required flags.
      Log.L.debug(() -> "Setting dialog values by existing user values: " + user);

      // A null mode is treated as edit, so the login stays locked.
      if (editMode == null) {
         editMode = EditMode.edit;
      }
      // Unchecking fires the generateTLS listener, which also clears currentUser's force-recreate
      // flag, since currentUser is already this user.
      if (generateTLS != null) {
         generateTLS.setValue(false);
      }
      // The login can be changed only when copying; editing keeps the existing name.
      name.setEnabled(editMode == EditMode.copy);
      family.setValue(user.getFamily());
      opName.setValue(user.getOpName());
      email.setValue(user.getEmail());
      organization.setValue(user.getOrganization());
      country.setValue(user.getCountry());
      state.setValue(user.getState());
      location.setValue(user.getLocation());
      phone.setValue(user.getPhone());
      emailNotify.setValue(user.isEmailNotify());
      phoneNotify.setValue(user.isPhoneNotify());
      operatorEmailNotify.setValue(user.isOperatorEmailNotify());
      operatorPhoneNotify.setValue(user.isOperatorPhoneNotify());

      if (category != User.Category.enterprise && category != User.Category.equipment) {
         mac.setValue(user.getMac());
      } else {
         // The grid is cleared first so rows from the previously opened user don't remain.
         macListGrid.clearGrid();
         // A fill failure is only logged. With no stored MACs, delete is disabled because there is
         // nothing to remove.
         if (user.getEnterpriseMacsList() != null && !user.getEnterpriseMacsList().isEmpty()) {
             try {
                 macListGrid.fillGrid(new ArrayList<>(user.getEnterpriseMacsListStr().stream()
                                 .map(Macs::new)
                                 .collect(Collectors.toList())));
                updateAddDelBtnsState();
             } catch (CyberixException e) {
                 Log.L.error("Failed to fill macs Grid!");
             }
         } else {
             delMacBtn.setEnabled(false);
         }
      }

      // A user with a certificate gets the download link and the "regenerate" caption, and the six
      // certificate fields become required; the validity field stays hidden until the box is
      // checked.
      if (!StringUtils.isBlank(user.getClientCrtPath()) && generateTLS != null) {
         setTlsFieldsVisibility(true);
         certificateTime.setVisible(false);
         downloadButton.setVisible(true);
         generateTLS.setCaption(Msg.getMessage("view.users.dialog.regenerateTLS"));
         // The download name is the login, an underscore and the current epoch milliseconds, with
         // ".zip" added.
         final String filename = "%s_%d.zip".formatted(user.getName(), Instant.now().toEpochMilli());
         // The certificate URL is opened only when the download is requested, and its bytes are
         // passed on one read() at a time. An IOException is logged and rethrown as
         // IllegalArgumentException.
         downloader.setFileDownloadResource(new StreamResource((StreamResource.StreamSource & Serializable) () -> {
            try {
               final InputStream inputStreamFromNBI = new URL(user.getClientCrtPath()).openStream();
               return new InputStream() {
                  @Override
                  public int read() throws IOException {
                     return inputStreamFromNBI.read();
                  }
               };

            } catch (IOException e) {
               Log.L.error("Error while proxying certificate for user '%s', URL '%s'", user.getName(), user.getClientCrtPath());
               throw new IllegalArgumentException(e);
            }

         }, filename) {
            @Override
            public DownloadStream getStream() {
               // customize the download stream before returning it
               DownloadStream stream = super.getStream();
               stream.setParameter("Cache-Control", "private,no-cache,no-store");
               stream.setCacheTime(1000L);
               return stream;
            }
         });
      } else {
         // Without a certificate, the download link and validity field are hidden, and the
         // certificate fields go back to their settings-only required state.
         if (generateTLS != null) {
            downloadButton.setVisible(false);
            certificateTime.setVisible(false);
            generateTLS.setCaption(Msg.getMessage("view.users.dialog.generateTLS"));
         }
         setTlsFieldsVisibility(false);
      }

      // An empty stored domain becomes no selection instead of a domain named "".
      domain.setSingleValue(user.getDomain().isEmpty() ? null : new Domain(user.getDomain()));
      // All three domain widgets get the stored domain and SSID, whichever of them is on screen.
      initDomainSSIDField(domainSSIDField, user.getDomain(), user.getSsid());
      domainOrSsidWidget.setSsidDomainValue(user.getDomain(), user.getSsid());
      // Setting tariff fires tariffValueChange, which overwrites end; end is set just below to the
      // stored value.
      tariff.setValue(user.getTariff());
      division.setValue(user.getDivision());
      position.setValue(user.getPosition());
      end.setValue(user.getEnd());
      block.setValue(user.getBlock());
      deactivationUntil.setValue(user.getDeactivationUntil());

      name.setValue(user.getName());
      // The asterisks tell the user a password is stored but not shown. The prompt is blank only
      // when hashing is on, the box is empty and the user is being copied, which is when
      // isPasswordNeeded asks for a new one.
      pwd.setInputPrompt(isPasswordHashed && isPasswordEmpty() && editMode == EditMode.copy ? "" : "************");
      // A hidden password is shown as empty, and at save time an empty hidden password means "keep
      // the stored one".
      pwd.setValue(isPasswordHidden() ? "" : user.getPwd());

      if (advertisingPermitted != null) {
         // The flags are strings; advertising shows checked, and can be changed, only when it is
         // "true" and the hotspot-inactive flag is not "true".
         final boolean advVal = Boolean.parseBoolean(user.isAdvertisingPermitted()) && !Boolean.parseBoolean(user.isHotspotInactive());
         advertisingPermitted.setValue(advVal);
         advertisingPermitted.setEnabled(advVal);
      }

      operatorFamily.setValue(user.getOperatorFamily());
      operatorOpName.setValue(user.getOperatorOpName());
      operatorPhone.setValue(user.getOperatorPhone());

      //SORM3
      setSorm3FieldRequeired();
  }

   /**
    * Resets every field for a new user, taking the first cached service domain as the default and
    * the operator fields from the current operator.
    */
   private void setEditDialogValuesForNewUser() {
      final UserInfo info = CurrentUser.get();
      final Domain first = FullDomainsCached.get().getFirstDomain(DomainType.service);
      final String defaultDomain = first != null ? first.getName() : null;
      Log.FILE.info("-- NEW User. default domain = %s", defaultDomain);

      Log.FILE.info("- NEW User. Set defaults.");
      name.setEnabled(true);
      family.setValue("");
      opName.setValue("");
      email.setValue("");
      // New users start with all four notify boxes checked.
      emailNotify.setValue(true);
      operatorEmailNotify.setValue(true);
      phoneNotify.setValue(true);
      operatorPhoneNotify.setValue(true);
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
      // With no cached service domain, the domain widgets are left as they were.
      if (defaultDomain != null) {
         domain.setSingleValue(new Domain(defaultDomain));
      initDomainSSIDField(domainSSIDField, new NbiNameDomain());
         domainOrSsidWidget.setSsidDomainValue(defaultDomain);
      }
      tariff.setValue(null);
      division.setValue("");
      position.setValue("");
      end.setValue(null);
      // A null block value counts as unchecked, both in the block listener and in buttonClick,
      // which saves false.
      block.setValue(null);
      deactivationUntil.setValue(null);

      name.setValue("");
      pwd.setInputPrompt("");
      pwd.setValue("");

      if (generateTLS != null) {
         // Unchecking first fires the listener, then validity, download and caption are reset
         // explicitly, and the certificate fields go back to their settings state.
         generateTLS.setValue(false);
         certificateTime.setVisible((boolean) generateTLS.getValue());
         downloadButton.setVisible(false);
         generateTLS.setCaption(Msg.getMessage("view.users.dialog.generateTLS"));
         setTlsFieldsVisibility(false);
      }
      if (advertisingPermitted != null) {
         advertisingPermitted.setValue(false);
         advertisingPermitted.setEnabled(true);
      }

      // The operator fields show who is creating the user.
      operatorFamily.setValue(info.getFamily());
      operatorOpName.setValue(info.getOpName());
      operatorPhone.setValue(info.getPhone());

      //SORM3
      setSorm3FieldRequeired();
   }

   /**
    * Wraps a domain and SSID pair into the value object the SSID widget holds.
    */
   private void initDomainSSIDField(DomainSsidWidget field, String domain, String ssid) {
      final NbiNameDomain nbiDomain = new NbiNameDomain();
      nbiDomain.setDomain(domain);
      nbiDomain.setName(ssid);
      initDomainSSIDField(field, nbiDomain);
   }

   private void initDomainSSIDField(DomainSsidWidget field, NbiNameDomain nbiDomain) {
      field.setValue(nbiDomain);
   }

   /**
    * Clears old errors, then checks each rule, adds a line to validErrorMsg and marks the field
    * for every failure; buttonClick treats any text in the builder as failure.
    * certificateTime.validate is not caught here, so its exception goes to buttonClick's catch.
    */
   private void validateUserParameters(User oldUser, StringBuilder validErrorMsg, Date currentDate) {
      final UserInfo info = CurrentUser.get();

      Log.FILE.info("User validate: oldUser = %s", oldUser);

      clearComponentErrors();

      // Runs the operator's password policy and turns a failure into an error line and a mark on
      // the password box.
      Runnable checkPassword = () -> {
         try {
            validatePwd((String) pwd.getValue());
         } catch (ValidationException e) {
            validErrorMsg.append("\nPWD error = ").append(e.getMessage());
            pwd.setComponentError(new UserError(e.getMessage()));
         }
      };

      // For an existing user, the policy runs only when the password differs from the stored one
      // and is not a hidden password left empty; new users are always checked.
      if (oldUser != null && !oldUser.getName().isEmpty()) {
         // A certificate that is to be generated, or an existing one whose subject fields changed,
         // requires a non-empty password.
         if (isTLSGenerationNeeded() || (!StringUtils.isBlank(currentUser.getClientCrtPath()) && checkMainFieldsForTLSChanged(oldUser))) {
            try {
               checkDiffWithOldTLS();
            } catch (ValidationException e) {
               validErrorMsg.append("\nPWD error = ").append(e.getMessage());
               pwd.setComponentError(new UserError(e.getMessage()));
            }
         }

         // For example, a hidden password left empty differs from the stored "secret", but
         // isHiddenPasswordNotChanged is true, so no policy check runs.
         if (Tools.compareToWithNull(pwd.getValue(), oldUser.getPwd()) != 0) {
            if (!isHiddenPasswordNotChanged()) {
               checkPassword.run();
            }
         }
      } else {
         checkPassword.run();
      }

      // Catches a date the field could not parse.
      try {
         end.validate();
      } catch (Validator.InvalidValueException e) {
         validErrorMsg.append("\nEND error : not a date");
         end.setComponentError(new UserError(Msg.getMessage("msg.error.value.wrong")));
      }
      // The period is in minutes from the old user's start, or from now for a new user. With start
      // at 10:00, an end at 10:30 gives "30" and passes; an end at 10:00:30 gives "0", and one
      // before start gives a negative number, and both fail the pattern.
      if (end.getValue() != null) {
         final Date startDate = oldUser != null ? oldUser.getStart() : currentDate;
         final int validityPeriod = (int) ((end.getValue().getTime() - startDate.getTime()) / 1000 / 60);
         if (Tools.compareToWithNull(startDate, end.getValue()) >= 0 || !String.valueOf(validityPeriod).matches("^[1-9][0-9]{0,16}$")) {
            final String str = Msg.getMessage("msg.error.value.end_date.less");
            validErrorMsg.append("\nEND error = ").append(str);
            end.setComponentError(new UserError(str));
         }
      }

      // The login is 1 to 64 characters of Latin letters, digits, @, underscore, dot and hyphen,
      // and enterprise logins may also hold spaces; "john.doe@corp" passes, "Иван" fails.
      final String nameRegexp = category == User.Category.enterprise ? "[a-zA-Z0-9@ _\\.-]{1,64}" : "[a-zA-Z0-9@_\\.-]{1,64}";
      if (!((String) name.getValue()).matches(nameRegexp)) {
         final String str = Msg.getMessage("view.users.error.namespec");
         validErrorMsg.append("\nNAME error = ").append(str);
         name.setComponentError(new UserError(str));
      }

      // An empty MAC is allowed; otherwise six uppercase hex pairs are needed, so "0a-..." fails.
      // This field is marked with a SystemError instead of a UserError.
      if (mac != null && !StringTools.isEmpty((String) mac.getValue()) && !((String) mac.getValue()).matches("^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$")) {
         final String str = Msg.getMessage("view.users.error.Mac");
         validErrorMsg.append("\nmac error = ").append(str);
         mac.setComponentError(new SystemError(str));
      }

      // Every text field gets the restricted-character check; division and position also allow
      // Cyrillic, organization, state and location must be Latin, and country must be uppercase
      // Latin.
      checkForRestrictedChars(family, validErrorMsg);
      checkForRestrictedChars(opName, validErrorMsg);
      checkForRestrictedChars(division, validErrorMsg);
      checkForOnlyLatinAndRussianChars(division, validErrorMsg);
      checkForRestrictedChars(position, validErrorMsg);
      checkForOnlyLatinAndRussianChars(position, validErrorMsg);
      checkForRestrictedChars(organization, validErrorMsg);
      checkForOnlyLatinChars(organization, validErrorMsg);
      checkForRestrictedChars(country, validErrorMsg);
      checkForOnlyUppercaseChars(country, validErrorMsg);
      checkForOnlyLatinChars(country, validErrorMsg);
      checkForRestrictedChars(state, validErrorMsg);
      checkForOnlyLatinChars(state, validErrorMsg);
      checkForRestrictedChars(location, validErrorMsg);
      checkForOnlyLatinChars(location, validErrorMsg);

      // An email over 255 characters, of invalid form, or starting or ending with "_" or "-" is
      // rejected; both checks can add a line, and the field shows the last one.
      final String emailAddress = email.getValue();
      if (!StringTools.isEmpty(emailAddress)) {
         if (emailAddress.length() > 255) {
            final String str = Msg.getMessage("view.users.editaction.maxlenoverrated");
            validErrorMsg.append("\nEMAIL error = ").append(str);
            email.setComponentError(new UserError(str));
         }

         if (!Tools.checkEmail(emailAddress) || startsOrEndsWithRestricted(emailAddress)) {
            final String str = Msg.getMessage("view.users.error.emailaddr", emailAddress);
            validErrorMsg.append("\nEMAIL error = ").append(str);
            email.setComponentError(new UserError(str));
         }
      }

      final String phoneNumber = (String) phone.getValue();
      if (!StringTools.isEmpty(phoneNumber)) {
         if (phoneNumber.length() > 255) {
            final String str = Msg.getMessage("view.users.editaction.maxlenoverrated");
            validErrorMsg.append("\nPHONE error = ").append(str);
            phone.setComponentError(new UserError(str));
         }

         // The phone pattern comes from the settings key "view.users.phoneregexp" and must match
         // the whole number.
         if (!phoneNumber.matches(settings.get("view.users.phoneregexp", null))) {
            final String str = Msg.getMessage("view.users.error.phonenmbr", phoneNumber);
            validErrorMsg.append("\nPHONE error = ").append(str);
            phone.setComponentError(new UserError(str));
         }
      }

      // With SORM active, the current operator's own profile needs a surname, first name and
      // phone. The form's values are not checked; the error is shown on the read-only operator
      // fields.
      if (settings.isSormActivate()) {
         if (StringUtils.isBlank(info.getFamily())) {
            final String str = Msg.getMessage("view.voucher.error.operator.family.empty");
            validErrorMsg.append("\nerror = ").append(str);
            operatorFamily.setComponentError(new UserError(str));
         }
         if (StringUtils.isBlank(info.getOpName())) {
            final String str = Msg.getMessage("view.voucher.error.operator.opName.empty");
            validErrorMsg.append("\nerror = ").append(str);
            operatorOpName.setComponentError(new UserError(str));
         }
         if (StringUtils.isBlank(info.getPhone())) {
            final String str = Msg.getMessage("view.voucher.error.operator.phone.empty");
            validErrorMsg.append("\nerror = ").append(str);
            operatorPhone.setComponentError(new UserError(str));
         }
      }

      // A required field fails when its value is null or its text is empty. An unchecked checkbox
      // gives "false", which is not empty, so it passes, and hidden fields are checked too.
      for (AbstractField field : widgetList) {
         if (field.isRequired()) {
            final Object obj = field.getValue();
            if (obj == null) {
               validErrorMsg.append("\nMandatory param error '").append(field.getCaption()).append("': is Null");
               field.setComponentError(new UserError(Msg.getMessage("view.users.error.mandatory", field.getCaption())));
            } else if (StringTools.isEmpty(obj.toString())) {
               validErrorMsg.append("\nMandatory param error '").append(field.getCaption()).append("': is Empty");
               field.setComponentError(new UserError(Msg.getMessage("view.users.error.mandatory", field.getCaption())));
            }
         }
      }

      // Only when a certificate is requested: the validity period validator may throw, and the CN
      // length is checked.
      if (isTLSGenerationNeeded()) {
         certificateTime.validate();
         validateCNParams(validErrorMsg);
      }
      try {
         deactivationUntil.validate();
      } catch (Validator.InvalidValueException e) {
         validErrorMsg.append("\ndeactivation_until error : not a date");
         deactivationUntil.setComponentError(new UserError(Msg.getMessage("msg.error.value.wrong")));
      }


   }

   /**
    * Builds the certificate CN as "name@domain", taking the domain from the chosen SSID or the
    * plain domain, and marks both the login and the domain widget when it passes CN_MAX_LENGTH.
    */
   private void validateCNParams(StringBuilder validErrorMsg) {
      final String userName = (String) name.getValue();
      String userDomain;
      if (domainOrSsidWidget.isSsidMode()) {
         userDomain = domainOrSsidWidget.getDomainFromSsidAsStr();
      } else {
         userDomain = domainOrSsidWidget.getDomainValueAsStr();
      }
      final int cnLength = (userName + "@" + userDomain).length();
      if (cnLength > CN_MAX_LENGTH) {
         final String errMessage = Msg.getMessage("view.users.error.tls.cn.length");
         validErrorMsg.append("\nerror = ").append(errMessage);
         final UserError userError = new UserError(errMessage);
         domainOrSsidWidget.setComponentError(userError);
         name.setComponentError(userError);
      }
   }

   /**
    * Clears the mark from each field validation can mark, so a corrected field loses its old
    * error; the optional fields are skipped when null.
    */
   private void clearComponentErrors() {
      pwd.setComponentError(null);
      end.setComponentError(null);
      name.setComponentError(null);
      if (mac != null) {
         mac.setComponentError(null);
      }
      email.setComponentError(null);
      emailNotify.setComponentError(null);
      organization.setComponentError(null);
      country.setComponentError(null);
      state.setComponentError(null);
      location.setComponentError(null);
      phone.setComponentError(null);
      phoneNotify.setComponentError(null);
      operatorEmailNotify.setComponentError(null);
      operatorPhoneNotify.setComponentError(null);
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
    * Size and digits-only come from the current operator; PasswordTools throws ValidationException
    * with the reason.
    */
   private void validatePwd(String newPwd) throws ValidationException {
      final UserInfo user = CurrentUser.get();
      final int pwdSize = user.getPasswordSize();
      final boolean onlyDigit = user.isPasswordDigitOnly();

      PasswordTools.validatePwd(newPwd, pwdSize, onlyDigit);
   }

   /**
    * Only an empty, non-null password fails: the red message is shown and the exception lets the
    * caller add the error line.
    */
   private void checkDiffWithOldTLS() throws ValidationException {
      if (pwd.getValue() != null && ((String) pwd.getValue()).isEmpty()) {
         errorInfo.setContentMode(ContentMode.HTML);
         errorInfo.setValue("<font color=\"red\">" + Msg.getMessage("view.users.error.enterPassword"));
         errorInfo.setVisible(true);
         throw new ValidationException("view.users.error.enterPassword");
      }
   }

   /**
    * Checks the domain widget shown for the category, mirroring the constructor's switch; the
    * default case needs an SSID value with both domain and name set.
    */
   private void validateSsidDomain(StringBuilder validErrorMsg) {
      Log.FILE.info("Values from widget: domain = '%s'; domainSSIDField = %s; domainOrSsidWidget = '%s'", domain.getValue(), domainSSIDField.getValue(), domainOrSsidWidget.getValueAsStr());
      switch (category) {
         case hotspot:
         case enterprise:
         case equipment: {
            if (domainOrSsidWidget.getValueAsStr() == null) {
               final String str = Msg.getMessage("msg.user.domain_ssid_not_choosen");
               validErrorMsg.append("\nDOMAIN or SSID error = ").append(str);
               domainOrSsidWidget.setComponentError(new UserError(str));
            }
            break;
         }
         case pms:
         case bras: {
            if (domain.getValue() == null) {
               final String str = Msg.getMessage("view.users.error.enter.domain");
               validErrorMsg.append("\nDOMAIN AND SSID error = ").append(str);
               domain.setComponentError(new UserError(str));
            }
            break;
         }
         default: {
            final NbiNameDomain ssidDomain = (NbiNameDomain) domainSSIDField.getValue();
            if (ssidDomain == null || ssidDomain.getDomain() == null || ssidDomain.getName() == null) {
               final String str = Msg.getMessage("view.users.error.domainssid");
               validErrorMsg.append("\nDOMAIN AND SSID error = ").append(str);
               domainSSIDField.setComponentError(new UserError(str));
            }
         }
      }
   }

   /**
    * Replaces the tariff choices; the tab-open listener calls it before filling values.
    */
   public void updateTarifList(Collection<String> tarifs) {
      GuiTools.fillComboBox(tarifs, tariff);
   }

   @Override
   public void buttonClick(Button.ClickEvent event) {
      // When a hidden password is left empty, it is not required, because it means "keep the
      // stored one".
      pwd.setRequired(!isHiddenPasswordNotChanged());

      boolean needClose = true;
      User newUser = null;
      final User oldUser = currentUser;
      Log.FILE.info("save user buttonClick: Start.");
      try {
         StringBuilder validErrorMsg = new StringBuilder(128);
         Date currentDate = DateTime.now().toDate();
         validateUserParameters(oldUser, validErrorMsg, currentDate);
         validateSsidDomain(validErrorMsg);

         // A single MAC is uppercased for saving; for the list, a non-null result from
         // validateAllForNBI means a bad row, which is selected and reported.
         if (mac != null && !StringTools.isEmpty((String)mac.getValue())) {
            mac.setValue(((String) mac.getValue()).toUpperCase());
          } else if (macListGrid != null && macListGrid.validateAllForNBI() != null) {
            macListGrid.selectError();
            validErrorMsg.append(macListGrid.getLastErrMsg());
            GuiTools.showErrorNotification(macListGrid.getLastErrMsg());
         }

         final boolean isTLSNeeded = isTLSGenerationNeeded();
         // With hashing on, a copied user or a new certificate can't reuse the stored password, so
         // an empty box is reported here.
         if (isPasswordNeeded()) {
            validErrorMsg.append("\nPWD error = unknown password");
            pwd.setInputPrompt("");
            pwd.setComponentError(new UserError(SystemLangLabel.UserPasswordIsNeeded.getName()));
            if (isTLSNeeded) {
               errorInfo.setContentMode(ContentMode.HTML);
               errorInfo.setValue("<font color=\"red\">" + Msg.getMessage("view.users.error.enterPassword"));
               errorInfo.setVisible(true);
            }
         }

         // The user is built only when no check added text.
         if (validErrorMsg.length() == 0) {
            newUser = new User(category);
            newUser.setName((String) name.getValue());
            Integer validityPeriod = null;
            // Unlike the check in validateUserParameters, this counts from now, not from the old user's start.
            // For example, an end two hours from now is saved as 120.
            if (end.getValue() != null) {
               // getTime() is in millis; validityPeriod is in minutes
               validityPeriod = (int) ((end.getValue().getTime() - currentDate.getTime()) / 1000 / 60);

            }
             newUser.setValidityPeriod(validityPeriod);
             switch (category) {
            case enterprise:
            case equipment:
                // The grid's MACs are stored before falling into the hotspot case for the domain
                // and SSID.
                newUser.setEnterpriseMacs(macListGrid.getGridMacs());
                macListGrid.getGridMacs()
                        .forEach(e -> Log.L.debug("mac item: " + e.getMacs()));
                // falls through to set the domain/SSID as for hotspot
            case hotspot:
               // In SSID mode, the user gets the SSID, a called-station id derived from it, and
               // the SSID's domain; otherwise it gets only the domain.
               if (domainOrSsidWidget.isSsidMode()) {
                  final String ssid = domainOrSsidWidget.getSsidValueAsStr();
                  newUser.setSsid(ssid);
                  newUser.setCalledStationId(DomainTools.getSSIDAsCalledStationId(ssid));
                  newUser.setDomain(domainOrSsidWidget.getDomainFromSsidAsStr());
               } else {
                  newUser.setDomain(domainOrSsidWidget.getDomainValueAsStr());
               }

               break;
            case bras:
            case pms:
               // For bras and pms, the plain domain widget gives the domain, and no SSID is set.
               newUser.setDomain(domain.getStringValue());
               break;
            default:
               newUser.setDomain(((NbiNameDomain) domainSSIDField.getValue()).getDomain());
               if (domainSSIDField.getValue() != null) {
                  final String ssid = ((NbiNameDomain) domainSSIDField.getValue()).getName();
                  newUser.setSsid(ssid);
                  newUser.setCalledStationId(DomainTools.getSSIDAsCalledStationId(ssid));
               }
               break;
            }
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
            newUser.setEmailNotify((Boolean) emailNotify.getValue());
            newUser.setPhoneNotify((Boolean) phoneNotify.getValue());
            newUser.setOperatorEmailNotify((Boolean) operatorEmailNotify.getValue());
            newUser.setOperatorPhoneNotify((Boolean) operatorPhoneNotify.getValue());
            // The flag comes from currentUser, where the generateTLS listener stores each change.
            newUser.setForceRecreateTLS(currentUser != null && currentUser.isForceRecreateTls());

            // If the old user had a stored password and the hidden box was left empty, the stored
            // value is kept; otherwise the typed value is saved, even when empty.
            if (oldUser != null && StringUtils.isNotBlank(oldUser.getPwd())) {
               newUser.setPwd(isHiddenPasswordNotChanged() ? oldUser.getPwd() : (String) pwd.getValue());
            } else {
               newUser.setPwd((String) pwd.getValue());
            }

            newUser.setEnd((Date) end.getValue());
            if (mac != null) {
               newUser.setMac((String) mac.getValue());
            }

            // Null from the checkbox saves as not blocked.
            if (block.getValue() != null) {
               newUser.setBlock((boolean) block.getValue());
            } else {
               newUser.setBlock(false);
            }

            // A deactivation date is saved only while the field is enabled, which is while block
            // is unchecked.
            if (deactivationUntil.getValue() != null && deactivationUntil.isEnabled()) {
               newUser.setDeactivationUntil(deactivationUntil.getValue());
            }

            // Saved as "true" or "false"; categories without the checkbox always save "false".
            newUser.setAdvertisingPermitted(advertisingPermitted != null && advertisingPermitted.getValue() != null ? String.valueOf(advertisingPermitted.getValue()) : "false");

            // Limits and the certificate path are not on this form, so they are copied from the
            // old user.
            if (oldUser != null) {
               newUser.setAllLimits(oldUser.getAllLimits());
               if (!StringUtils.isBlank(oldUser.getClientCrtPath())) {
                  newUser.setClientCrtPath(oldUser.getClientCrtPath());
               }
            }
            Log.FILE.info("Save user: oldUser = %s; newUser = %s", oldUser, newUser);
            // With no TLS option the period is 0, as the save handler's comment says; non-numeric
            // text throws and is caught below.
            final int certTime = certificateTime == null ? 0 : Integer.parseInt((String) certificateTime.getValue());
            saveHandler.saveUser(oldUser, newUser, isTLSNeeded, certTime, editMode);
            // This runs only after saveUser returns, so a failed save never disconnects anyone.
            checkAndExecuteBlockUserIfNeeded(oldUser, newUser);
         } else {
            needClose = false;
         }
      } catch (Exception e) {
         // Any failure, including a throw from the validity validator or the save handler, is
         // logged and shown, and the dialog stays open.
         Log.FILE.error("Save user error: oldUser = " + oldUser + "; newUser = " + newUser, e);
         GuiTools.showErrorNotification(e.getMessage());
         needClose = false;
      }

      if (needClose) {
         closeHandler.closeDialog();
      }
   }

   /**
    * Only edits can disconnect a user; when the change blocks or deactivates, the session for the
    * name and domain is cut.
    */
   private void checkAndExecuteBlockUserIfNeeded(User oldUser, User newUser) throws Exception {
      if (oldUser == null  || newUser == null) {
         return;
      }
      if (isBlocked(oldUser, newUser)) {
         service.disconnectUser(newUser.getName(), newUser.getDomain());
      }
   }

   /**
    * True when block goes from off to on, when a deactivation date appears, or when a set date
    * changes; clearing a date returns false.
    */
   private boolean isBlocked(User oldUser, User newUser) {
      if (oldUser == null || newUser == null) {
         return false;
      }

      return !oldUser.getBlock() && newUser.getBlock()
              || oldUser.getDeactivationUntil() == null  && newUser.getDeactivationUntil() != null
              || (newUser.getDeactivationUntil() != null &&
              !Objects.equals(oldUser.getDeactivationUntil(), newUser.getDeactivationUntil()));

   }

   /**
    * Both the field's empty state and its string value must be empty.
    */
   private boolean isPasswordEmpty() {
      return pwd.isEmpty() && ((String) pwd.getValue()).isEmpty();
   }

   private boolean isHiddenPasswordNotChanged() {
      // A hidden password left empty means the user did not change it.
      return isPasswordHidden() && isPasswordEmpty();
   }

   private boolean isPasswordHidden() {
      // Passwords are never hidden in add mode; otherwise the role flag or hashing hides them.
      return EditMode.add != editMode && (isHiddenPassword || isPasswordHashed);
   }

   private boolean isTLSGenerationNeeded() {
      // An absent checkbox counts as "no certificate".
      return generateTLS != null && (boolean) generateTLS.getValue();
   }

   private boolean isPasswordNeeded() {
      // True only with hashing on, an empty box, and either a certificate to generate or a copy to
      // make.
      return isPasswordHashed && isPasswordEmpty() && (isTLSGenerationNeeded() || editMode == EditMode.copy);
   }

   @Override
   public void uploadFailed(Upload.FailedEvent event) {
      Log.FILE.error(Msg.getMessage("view.accesslist.import.failed", event.getReason().getMessage()), event.getReason());
      GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.import.failed", event.getReason().getMessage()));
   }

   @Override
   public OutputStream receiveUpload(String filename, String mimeType) {
      return baos;
   }

   @Override
   public void uploadStarted(Upload.StartedEvent event) {
      if (event.getContentLength() > MAX_FILE_SIZE) {
         GuiTools.showErrorNotification(Msg.getMessage("view.accesslist.import.error.bigfile"));
         uploadBtn.interruptUpload();
      }
      baos.reset();
   }

   @Override
   public void uploadSucceeded(Upload.SucceededEvent event) {
      final Pattern macPattern = Pattern.compile("([0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2}-[0-9a-fA-F]{2})", Pattern.MULTILINE);
      Log.L.debug("File upload success!");
      try {
          String fileContent = baos.toString(StandardCharsets.UTF_8);
          Log.L.debug("File content: " + fileContent);
        BufferedReader bb = new BufferedReader(new StringReader(fileContent));
        List<Macs> macsToAdd = new LinkedList<>();
        String line;
        while ((line = bb.readLine()) != null) {
            line = line.replace(":", "-");
          Log.L.debug("line: " + line);
          Matcher macMatcher = macPattern.matcher(line);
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
         // Cuts the import to the free rows: with 290 rows and 15 parsed MACs, 10 are kept and the
         // notice reports 5 left out.
         if (macsToAdd.size() > MAX_MAC_LIST_SIZE - macListGrid.size()) {
           Integer overflowCount = macsToAdd.size() - (MAX_MAC_LIST_SIZE - macListGrid.size());
           macsToAdd = macsToAdd.subList(0, MAX_MAC_LIST_SIZE - macListGrid.size());
           GuiTools.showNotification(Msg.getMessage("view.accesslist.import.overflow.notification", overflowCount, MAX_MAC_LIST_SIZE));
         }
        macListGrid.addNewItems(macsToAdd);
        updateAddDelBtnsState();
      } catch (IOException | CyberixException e) {
        // A read or grid failure is only logged, and nothing is added.
        Log.L.info("Failed to parse FILE: " + e);
      }
    }

    /**
     * With SORM3 enabled, surname, first name and phone become required; the flags are only ORed,
     * so this never clears a requirement set elsewhere.
     */
    private void setSorm3FieldRequeired() {
      //SORM3
      final boolean isSorm3Enabled = App.getInstance().getSorm3Enabled();
      family.setRequired(family.isRequired() || isSorm3Enabled);
      opName.setRequired(opName.isRequired() || isSorm3Enabled);
      phone.setRequired(phone.isRequired() || isSorm3Enabled);

   }

    /**
     * Builds the grid, the add, delete and import buttons, and the upload buffer; the constructor
     * calls it only for enterprise and equipment users.
     */
    private VerticalLayout createMacListComponent() {

      macListComponent = new VerticalLayout();
      macListComponent.setWidth("100%");
      macListGrid = new ListGrid();
      macListGrid.setWidth("100%");
      macListGrid.setHeight(250, Sizeable.Unit.PIXELS);

      // buttons
      ButtonsLayout buttons = new ButtonsLayout();
      addMacBtn = new Button();
      addMacBtn.setDescription(Msg.getMessage("view.hotspotaccesslist.dialog.create.button.descr"));
      addMacBtn.addStyleName("primary");
      addMacBtn.setIcon(FontAwesome.PLUS_CIRCLE);
      addMacBtn.setId(DomId.BUTTON_ADD.getId());
      // Adds an empty row only below the cap, then updates the buttons.
      addMacBtn.addClickListener((Button.ClickListener & Serializable) e -> {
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
      // Removes the selected row and updates the buttons.
      delMacBtn.addClickListener((Button.ClickListener & Serializable) e -> {
          macListGrid.removeSelectedItem();
          updateAddDelBtnsState();
      });

      // The tab receives the upload bytes and the started, succeeded and failed events.
      uploadBtn = new Upload("", this);
        uploadBtn.setImmediate(true);
      uploadBtn.setButtonCaption(Msg.getMessage("view.accesslist.import.short.label"));
        uploadBtn.setDescription(Msg.getMessage("view.accesslist.import.descr"));
      uploadBtn.addStartedListener(this);
      uploadBtn.addSucceededListener(this);
      uploadBtn.addFailedListener(this);
        // After a large file, reset replaces the grown array with a 256-byte one so the memory
        // isn't kept for the tab's lifetime.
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
     * With no rows only add is enabled, at the cap only delete is enabled, and in between both are
     * enabled.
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
     * Checks the trimmed value: the CSV-restricted set is checked first, and only when it passes
     * is a leading or trailing "_" or "-" checked, so at most one message per call; "-Smith" gets
     * the position message.
     */
    private void checkForRestrictedChars(TextField textField, StringBuilder errorMessage) {
        String textValue = ((String) textField.getValue()).trim();

        if (!StringTools.isEmpty(textValue)) {

            String str = "";
            if (CyberixValidation.isContainCSVRestrictedChars(textValue)) {
                str = Msg.getMessage("common.restricted.chars");
            } else if (startsOrEndsWithRestricted(textValue)) {
                str = Msg.getMessage("common.chars.incorrectPosition");
            }
            setAndAppendError(errorMessage, textField, str);
        }
    }

    /**
     * "_abc" and "abc-" return true, "a-b" returns false.
     */
    private boolean startsOrEndsWithRestricted(final String text) {
        return Arrays.stream(RESTRICTED_CHARS_ARRAY).anyMatch(s -> text.startsWith(s) || text.endsWith(s));
    }

    private void checkForOnlyLatinChars(TextField textField, StringBuilder errorMessage) {
        check(textField, errorMessage, onlyLatinPatternWithSpaces, "hintbuttonfortextfield.onlylatin");
    }

    private void checkForOnlyLatinAndRussianChars(TextField textField, StringBuilder errorMessage) {
        check(textField, errorMessage, onlyLatinAndRussianPatternWithSpaces, "hintbuttonfortextfield.onlyLatinAndRussian");
    }

    private void checkForOnlyUppercaseChars(TextField textField, StringBuilder errorMessage) {
        check(textField, errorMessage, uppercasePattern, "hintbuttonfortextfield.uppercase");
    }

    /**
     * The trimmed value must match the whole pattern; empty values are skipped, so only
     * required-ness can reject them.
     */
    private void check(TextField textField, StringBuilder errorMessage, Pattern pattern, String error) {
        String textValue = ((String) textField.getValue()).trim();

        if (!StringTools.isEmpty(textValue) && !pattern.matcher(textValue).matches()) {
            String str = Msg.getMessage(error);
            setAndAppendError(errorMessage, textField, str);
        }
    }

    /**
     * An empty message means no error. Otherwise a line prefixed with the uppercased caption is
     * added and the field is marked, and a later error on the same field replaces the mark but
     * keeps both lines.
     */
    private void setAndAppendError(StringBuilder errorMessageBuilder, TextField textField, String errorString) {
        if (!StringTools.isEmpty(errorString)) {
            errorMessageBuilder.append("\n").append(textField.getCaption().toUpperCase()).append(" error = ").append(errorString);
            textField.setComponentError(new UserError(errorString));
        }
    }

   /**
    * With true, email, organization, division, country, state and location become required and
    * visible for the certificate; with false, they return to what settings say.
    */
   private void setTlsFieldsVisibility(boolean value) {
      email.setRequired(settings.isMandatoryField(UserField.EMAIL.getConfigKey()) || value);
      organization.setRequired(settings.isMandatoryField(UserField.ORGANIZATION.getConfigKey()) || value);
      division.setRequired(settings.isMandatoryField(UserField.DIVISION.getConfigKey()) || value);
      country.setRequired(settings.isMandatoryField(UserField.COUNTRY.getConfigKey()) || value);
      state.setRequired(settings.isMandatoryField(UserField.STATE.getConfigKey()) || value);
      location.setRequired(settings.isMandatoryField(UserField.LOCATION.getConfigKey()) || value);

      email.setVisible(isVisibleField(UserField.EMAIL.getConfigKey()) || value || email.isRequired());
      organization.setVisible(isVisibleField(UserField.ORGANIZATION.getConfigKey()) || value || organization.isRequired());
      division.setVisible(isVisibleField(UserField.DIVISION.getConfigKey()) || value || division.isRequired());
      country.setVisible(isVisibleField(UserField.COUNTRY.getConfigKey()) || value || country.isRequired());
      state.setVisible(isVisibleField(UserField.STATE.getConfigKey()) || value || state.isRequired());
      location.setVisible(isVisibleField(UserField.LOCATION.getConfigKey()) || value || location.isRequired());
   }

   /**
    * True only when the old user has a certificate and a certificate field was changed.
    */
   private boolean checkMainFieldsForTLSChanged(User oldUser) {
      boolean result = false;
      if (oldUser != null && checkMainFields(oldUser)) {
         if (!StringUtils.isBlank(oldUser.getClientCrtPath())) {
            result = true;
         }
      }
      return result;
   }

   /**
    * Compares the old domain with the plain domain value and the five subject fields with the
    * form, using null-aware comparison.
    */
   private boolean checkMainFields(User oldUser) {
      return Tools.compareToWithNull(oldUser.getDomain(), domainOrSsidWidget.getDomainValueAsStr()) != 0
              || Tools.compareToWithNull(oldUser.getEmail(), email.getValue()) != 0
              || Tools.compareToWithNull(oldUser.getOrganization(), organization.getValue()) != 0
              || Tools.compareToWithNull(oldUser.getCountry(), country.getValue()) != 0
              || Tools.compareToWithNull(oldUser.getState(), state.getValue()) != 0
              || Tools.compareToWithNull(oldUser.getDivision(), division.getValue()) != 0
              || Tools.compareToWithNull(oldUser.getLocation(), location.getValue()) != 0;
   }

   /**
    * certificateTime is 0 when there is no TLS checkbox. An CyberixException keeps the dialog open.
    */
   public interface UserSaveHandler {

      /**
       * The old user is null for a new user; editMode may be null; throwing keeps the dialog open.
       */
      void saveUser(User oldUser, User newUser, boolean generateTls, int certificateTime, EditMode editMode) throws CyberixException;

   }

}
