/*
 * Runs the single-login check of SsoUserCheckDialog in "rtk" mode for a known and an unknown
 * login. The dialog works on a worker thread and hands its result to the UI through the session's
 * access queue, so runWorkerAccess waits for that queue and then runs it. The private labels and
 * tree are then read by reflection.
 */
package org.cyberix.wifi.customer.samples.admin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.cyberix.wifi.customer.SsoTestBase;
import org.junit.jupiter.api.Test;

import com.vaadin.server.VaadinSession;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Tree;

/**
 * The check of one login in the RTK SSO shows the answer's code and its JSON as a tree, or
 * the SSO's error message.
 */
class SsoUserCheckDialogTest extends SsoTestBase {

    @Test
    void showsTheSsoProfileOfALoginOrTheSsoError() throws Exception {
        ssoOn("rtk");
        signIn("admin", "admin");
        SsoUserCheckDialog found = new SsoUserCheckDialog("check");
        found.checkLogin("Ivanov");
        runWorkerAccess();
        // A known login answers 200; its JSON tree holds the username in lower case and a
        // link_identifiers node.
        assertTrue(label(found, "statusLabel").endsWith("200"), label(found, "statusLabel"));
        Tree tree = (Tree) field(found, "jsonTreeData");
        assertTrue(tree.containsId("username: ivanov") && tree.containsId("link_identifiers: "), tree.getItemIds().toString());

        SsoUserCheckDialog missing = new SsoUserCheckDialog("check");
        missing.checkLogin("nobody");
        runWorkerAccess();
        // An unknown login answers 404, and the error label shows the SSO's own message.
        assertTrue(label(missing, "statusLabel").endsWith("404"), label(missing, "statusLabel"));
        assertTrue(label(missing, "errorLabel").endsWith("User not found"), label(missing, "errorLabel"));
    }

    /** Waits for the dialog's worker to hand its result to the UI, then runs it as the session's next request would. */
    private static void runWorkerAccess() throws InterruptedException {
        VaadinSession session = VaadinSession.getCurrent();
        // The loop waits up to 200 × 50 ms, about ten seconds, for the worker to queue its result;
        // the assertion fails if nothing was queued.
        for (int i = 0; i < 200 && session.getPendingAccessQueue().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse(session.getPendingAccessQueue().isEmpty(), "the worker hands its result to the UI");
        session.getService().runPendingAccessTasks(session);
    }

    private static String label(SsoUserCheckDialog dialog, String name) throws Exception {
        return ((Label) field(dialog, name)).getValue();
    }

    private static Object field(Object dialog, String name) throws Exception {
        Field field = dialog.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(dialog);
    }
}
