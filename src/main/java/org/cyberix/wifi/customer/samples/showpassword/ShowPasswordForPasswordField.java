/*
 * Attaches a new client-side extension instance to the given legacy password field each time the
 * static helper is called.
 */
package org.cyberix.wifi.customer.samples.showpassword;

import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.AbstractExtension;
import com.vaadin.v7.ui.PasswordField;

public class ShowPasswordForPasswordField extends AbstractExtension {

    public static void extend(PasswordField field) {
        ShowPasswordForPasswordField showPassword = new ShowPasswordForPasswordField();
        // The cast selects the inherited extend overload that takes a connector target.
        showPassword.extend((AbstractClientConnector) field);
    }
}
