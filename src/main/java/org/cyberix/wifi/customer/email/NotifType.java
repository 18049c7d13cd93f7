package org.cyberix.wifi.customer.email;

/**
 * Перечисление, содержащие возможные действия для отсылки почтовых уведомлений.
 *
 */
public enum  NotifType {
    /** Создание пользователя. */
    CREATE_USER("WiFi-Cab. Create user"),

    /** Редактирование пользователя. */
    EDIT_USER("WiFi-Cab. Edit user"),

    /** Смена пароля пользователя. */
    USER_PWD_CHANGE("WiFi-Cab. User password change"),

    /** Удаление пользователя. */
    DELETE_USER("WiFi-Cab. Delete user"),

    /** Рассылка PSK пользователям. */
    SSID_PSK_CHANGER("WiFi-Cab. SSID PSK Change"),

    /** Смена пароля администратора */
    AUTH_USER_PWD_CHANGE("WiFi-Cab. Auth user password change");


    /** Описание действия. */
    private final String type;

    NotifType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Prints the description, e.g. "WiFi-Cab. Create user" for CREATE_USER, not the constant name.
     */
    @Override
    public String toString() {
        return getType();
    }
}
