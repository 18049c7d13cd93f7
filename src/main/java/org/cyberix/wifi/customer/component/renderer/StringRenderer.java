package org.cyberix.wifi.customer.component.renderer;

import com.vaadin.v7.ui.renderers.TextRenderer;

import elemental.json.JsonValue;

import org.cyberix.wifi.customer.samples.users.Tools;

/**
 * Класс StringRenderer является расширением стандартного рендера ячеек.
 * <p>
 * Дополнительно {@link StringRenderer} допускает еще одно значение, которое
 * будет интерпретировано как пустое.
 *
 */
public class StringRenderer extends TextRenderer {

    /** Значение эквивалентное пустоте. */
    private final String excValue;

    /**
     * By default the empty string is treated as empty and is shown as the empty string.
     */
    public StringRenderer() {
        this("", "");
    }

    /**
     * Конструктор.
     *
     * @param nullValue идентичное null значение.
     * @param excludeValue строка, которая будет считаться пустой.
     */
    public StringRenderer(String nullValue, String excludeValue) {
        super(nullValue);
        // A null excludeValue falls back to nullValue, so the null placeholder text itself is also
        // treated as empty.
        if (excludeValue == null) {
            excValue = nullValue;
        } else {
            excValue = excludeValue;
        }
    }

    @Override
    public JsonValue encode(String value) {
        // A matching value is replaced with null, so the parent renders nullValue in its place.
        if ((excValue != null) && (Tools.compareToWithNull(value, excValue) == 0)) {
            value = null;
        }
        return super.encode(value);
    }
}
