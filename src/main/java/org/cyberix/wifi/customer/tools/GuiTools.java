package org.cyberix.wifi.customer.tools;

import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.server.Resource;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WrappedSession;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;
import com.vaadin.v7.data.util.ObjectProperty;
import com.vaadin.v7.data.validator.IntegerRangeValidator;
import com.vaadin.v7.shared.ui.datefield.Resolution;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.OptionGroup;
import com.vaadin.v7.ui.PasswordField;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttr;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ILock;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.field.RoleField;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.admin.AttrValueType;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.crud.LongNumberField;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.eltexdatefield.CyberixDateField;
import org.cyberix.wifi.customer.samples.eltextextfield.CyberixTextField;
import org.cyberix.wifi.customer.widget.AbstractAttrWidget;
import org.cyberix.wifi.customer.widget.BoolAllowAttrWidget;
import org.cyberix.wifi.customer.widget.BoolAttrWidget;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.confirmationdlg.ConfirmDialog;
import org.cyberix.wifi.customer.widget.confirmationdlg.DefaultConfirmDialogFactory;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;
import org.cyberix.wifi.customer.widget.confirmationdlg.LockingConfirmDialog;

@SuppressWarnings("WeakerAccess")
public final class GuiTools {

    /**
     * The line width, in characters, at which notification text is wrapped.
     */
    public static final int MAX_STR_LEN = 80;

    /**
     * Holds only static helpers and is never instantiated.
     */
    private GuiTools() {
    }

    public static void showWarnNotification(String msg) {
        showNotification(msg, Notification.Type.WARNING_MESSAGE);
    }

    public static void showErrorNotification(String msg) {
        showNotification(msg, Notification.Type.ERROR_MESSAGE);
    }

    public static void showNotification(String msg) {
        showNotification(msg, Notification.Type.HUMANIZED_MESSAGE);
    }

    public static void showNotification(String msg, Notification.Type type) {
        showNotification(Page.getCurrent(), msg, type, null);
    }

    public static void showNotification(String msg, Integer msDelay) {
        showNotification(Page.getCurrent(), msg, Notification.Type.HUMANIZED_MESSAGE, msDelay);
    }

    /**
     * This call break message to multi-lines by {@link GuiTools#MAX_STR_LEN} size.<br/>
     * Unescape html in {@code msg}. Show {@link com.vaadin.ui.Notification} on {@code page} with pause retrieved from the application settings
     *
     * @param page page to show in
     * @param msg unescape html to show
     * @param type {@link Notification.Type} to show
     */
    public static void showNotification(Page page, String msg, Notification.Type type) {
        showNotification(page, msg, type, null);
    }

    /**
     * This call break message to multi-lines by {@link GuiTools#MAX_STR_LEN} size.<br/>
     * Unescape html in {@code msg}. Show {@link com.vaadin.ui.Notification} on {@code page} with pause {@code delay}
     *
     * @param page page to show in
     * @param msg unescape html to show
     * @param type {@link Notification.Type} to show
     * @param delay pause of notification
     */
    public static void showNotification(Page page, String msg, Notification.Type type, Integer delay) {
        // a background thread (scheduler, event bus) has no page to show it on
        if (page == null) {
            Log.L.info("showNotification without a page: %s", msg);
            return;
        }
        StringBuilder sb = new StringBuilder(1000);
        // A null or empty message shows the localized unknown-error text instead of a blank
        // notification.
        if (StringTools.isEmpty(msg)) {
            sb.append(Msg.getMessage("msg.error.unknow"));
        } else {
            char pair[] = new char[2];

            // Entities are unescaped before splitting, so the length limit counts visible
            // characters. Example: "&amp;" counts as one.
            for (String line : StringEscapeUtils.unescapeHtml4(msg).split("\n")) {
                // Cut each source line into chunks of at most MAX_STR_LEN characters. An empty
                // line skips this loop and adds only the newline below.
                for (int start = 0, end; start < line.length(); start = end) {
                    end = start + MAX_STR_LEN;
                    int spacePos = -1;

                    if (end < line.length()) {
                        line.getChars(end - 1, end, pair, 0);
                        if (pair[0] != ' ' && pair[1] != ' ') {
                            // Scan back from the cut point, stopping before start, for the last
                            // space. The chunk then ends before that space, and the next chunk
                            // begins with it. Example: an 85-character line with a space at index
                            // 70 gives chunks 0..69 and 70..84, the second being 15 characters
                            // with a leading space.
                            for (int k = end; k > start; --k) {
                                if (line.charAt(k) == ' ') {
                                    spacePos = k;
                                    break;
                                }
                            }
                            // If no space is found, the line is cut hard at MAX_STR_LEN. A
                            // 200-character word becomes chunks of 80, 80 and 40.
                            if (spacePos > 0)
                                end = spacePos;
                        }

                        // Every chunk except the last of a line ends with a newline.
                        sb.append(line.substring(start, end)).append("\n");
                    } else {
                        // The last chunk of a line gets no newline here; the one after this inner
                        // loop adds it.
                        sb.append(line.substring(start, line.length()));
                    }
                }
                // A newline follows every source line, including the last, so the text always ends
                // with one.
                sb.append("\n");
            }
        }
        Notification n = new Notification(sb.toString(), type);

        int pause;
        // An explicit delay is used as given, in milliseconds, without the fallback below.
        if (delay != null) {
            pause = delay;
        } else {
            // The setting is in seconds and is converted to milliseconds. A value of 0 or less
            // falls back to 5 seconds. Example: 3 gives 3000 ms, and 0 gives 5000 ms.
            pause = App.getInstance().getSettings().getNotificationPause();

            // This is logged only when the delay comes from the settings.
            Log.L.info("showNotification: pause = %d; msg = %s", pause, sb);
            pause = pause > 0 ? (pause * 1000) : (5 * 1000);
        }
        n.setDelayMsec(pause);
        n.show(page);
    }

    /**
     * Show {@link Exception#getMessage()} as error notification
     *
     * @param e exception contains message to show
     */
    public static void showException(Exception e) {
        final String errorMsg;
        // With no message, toString() is shown instead, which includes the exception class name,
        // so the notification is never empty.
        if (StringTools.isEmpty(e.getMessage())) {
            errorMsg = e.toString();
        } else {
            errorMsg = e.getMessage();
        }
        showErrorNotification(errorMsg);
    }

    /**
     * Create new simple {@link LongNumberField} with caption and max length
     *
     * @param name label of the number field
     * @param value text field value as string
     * @param length maximum number field value length
     * @return created number field
     */
    public static LongNumberField createSimpleNumberItem(String name, String value, int length) {
        // The value is set as given, as text.
        LongNumberField nf = new LongNumberField(name);
        nf.setValue(value);
        nf.setWidth("100%");
        nf.setMaxLength(length);
        return nf;
    }

    /**
     * Create new simple {@link LongNumberField} with caption, max length and validator,<br/>
     * which is {@link IntegerRangeValidator} with range minValue-maxValue and error text.
     *
     * @param name label of the number field
     * @param startValue text field value as int
     * @param length maximum number field value length
     * @param minValue minimum allowed input value
     * @param maxValue maximum allowed input value
     * @param validatorMsg text of error message will be shown on validator error
     * @return created number field
     */
    public static LongNumberField createSimpleNumberItem(String name, String toolTip, int startValue, int length, int minValue, int maxValue, String validatorMsg) {
        LongNumberField nf = new LongNumberField(name);
        // The initial value is the int as text. Max length limits typed characters, while the
        // validator separately enforces minValue..maxValue.
        nf.setValue(Integer.toString(startValue));
        nf.setWidth("100%");
        nf.setMaxLength(length);
        nf.addValidator(new IntegerRangeValidator(validatorMsg, minValue, maxValue));
        return nf;
    }

    /**
     * Create new simple {@link LongNumberField} with caption, max length and validator,<br/>
     * which is {@link PageValidator} with range minValue-maxValue and error text.
     *
     * @param name label of the number field
     * @param startValue text field value as int
     * @param length maximum number field value length
     * @param minValue minimum allowed input value
     * @param maxValue maximum allowed input value
     * @param validatorMsg text of error message will be shown on validator error
     * @return created number field
     */
    public static LongNumberField createPageNumberItem(String name, String toolTip, int startValue, int length, int minValue, int maxValue, String validatorMsg) {
        LongNumberField nf = new LongNumberField(name);
        nf.setValue(Integer.toString(startValue));
        nf.setWidth("100%");
        nf.setMaxLength(length);
        // The validator receives the field itself along with the range.
        nf.addValidator(new PageValidator(validatorMsg, minValue, maxValue, nf));
        return nf;
    }

    public static TextField createSimpleTextItem(String name, String value, int length) {
        // A null value becomes an empty string, so the bound property always holds a String.
        ObjectProperty<String> property = new ObjectProperty<>(value != null ? value : "");
        TextField tf = new TextField(name, property);
        tf.setWidth("100%");
        tf.setMaxLength(length);
        // Value changes reach the server only with the next immediate request, not on every edit.
        tf.setImmediate(false);
        return tf;
    }

    public static TextField createSimpleTextItem(String name, String value, int length, String id) {
        TextField tf = createSimpleTextItem(name, value, length);
        tf.setId(id);
        return tf;
    }

    public static TextField createSimpleTextItem(String value, int length, String id) {
        TextField tf = createSimpleTextItem(value, length);
        tf.setId(id);
        return tf;
    }

    public static TextArea createSimpleTextArea(String name, String value, int length) {
        ObjectProperty property = new ObjectProperty<>(value != null ? value : "");
        TextArea ta = new TextArea(name, property);
        ta.setWidth("100%");
        ta.setMaxLength(length);
        return ta;
    }

    public static CheckBox createCheckBoxItem(String caption, String id, boolean value) {
        CheckBox checkBox = new CheckBox(caption, value);
        checkBox.setId(id);
        return checkBox;
    }

    public static ComboBox createComboBoxItem(String caption, String id) {
        ComboBox comboBox = new ComboBox(caption);
        comboBox.setId(id);
        comboBox.setWidth("100%");
        return comboBox;
    }

    /**
     * Create {@link ComboBox} without default 100% width
     *
     * @param caption filter caption message
     * @param id component id
     * @return created combobox
     */
    public static ComboBox createFilterComboBox(String caption, String id) {
        ComboBox comboBox = new ComboBox(caption);
        comboBox.setId(id);
        return comboBox;
    }

    public static ComboBox createComboBoxWithPrompt(String promptCaption, String id) {
        ComboBox comboBox = new ComboBox();

        comboBox.addStyleName("light-ui-combobox");
        comboBox.setId(id);
        comboBox.setInputPrompt(promptCaption);

        return comboBox;
    }

    public static TextField createSimpleTextItem(String value, int length) {
        ObjectProperty<String> property = new ObjectProperty<>(value != null ? value : "");
        TextField tf = new TextField(property);
        tf.setWidth("100%");
        tf.setMaxLength(length);
        return tf;
    }

    public static ComboBox createComboBoxItem(String id) {
        final ComboBox comboBox = new ComboBox();

        comboBox.addStyleName("light-ui-combobox");
        comboBox.setId(id);
        comboBox.setWidth("100%");

        return comboBox;
    }

    public static OptionGroup createOptionGroupItem(String name, String id, List<String> divisionList) {
        OptionGroup optionGroup = new OptionGroup(name, divisionList);
        optionGroup.setId(id);
        optionGroup.setMultiSelect(false);
        optionGroup.setNullSelectionAllowed(false);
        // The first entry is preselected because null selection is not allowed. An empty list
        // leaves nothing selected.
        if (!divisionList.isEmpty()) {
            optionGroup.setValue(divisionList.get(0));
        }
        return optionGroup;
    }

    /**
     * Create new {@link CyberixDateField} with caption, format, {@link Resolution},
     * locale from {@link Msg#getCurrent()} and 100% width.
     *
     * @param caption field caption
     * @param format date format
     * @param resolution date resolution
     * @param id component id
     * @return created new {@link CyberixDateField}
     */
    public static CyberixDateField createDateFieldItem(String caption, String format, Resolution resolution, String id) {
        CyberixDateField dateField = new CyberixDateField();
        dateField.setCaption(caption);
        dateField.setDateFormat(format);
        // The locale comes from the current message locale, so the date display follows the UI
        // language.
        dateField.setLocale(Msg.getCurrent());
        dateField.setResolution(resolution);
        dateField.setWidth("100%");
        dateField.setId(id);
        return dateField;
    }

    public static AbstractAttrWidget createAttrNumberItem(NbiAuthAttr attr, boolean useEnableCheckbox) {
        // Starts at "0" and accepts at most 20 characters.
        CyberixTextField tf = new CyberixTextField(attr.getLabel(), "0");
        tf.setWidth("100%");
        tf.setMaxLength(20);
        tf.setId(attr.getName());
        AbstractAttrWidget result = new AbstractAttrWidget(attr, tf, useEnableCheckbox);

        return result;
    }

    public static AbstractAttrWidget createAttrCheckBoxItem(NbiAuthAttr attr, boolean useEnableCheckbox, UserInfo userInfo) {
        CheckBox checkBox = new CheckBox(attr.getLabel(), false);
        checkBox.setId(attr.getName());
        AbstractAttrWidget widget;

        // The widget class is chosen by comparing the attribute type with the enum constant names.
        // Any other type gets the plain AbstractAttrWidget.
        if (attr.getType().equals(AttrValueType.boolAllow.name())) {
            widget = new BoolAllowAttrWidget(attr, checkBox, useEnableCheckbox);
        } else if (attr.getType().equals(AttrValueType.bool.name())) {
            widget = new BoolAttrWidget(attr, checkBox, useEnableCheckbox);
        } else {
            widget = new AbstractAttrWidget(attr, checkBox, useEnableCheckbox);
        }
        // init(userInfo) runs only after the widget wraps the checkbox, and only in this factory.
        widget.init(userInfo);
        return widget;
    }

    public static AbstractAttrWidget createAttrTextItem(NbiAuthAttr attr, boolean useEnableCheckbox) {
        TextField tf = new CyberixTextField(attr.getLabel(), "");
        // Validation errors are not displayed on this field. Input is limited to 512 characters.
        tf.setValidationVisible(false);
        tf.setWidth("100%");
        tf.setId(attr.getName());
        tf.setMaxLength(512);
        return new AbstractAttrWidget(attr, tf, useEnableCheckbox);
    }

    public static AbstractAttrWidget createAttrDomainItem(NbiAuthAttr attr, boolean useEnableCheckbox, boolean multiSelect, boolean allowEmpty,
                                                          DomainType fixedType) {
        Log.L.info("Creating domain widet with NbiAuthAttr = %s", DumpTools.printNbiAuthAttr(attr));
        DomainWidget field = new DomainWidget(true, false, multiSelect, fixedType);
        // The field is required exactly when empty values are not allowed.
        field.setRequired(!allowEmpty);
        field.setCaption(attr.getLabel());
        field.setWidth("100%");
        field.setId(attr.getName());
        AbstractAttrWidget widget = new AbstractAttrWidget(attr, field, useEnableCheckbox);
        widget.setWidth("100%");
        return widget;
    }

    public static AbstractAttrWidget createAttrRoleItem(RoleField roleField, boolean useEnableCheckbox, boolean multiSelect, boolean allowEmpty) {
        roleField.setWidth("100%");
        // The attribute is created here rather than passed in. It carries only editable set to 1,
        // with no label or name.
        NbiAuthAttr attr = new NbiAuthAttr();
        attr.setEditable(1);
        AbstractAttrWidget widget = new AbstractAttrWidget(attr, roleField, useEnableCheckbox);
        widget.setWidth("100%");
        return widget;
    }

    public static AbstractAttrWidget createAttrComboBoxItem(NbiAuthAttr attr, boolean useEnableCheckbox) {
        ComboBox tf = new ComboBox(attr.getLabel());
        tf.setWidth("100%");
        tf.setId(attr.getName());
        return new AbstractAttrWidget(attr, tf, useEnableCheckbox);
    }

    public static LightDomainWidget createAttrDomainBrasItem(NbiAuthAttr attr) {
        // The domain type is fixed to service, and the field is always required.
        LightDomainWidget field = new LightDomainWidget(true, false, false, DomainType.service, null);
        field.setCaption(attr.getLabel());
        field.setRequired(true);
        return field;
    }

    public static void fillComboBox(Collection<String> values, ComboBox comboBox) {
        // Existing items are removed first, so the box holds exactly the given values in iteration
        // order.
        comboBox.removeAllItems();
        for (String v : values) {
            comboBox.addItem(v);
        }
    }

    /**
     * Show Confirmation window with custom Title, message, texts for Ok and Cancel button<br/>
     * <p>
     * Usage example:<br/>
     * <pre>
     * GuiTools.showConfirmDialog(
     *     title,
     *     message,
     *     Msg.getMessage("button.ok"),
     *     Msg.getMessage("button.descr.ok"),
     *     Msg.getMessage("button.cancel"),
     *     confirmed -> {
     *         if (confirmed) {
     *             doConfirmAction();
     *         }
     *         action.close();
     *     }
     * );
     * </pre>
     *
     * @param dialogTitle dialog title Message
     * @param dialogMessage dialog message body with request of confirmation
     * @param buttonOkText Message of ok-button, what is supposed to perform the action
     * @param buttonOkTooltip description set as the cancel-button tooltip
     * @param buttonCancelText message of cancel-button
     * @param listener Listener notified about the user's choice
     */
    public static void showConfirmDialog(String dialogTitle, String dialogMessage, String buttonOkText, String buttonOkTooltip, String buttonCancelText,
                                         ConfirmDialog.Listener listener) {
        DefaultConfirmDialogFactory dialogFactory = new DefaultConfirmDialogFactory();
        ConfirmDialog dialog = dialogFactory.create(dialogTitle, dialogMessage, buttonOkText, buttonCancelText);

        dialog.getCancelButton().addStyleName("primary");
        dialog.getCancelButton().setIcon(FontAwesome.BAN);
        dialog.getCancelButton().setDescription(buttonOkTooltip);

        // The play icon is chosen only when the OK text equals that localized message in the
        // current locale. Any other text gets the minus icon.
        if (buttonOkText.equals(Msg.getMessage("reportsScheduler.execute.button.yes"))) {
            dialog.getOkButton().setIcon(FontAwesome.PLAY);
        } else {
            dialog.getOkButton().setIcon(FontAwesome.MINUS_CIRCLE);
        }

        dialog.getOkButton().addStyleName("primary");

        dialog.show(UI.getCurrent(), listener, true);
    }

    /**
     * Show narrow Confirmation window with custom Title, message, texts for Ok and Cancel button<br/>
     * <p>
     * Usage example:<br/>
     * <pre>
     * GuiTools.showNarrowConfirmDialog(
     *     title,
     *     message,
     *     Msg.getMessage("button.execute"),
     *     Msg.getMessage("button.descr.ok"),
     *     Msg.getMessage("button.cancel"),
     *     confirmed -> {
     *         if (confirmed) {
     *             doConfirmAction();
     *         }
     *         action.close();
     *     }
     * );
     * </pre>
     *
     * @param dialogTitle dialog title Message
     * @param dialogMessage dialog message body with request of confirmation
     * @param buttonOkText Message of ok-button, what is supposed to perform the action
     * @param buttonOkTooltip description set as the cancel-button tooltip
     * @param buttonCancelText message of cancel-button
     * @param listener Listener notified about the user's choice
     */
    public static void showNarrowConfirmDialog(String dialogTitle, String dialogMessage, String buttonOkText,
                                               String buttonOkTooltip, String buttonCancelText, ConfirmDialog.Listener listener) {
        DefaultConfirmDialogFactory dialogFactory = new DefaultConfirmDialogFactory();
        ConfirmDialog dialog = dialogFactory.create(dialogTitle, dialogMessage, buttonOkText, buttonCancelText, 2);

        dialog.getCancelButton().addStyleName("primary");
        dialog.getCancelButton().setIcon(FontAwesome.BAN);
        dialog.getCancelButton().setDescription(buttonOkTooltip);

        dialog.getOkButton().setIcon(FontAwesome.MINUS_CIRCLE);

        dialog.getOkButton().addStyleName("primary");

        dialog.show(UI.getCurrent(), listener, true);
    }

    /**
     * Create a {@link DeleteDialog} with custom Title, message, texts for Ok and Cancel button<br/>
     * <p>
     * The item to delete is an {@link ILock} object passed to the dialog.<br/>
     *
     * @param dialogTitle dialog title Message
     * @param dialogMessage dialog message body with request of confirmation
     * @param okButtonText Message of ok-button, what is supposed to perform the action
     * @param okButtonTooltip description of ok-button tooltip
     * @param cancelButtonText message of cancel-button
     * @param listener Listener notified on confirmation
     * @return created delete dialog
     */
    public static <ItemType extends ILock> DeleteDialog<ItemType> createDeleteDialog(String dialogTitle, String dialogMessage, String okButtonText,
                                                                                     String okButtonTooltip, String cancelButtonText, LockingConfirmDialog.OnConfirmListener listener) {
        DeleteDialog<ItemType> deleteDialog = new DeleteDialog<>();
        deleteDialog.setTitle(dialogTitle);
        deleteDialog.setMessage(dialogMessage);
        deleteDialog.setOkButtonText(okButtonText);
        deleteDialog.setOkButtonTooltip(okButtonTooltip);
        deleteDialog.setCancelButtonText(cancelButtonText);
        deleteDialog.setOnConfirmListener(listener);
        return deleteDialog;
    }

    public static TextField createTextItemWithButton(String name, String value, int length, String id) {
        TextField tf = createSimpleTextItem(name, value, length);
        tf.setId(id);
        return tf;
    }

    /**
     * Function to show exception in a notification.
     * If exception is {@link CyberixException} and has a {@link Notification} as info object - this object will be shown.<br/>
     * Otherwise {@link Exception#getMessage()} is shown as an error notification.
     *
     * @param e universal Exception
     */
    public static void showNotification(Exception e) {
        // Every exception is logged before anything is shown, whatever branch follows.
        Log.L.error(e);
        if (e instanceof CyberixException) {
            CyberixException ee = (CyberixException)e;
            // Only an CyberixException carrying a Notification as its info object is shown as that
            // prepared notification. All other cases show the message text.
            if (ee.getInfoObject() != null) {
                if (ee.getInfoObject() instanceof Notification) {
                    Notification notification = (Notification)ee.getInfoObject();
                    // The seconds setting is multiplied directly, so the 5-second fallback used
                    // for non-positive values in showNotification(Page, String, Type, Integer)
                    // does not apply here.
                    notification.setDelayMsec(App.getInstance().getSettings().getNotificationPause() * 1000);
                    notification.show(Page.getCurrent());
                } else {
                    showErrorNotification(e.getMessage());
                }
            } else {
                showErrorNotification(e.getMessage());
            }
        } else {
            // A null or empty message ends up as the localized unknown-error text through
            // showNotification.
            showErrorNotification(e.getMessage());
        }
    }

    /**
     * Adds hidden fake login and password fields so that browser autofill goes to them instead of the real fields
     *
     * @param layout Component where such fields will be created
     */
    public static void preventChildFieldsFromAutoFill(ComponentContainer layout) {
        // A non-empty layout is only warned about. The fake fields are still appended after the
        // existing children.
        if (layout.getComponentCount() != 0) {
            Log.L.warn("preventChildFieldsFromAutoFill was called with not-empty layout.");
        }
        TextField fLogin = new TextField();
        fLogin.setStyleName("fake-autofill-fields");
        fLogin.setId("fakeLogin");

        PasswordField fPass = new PasswordField();
        fPass.setStyleName("fake-autofill-fields");
        fPass.setId("fakePassword");

        layout.addComponent(fPass);
        layout.addComponent(fLogin);
    }

    public static Button createButton(String titleKey) {
        // An empty key gives an empty caption without a message lookup.
        return createButton((StringTools.isEmpty(titleKey)? "" : Msg.getMessage(titleKey)), null, null, null);
    }

    public static Button createButton(String titleKey, String msgDescriptionKey) {
        return createButton((StringTools.isEmpty(titleKey)? "" : Msg.getMessage(titleKey)), (StringTools.isEmpty(msgDescriptionKey)? "" : Msg.getMessage(msgDescriptionKey)), null, null);
    }

    public static Button createButton(String caption, String msgDescription, Resource icon) {
        return createButton(caption, msgDescription, icon, null);
    }

    public static Button createExportButton(ExportsAllData exporter) {
        return ExportTools.createExportButton2(exporter);
    }

    public static Button createButton(String caption, String msgDescription, DomId id) {
        return createButton(caption, msgDescription, null, id);
    }

    public static Button createButton(String caption, String description, Resource icon, DomId id) {
        // Null or empty caption and description become empty strings. The icon and id are set only
        // when non-null.
        Button button = new Button((StringTools.isEmpty(caption)? "" : caption));
        button.setDescription((StringTools.isEmpty(description)? "" : description));
        if (icon != null) {
            button.setIcon(icon);
        }
        if (id != null) {
            button.setId(id.getId());
        }

        // Every button built here gets the primary style.
        button.addStyleName("primary");
        return button;
    }

    public static AbstractOrderedLayout createMainTabLayout(Component... components) {
        VerticalLayout barAndGridLayout = new VerticalLayout();
        barAndGridLayout.setMargin(true);
        barAndGridLayout.setSpacing(true);
        barAndGridLayout.setSizeFull();
        barAndGridLayout.setStyleName("user-main-layout");
        // Components are added in argument order. Calling with no arguments gives an empty layout.
        Arrays.stream(components).forEach(barAndGridLayout::addComponent);
        return barAndGridLayout;
    }

    public static AbstractOrderedLayout createGridTabLayout(AbstractOrderedLayout topBar, Grid grid, VaadinPageWidget pageWidget) {
        VerticalLayout barAndGridLayout = new VerticalLayout();
        barAndGridLayout.setMargin(true);
        barAndGridLayout.setSpacing(true);
        barAndGridLayout.setSizeFull();
        barAndGridLayout.setStyleName("user-main-layout");
        // The page widget is optional and, when present, sits below the grid.
        if (pageWidget == null) {
            barAndGridLayout.addComponents(topBar, grid);
        } else {
            barAndGridLayout.addComponents(topBar, grid, pageWidget);
        }
        // The grid takes all remaining vertical space, and the bars keep their natural height.
        barAndGridLayout.setExpandRatio(grid, 1.0f);
        return barAndGridLayout;
    }

    public static Component createGridTabLayout(FilterLayout filter, ButtonsLayout buttons, Grid grid, VaadinPageWidget pageWidget) {
        VerticalLayout barAndGridLayout = new VerticalLayout();
        barAndGridLayout.setMargin(true);
        barAndGridLayout.setSpacing(true);
        barAndGridLayout.setSizeFull();
        barAndGridLayout.setStyleName("user-main-layout");
        VerticalLayout topBar = createTopBar(filter, buttons);
        barAndGridLayout.addComponent(topBar);

        // A null grid is skipped, and no expand ratio is set.
        if (grid != null) {
            barAndGridLayout.addComponent(grid);
            barAndGridLayout.setExpandRatio(grid, 1.0f);
        }
        if (pageWidget != null) {
            barAndGridLayout.addComponent(pageWidget);
        }
        return barAndGridLayout;
    }

    public static VerticalLayout createTopBar(FilterLayout filter, ButtonsLayout buttons) {
        VerticalLayout totalPanel = new VerticalLayout();
        totalPanel.setSpacing(true);
        totalPanel.setMargin(false);

        // Null filter or buttons are skipped. Order is always filter, then buttons.
        if (filter != null) {
            totalPanel.addComponent(filter);
        }
        if (buttons != null) {
            totalPanel.addComponent(buttons);
        }
        return totalPanel;
    }

    public static VerticalLayout createTopBarWithCounters(FilterLayout filter, Component countsPanel, ButtonsLayout buttons) {
        VerticalLayout totalPanel = new VerticalLayout();
        totalPanel.setSpacing(true);
        totalPanel.setMargin(false);

        // Null parts are skipped. Order is filter, counters, then buttons.
        if (filter != null) {
            totalPanel.addComponent(filter);
        }
        if (countsPanel != null) {
            totalPanel.addComponent(countsPanel);
        }
        if (buttons != null) {
            totalPanel.addComponent(buttons);
        }
        return totalPanel;
    }

    public static Button createReloadButton(final ReloadClickListener listener) {
        Button reloadButton = new Button(Msg.getMessage("view.users.button.reload"));
        reloadButton.setDescription(Msg.getMessage("view.msg.button.descr.reload"));
        reloadButton.addStyleName("primary");
        reloadButton.setId(DomId.BUTTON_RELOAD.getId());
        reloadButton.setIcon(FontAwesome.REFRESH);
        // Enter triggers a reload through the click shortcut. Use
        // createReloadButtonWithoutClickShortcut where Enter must reach other components.
        reloadButton.setClickShortcut(KeyCode.ENTER);
        // The intersection cast makes the lambda Serializable, which Vaadin needs to serialize
        // session state holding this listener.
        reloadButton.addClickListener((Button.ClickListener & Serializable)event -> listener.onReload());
        return reloadButton;
    }

    /**
     * This is the same as createReloadButton but without the Enter shortcut. It has the same DOM
     * id, so it should not share a view with that button.
     */
    public static Button createReloadButtonWithoutClickShortcut(final ReloadClickListener listener) {
        Button reloadButton = new Button(Msg.getMessage("view.users.button.reload"));
        reloadButton.setDescription(Msg.getMessage("view.msg.button.descr.reload"));
        reloadButton.addStyleName("primary");
        reloadButton.setId(DomId.BUTTON_RELOAD.getId());
        reloadButton.setIcon(FontAwesome.REFRESH);
        reloadButton.addClickListener((Button.ClickListener & Serializable)event -> listener.onReload());
        return reloadButton;
    }

    public static Button createClearButton(final ClearClickListener listener) {
        Button clearButton = new Button(Msg.getMessage("view.users.button.clear"));
        clearButton.setDescription(Msg.getMessage("view.msg.button.descr.clear"));
        clearButton.addStyleName("primary");
        clearButton.setIcon(FontAwesome.ERASER);
        clearButton.setId(DomId.BUTTON_CLEAR.getId());
        clearButton.addClickListener((Button.ClickListener & Serializable)event -> listener.onClear());
        return clearButton;
    }

    public static String getIpAddress() {
        Page currentPage = Page.getCurrent();
        WrappedSession session = null;
        if (VaadinSession.getCurrent() != null) {
            session = VaadinSession.getCurrent().getSession();
        }
        // Outside a request with a current page and session, this returns the loopback address
        // instead of failing.
        return (currentPage != null && session != null) ? currentPage.getWebBrowser().getAddress() : "127.0.0.1";
    }

    /**
     * Returns the content component of the first tab whose id equals id, or null if none matches.
     * id must not be null. A tab with a null id never matches.
     */
    public static Component getTabById(final TabSheet tabSheet, final String id) {
        for (Component component : tabSheet) {
            TabSheet.Tab tab = tabSheet.getTab(component);
            if (id.equals(tab.getId())) {
                return component;
            }
        }
        return null;
    }

    /**
     * Moves focus to the nearest focusable ancestor so that this component loses focus. The search
     * starts at the parent, not the component itself. With no focusable ancestor, nothing happens.
     */
    public static void deselectComponent(Component component) {
        HasComponents parent = component.getParent();
        while(parent != null) {
            if (parent instanceof Component.Focusable) {
                Component.Focusable componentFocusable = (Component.Focusable)parent;
                componentFocusable.focus();
                return;
            }
            parent = parent.getParent();
        }
    }

    @FunctionalInterface
    public interface ReloadClickListener {
        void onReload();
    }

    @FunctionalInterface
    public interface ClearClickListener {
        void onClear();
    }

}
