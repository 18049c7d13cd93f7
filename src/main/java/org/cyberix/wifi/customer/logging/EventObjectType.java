/*
 * Enumerates the kinds of objects an event log entry can refer to, each paired with the name
 * stored in the log. Loggers read getName to fill their object type, and toString returns the same
 * name, so a constant can be concatenated or printed directly.
 */
package org.cyberix.wifi.customer.logging;

public enum EventObjectType {

    COMMON( "Common" ),

    PCRF_TARIFF( "PCRFTariff" ),
    PORTAL_TARIFF( "PortalTariff" ),
    PCRF_SCENARIO( "PCRFScenario" ),

    SSID( "SSID" ),
    SCHEDULER_TASK( "SchedulerTask" ),
    REPORTS_SCHEDULER( "ReportsScheduler" ),
    SYSTEM_SETTINGS( "SystemSettings" ),
    INTEGRATION_SETTINGS( "IntegrationSettings" ),
    TABLE_SETTINGS( "TableSettings" ),
    SYSTEM_STAT_DISPLAY_SETTINGS( "SystemStatisticDisplaySettings" ),
    NOTIFICATION_SETTINGS( "NotificationSettings" ),
    B2B_NOTIFICATION_SETTINGS( "B2bNotificationSettings" ),
    CLIENT_SETTINGS( "ClientSettings" ),
    FEEDBACK_SETTINGS( "FeedbackSettings" ),
    /**
     * The stored name differs from the constant: DOMAIN_TREE is written as "SystemDomain".
     */
    DOMAIN_TREE( "SystemDomain" ),
    SYSTEM_USER( "SystemUser" ),
    SYSTEM_ROLE( "SystemRole" ),

    SERVER_ADDRESSES( "ServerAddresses" ),
    RADIUS_CLIENTS( "RadiusNAS" ),

    SORM2_PROFILE( "SORM2 Profile" ),
    L2_SUBNETS( "L2 Subnets" ),
    BRAS_VRF( "BRAS VRF" ),
    MAC_ADDRESSES( "MAC addresses" ),

    URL_LISTS( "ListURL" ),

    APPS_LIST("Apps List"),

    /** Данный тип используется для записи сообщений, не привязанных к конкретному объекту в системе
     *  например: системное сообщение об ошибке шины сообщений.
     */
    EVENT_BUS( "EventBus" );

    /* внутреннее имя объекта*/
    private final String name;

    private EventObjectType( String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        // Returning the stored name instead of the constant identifier keeps string conversion
        // identical to getName.
        return this.getName();
    }
}
