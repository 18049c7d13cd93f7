package org.cyberix.wifi.customer.lightui;

import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Resource;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.NativeButton;
import com.vaadin.v7.ui.ComboBox;

import java.io.Serializable;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * Вспомогательные методы для построения альтернативного GUI.
 */
public final class LightUITools {

    private LightUITools() {
    }

    /**
     * Создает кнопку для ввода домена со встроенными стилями.
     *
     * @param defaultDomain имя домена, который отображается на кнопке
     * @return - кнопка для ввода домена
     */
    public static Button createDomainButton(String defaultDomain) {
        Button result = new Button(defaultDomain);
        result.setStyleName("link");
        // setStyleName(String) replaces every custom style and setStyleName(name, true) adds one,
        // so the plain call must come first. The same order is used in every builder below.
        result.setStyleName("zeropadding", true);
        result.setStyleName("link-nounderscore", true);
        result.setStyleName("text-button-widget-domain", true);
        return result;
    }


    /**
     * Для создания светлого ComboBox`a
     *
     * @param filterKey Текст надписи на фоне в combobox (обычно выбор типа)
     * @param values    Значения в combobox
     * @return Готовый combobox
     */
    public static ComboBox createLightUIComboBox(Object[] values, String filterKey) {
        // values must not be null and must hold no null elements. The loop calls toString() on
        // each one.
        ComboBox result = GuiTools.createFilterComboBox(null, filterKey);
        // No empty choice, no typed text and no new items, so the value is always one of the
        // listed values.
        result.setNullSelectionAllowed(false);
        result.setNewItemsAllowed(false);
        result.setTextInputAllowed(false);

        for (Object value : values) {
            result.addItem(value);
            // The caption comes from toString(), so enums such as PasswordType show their
            // localized label.
            result.setItemCaption(value, value.toString());
        }

        // With an empty array nothing is selected. Otherwise the first value in array order
        // becomes the selection.
        if (values.length > 0) {
            result.select(result.getItemIds().iterator().next());
        }

        result.addStyleName(Theme.LIGHT_UI_COMBOXBOX);
        return result;
    }

    /**
     * Создает кнопку со всеми стилями link.
     */
    public static Button createLinkButton(String caption) {
        Button result = new Button(caption);
        result.setStyleName("link");
        result.setStyleName("zeropadding", true);
        result.setStyleName("link-nounderscore", true);
        return result;
    }



    public static NativeButton createNativeLinkButton(String caption) {
        NativeButton result = new NativeButton(caption);
        // The full v-button-* class names give a NativeButton the same CSS classes that a Button
        // gets from link, zeropadding and link-nounderscore.
        result.setStyleName("v-button-link");
        result.setStyleName("v-button-zeropadding", true);
        result.setStyleName("v-button-link-nounderscore", true);
        return result;
    }

    /**
     * Создает кнопку со всеми стилями link.
     */
    public static Button createLinkButton() {
        return createLinkButton("");
    }

    /**
     * Horizontal spacer: the given width in pixels, 1 pixel high.
     */
    public static Component createDivider(int width) {
        CssLayout result = new CssLayout();
        result.setWidth(width, Sizeable.Unit.PIXELS);
        result.setHeight(1, Sizeable.Unit.PIXELS);
        return result;
    }

    /**
     * Vertical spacer: the given height in pixels, 1 pixel wide.
     */
    public static Component createHeightDivider(int height) {
        CssLayout result = new CssLayout();
        result.setHeight(height, Sizeable.Unit.PIXELS);
        result.setWidth(1, Sizeable.Unit.PIXELS);
        return result;
    }

    /**
     * Reload button.
     *
     * @return Reload button
     */
    public static Button createReloadButton(final GuiTools.ReloadClickListener reloadClickListener) {
        Button reloadButton = new Button(Msg.getMessage("view.users.button.reload"));
        reloadButton.setDescription(Msg.getMessage("view.msg.button.descr.reload"));
        reloadButton.setStyleName("link");
        reloadButton.setStyleName("zeropadding", true);
        reloadButton.setStyleName("link-nounderscore", true);
        reloadButton.setId(DomId.BUTTON_RELOAD.getId());
        reloadButton.setIcon(FontAwesome.REFRESH);
        // Enter in the enclosing window triggers a reload. Where Enter must reach another control,
        // use createReloadButtonWithoutClickShortcut.
        reloadButton.setClickShortcut(KeyCode.ENTER);
        // The Serializable intersection cast lets the lambda be serialized with the session. The
        // listener must be non-null, and a null only fails on the first click.
        reloadButton.addClickListener((Button.ClickListener & Serializable) event -> {
            reloadClickListener.onReload();
        });
        return reloadButton;
    }

    /**
     * Reload button.
     * Отличается от {@link #createReloadButton(GuiTools.ReloadClickListener)}  тем, что не обрабатываем
     * клик по enter.
     *
     * @param reloadClickListener action
     * @return Reload button
     */
    public static Button createReloadButtonWithoutClickShortcut(final GuiTools.ReloadClickListener reloadClickListener) {
        Button reloadButton = new Button(Msg.getMessage("view.users.button.reload"));
        reloadButton.setDescription(Msg.getMessage("view.msg.button.descr.reload"));
        reloadButton.setStyleName("link");
        reloadButton.setStyleName("zeropadding", true);
        reloadButton.setStyleName("link-nounderscore", true);
        reloadButton.setId(DomId.BUTTON_RELOAD.getId());
        reloadButton.setIcon(FontAwesome.REFRESH);
        reloadButton.addClickListener((Button.ClickListener & Serializable) event -> {
            reloadClickListener.onReload();
        });
        return reloadButton;
    }


    /**
     * Button.
     *
     * @param titleKey key locale
     * @return button
     * @see #createButton(String, String, Resource)
     */
    public static Button createButton(final String titleKey) {
        // A null or empty key gives a blank caption and skips the message lookup.
        return createButton(StringTools.isEmpty(titleKey) ? "" : Msg.getMessage(titleKey),
                null, null, null);
    }

    /**
     * Button.
     *
     * @param title      button title на кнопке
     * @param desc       button desc всплывающее сообщение
     * @param icon       button icon иконка на кнопке
     * @param designerId button designerId для отладки и тестов (селениум)
     * @return button
     */
    public static Button createButton(final String title, final String desc, Resource icon,
                                      DomId designerId) {
        // Null and empty title or description both become "".
        Button button = new Button(StringTools.isEmpty(title) ? "" : title);
        button.setDescription(StringTools.isEmpty(desc) ? "" : desc);
        // The icon and the DOM id are set only when given, so null leaves the Vaadin defaults.
        if (icon != null) button.setIcon(icon);
        if (designerId != null) button.setId(designerId.getId());
        button.setStyleName("link");
        button.setStyleName("zeropadding", true);
        button.setStyleName("link-nounderscore", true);
        // Adds text-button-widget on top of the usual link styles.
        button.setStyleName("text-button-widget", true);
        return button;
    }

    /**
     * Button.
     *
     * @param title button title на кнопке
     * @param desc  button desc всплывающее сообщение
     * @param icon  button icon иконка на кнопке
     * @return button
     */
    public static Button createButton(final String title, final String desc, Resource icon) {
        return createButton(title, desc, icon, null);
    }


    /**
     * Clear button.
     *
     * @return  Clear button
     */
    public static Button createClearButton(final GuiTools.ClearClickListener clearClickListener) {
        Button clearButton = new Button(Msg.getMessage("view.users.button.clear"));
        clearButton.setDescription(Msg.getMessage("view.msg.button.descr.clear"));
        clearButton.setStyleName("link");
        clearButton.setStyleName("zeropadding", true);
        clearButton.setStyleName("link-nounderscore", true);
        clearButton.setIcon(FontAwesome.ERASER);
        clearButton.setId(DomId.BUTTON_CLEAR.getId());

        clearButton.addClickListener((Button.ClickListener & Serializable) event -> {
            clearClickListener.onClear();
        });
        return clearButton;
    }

    /**
     * Export button.
     *
     * @param exporter container that expor data to excel
     * @return Export button
     */
    public static Button createExportButton(final ExportsAllData exporter) {
        // setStyleName("link") replaces any custom styles that ExportTools set on the button.
        Button result = ExportTools.createExportButton2(exporter);
        result.setStyleName("link");
        result.setStyleName("zeropadding", true);
        result.setStyleName("link-nounderscore", true);
        return result;
    }

}
