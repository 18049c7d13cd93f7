/*
 * Runs DomainListTask directly to refresh the domain-tree cache. It then adds a domain through
 * DomainTreeDataService and checks that the cache shows it only after the next run.
 */
package org.cyberix.wifi.customer.samples.domains;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomain2;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.WiFiCustomerUITest;
import org.junit.jupiter.api.Test;

/** The domain-tree cache takes a domain added on the NBI at the next refresh. */
class DomainListTaskTest extends AppTestBase {

    private static boolean cached(String name) {
        // Matches by substring of each cached domain's name, so the nanoTime suffix keeps the new
        // name from matching anything older.
        return DomainTreeDataService.getInstance().getContainer().getArray().stream()
                .map(NbiDomain2::getDomain).anyMatch(d -> d.contains(name));
    }

    @Test
    void refreshTakesANewDomain() throws Exception {
        // The first run fills the cache, so root must already be in it.
        new DomainListTask().run();
        assertTrue(cached("root"));
        String name = "j11dom" + System.nanoTime();
        WiFiCustomerUITest.signInKept("admin", "admin");
        DomainTreeDataService.getInstance().addDomain("root", name, "L7 test", Map.of());
        // Adding through the service alone leaves the cache unchanged until the task runs again.
        assertFalse(cached(name));
        new DomainListTask().run();
        assertTrue(cached(name));
    }
}
