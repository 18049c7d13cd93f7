/*
 * Maps the ESR categories of ApEsrTypeId to the numeric codes sent as the esrmode parameter.
 */
package org.cyberix.wifi.customer.samples.maps;

import java.util.stream.Stream;

public enum EsrMod {
    Station(0, ApEsrTypeId.ESRStation),
    Client(1, ApEsrTypeId.ESR),
    StationCE(2, ApEsrTypeId.ESRStationCE),
    StationL2(3, ApEsrTypeId.ESRStationL2),
    StationLocalSoftGRE(4, ApEsrTypeId.ESRStationLocalSoftGRE);

    private int code;
    private ApEsrTypeId apEsrTypeId;

    EsrMod(int code, ApEsrTypeId apEsrTypeId) {
        this.code = code;
        this.apEsrTypeId = apEsrTypeId;
    }

    /**
     * Each category appears in at most one constant, so findAny returns that constant, and any
     * other category gives null.
     */
    public static EsrMod getEsrModeByApType(ApEsrTypeId apEsrTypeId) {
        return Stream.of(values())
                .filter(f -> f.apEsrTypeId.equals(apEsrTypeId))
                .findAny()
                .orElse(null);
    }

    public static int getCode(EsrMod esrMod) {
        // Null maps to -1.
        return esrMod != null ? esrMod.code : -1;
    }
}
