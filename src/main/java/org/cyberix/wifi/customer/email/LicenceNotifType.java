package org.cyberix.wifi.customer.email;

/**
 * Перечисление, описывающее тип сообщения об окончании срока действия лицензии.
 *
 */
public enum LicenceNotifType {
    /** Работает в демо-режиме. */
    worksOnDemoMode("The licence has not verified", "The SoftWLC Wi-Fi Cabinet licence has not verified.\nApplication works on DEMO mode.\nPlease, upgrade licence."),

    /** Лицензия закончилась. */
    licenceExpired("The licence has expired", "The SoftWLC Wi-Fi Cabinet licence has expired at %1$s.\nPlease, upgrade licence."),

    /** Лицензия в скором времени закончится. */
    licenceExpiresSoon("The licence expires soon", "The SoftWLC Wi-Fi Cabinet licence expires in %1$d days (%2$s).\nPlease, upgrade licence.");

    /** Тема письма. */
    private final String subject;

    /** Текст письма. */
    private final String body;

    LicenceNotifType(String subject, String body) {
        this.subject = subject;
        this.body = body;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Arguments fill the body's positional placeholders. licenceExpiresSoon needs an integer day
     * count, then a second value: getBody(5, x) yields "expires in 5 days (x)". licenceExpired
     * needs one value, and worksOnDemoMode needs none. Missing arguments throw
     * MissingFormatArgumentException.
     */
    public String getBody(Object ... arg) {
        return String.format(body, arg);
    }
}
