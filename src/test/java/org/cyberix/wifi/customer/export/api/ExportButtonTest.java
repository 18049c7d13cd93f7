package org.cyberix.wifi.customer.export.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.tools.Cache;
import org.cyberix.wifi.customer.samples.admin.AdminRolePanel;
import org.junit.jupiter.api.Test;

/**
 * E10: a grid's Export button (here System roles) queues a worker that pages through the screen's
 * data source and writes the grid's visible columns, headed by their captions.
 */
class ExportButtonTest extends AppTestBase {

    @Test
    void exportsEveryRowOfTheScreensDataSource() throws Exception {
        String role = "j17-role-" + UUID.randomUUID();
        NbiAttr domain = new NbiAttr();
        domain.setName("Cyberix-Domain");
        domain.setOper("=");
        domain.setValue("root");
        App.getInstance().getServiceNbiPort().createAuthRole(role, List.of(domain));
        try {
            signIn("admin", "admin");
            Cache.init();
            AdminRolePanel panel = new AdminRolePanel();
            panel.reload();

            String[] export = export(byId(panel, ExportButton.class, DomId.BUTTON_EXPORT.getId()),
                    panel.getName());
            assertEquals("finished", export[0]);
            String[] rows = export[1].split("\n");
            assertTrue(rows[0].startsWith("Name;"), rows[0]);
            assertTrue(List.of(rows).stream().anyMatch(r -> r.startsWith(role + ";")), export[1]);
            assertTrue(List.of(rows).stream().anyMatch(r -> r.startsWith("superusers;")), export[1]);
        } finally {
            App.getInstance().getServiceNbiPort().deleteAuthRole(List.of(role));
        }
    }
}
