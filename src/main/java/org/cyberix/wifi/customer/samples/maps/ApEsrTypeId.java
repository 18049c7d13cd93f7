/*
 * Lists the device categories offered for map filtering, each with a numeric id, a display name
 * and the device type strings sent to the server. getValues and the ALL entry read the Cisco
 * integration setting on every call. When that setting is disabled, Cisco WLC is left out of both
 * the returned list and the type set. Names are localized lazily and cached per constant until
 * resetAllNames runs.
 */
package org.cyberix.wifi.customer.samples.maps;

import java.util.Arrays;

import org.cyberix.ui.lang.CommonLanguageCollector;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.samples.settings.Setting;

public enum ApEsrTypeId {

    /**
     * ALL uses a method reference, so its types are recomputed from the setting at each getType
     * call rather than fixed when the enum loads.
     */
    ALL("All types", -1, ApEsrTypeId::getAllTypes, false),
    AP("AP", 1, () -> new String[]{"WEP", "WOP", "GenericAp", "WB"}, false),
    ESR("ESR client", 0, () -> new String[]{"ESR"}, false),
    ESRStation("ESR station", 2, () -> new String[]{"ESR"}, false),
    ESRStationCE("ESR station CE", 3, () -> new String[]{"ESR"}, false),
    ESRStationL2("ESR station L2", 4, () -> new String[]{"ESR"}, false),
    ESRStationLocalSoftGRE("ESR static GRE", 5, () -> new String[]{"ESR"}, false),
    MES("MES", 6, () -> new String[]{"MES"}, false),
    CiscoWLC("Cisco WLC", 7, () -> new String[]{"CiscoWLC"}, true);

    private String name;
    private final int id;
    private final DeviceTypes type;
    private final boolean isCisco;

    /**
     * Cache flag for getLocalizedName, kept per constant and seen by every user of the enum.
     */
    private boolean initialized = false;

    private static final String[] ALL_TYPES =
            new String[]{"WEP", "WOP", "GenericAp", "WB", "ESR", "MES", "CiscoWLC"};
    private static final String[] ALL_TYPES_WITHOUT_CISCO =
            new String[]{"WEP", "WOP", "GenericAp", "WB", "ESR", "MES"};


    @Override
    public String toString() {
        return getLocalizedName();
    }

    ApEsrTypeId(String name, int id, DeviceTypes deviceTypes, boolean isCisco) {
        this.name = name;
        this.id = id;
        this.type = deviceTypes;
        this.isCisco = isCisco;
    }

    public static ApEsrTypeId[] getValues() {
        // The setting is stored as a string, and Boolean.parseBoolean treats anything other than
        // "true" (ignoring case), including null, as disabled.
        if (Boolean.parseBoolean(App.getInstance().getSettings().get(Setting.INTEGRATION_CISCO_ENABLE))) {
            return values();
        } else {
            return  Arrays.stream(values())
                    .filter(elem -> !elem.isCisco)
                    .toArray(ApEsrTypeId[]::new);
        }
    }

    private static String[] getAllTypes() {
        if (Boolean.parseBoolean(App.getInstance().getSettings().get(Setting.INTEGRATION_CISCO_ENABLE))) {
            return ALL_TYPES;
        } else {
            return ALL_TYPES_WITHOUT_CISCO;
        }
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String[] getType() {
        return type.getTypes();
    }

    public boolean isAp() {
        return this == AP;
    }

    public boolean isEsr() {
        // True for ESR, ESRStation, ESRStationCE and ESRStationLocalSoftGRE only.
        return this == ESR || this == ESRStation || this == ESRStationCE || this == ESRStationLocalSoftGRE;
    }

    public String getLocalizedName() {
        if (initialized) return name;
        // The key combines the class, the constant name and "label". If Msg returns the key
        // itself, no translation exists, so the default name is registered with the collector and
        // kept.
        String key = LanguageTools.getClassItemKey(getClass(), name(), "label");
        String value = Msg.getMessage(key);
        if (!key.equals(value)) {
            // Overwrites name, so getName also returns the translated text from now on.
            name = value;
        } else {
            CommonLanguageCollector.addClassItem(getClass(), name(), "label", name);
        }
        initialized = true;
        return name;
    }

    public static void resetAllNames() {
        for (ApEsrTypeId name : values()) {
            name.initialized = false;
        }
    }

    public boolean isMes() {
        return this == MES;
    }

    public boolean isCiscoWLC() {
        return this == CiscoWLC;
    }

    private interface DeviceTypes {
        String[] getTypes();
    }
}
