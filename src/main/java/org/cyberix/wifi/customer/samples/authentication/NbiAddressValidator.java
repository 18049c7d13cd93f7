/*
 * Validates "host:port" text for a Vaadin field. A null value passes; otherwise the text must
 * split on ':' into exactly two parts, the host must pass the IP-mask or FQDN check and the port
 * must pass the port check. Each failure shows the field and throws a localized MessageException,
 * which the catch turns into the InvalidValueException Vaadin expects.
 */
package org.cyberix.wifi.customer.samples.authentication;

import com.vaadin.v7.data.Validator;
import com.vaadin.v7.ui.TextField;

import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.users.Tools;

public class NbiAddressValidator implements Validator {

    private TextField text;

    public NbiAddressValidator(final TextField t) {
        text = t;
    }

    @Override
    public void validate(final Object object) throws InvalidValueException {
        //allow null for checking turn-off - empty field on startup
        if (object == null) {
            return;
        }
        try {
            String addr = object.toString();
            String[] array = addr.split(":");
            if (array.length != 2) {
                error();
            }
            if (!Tools.checkIpMask(array[0]) && !Tools.checkFqdn(array[0])) {
                error();
            }
            if (!Tools.checkIpPort(array[1])) {
                error();
            }
        } catch (Exception e) {
            Log.FILE.info("error. intput = ", object.toString(), "; object = " + object);
            throw new Validator.InvalidValueException(e.getMessage());
        }
    }

    private void error() throws MessageException {
        if (!text.isVisible()) {
            text.setVisible(true);
        }
        throw new MessageException(Msg.getMessage("authentication.serverip.error"));
    }
}
