package org.cyberix.wifi.customer.samples.showpassword;

import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.AbstractExtension;
import com.vaadin.ui.PasswordField;

/**
 * Extension allows the user to toggle the visibility of the password inside a
 * Vaadin PasswordField.
 */
public class ShowPasswordForPasswordField extends AbstractExtension
{

        /**
         * Creates a new extension and attaches it to the given password field.
         */
        public static void extend(PasswordField passwordField) {
                new ShowPasswordForPasswordField().extend((AbstractClientConnector) passwordField);
        }

}
