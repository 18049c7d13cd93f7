package org.cyberix.wifi.customer.email;

import java.io.Serializable;

import org.cyberix.wifi.customer.samples.authentication.UserInfo;

/**
 * Базовый класс для парамметров отправки email.
 */
public class AbstractContext implements Serializable {

    /** Параметры пользователя. */
    protected UserInfo userInfo;

    /**
     * Leaves userInfo null; only subclasses assign it.
     */
    public AbstractContext(){

    }
    public UserInfo getUserInfo() {
        return userInfo;
    }



}
