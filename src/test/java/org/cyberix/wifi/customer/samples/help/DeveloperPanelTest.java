/*
 * Registers DeveloperPanel under "debug" on a fresh navigator, navigates there as the admin, and
 * checks the labels and tabs it builds for that user.
 */
package org.cyberix.wifi.customer.samples.help;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.sessions.SessionPanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManPanel;
import org.junit.jupiter.api.Test;

import com.vaadin.navigator.Navigator;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.Label;

/**
 * The debug view, reached by its URL fragment as the main screen registers it, shows the
 * signed-in user's attributes, and for a root superuser the tab manager and the open sessions.
 */
class DeveloperPanelTest extends AppTestBase {

    @Test
    void debugViewShowsTheUserAttributes() throws Exception {
        signInAdmin();
        CssLayout content = new CssLayout();
        UI.getCurrent().setContent(content);
        // The navigator places each view into the layout set as UI content, which is where find
        // then looks for the panel.
        Navigator navigator = new Navigator(UI.getCurrent(), content);
        navigator.addView("debug", DeveloperPanel.class);
        navigator.navigateTo("debug");

        DeveloperPanel debug = find(content, DeveloperPanel.class);
        // The privilege label is picked by its content; orElseThrow fails the test when no label
        // holds it.
        String privileges = findAll(debug, Label.class).stream().map(Label::getValue)
                .filter(v -> v.contains("Cyberix-SoftWLC-Administrator")).findFirst().orElseThrow();
        assertTrue(privileges.contains("Cyberix-Domain=root"), privileges);
        assertTrue(debug.getTabs().stream().anyMatch(TabManPanel.class::isInstance));
        assertTrue(debug.getTabs().stream().anyMatch(SessionPanel.class::isInstance));
    }
}
