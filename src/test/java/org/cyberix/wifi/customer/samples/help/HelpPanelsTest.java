/*
 * Each test signs in the admin, builds a help view and reads its MLabel captions and values as
 * caption=value strings. The licence test then moves on to the system users panel. The law test
 * fetches the page template over HTTP from the running server and checks the classpath for the
 * Russian template.
 */
package org.cyberix.wifi.customer.samples.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.samples.admin.AdminClientPanel;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.views.HelpView;
import org.cyberix.wifi.customer.samples.views.LawInformationView;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.vaadin.viritin.label.MLabel;

import com.vaadin.ui.Button;
import com.vaadin.ui.CustomLayout;
import com.vaadin.ui.UI;

/**
 * About shows the title and version, the licence tab the DEMO licence
 * (5 seats, which stop a sixth system user), and the law page its text in the user's language.
 */
class HelpPanelsTest extends AppTestBase {

    @BeforeEach
    void open() throws Exception {
        signInAdmin();
    }

    private static List<String> labels(com.vaadin.ui.Component panel) {
        // Caption and value are joined, so a single contains check tests both; a label without a
        // caption yields null=value through string concatenation.
        return findAll(panel, MLabel.class).stream().map(l -> l.getCaption() + "=" + l.getValue()).toList();
    }

    @Test
    void aboutShowsTitleAndVersion() {
        AboutPanel about = find(new HelpView(), AboutPanel.class);
        // The panel's labels are read only after reload has run.
        about.reload();
        List<String> shown = labels(about);
        // The title label has no caption, hence the null= prefix.
        assertTrue(shown.contains("null=" + App.getInstance().getSettings().get(Setting.UI_TITLE)), shown::toString);
        assertTrue(shown.contains(Msg.getMessage("view.about.version") + "=" + App.getInstance().getDateVersion()), shown::toString);
    }

    @Test
    void demoLicenceShowsFiveSeatsAndStopsTheSixthSystemUser() {
        LicensePanel licence = find(new HelpView(), LicensePanel.class);
        licence.reload();
        List<String> shown = labels(licence);
        assertTrue(shown.contains(Msg.getMessage("view.license.author") + "=DEMO"), shown::toString);
        assertTrue(shown.contains(Msg.getMessage("view.license.max_users") + "=5"), shown::toString);

        AdminClientPanel users = new AdminClientPanel();
        UI.getCurrent().setContent(users);
        // Five rows fill the five DEMO seats, so clicking Add must not open the user dialog.
        users.setRowCount(5);
        ((Button) byId(users, DomId.BUTTON_ADD.getId())).click();
        // No SimpleDialog window means that adding a sixth user was refused.
        assertNull(window(SimpleDialog.class));
    }

    @Test
    void lawPageShowsItsTextInTheUserLanguage() throws Exception {
        CustomLayout law = find(new LawInformationView(), CustomLayout.class);
        // The template path starts with the current language, so the user's language picks the
        // file.
        assertEquals(Msg.getCurrent() + "/LawInformationOrder", law.getTemplateName());
        // the browser that shows the cabinet loads the template from the theme
        String cabinet = "http://localhost:" + port + "/wifi-cab/";
        try (CloseableHttpClient browser = HttpClients.custom().setDefaultCookieStore(new BasicCookieStore()).build()) {
            // The first request lets the client keep any cookies the cabinet sets, as a browser
            // would before it loads theme files.
            browser.execute(new HttpGet(cabinet)).close();
            HttpGet template = new HttpGet(cabinet + "VAADIN/themes/wificustomertheme/layouts/" + law.getTemplateName() + ".html");
            // The Referer header makes the template request look like one sent from the cabinet
            // page.
            template.setHeader("Referer", cabinet);
            try (CloseableHttpResponse response = browser.execute(template)) {
                String page = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                assertTrue(page.contains("<h2>Legal information</h2>"), page);
            }
        }
        // A Russian template must also exist on the classpath for users of that language.
        assertNotNull(getClass().getResource("/VAADIN/themes/wificustomertheme/layouts/ru_RU/LawInformationOrder.html"));
    }
}
