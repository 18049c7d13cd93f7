/*
 * Three tariff kinds, plus a mapping from user categories to them that TariffsCache uses to choose
 * which tariffs a category sees.
 */
package org.cyberix.wifi.customer.samples.tariff;

import org.cyberix.wifi.customer.samples.data.User;

public enum TariffType {
    Enterprise, Hotspot, Bras;

    public static TariffType getTypeByCategory(User.Category category) {
        TariffType type;
        switch (category) {
            case hotspot:
            case voucher:
            case pms: {
                type = Hotspot;
                break;
            }
            case enterprise:
            case equipment:
                type = Enterprise;
                break;

            // voucher_bras is grouped with bras, not with voucher.
            case voucher_bras:
            case bras: {
                type = Bras;
                break;
            }
            // Any category not listed above yields null; TariffsCache turns that into an empty
            // list.
            default: {
                type = null;
                break;
            }
        }
        return type;
    }
}
