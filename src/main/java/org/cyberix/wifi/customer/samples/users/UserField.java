/*
 * Lists the user-form fields that configuration can override. Each field carries its configuration
 * key and a flag marking it as always optional, and of() maps a configuration key back to its
 * constant.
 */
package org.cyberix.wifi.customer.samples.users;

import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * Переопределяемые поля на форме пользователя.
 */
public enum UserField {
    EXPIRES("end"),
    TARIFF("tariff"),
    SURNAME("family"),
    REAL_NAME("opName"),
    PHONE("phone"),
    PHONE_NOTIFY("phoneNotify", true),
    OPERATOR_PHONE_NOTIFY("operatorPhoneNotify", true),
    EMAIL("email"),
    EMAIL_NOTIFY("emailNotify", true),
    OPERATOR_EMAIL_NOTIFY("operatorEmailNotify", true),
    ORGANIZATION("organization"),
    COUNTRY("country"),
    STATE("state"),
    LOCATION("location"),
    DIVISION("division"),
    POSITION("position"),
    MAC("mac"),
    BLOCK("block", true),
    DEACTIVATION_UNTIL("deactivationUntil", true);

    private final String configKey;
    /**
     * True only for the notify flags, BLOCK and DEACTIVATION_UNTIL; all other fields use the
     * one-argument constructor, which sets false.
     */
    private final boolean alwaysOptional;

    UserField(String configKey) {
        this(configKey, false);
    }

    UserField(String configKey, boolean alwaysOptional) {
        this.configKey = configKey;
        this.alwaysOptional = alwaysOptional;
    }

    public String getConfigKey() {
        return configKey;
    }

    public boolean isAlwaysOptional() {
        return alwaysOptional;
    }

    /**
     * Returns the first constant whose key matches exactly. Returns null for an unknown key, or
     * for a null key, since String.equals(null) is false.
     */
    @Nullable
    public static UserField of(String configKey) {
        return Arrays.stream(values())
                .filter(v -> v.configKey.equals(configKey))
                .findFirst()
                .orElse(null);
    }
}
