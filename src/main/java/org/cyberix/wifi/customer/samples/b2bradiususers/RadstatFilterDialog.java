/*
 * Builds a modal filter dialog for the RADIUS user list and binds each control to a
 * RadiusUserFilter held by the dialog. The constructor creates one labelled row per criterion (OS,
 * vendor, browser, device type, advertising consent, blocked flag, domain, SSID, phone, login, and
 * two date ranges). Each control's value-change listener writes straight into getObject(), so the
 * filter is updated while the user edits, not only when Apply is pressed. show() pushes the
 * filter's current values back into the controls and then fires the component listeners that set
 * the date placeholders. setHiddenFilters finds rows by reflection, matching their ids against
 * RadstatFieldsCons constant names.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.JavaScript;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.AbstractSelect;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.stream.Collectors;

import org.cyberix.ui.RadstatFieldsCons;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.filter.SettingsPropertyComponent;
import org.cyberix.wifi.customer.lightui.component.LazyGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.users.VendorContainer;
import org.cyberix.wifi.customer.tools.GuiTools;

/**
 * Диалоговое окно настроек фильтров.
 *
 */
public class RadstatFilterDialog extends SimpleDialog<RadiusUserFilter> {

    /**
     * Fixed widths shared by every row, so captions and controls line up in one column across all
     * twelve rows.
     */
    private static final String CAPTION_WIDTH = "180px";
    private static final String PROPERTY_WIDTH = "220px";
    /**
     * Row wrappers whose ids are set to RadstatFieldsCons constant names;
     * getComponentByRadstatName finds them by reading these fields reflectively, so renaming or
     * retyping them changes which rows can be hidden.
     */
    private SettingsPropertyComponent<ComboBox> osProperty;
    private SettingsPropertyComponent<ComboBox> vendorProperty;
    private SettingsPropertyComponent<ComboBox> devTypeProperty;
    private SettingsPropertyComponent<ComboBox> browserProperty;
    private SettingsPropertyComponent<ComboBox> advertisingAgreeProperty;
    private SettingsPropertyComponent<ComboBox> isBlockedProperty;
    private SettingsPropertyComponent<TextField> domainProperty;
    private SettingsPropertyComponent<TextField> ssidProperty;
    private SettingsPropertyComponent<TextField> phoneNumberProperty;
    private SettingsPropertyComponent<TextField> loginProperty;
    private SettingsPropertyComponent<HorizontalLayout> createDateProperty;
    private SettingsPropertyComponent<HorizontalLayout> updateDateProperty;
    /**
     * The four date pickers are created here rather than in the constructor because show() and the
     * range listeners need them outside the constructor. Each start and end pair limits the
     * other's selectable range.
     */
    private DateField createDateStart = new DateField();
    private DateField createDateEnd = new DateField();
    private DateField updateDateStart = new DateField();
    private DateField updateDateEnd = new DateField();

    /**
     * Создает диалоговое окно.
     *
     * @param radiusUserFilter    фильтр поиска {@link RadiusUserFilter}
     * @param filterEventListener обработчик события нажатия кнопки применения
     */
    public RadstatFilterDialog(RadiusUserFilter radiusUserFilter, LazyGrid.FilterEventListener filterEventListener) {
        // The second super argument is null; the dialog content is added at the end of this
        // constructor through getDialogContent().
        super(Msg.getMessage("radstat.filter.setFilter"), null);

        Button applyBtn = new Button(Msg.getMessage("view.users.button.apply"));
        applyBtn.setId("radstat-filter-dialog-apply");
        applyBtn.setIcon(FontAwesome.CHECK);
        // Apply does not copy anything into the filter, because the controls have already written
        // into it as they changed. It only notifies the grid's listener with 0 and closes the
        // dialog.
        applyBtn.addClickListener((Button.ClickListener & Serializable) e -> {
            filterEventListener.filterEvent(0);
            this.close();
        });
        this.setOkButton(applyBtn);

        Button closeBtn = new Button(Msg.getMessage("view.domain.button.delete.cancel"));
        closeBtn.setId("radstat-filter-dialog-cancel");
        closeBtn.setIcon(FontAwesome.CLOSE);
        // Cancel only closes the dialog. Edits already written into getObject() by the listeners
        // are not rolled back here.
        closeBtn.addClickListener((Button.ClickListener & Serializable) e -> this.close());
        this.setCancelButton(closeBtn);

        // Goes through the overridden setObject below, which stores a new RadiusUserFilter built
        // from the argument. That new instance, not the caller's reference, is what every listener
        // in this dialog writes to.
        this.setObject(radiusUserFilter);

        final BeanItemContainer<RadiusUserFilter.OsEnum> osItemContainer = new BeanItemContainer<>(RadiusUserFilter.OsEnum.class);
        osItemContainer.addAll(EnumSet.allOf(RadiusUserFilter.OsEnum.class));
        final ComboBox osComboBox = GuiTools.createComboBoxWithPrompt(Msg.getMessage("lightui.users.column.dev_os"), "os-combobox");
        osComboBox.setSizeFull();
        // The items are the enum's getValue() strings, not the constants. The selected value is
        // therefore a String, and the listener below stores it with toString().
        osComboBox.addItems(Arrays.stream(RadiusUserFilter.OsEnum.values()).map(RadiusUserFilter.OsEnum::getValue).collect(Collectors.toList()));
        osComboBox.setTextInputAllowed(true);
        osComboBox.setImmediate(true);
        // Free text is accepted. The handler adds the typed caption as an item and selects it, so
        // a value outside the enum list (for example a typed "Tizen") becomes the OS filter as a
        // plain string.
        osComboBox.setNewItemsAllowed(true);
        osComboBox.setNewItemHandler(
                (AbstractSelect.NewItemHandler & Serializable)
                        newItemCaption -> {
                            osComboBox.addItem(newItemCaption);
                            osComboBox.setValue(newItemCaption);
                        }
        );
        // A null selection (after the clear button or on the initial state) stores null in the
        // filter rather than the text "null".
        osComboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) e ->
                this.getObject().setOs(osComboBox.getValue() != null
                        ? osComboBox.getValue().toString() : null));
        osProperty = new SettingsPropertyComponent<>(
                Msg.getMessage("lightui.users.column.dev_os"), osComboBox);
        osProperty.setId(RadstatFieldsCons.dev_os.name());
        osProperty.setClearBtnId("os-clear-button");
        osProperty.setCaptionWidth(CAPTION_WIDTH);
        osProperty.setPropertyControlWidth(PROPERTY_WIDTH);
        osProperty.addClearClickListener((Button.ClickListener & Serializable) e -> osComboBox.setValue(null));


        final ComboBox vendorComboBox = GuiTools.createComboBoxWithPrompt(Msg.getMessage("lightui.users.column.dev_vendor"), "vendor-combobox");
        vendorComboBox.setSizeFull();

        vendorComboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) e ->
                this.getObject().setVendor(vendorComboBox.getValue() != null
                        ? vendorComboBox.getValue().toString() : null));
        // The listener is attached before items and the initial value are set, so this setValue
        // already runs it and writes the vendor back into the filter.
        vendorComboBox.addItems(VendorContainer.getInstance().getVendorArray());
        vendorComboBox.setValue(getObject().getVendor());

        vendorProperty = new SettingsPropertyComponent<>(
                Msg.getMessage("lightui.users.column.dev_vendor"), vendorComboBox);
        vendorProperty.setId(RadstatFieldsCons.dev_vendor.name());
        vendorProperty.setClearBtnId("vendor-clear-button");
        vendorProperty.setCaptionWidth(CAPTION_WIDTH);
        vendorProperty.setPropertyControlWidth(PROPERTY_WIDTH);
        vendorProperty.addClearClickListener((Button.ClickListener & Serializable) e -> vendorComboBox.setValue(null));


        BeanItemContainer<RadiusUserFilter.DeviceType> devTypeItemContainer = new BeanItemContainer<>(RadiusUserFilter.DeviceType.class);
        devTypeItemContainer.addAll(EnumSet.allOf(RadiusUserFilter.DeviceType.class));
        final ComboBox devTypeComboBox = GuiTools.createComboBoxWithPrompt(Msg.getMessage("lightui.users.column.dev_type"), "dev-type-combobox");
        devTypeComboBox.setSizeFull();
        // Unlike OS and browser, this combo is bound to the enum container itself. The selection
        // is a DeviceType constant, and its caption comes from the bean property "value", which
        // allows the cast in the listener.
        devTypeComboBox.setContainerDataSource(devTypeItemContainer);
        devTypeComboBox.setItemCaptionPropertyId("value");
        devTypeComboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) e ->
                this.getObject().setDevType((RadiusUserFilter.DeviceType) devTypeComboBox.getValue()));

        devTypeProperty = new SettingsPropertyComponent<>(
                Msg.getMessage("lightui.users.column.dev_type"), devTypeComboBox);
        devTypeProperty.setId(RadstatFieldsCons.dev_type.name());
        devTypeProperty.setClearBtnId("dev-type-clear-button");
        devTypeProperty.setCaptionWidth(CAPTION_WIDTH);
        devTypeProperty.setPropertyControlWidth(PROPERTY_WIDTH);
        devTypeProperty.addClearClickListener((Button.ClickListener & Serializable) e -> devTypeComboBox.setValue(null));

        final BeanItemContainer<RadiusUserFilter.BrowserEnum> browserItemContainer = new BeanItemContainer<>(RadiusUserFilter.BrowserEnum.class);
        browserItemContainer.addAll(EnumSet.allOf(RadiusUserFilter.BrowserEnum.class));
        final ComboBox browserComboBox = GuiTools.createComboBoxWithPrompt(Msg.getMessage("lightui.users.column.dev_browser"), "browser-combobox");
        browserComboBox.setSizeFull();
        // This follows the same string-item and free-text pattern as the OS combo: the stored
        // browser is whatever caption was picked or typed, or null.
        browserComboBox.addItems(Arrays.stream(RadiusUserFilter.BrowserEnum.values()).map(RadiusUserFilter.BrowserEnum::getValue).collect(Collectors.toList()));
        browserComboBox.setTextInputAllowed(true);
        browserComboBox.setImmediate(true);
        browserComboBox.setNewItemsAllowed(true);
        browserComboBox.setNewItemHandler(
                (AbstractSelect.NewItemHandler & Serializable)
                        newItemCaption -> {
                            browserComboBox.addItem(newItemCaption);
                            browserComboBox.setValue(newItemCaption);
                        }
        );
        browserComboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) e ->
                {
                    this.getObject().setBrowser(browserComboBox.getValue() != null ?
                            browserComboBox.getValue().toString() : null);
                }
        );
        browserProperty = new SettingsPropertyComponent<>(
                Msg.getMessage("lightui.users.column.dev_browser"), browserComboBox);
        browserProperty.setId(RadstatFieldsCons.dev_browser.name());
        browserProperty.setClearBtnId("browser-clear-button");
        browserProperty.setCaptionWidth(CAPTION_WIDTH);
        browserProperty.setPropertyControlWidth(PROPERTY_WIDTH);
        browserProperty.addClearClickListener((Button.ClickListener & Serializable) e -> browserComboBox.setValue(null));


        // One container is shared by both yes/no combos below. Both show the same YesNoEnum
        // constants with captions from their "value" property.
        BeanItemContainer<RadiusUserFilter.YesNoEnum> yesNoItemContainer = new BeanItemContainer<>(RadiusUserFilter.YesNoEnum.class);
        yesNoItemContainer.addAll(EnumSet.allOf(RadiusUserFilter.YesNoEnum.class));
        final ComboBox advertisingAgreeComboBox = GuiTools.createComboBoxWithPrompt(Msg.getMessage("lightui.users.column.advertising"), "advertising-agree-combobox");
        advertisingAgreeComboBox.setSizeFull();
        advertisingAgreeComboBox.setContainerDataSource(yesNoItemContainer);
        advertisingAgreeComboBox.setItemCaptionPropertyId("value");
        // Text input is off, so only the listed constants can be chosen and no free-form value
        // reaches the cast in the listener.
        advertisingAgreeComboBox.setTextInputAllowed(false);
        advertisingAgreeComboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
                    RadiusUserFilter.YesNoEnum result = (RadiusUserFilter.YesNoEnum) advertisingAgreeComboBox.getValue();

                    // Maps the three-state choice onto a nullable Boolean: YES gives true, NO
                    // gives false, and any other constant or an empty selection gives null. A null
                    // value means the criterion is not applied.
                    if (result != null) {
                        switch (result) {
                            case YES:
                                getObject().setAdvertisingAgreement(true);
                                break;
                            case NO:
                                getObject().setAdvertisingAgreement(false);
                                break;
                            default:
                                getObject().setAdvertisingAgreement(null);
                                break;
                        }
                    } else {
                        getObject().setAdvertisingAgreement(null);
                    }
                }
        );

        advertisingAgreeProperty = new SettingsPropertyComponent<>(
                Msg.getMessage("lightui.users.column.advertising"), advertisingAgreeComboBox);
        advertisingAgreeProperty.setId(RadstatFieldsCons.advertising.name());
        advertisingAgreeProperty.setClearBtnId("advertising-agree-clear-button");
        advertisingAgreeProperty.setCaptionWidth(CAPTION_WIDTH);
        advertisingAgreeProperty.setPropertyControlWidth(PROPERTY_WIDTH);
        advertisingAgreeProperty.addClearClickListener((Button.ClickListener & Serializable) e -> advertisingAgreeComboBox.setValue(null));

        final ComboBox isBlockedComboBox = GuiTools.createComboBoxWithPrompt(Msg.getMessage("lightui.users.column.deactivated"), "is-blocked-combobox");
        isBlockedComboBox.setSizeFull();
        isBlockedComboBox.setContainerDataSource(yesNoItemContainer);
        isBlockedComboBox.setItemCaptionPropertyId("value");
        isBlockedComboBox.setTextInputAllowed(false);
        // Uses the same YES/NO/other-to-true/false/null mapping as the advertising combo, applied
        // to the blocked flag.
        isBlockedComboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            RadiusUserFilter.YesNoEnum result = (RadiusUserFilter.YesNoEnum) isBlockedComboBox.getValue();

            if (result != null) {
                switch (result) {
                    case YES:
                        getObject().setBlocked(true);
                        break;
                    case NO:
                        getObject().setBlocked(false);
                        break;
                    default:
                        getObject().setBlocked(null);
                        break;
                }
            } else {
                getObject().setBlocked(null);
            }
        });
        isBlockedProperty = new SettingsPropertyComponent<>(
                Msg.getMessage("lightui.users.column.deactivated"), isBlockedComboBox);
        isBlockedProperty.setId(RadstatFieldsCons.deactivated.name());
        isBlockedProperty.setClearBtnId("is-blocked-clear-button");
        isBlockedProperty.setCaptionWidth(CAPTION_WIDTH);
        isBlockedProperty.setPropertyControlWidth(PROPERTY_WIDTH);
        isBlockedProperty.addClearClickListener((Button.ClickListener & Serializable) e -> isBlockedComboBox.setValue(null));


        final TextField domainTextField = new TextField();
        domainTextField.setId("domain-text-field");
        domainTextField.setSizeFull();
        domainTextField.setInputPrompt(Msg.getMessage("lightui.users.column.userdomain"));
        // An empty field stores null instead of "". For example, typing "a" then erasing it leaves
        // domain null. The clear button, which sets "", goes through this same path.
        domainTextField.addValueChangeListener((Property.ValueChangeListener & Serializable) e ->
                this.getObject().setDomain(domainTextField.getValue().isEmpty()
                        ? null : (String) domainTextField.getValue()));
        domainProperty = new SettingsPropertyComponent<>(
                Msg.getMessage("lightui.users.column.userdomain"), domainTextField);
        domainProperty.setId(RadstatFieldsCons.userdomain.name());
        domainProperty.setClearBtnId("domain-text-field-clear-button");
        domainProperty.setCaptionWidth(CAPTION_WIDTH);
        domainProperty.setPropertyControlWidth(PROPERTY_WIDTH);
        domainProperty.addClearClickListener((Button.ClickListener & Serializable) e -> domainTextField.setValue(""));


        // The helper sets ids, widths and the initial "no future start" cap, and registers the
        // placeholder script. The listeners that tie the two fields together are added right
        // after.
        HorizontalLayout createUserDateRangeField = datePickRangeComponent(createDateStart, createDateEnd, "create-user");

        createDateStart.setLocale(Msg.getCurrent());
        // When a start date is picked, it becomes the earliest date the end field allows, so the
        // end can never be chosen before the start. The filter is updated in the same step.
        createDateStart.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            createDateEnd.setRangeStart(createDateStart.getValue());
            getObject().setCreateDateStart(createDateStart.getValue());
        });

        createDateEnd.setLocale(Msg.getCurrent());
        // The end date becomes the latest date the start field allows. If the end is cleared, this
        // sets that limit to null, which removes the cap.
        createDateEnd.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            createDateStart.setRangeEnd(createDateEnd.getValue());
            getObject().setCreateDateEnd(createDateEnd.getValue());
        });
        createDateProperty = new SettingsPropertyComponent<>(
                Msg.getMessage("lightui.users.column.create_date"), createUserDateRangeField);
        createDateProperty.setId(RadstatFieldsCons.create_date.name());
        createDateProperty.setClearBtnId("create-user-date-clear-button");
        createDateProperty.setCaptionWidth(CAPTION_WIDTH);
        createDateProperty.setPropertyControlWidth(PROPERTY_WIDTH);
        // Order matters. Clearing the start resets the end's lower bound to null. Clearing the end
        // then runs its listener and sets the start's upper bound to null. The last line restores
        // the "not after now" cap that datePickRangeComponent set originally. Without it, a
        // cleared range would let future start dates be picked.
        createDateProperty.addClearClickListener((Button.ClickListener & Serializable) e -> {
            createDateStart.setValue(null);
            createDateEnd.setValue(null);
            createDateStart.setRangeEnd(new Date());
        });

        HorizontalLayout updateUserDateRangeField = datePickRangeComponent(updateDateStart, updateDateEnd, "update-user");

        updateDateStart.setLocale(Msg.getCurrent());
        // This mirrors the creation-date pair: the start bounds the end from below, and the
        // filter's update-date start is written in the same step.
        updateDateStart.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            updateDateEnd.setRangeStart(updateDateStart.getValue());
            this.getObject().setUpdateDateStart(updateDateStart.getValue());
        });

        updateDateEnd.setLocale(Msg.getCurrent());
        updateDateEnd.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            updateDateStart.setRangeEnd(updateDateEnd.getValue());
            this.getObject().setUpdateDateEnd(updateDateEnd.getValue());
        });
        updateDateProperty = new SettingsPropertyComponent<>(
                Msg.getMessage("lightui.users.column.user_update_date"), updateUserDateRangeField);
        updateDateProperty.setId(RadstatFieldsCons.user_update_date.name());
        updateDateProperty.setClearBtnId("update-user-date-clear-button");
        updateDateProperty.setCaptionWidth(CAPTION_WIDTH);
        updateDateProperty.setPropertyControlWidth(PROPERTY_WIDTH);
        // Same three-step clear as the creation range: both values go to null, and the start's
        // upper bound is put back to the current moment.
        updateDateProperty.addClearClickListener((Button.ClickListener & Serializable) e -> {
            updateDateStart.setValue(null);
            updateDateEnd.setValue(null);
            updateDateStart.setRangeEnd(new Date());
        });

        final TextField ssidTextField = new TextField();
        ssidTextField.setId("ssid-text-field");
        ssidTextField.setSizeFull();
        ssidTextField.setInputPrompt(Msg.getMessage("lightui.users.column.ssid"));
        // As with domain, an empty SSID field becomes null in the filter, so the clear button
        // removes the criterion rather than filtering on an empty name.
        ssidTextField.addValueChangeListener((Property.ValueChangeListener & Serializable) e ->
                this.getObject().setSsidName(ssidTextField.getValue().isEmpty()
                        ? null : (String) ssidTextField.getValue()));
        ssidProperty = new SettingsPropertyComponent<>(
                Msg.getMessage("lightui.users.column.ssid"), ssidTextField);
        ssidProperty.setId(RadstatFieldsCons.ssid.name());
        ssidProperty.setClearBtnId("ssid-clear-button");
        ssidProperty.setCaptionWidth(CAPTION_WIDTH);
        ssidProperty.setPropertyControlWidth(PROPERTY_WIDTH);
        ssidProperty.addClearClickListener((Button.ClickListener & Serializable) e -> ssidTextField.setValue(""));


        final TextField phoneNumberTextField = new TextField();
        phoneNumberTextField.setId("phone-number-text-field");
        phoneNumberTextField.setSizeFull();
        phoneNumberTextField.setInputPrompt(Msg.getMessage("lightui.users.column.phone"));
        // The phone text is stored as typed. Only the empty string is turned into null; no
        // trimming or format check happens here.
        phoneNumberTextField.addValueChangeListener((Property.ValueChangeListener & Serializable) e ->
                this.getObject().setPhoneNumber(phoneNumberTextField.getValue().isEmpty()
                        ? null : (String) phoneNumberTextField.getValue()));
        phoneNumberProperty = new SettingsPropertyComponent<>(
                Msg.getMessage("lightui.users.column.phone"), phoneNumberTextField);
        phoneNumberProperty.setId(RadstatFieldsCons.phone.name());
        phoneNumberProperty.setClearBtnId("phone-number-clear-button");
        phoneNumberProperty.setCaptionWidth(CAPTION_WIDTH);
        phoneNumberProperty.setPropertyControlWidth(PROPERTY_WIDTH);
        phoneNumberProperty.addClearClickListener((Button.ClickListener & Serializable) e -> phoneNumberTextField.setValue(""));


        final TextField loginField = new TextField();
        loginField.setId("login-text-field");
        loginField.setSizeFull();
        loginField.setInputPrompt(Msg.getMessage("lightui.users.column.login"));
        // The login field fills the filter's user name property. Empty text becomes null, just
        // like the other text rows.
        loginField.addValueChangeListener((Property.ValueChangeListener & Serializable) e ->
                this.getObject().setUserName(loginField.getValue().isEmpty()
                        ? null : (String) loginField.getValue()));
        loginProperty = new SettingsPropertyComponent<>(
                Msg.getMessage("lightui.users.column.login"), loginField);
        loginProperty.setId(RadstatFieldsCons.username.name());
        loginProperty.setClearBtnId("login-clear-button");
        loginProperty.setCaptionWidth(CAPTION_WIDTH);
        loginProperty.setPropertyControlWidth(PROPERTY_WIDTH);
        loginProperty.addClearClickListener((Button.ClickListener & Serializable) e -> loginField.setValue(""));

        final VerticalLayout dialogLayout = new VerticalLayout();
        dialogLayout.setSpacing(true);
        // This order sets the on-screen row order, which differs from the order in which the rows
        // are built above.
        dialogLayout.addComponents(osProperty, vendorProperty, browserProperty, devTypeProperty,
                advertisingAgreeProperty, isBlockedProperty, domainProperty,
                ssidProperty, phoneNumberProperty, loginProperty, createDateProperty, updateDateProperty);
        this.getDialogContent().addComponent(dialogLayout);
    }

    /**
     * Places a start and end date field side by side and derives their DOM ids from componentId,
     * for example "create-user-start-date-field". It caps the start at the current moment and
     * registers a dialog listener that sets both placeholders in the browser. The listener must be
     * fired after the dialog is shown, which show() does.
     */
    private HorizontalLayout datePickRangeComponent(DateField startDateField, DateField finishDateField, String componentId) {
        HorizontalLayout datePickLayout = new HorizontalLayout();
        startDateField.setId(componentId + "-start-date-field");
        startDateField.setWidth("110px");
        // This cap is taken once, when the helper runs. Time passing after that does not move it
        // until a clear resets it.
        startDateField.setRangeEnd(new Date());
        finishDateField.setId(componentId + "-end-date-field");
        finishDateField.setWidth("110px");
        datePickLayout.addComponents(startDateField, finishDateField);
        // The listener ignores its event argument, which lets show() call it with null. It looks
        // up each field by the id set above and writes the localised "from" or "to" text into the
        // first input inside it. If the ids here and above ever differ, getElementById finds
        // nothing and the script fails in the browser.
        this.addListener(
                (Component.Listener & Serializable) event -> {
                    JavaScript.getCurrent().execute("document.getElementById('" + componentId +
                            "-start-date-field').getElementsByTagName('input')[0].setAttribute('placeholder','"
                            + Msg.getMessage("view.widgets.dateWidget.from2") + "');");
                    JavaScript.getCurrent().execute("document.getElementById('" + componentId +
                            "-end-date-field').getElementsByTagName('input')[0].setAttribute('placeholder','"
                            + Msg.getMessage("view.widgets.dateWidget.to2") + "');");
                });
        return datePickLayout;
    }

    /**
     * Показ диалогового окна.
     */
    @Override
    public void show() {
        // Shows the dialog first, so the placeholder scripts fired at the end of this method can
        // find the fields' elements.
        super.show();
        Log.L.debug("Show RadstatFilter dialog:" + this.getObject());
        // The filter's OS may be a free-typed value that is not among the enum strings. It is
        // added as an item before being selected so the combo can display it. The browser row
        // below does the same.
        osProperty.getPropertyComponent().addItem(getObject().getOs());
        osProperty.getPropertyComponent().setValue(getObject().getOs());
        // Each setValue here also triggers that control's listener, which writes the same value
        // back into the filter. Loading the controls therefore leaves the filter as it was.
        vendorProperty.getPropertyComponent().setValue(getObject().getVendor());
        devTypeProperty.getPropertyComponent().setValue(getObject().getDevType());
        browserProperty.getPropertyComponent().addItem(getObject().getBrowser());
        browserProperty.getPropertyComponent().setValue(getObject().getBrowser());
        // Converts the nullable Boolean in the filter back to a YesNoEnum constant through the
        // enum's helper, the reverse of the mapping in the listener.
        advertisingAgreeProperty.getPropertyComponent().setValue(
                RadiusUserFilter.YesNoEnum.getYesNoEnumFromBool(getObject().isAdvertisingAgreement()));
        isBlockedProperty.getPropertyComponent().setValue(
                RadiusUserFilter.YesNoEnum.getYesNoEnumFromBool(getObject().isBlocked()));
        // Text fields get "" rather than null for a missing value. Their listeners turn "" back
        // into null, so the filter stays unchanged.
        domainProperty.getPropertyComponent().setValue(getObject().getDomain() != null
                ? getObject().getDomain()
                : "");
        ssidProperty.getPropertyComponent().setValue(getObject().getSsidName() != null
                ? getObject().getSsidName()
                : "");
        phoneNumberProperty.getPropertyComponent().setValue(getObject().getPhoneNumber() != null
                ? getObject().getPhoneNumber()
                : "");
        loginProperty.getPropertyComponent().setValue(getObject().getUserName() != null
                ? getObject().getUserName()
                : "");
        // The date values are set after the pickers exist, and their listeners re-apply the range
        // links. A stored start date becomes the lower bound of the matching end field.
        createDateStart.setValue(getObject().getCreateDateStart());
        createDateEnd.setValue(getObject().getCreateDateEnd());
        updateDateStart.setValue(getObject().getUpdateDateStart());
        updateDateEnd.setValue(getObject().getUpdateDateEnd());
        Component.Listener list;
        // Fires every Component.Listener registered on the dialog with a null event. This includes
        // the two placeholder listeners from datePickRangeComponent, so any other listener reached
        // here must also tolerate a null event.
        for (Object listener : getListeners(Component.Event.class)) {
            if ((listener instanceof Component.Listener)) {
                list = (Component.Listener) listener;
                list.componentEvent(null);
            }
        }
    }

    /**
     * Scans the fields declared directly on the runtime class and returns the first component
     * whose id equals the constant's name, or null if none matches. Only the row wrappers get such
     * ids; the date fields' ids are longer strings, so they never match.
     */
    private Component getComponentByRadstatName(RadstatFieldsCons radstatName) {
        Field[] fields = getClass().getDeclaredFields();

        for (Field field : fields) {
            try {
                // Reads each field's value reflectively. The static width strings and null fields
                // fail the instanceof check and are skipped.
                Object resultObj = field.get(this);
                if ((resultObj instanceof AbstractComponent)) {
                    AbstractComponent component = (AbstractComponent) resultObj;
                    if (component.getId().equals(radstatName.name())) {
                        return component;
                    }
                }
            } catch (IllegalAccessException allExc) {
                // inaccessible fields are skipped
            }
        }

        return null;
    }

    /**
     * Hides each row whose id matches one of the given constants. Constants with no matching row
     * are ignored, and an empty argument list changes nothing. A hidden row keeps its listeners,
     * so any value already in the filter for it still applies.
     */
    public void setHiddenFilters(RadstatFieldsCons... hiddenFields) {
        for (RadstatFieldsCons hiddenField : hiddenFields) {
            Component desiredField = getComponentByRadstatName(hiddenField);
            if (desiredField != null) {
                desiredField.setVisible(false);
            }
        }
    }

    @Override
    public void setObject(RadiusUserFilter radiusUserFilter) {
        // Every object given to the dialog, including the one from the constructor, is stored as a
        // new RadiusUserFilter built from it. The dialog then edits its own instance rather than
        // the caller's reference.
        super.setObject(new RadiusUserFilter(radiusUserFilter));
    }
}
