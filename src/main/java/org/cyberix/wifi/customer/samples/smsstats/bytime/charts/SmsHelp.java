/*
 * Builds message keys of the form "SmsOutHelp.<graph>.<real|simple>.<message>" and resolves them
 * through Msg. For example, msg(SUMMARY, true, NAME) looks up "SmsOutHelp.SUMMARY.real.name".
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime.charts;

import org.cyberix.ui.lang.Msg;

public final class SmsHelp {
    public static final String SUMMARY = "SUMMARY";
    public static final String EFFICIENCY = "EFFICIENCY";
    public static final String CONFIRMED = "CONFIRMED";

    public static final String NAME = "name";
    public static final String HELP = "help";
    public static final String HELP_MAIN = "help.main";

    private SmsHelp() {
    }

    public static String msg(String graph, boolean isReal, String message) {
        return Msg.getMessage("SmsOutHelp." + graph + (isReal ? ".real." : ".simple.") + message);
    }
}
