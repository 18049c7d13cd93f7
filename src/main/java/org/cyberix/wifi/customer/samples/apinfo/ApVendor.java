/*
 * Lists the access-point vendor choices, each tied to a device-type path; toString returns the
 * localized label from text(), so a constant prints as its label.
 */
package org.cyberix.wifi.customer.samples.apinfo;

import org.cyberix.ui.lang.LangLabel;

/**
 * Производитель точки доступа
 */
public enum ApVendor implements LangLabel {
    ALL("dev/wifi/ap"),
    CYBERIX("dev/wifi/ap/cyberix"),
    OTHER("dev/wifi/ap/other")
    ;

    private static final String AP_DEVICE_TYPE = "dev/wifi/ap";

    private final String deviceType;

    ApVendor(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    @Override
    public String toString() {
        return text();
    }
}
