package org.cyberix.ui.lang;

/**
 * Stand-in for the UI library org.cyberix.ui: texts of the PCRF views. Each text is the message
 * "PcrfLangLabel.NAME.label", or the English text here when there is none.
 */
public enum PcrfLangLabel {
    AverageAndPeakBoth("Set the average and the peak bandwidth together"),
    CoaExecutorStatus("CoA executor status"),
    ErrorWhilAddL2Subnets("Failed to add L2 subnet"),
    ErrorWhilDeleteL2Subnets("Failed to delete L2 subnets"),
    ErrorWhilEditL2Subnets("Failed to edit L2 subnet"),
    ErrorWhilLoadL2Subnets("Failed to load L2 subnets"),
    ErrorWhileAddVrf("Failed to add VRF"),
    ErrorWhileDeleteVrf("Failed to delete VRF"),
    ErrorWhileEditVrf("Failed to edit VRF"),
    ErrorWhileLoadVrfs("Failed to load VRFs"),
    PcrfNbiAccesNotConfigured("Access to the PCRF NBI is not configured"),
    PeakMoreAverage("The peak bandwidth must not be less than the average one"),
    coaLogApIp("AP IP"),
    coaLogAvPairs("AV pairs"),
    coaLogFilterID("Filter ID"),
    coaLogServiceLIst("Services"),
    coaLogServiceName("Service name"),
    coaLogSession("Session"),
    coaLogType("Type"),
    coaLogVrf("VRF"),
    noShapingRuleExistsAtDomain("Domain {0} has no shaping rule"),
    shapingDomain("Shaping domain");

    private final String english;

    PcrfLangLabel(String english) {
        this.english = english;
    }

    public String getName(Object... args) {
        return Msg.enumText(this, "label", english, args);
    }

    /** Looks all texts up now. */
    public static void initAllLabels() {
        for (PcrfLangLabel label : values()) {
            label.getName();
        }
    }
}
