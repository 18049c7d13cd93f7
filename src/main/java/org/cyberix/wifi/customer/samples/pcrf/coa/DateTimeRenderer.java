/*
 * Grid renderer that shows ISO-8601 instant strings as yyyy-MM-dd HH:mm:ss in the JVM default time
 * zone; convert() applies the same conversion through one shared instance.
 */
package org.cyberix.wifi.customer.samples.pcrf.coa;

import com.vaadin.v7.ui.renderers.TextRenderer;

import elemental.json.JsonValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

public class DateTimeRenderer extends TextRenderer {

    /**
     * SimpleDateFormat is not thread-safe, so each use of it is synchronized on this instance.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public DateTimeRenderer() {
        super("");
    }

    @Override
    public JsonValue encode(String value) {
        // Null and empty values are passed on unchanged; any other value must parse with
        // Instant.parse, or a DateTimeParseException is thrown.
        if(value != null && !value.isEmpty()) {
            return super.encode(internalConvert(value));
        }
        return super.encode(value);
    }

    private String internalConvert(String value) {
        Date date = Date.from(Instant.parse(value));
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }


    private static volatile DateTimeRenderer instance = new DateTimeRenderer();

    public static String convert(String rawDate) {
        return instance.internalConvert(rawDate);
    }
}
