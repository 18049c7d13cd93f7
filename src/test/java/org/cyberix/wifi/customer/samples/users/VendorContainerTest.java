/*
 * Reads the first line of the vendor table that splits into exactly two space-separated parts,
 * runs the Refresher once, and looks the vendor up by that prefix in dash and colon notation. The
 * test is skipped when the table file is not readable.
 */
package org.cyberix.wifi.customer.samples.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.cyberix.wifi.customer.AppTestBase;
import org.junit.jupiter.api.Test;

/**
 * The hourly refresher loads the MAC-vendor table (/usr/share/oui-base/oui-small.txt, made by
 * scripts/oui.sh) and vendors are found by the first three octets of a MAC in either notation.
 */
class VendorContainerTest extends AppTestBase {

    private static final Path TABLE = Path.of("/usr/share/oui-base/oui-small.txt");

    @Test
    void refresherLoadsTheVendorTable() throws Exception {
        assumeTrue(Files.isReadable(TABLE), "run scripts/oui.sh");
        // Lines with any other number of parts are passed over; orElseThrow fails the test if no
        // line fits.
        String[] first = Files.lines(TABLE).map(String::trim).map(l -> l.split(" "))
                .filter(p -> p.length == 2).findFirst().orElseThrow();
        new VendorContainer.Refresher().run();
        // The prefix is lowercased and extended by three more octets, first in dash form and then
        // with dashes turned into colons.
        String oui = first[0].toLowerCase();
        assertEquals(first[1], VendorContainer.getInstance().getManufacturer(oui + "-01-02-03"));
        assertEquals(first[1], VendorContainer.getInstance().getManufacturer(oui.replace('-', ':') + ":01:02:03"));
        // An unknown prefix and a MAC shorter than three octets both give n/a.
        assertEquals("n/a", VendorContainer.getInstance().getManufacturer("zz:zz:zz:00:00:00"));
        assertEquals("n/a", VendorContainer.getInstance().getManufacturer("ab:cd"));
    }
}
