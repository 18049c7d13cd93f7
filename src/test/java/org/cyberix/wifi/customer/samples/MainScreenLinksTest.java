/*
 * Builds the main screen after changing the Hot Wi-Fi setting and the DPI and support entries of
 * the loaded system.xml. It then reads each menu Link by its DOM id and checks that it opens in a
 * new window at the set address. Everything changed is put back in a finally block, so other tests
 * see the settings and system.xml entries they had before.
 */
package org.cyberix.wifi.customer.samples;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Properties;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.TemplatedSmsConfiguration;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.config.SystemConfig;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.vaadin.server.ExternalResource;
import com.vaadin.ui.Link;
import com.vaadin.ui.UI;

/**
 * The main menu links to Hot Wi-Fi (integration settings), and, when system.xml
 * turns them on, to the DPI and support pages, each opening its address in a new window.
 */
class MainScreenLinksTest extends AppTestBase {

    /**
     * Injected because MainScreen's constructor takes it.
     */
    @Autowired
    private TemplatedSmsConfiguration templatedSms;

    /** The properties of the program's system.xml, as read at start. */
    private static Properties systemXml() throws Exception {
        // Reads SystemConfig's private "prop" field by reflection; the Properties returned is the
        // live object, so setProperty changes what the program reads.
        Field prop = SystemConfig.class.getDeclaredField("prop");
        prop.setAccessible(true);
        return (Properties) prop.get(App.getInstance().getSystemConfig());
    }

    private static String target(MainScreen screen, DomId id) {
        Link link = (Link) byId(screen, id.getId());
        // "_blank" opens the link in a new window; the cast fails the test if the element is not a
        // Link.
        assertEquals("_blank", link.getTargetName());
        return ((ExternalResource) link.getResource()).getURL();
    }

    @Test
    void menuLinksOpenTheirPages() throws Exception {
        signInAdmin();
        // A clone, so the entries can be restored after the live object is changed.
        Properties before = (Properties) systemXml().clone();
        String hotWifi = App.getInstance().getSettings().get(Setting.HOT_WIFI);
        try {
            App.getInstance().getSettings().set(Setting.HOT_WIFI.getKey(), "https://ads.example.org/");
            systemXml().setProperty(Setting.DPI_LINK_ENABLED.getKey(), "true");
            systemXml().setProperty(Setting.DPI_LINK.getKey(), "https://dpi.example.org/");
            systemXml().setProperty(Setting.SUPPORT_LINK_ENABLED.getKey(), "true");
            systemXml().setProperty(Setting.SUPPORT_LINK.getKey(), "https://support.example.org/");
            // Built only after all values are set, since the menu is made in this constructor.
            MainScreen screen = new MainScreen((WiFiCustomerUI) UI.getCurrent(), templatedSms);

            assertEquals("https://ads.example.org/", target(screen, DomId.MENU_AD_PLATFORM));
            assertEquals("https://dpi.example.org/", target(screen, DomId.MENU_DPI_LINK));
            assertEquals("https://support.example.org/", target(screen, DomId.MENU_SUPPORT_LINK));
        } finally {
            App.getInstance().getSettings().set(Setting.HOT_WIFI.getKey(), hotWifi);
            // clear and then putAll drop the entries added here and bring back the old ones.
            systemXml().clear();
            systemXml().putAll(before);
        }
    }
}
