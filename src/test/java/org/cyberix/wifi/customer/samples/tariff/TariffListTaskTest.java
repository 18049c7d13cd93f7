/*
 * Adds a portal-only tariff through TariffDataService and checks that the cached portal tariff
 * list lacks it until a TariffListTask run refreshes the cache.
 */
package org.cyberix.wifi.customer.samples.tariff;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.WiFiCustomerUITest;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.junit.jupiter.api.Test;

/** The tariff cache takes a tariff added on the NBI at the next refresh, sorted as portal tariff. */
class TariffListTaskTest extends AppTestBase {

    /**
     * Searches only the cached portal tariffs of the container, not the NBI itself.
     */
    private static boolean cached(String code) {
        return TariffDataService.getInstance().getTariffContainer().getPortalTariffs().stream()
                .anyMatch(t -> code.equals(t.getTariffCode()));
    }

    @Test
    void refreshTakesANewTariff() throws Exception {
        // nanoTime keeps the code unique, so an earlier run cannot have cached it already.
        String code = "j11tariff" + System.nanoTime();
        WiFiCustomerUITest.signInKept("admin", "admin");
        Tariff tariff = new Tariff();
        tariff.setName(code);
        tariff.setCode(code);
        tariff.setDomain("root");
        tariff.setDescr("L8 test");
        // Portal-only true makes the tariff count among the portal tariffs that cached searches.
        tariff.getAttributes().add(Tools.createAttr("Cyberix-Tariff-Portal-Only", ":=", "true"));
        TariffDataService.getInstance().addTariff(tariff);
        // Adding the tariff alone does not update the cache.
        assertFalse(cached(code));
        new TariffListTask().run();
        assertTrue(cached(code));
    }
}
