/*
 * Accepts a value only if it parses as an integer from 1 to MAX_CERTIFICATE_VALIDITY_PERIOD
 * inclusive, and gives the same message for bad format and out-of-range input.
 */
package org.cyberix.wifi.customer.samples.users.certificate;

import com.vaadin.v7.data.Validator;

import org.cyberix.ui.lang.Msg;

public class CertificateValidityPeriodValidator implements Validator {


    public static final int MAX_CERTIFICATE_VALIDITY_PERIOD = 3650;

    @Override
    public void validate(Object value) throws InvalidValueException {
        int validityPeriod;
        try {
            // The value is cast to String, and parseInt throws NumberFormatException for null or
            // non-numeric text such as "abc" or " 5".
            validityPeriod = Integer.parseInt((String) value);
        } catch (NumberFormatException e) {
            throw new InvalidValueException(Msg.getMessage("user.certificate.dialog.validityPeriod.wrongFormat",
                    MAX_CERTIFICATE_VALIDITY_PERIOD));
        }
        // Example: "0" and "3651" are rejected, while "1" and "3650" pass.
        if (validityPeriod < 1 || validityPeriod > MAX_CERTIFICATE_VALIDITY_PERIOD) {
            throw new InvalidValueException(Msg.getMessage("user.certificate.dialog.validityPeriod.wrongFormat",
                    MAX_CERTIFICATE_VALIDITY_PERIOD));
        }
    }
}
