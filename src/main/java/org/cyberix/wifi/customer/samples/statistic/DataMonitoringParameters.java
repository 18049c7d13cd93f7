/*
 * Holds the monitoring service host and port in static fields, filled by
 * initDataMonitoringParameters from SystemConfig; until that call the getters return null and 0.
 */
package org.cyberix.wifi.customer.samples.statistic;

import org.cyberix.wifi.customer.config.SystemConfig;

/**
 * The purpose of this class is getting necessary monitoring parameters.
 */
public class DataMonitoringParameters {

    private static String monitoringHost;
    private static int monitoringPort;

    public static void initDataMonitoringParameters(final SystemConfig systemConfig) {
        monitoringHost = systemConfig.get("monitoring.service.host", "localhost");
        monitoringPort = initPort(systemConfig);
    }

    /**
     * Any value that Integer.parseInt rejects, null included, falls back to port 9090.
     */
    private static int initPort(final SystemConfig systemConfig) {
        int port;
        try {
            port = Integer.parseInt((systemConfig.get("monitoring.service.port")));
        } catch (NumberFormatException e) {
            port = 9090;
        }
        return port;
    }

    public static String getMonitoringHost() {
        return monitoringHost;
    }

    public static int getMonitoringPort() {
        return monitoringPort;
    }
}
