/*
 * Text renderer for cells holding seconds as a string: positive values become Convert.secondsToStr
 * text, while zero or negative become null so the configured null text is shown.
 */
package org.cyberix.wifi.customer.component.renderer;

import com.vaadin.v7.ui.renderers.TextRenderer;

import elemental.json.JsonValue;

import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.logging.Log;

/**
 * Рендер для преобразования секунд в тектовое представление.
 *
 */
public class TimeSecondsRenderer extends TextRenderer {

    /**
     * Конструктор.
     *
     * @param nullValue значение, представляющее собой null.
     */
    public TimeSecondsRenderer(String nullValue) {
        super(nullValue);
    }

    @Override
    public JsonValue encode(String value) {
        if (value != null) {
            try {
                // A non-numeric string throws here; it is logged and rendered unchanged.
                long time = Long.parseLong(value);
                if (time > 0) {
                    value = Convert.secondsToStr(time);
                } else {
                    value = null;
                }
            } catch (Exception e) {
                Log.L.error("value = " + value, e);
            }
        }
        return super.encode(value);
    }
}
