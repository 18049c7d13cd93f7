package org.cyberix.wifi.customer.logging;

/**
 *  Класс используется для объявления константы с типом объекта групповых событий портала.
 */
public class PortalConstructorLogger {

    /**
     * Has no matching EventObjectType constant; only this constant is defined here.
     */
    public static final String OBJECT_TYPE = "PortalConstructorEvents";

}
