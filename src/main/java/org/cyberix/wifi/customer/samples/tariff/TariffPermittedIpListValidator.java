/*
 * Validator for a comma-separated list. The input is split at commas with any surrounding
 * whitespace, every item must match the configured regular expression, and no item may appear
 * twice. Null or empty input is accepted, and a failure raises InvalidValueException with a
 * localized message.
 */
package org.cyberix.wifi.customer.samples.tariff;

import com.vaadin.v7.data.Validator;

import java.util.ArrayList;
import java.util.Arrays;

import org.cyberix.ui.lang.Msg;

public class TariffPermittedIpListValidator implements Validator {

    /**
     * регулярное выражение, которому должно соответствовать каждое значение списка.
     */
    private String regexp;

    public TariffPermittedIpListValidator(String regexp) {
        this.regexp = regexp;
    }

    @Override
    public void validate(Object value) throws InvalidValueException {


        String regexp = getRegexp();

        // Any object is checked through its toString, so non-string field values are handled as
        // well.
        String v = value != null ? value.toString() : null;

        if(v == null || v.isEmpty())
            return ;

        String []values = v.split("\\s*,\\s*");

        for(String val: values)
        {
            // matches requires the whole item to fit the pattern, not just a part of it.
            if (!val.matches(regexp)) {
                // значение не соответствует маске
                throw new InvalidValueException(
                        Msg.getMessage(
                                "msg.error.value.wrong"
                        )
                );
            }
        }

        // проверим на совпадение вводимых значений между собой.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(values));
        ArrayList<String> urlsByIdx = new ArrayList<>();

        // The first repeated item is the one named in the message, e.g. "a, b, a" fails on a;
        // comparison is exact, so values that differ only in case count as distinct.
        for (String l : urls) {
            if (urlsByIdx.contains(l)) {
                throw new InvalidValueException(
                        Msg.getMessage(
                                "msg.error.value.array.repeat",
                                l
                        )
                );
            } else {
                urlsByIdx.add(l);
            }
        }
    }

    public String getRegexp() {
        return regexp;
    }
}
