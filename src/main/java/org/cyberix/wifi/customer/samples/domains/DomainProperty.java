package org.cyberix.wifi.customer.samples.domains;

/**
 * Names serve as keys in Domain params maps through name().
 */
public enum DomainProperty {

    /**
     * Максимальное количество клиентов в домене.
     */
    users_limit,
    /**
     * Тип домена.
     */
    domain_type,

    /**
     * Таймзона домена.
     */
    time_zone;
}
