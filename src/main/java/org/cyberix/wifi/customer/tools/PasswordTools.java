package org.cyberix.wifi.customer.tools;

import org.cyberix.ui.exceptions.ValidationException;

/** class PasswordTools  */
public final class PasswordTools {

    //region Constructors
    private PasswordTools() throws IllegalAccessException {
        // This throws even when the constructor is invoked through reflection, so no instance can
        // be made.
        throw new IllegalAccessException("Utility class");
    }
    //endregion

    /**
     * Валидация пароля
     *
     * @param newPwd - новый пароль
     * @param pwdSize - минимальная длина пароля
     * @param onlyDigit  - проверка на цифры
     * @throws ValidationException - исключение с сообщением, которое надо показать юзеру
     */
    public static void validatePwd(String newPwd, int pwdSize, boolean onlyDigit) throws ValidationException {
        // Length is checked first, so a short password reports the required and actual lengths
        // rather than a format error. A null newPwd throws NullPointerException.
        if(newPwd.length() < pwdSize) {
            throw new ValidationException("view.users.error.password.len", pwdSize, newPwd.length());
        }

        // Digit mode has no upper length. Otherwise 1 to 253 printable ASCII characters from space
        // to tilde are allowed, so a 254-character password fails with the alphanumeric-special
        // message.
        String regexp = onlyDigit ? "^\\d+$" : "^[\\x20-\\x7e]{1,253}$";
        if(!newPwd.matches(regexp)) {
            String message = onlyDigit ? "view.users.error.password.numeric" :
                    "view.users.error.password.alphanumericspecial";
            throw new ValidationException(message);
        }
    }
}
