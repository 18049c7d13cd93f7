// Stand-in for the PCRF common library: kinds of L2 (location) subnet, by their stored number.
package org.cyberix.softwlc.pcrf.common.subnet;

public enum SubnetType {
    AP_STATIC(0, true),
    AP_DYNAMIC(1, false),
    MAC_STATIC(2, true);

    private final int number;
    private final boolean createdManually;

    SubnetType(int number, boolean createdManually) {
        this.number = number;
        this.createdManually = createdManually;
    }

    public int getNumber() {
        return number;
    }

    public boolean isCreatedManually() {
        return createdManually;
    }

    /** Null for an unknown number. */
    public static SubnetType getByNumber(int number) {
        for (SubnetType type : values()) {
            if (type.number == number) {
                return type;
            }
        }
        return null;
    }
}
