/*
 * Enumerates flow statuses. Each constant pairs the identifier string used in data with a
 * localized caption that toString returns.
 */
package org.cyberix.wifi.customer.samples.bras;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cyberix.ui.lang.Msg;

public enum FlowStatus {
    enabledUplink("enabled-uplink"),
    enabledDownlink("enabled-downlink"),
    enabled("enabled"),
    disabled("disabled");

    /**
     * Can be changed through setId; getNameByValue matches against the current value.
     */
    private String id;

    FlowStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns localized captions, not ids, in declaration order.
     */
    public static List<String> enumToStringList() {
        List<String> result = new ArrayList<>();
        for (FlowStatus l : Arrays.asList(FlowStatus.values())) {
            result.add(l.toString());
        }
        return result;
    }

    /**
     * Returns the constant whose id equals value; for example, "enabled-uplink" gives
     * enabledUplink. Unknown or null input gives null.
     */
    public static FlowStatus getNameByValue(String value) {
        for (FlowStatus l : Arrays.asList(FlowStatus.values())) {
            if (l.getId().equals(value)) {
                return l;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return Msg.getMessage("bras.service.flow_status." + this.name());
    }
}
