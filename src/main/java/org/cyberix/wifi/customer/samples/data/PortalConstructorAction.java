/*
 * Enum of portal-constructor action kinds. Their names are also offered as one precomputed list of
 * strings, in declaration order, built once when the enum class initializes.
 */
package org.cyberix.wifi.customer.samples.data;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public enum PortalConstructorAction {

    AUTHORIZATION,
    EPADMIN_SETTINGS_EDIT,
    ALERT_SETTINGS_EDIT,
    NBI_SETTINGS_EDIT,
    NGW_SETTINGS_EDIT,
    BRAS_SETTINGS_EDIT,
    PCRF_SETTINGS_EDIT,
    MERCURY_SETTINGS_EDIT,
    WIFI_CC_SETTINGS_EDIT,
    ESIA_SETTINGS_EDIT,
    SATS_SETTINGS_EDIT,
    VOLGA_SETTINGS_EDIT,
    POLL_SETTINGS_EDIT,
    PAYMENT_SETTINGS_EDIT,

    GALLERY_IMAGE_CREATE,
    GALLERY_IMAGE_EDIT,
    GALLERY_IMAGE_DELETE,
    PORTAL_CREATE,
    PORTAL_EDIT,
    PORTAL_DELETE,

    PORTAL_SETTINGS_EDIT,
    LANG_SETTINGS_EDIT,
    ADV_SETTINGS_EDIT,
    APPEARANCE_EDIT,

    SCHEDULE_CREATE,
    SCHEDULE_EDIT,
    SCHEDULE_DELETE,

    TARIFFS_EDIT,
    BRAS_TARIFFS_EDIT,

    POLL_CREATE,
    POLL_EDIT,
    POLL_DELETE;

    /**
     * Built from values(), so the list follows declaration order, from AUTHORIZATION to
     * POLL_DELETE.
     */
    private static final List<String> ITEMS_AS_STRINGS =
            Arrays.stream(PortalConstructorAction.values())
                    .map(Enum::name)
                    .collect(Collectors.toList());

    /**
     * Returns the same list instance on every call rather than building a new one.
     */
    public static Collection<String> getItemsAsStrings() {
        return ITEMS_AS_STRINGS;
    }

}
