/*
 * Lists password storage types and whether each one is hashed. ClearText passes false explicitly,
 * while NT goes through the no-argument constructor and so is marked hashed. toString returns a
 * localized label looked up by the constant's name.
 */
package org.cyberix.wifi.customer.hash;

import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;

public enum PasswordType {

    ClearText(false),

    NT;

    private final boolean isHashed;

    PasswordType() {
        this(true);
    }

    PasswordType(boolean isHashed) {
        this.isHashed = isHashed;
    }

    public static PasswordType getDefault() {
        return ClearText;
    }

    public boolean isHashed() {
        return isHashed;
    }

    @Override
    public String toString() {
        return Msg.getMessage(LanguageTools.getClassItemKey(getClass(), name(), "label"));
    }
}
