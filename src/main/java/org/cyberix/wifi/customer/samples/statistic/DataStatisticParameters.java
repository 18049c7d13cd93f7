/*
 * Reads the statistics service host, port and source type from SystemConfig into static fields via
 * initDataStatisticParameters. The package-private getters and isNbiSource then serve those
 * values, and the day-of-week panel reads isNbiSource to pick its key numbering.
 */
package org.cyberix.wifi.customer.samples.statistic;

import org.cyberix.wifi.customer.config.SystemConfig;

/**
 * The purpose of this class is getting necessary statistics parameters.
 */
public class DataStatisticParameters {

    private static String bonnieHost;
    private static int bonniePort;
    private static StatisticsSourceType statisticsSource;

    private enum StatisticsSourceType {
        BonnieServiceSource("Bonnie"),
        NbiServiceSource("NBI");

        private final String name;

        StatisticsSourceType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static void initDataStatisticParameters(final SystemConfig systemConfig) {
        bonnieHost = systemConfig.get("bonnie.service.host", "localhost");
        bonniePort = initPort(systemConfig);
        statisticsSource = initSourceType(systemConfig);
    }

    /**
     * Unparsable or null port values fall back to 9070.
     */
    private static int initPort(final SystemConfig systemConfig) {
        int port;
        try {
            port = Integer.parseInt((systemConfig.get("bonnie.service.port")));
        } catch (NumberFormatException e) {
            port = 9070;
        }
        return port;
    }

    /**
     * Only a case-insensitive match of "Bonnie" selects that source; any other value, null
     * included, selects NBI.
     */
    private static StatisticsSourceType initSourceType(SystemConfig systemConfig) {
        String type = systemConfig.get("data.service.type");
        return StatisticsSourceType.BonnieServiceSource.getName().equalsIgnoreCase(type) ?
                StatisticsSourceType.BonnieServiceSource : StatisticsSourceType.NbiServiceSource;
    }

    static String getBonnieHost() {
        return bonnieHost;
    }

    static int getBonniePort() {
        return bonniePort;
    }

    /**
     * Before initialisation the field is null, so this returns false and callers take the Bonnie
     * path.
     */
    public static boolean isNbiSource() {
        return StatisticsSourceType.NbiServiceSource.equals(statisticsSource);
    }
}
