package org.cyberix.wifi.customer.samples.capslockwarning;

import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.AbstractExtension;
import com.vaadin.shared.communication.SharedState;
import com.vaadin.ui.AbstractField;
import com.vaadin.v7.ui.PasswordField;

/**
 * Предупреждает пользователя, что нажата клавиша CapsLock в момент ввода пароля.
 */
public class CapsLockWarningForPasswordField extends AbstractExtension {
    /**
     * Each call creates a separate extension instance for the given field.
     */
    public static void extend(PasswordField passwordField) {
        // Cast selects the inherited extend, not this static overload
        new CapsLockWarningForPasswordField().extend((AbstractClientConnector) passwordField);
    }

    @Override
    protected SharedState getState() {
        return super.getState();
    }

    /**
     * Returns the same field, so the call can be used inline while building a form.
     */
    public AbstractField addTo(AbstractField field) {
        extend(field);
        return field;
    }
}
