/*
 * Opens the SSO sync dialog in "rtk" mode as admin and clicks its private start button, which is
 * reached by reflection. The test then polls the dialog's log until the summary line appears. It
 * checks for the success text and that the admin login now exists in SSORTKAbstract.
 */
package org.cyberix.wifi.customer.samples.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.cyberix.wifi.customer.SsoTestBase;
import org.cyberix.wifi.customer.tools.sso.rtk.SSORTKAbstract;
import org.junit.jupiter.api.Test;

import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.v7.ui.TextArea;

/**
 * "Start" of the SSO sync dialog puts the system users of non-admin roles into the RTK SSO
 * in the background and shows the summary when done.
 */
class SsoSyncDialogTest extends SsoTestBase {

    @Test
    void startPutsTheSystemUsersIntoTheSso() throws Exception {
        ssoOn("rtk");
        signIn("admin", "admin");
        SsoSyncDialog dialog = new SsoSyncDialog("sync");
        dialog.show();
        ((Button) field(dialog, "startButton")).click();
        TextArea log = (TextArea) field(dialog, "syncSsoTextArea");
        VaadinSession session = VaadinSession.getCurrent();
        // The loop allows up to 400 × 50 ms, about 20 seconds. Each pass runs the session's
        // pending access tasks, since the background work's log updates reach the text area only
        // when those tasks run.
        for (int i = 0; i < 400 && !log.getValue().contains("Total records in database"); i++) {
            Thread.sleep(50);
            session.getService().runPendingAccessTasks(session);
        }
        assertTrue(log.getValue().contains("synchronized successfully"), log.getValue());
        try (SSORTKAbstract sso = SSORTKAbstract.getInstance()) {
            // The sync must have created a profile for admin, so looking it up answers 200.
            assertEquals(200, sso.getUserByName("admin").unwrap().getStatusLine().getStatusCode());
        }
        dialog.close();
    }

    private static Object field(Object dialog, String name) throws Exception {
        // getDeclaredField looks only at the dialog's own class, so the field must be declared
        // there and not in a superclass.
        Field field = dialog.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(dialog);
    }
}
