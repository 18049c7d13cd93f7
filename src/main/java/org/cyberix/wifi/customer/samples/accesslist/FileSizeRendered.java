package org.cyberix.wifi.customer.samples.accesslist;

import com.vaadin.v7.ui.renderers.NumberRenderer;

import elemental.json.JsonValue;

import org.cyberix.ui.render.IRendered;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.statistic.ByteTools;

/**
 * Рендерер размера файла
 */
public class FileSizeRendered extends NumberRenderer implements IRendered<Integer> {

    /**
     * Кодируем в строку, и проверяем на null, т.к. таблица не хочет кодировать null объекты по умолчанию.
     */
    @Override
    public JsonValue encode(Number value) {

        // On a null value or a formatting failure msg stays null, and a null string is encoded
        // instead of text.
        String msg = null;

        if (value != null) {
            try {
                msg = ByteTools.formatBytes(value.doubleValue());
            } catch(Exception e){
                // The exception is logged and swallowed, so one bad value does not stop the table
                // from rendering.
                Log.L.error("value = " + value, e);
            }
        }
        return super.encode(msg, String.class);
    }

    /**
     * Кодируем в строку, и проверяем на null, т.к. таблица не хочет кодировать null объекты по умолчанию.
     */
    @Override
    public String encodeToString(Integer v) {

        //Формируем строку байты
        if (v != null) {

            // The Integer is widened to double for formatBytes. A null value returns null, not an
            // empty string.
            return ByteTools.formatBytes(v.doubleValue());
        } else {
            return null;
        }
    }
}
