/*
 * A search filter control pairing a text field with a combo box that says whether the text is a
 * login, a MAC address or no user filter. The combo's listener resizes the group and shows or
 * hides the field, while acceptFilter checks the text against the chosen type and passes it to the
 * matching consumer, with null for the other.
 */
package org.cyberix.wifi.customer.samples.b2buserssessions;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.CustomComponent;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.util.function.Consumer;

import org.cyberix.ui.lang.Msg;

public class LoginOrMACWidget extends CustomComponent {

    private final ComboBox typeCombo;
    private final TextField valueField = new TextField();

    public LoginOrMACWidget() {
        // Login or MAC field
        valueField.setIcon(FontAwesome.SEARCH);
        valueField.addStyleName("inline-icon");
        valueField.setValue(null);
        valueField.setNullRepresentation("");
        valueField.setDescription(Msg.getMessage("b2bUsersSessions.tooltip.LoginOrMACWidget.field"));

        // Filter type
        typeCombo = new ComboBox();
        typeCombo.addStyleName("light-ui-combobox");
        typeCombo.addItem(UserFilterType.username);
        typeCombo.setItemCaption(UserFilterType.username, Msg.getMessage("b2bUsersSessions.ItemType.login"));
        typeCombo.setItemIcon(UserFilterType.username, FontAwesome.USER);
        typeCombo.addItem(UserFilterType.mac);
        typeCombo.setItemCaption(UserFilterType.mac, Msg.getMessage("b2bUsersSessions.ItemType.mac"));
        typeCombo.setItemIcon(UserFilterType.mac, FontAwesome.MOBILE);
        typeCombo.addItem(UserFilterType.all);
        typeCombo.setItemCaption(UserFilterType.all, Msg.getMessage("b2bUsersSessions.ItemType.all"));
        typeCombo.setItemIcon(UserFilterType.all, FontAwesome.GLOBE);
        // This select runs before the listener is registered, so the listener does not fire for it
        // and the combo keeps its default width until the type is first changed.
        typeCombo.select(UserFilterType.username);
        typeCombo.setNullSelectionAllowed(false);
        typeCombo.setTextInputAllowed(false);
        typeCombo.setDescription(Msg.getMessage("b2bUsersSessions.tooltip.LoginOrMACWidget.combo"));

        // Outer layout
        CssLayout root = new CssLayout();
        root.addComponents(valueField, typeCombo);
        root.setWidth(320, Unit.PIXELS);
        root.addStyleName("v-component-group");
        root.addStyleName("height-fix");
        setCompositionRoot(root);

        // Adjust the layout to the selected filter type
        typeCombo.addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            // Login and MAC show the field beside a 160 px combo; only the prompt differs.
            if (typeCombo.getValue() == UserFilterType.username) {
                root.addStyleName("v-component-group");
                typeCombo.setWidth(160, Unit.PIXELS);
                valueField.setVisible(true);
                valueField.setInputPrompt("");
            } else if (typeCombo.getValue() == UserFilterType.mac) {
                root.addStyleName("v-component-group");
                typeCombo.setWidth(160, Unit.PIXELS);
                valueField.setVisible(true);
                valueField.setInputPrompt("AA-BB-CC-DD-EE-FF");
            } else {
                root.removeStyleName("v-component-group");
                typeCombo.setWidth(320, Unit.PIXELS);
                valueField.setVisible(false);
            }
        });

        setWidth(320, Unit.PIXELS);
    }

    /**
     * Null or empty text skips the format check; other text that does not match the chosen type
     * throws IllegalArgumentException with a localized message before either consumer is called.
     */
    public void acceptFilter(Consumer<String> loginConsumer, Consumer<String> macConsumer) {
        final String fieldValue = (String) valueField.getValue();
        final Object comboValue = typeCombo.getValue();

        String mac = null;
        String login = null;
        if (comboValue == UserFilterType.username) {
            if (fieldValue != null
                    && !fieldValue.isEmpty()
                    && !fieldValue.matches("[a-zA-Z0-9 _.-]{1,64}")) {
                throw new IllegalArgumentException(
                        Msg.getMessage("b2bUsersSessions.incorrectLogin"));
            }
            login = fieldValue;
        } else if (comboValue == UserFilterType.mac) {
            if (fieldValue != null
                    && !fieldValue.isEmpty()
                    && !fieldValue.matches("([0-9a-fA-F]{2}[:-]){5}[0-9a-fA-F]{2}")) {
                throw new IllegalArgumentException(
                        Msg.getMessage("b2bUsersSessions.incorrectMAC"));
            }
            // Normalizes to hyphens and upper case, so 'aa:bb:cc:dd:ee:ff' becomes
            // 'AA-BB-CC-DD-EE-FF'; empty text stays empty.
            mac = fieldValue != null ? fieldValue.replace(":", "-").toUpperCase() : null;
        }
        // Both consumers are called; for all, both get null.
        loginConsumer.accept(login);
        macConsumer.accept(mac);
    }

    public ComboBox getTypeCombo() {
        return typeCombo;
    }

    public TextField getValueField() {
        return valueField;
    }
}
