/*
 * Drives the access point map tab through its components and checks what it draws. markers reads
 * each circle marker's HTML popup for the access point name and its bracketed users-online count,
 * and reload clicks the tab's reload button; the tests call reload before markers so the counts
 * reflect the latest NBI data. The first test adds an accounting record for the placed access
 * point, expects its count to rise by one, switches the availability filter and then follows the
 * popup's link. The second answers the geolocator's JavaScript callback by hand and switches the
 * maps.tiles setting, restoring it afterwards.
 */
package org.cyberix.wifi.customer.samples.maps;

import static org.cyberix.wifi.customer.samples.eventlog.panels.EventLogPanelTest.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.standin.NbiStandIn;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.b2baccesspoints.B2BAccessPointsRegularTab;
import org.cyberix.wifi.customer.samples.geolocator.CyberixGeolocator;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.view.TabbedView;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.vaadin.addon.leaflet.LCircleMarker;

import com.vaadin.server.ServerRpcManager;
import com.vaadin.server.ServerRpcMethodInvocation;
import com.vaadin.ui.Button;
import com.vaadin.ui.JavaScript;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.ComboBox;

import elemental.json.Json;
import elemental.json.JsonArray;

/**
 * The AP map shows a marker per placed access point in its view (users online in brackets),
 * filtered by availability, centred on the browser's position on demand, with the tile server of
 * the maps.tiles setting.
 */
class ApMapTabTest extends AppTestBase {

    /**
     * The one access point the tests expect on the map; every accounting record below is attached
     * to this MAC.
     */
    private static final String PLACED_AP = "A8:F9:4B:10:00:03";

    /** Users online of each access point marker, by the access point's name. */
    static Map<String, Integer> markers(ApMapTab tab) {
        // Takes the first bracketed run of digits, so a marker value containing "[3]" gives 3.
        Pattern users = Pattern.compile("\\[(\\d+)]");
        // The key is the text of the table cell after the "Name" header cell; (?s) lets the match
        // span lines, and a popup without that cell leaves the whole description as key. Two
        // markers with the same key would make toMap throw IllegalStateException.
        return components(tab.getMap()).filter(LCircleMarker.class::isInstance).map(LCircleMarker.class::cast)
                .collect(Collectors.toMap(m -> m.getDescription().replaceAll("(?s).*>Name</td><td[^>]*>([^<]*)</td>.*", "$1"), m -> {
                    Matcher matcher = users.matcher(m.getValue());
                    // -1 marks a marker with no bracketed count, so it is never mistaken for zero
                    // users.
                    return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
                }));
    }

    static void reload(ApMapTab tab) {
        // Exactly one component must carry the reload id, or onlyById fails the test.
        onlyById(tab, Button.class, DomId.BUTTON_RELOAD.getId()).click();
    }

    @Test
    void mapShowsTheAvailableAccessPointsInViewWithTheirUsers() throws Exception {
        signInOnMainUi("admin", "admin");
        ApMapTab tab = open(TabManType.b2bAccessPointsView.name(), ApMapTab.class);
        reload(tab);
        // getOrDefault gives 0 when the access point is not on the map yet, so the check below
        // still expects exactly one more user.
        int before = markers(tab).getOrDefault(PLACED_AP, 0);

        // A random user name makes each run add a new session, so the count always grows by one;
        // start is a negative ISO-8601 duration.
        NbiStandIn.get().addAccounting(new JSONObject().put("user", "j16-" + UUID.randomUUID()).put("domain", "root")
                .put("apDomain", "root").put("ssid", "Guest").put("ssidDomain", "root").put("apMac", PLACED_AP).put("nasIp", "10.10.1.3")
                .put("mac", "5C:70:A3:16:00:03").put("start", "-PT2M").put("in", 1000).put("out", 2000));
        reload(tab);
        // The assertion message is the whole marker map, so a failure shows every name and count.
        assertEquals(before + 1, markers(tab).get(PLACED_AP), markers(tab).toString());

        // The popup is kept now because the marker disappears once the filter below hides
        // available points.
        String popup = components(tab.getMap()).filter(LCircleMarker.class::isInstance).map(m -> ((LCircleMarker) m).getDescription())
                .filter(d -> d.contains(PLACED_AP)).findFirst().orElseThrow();

        // an available access point is not among the unavailable ones
        onlyById(tab, ComboBox.class, DomId.MAP_AVAILABLE.getId()).setValue(AvailableId.RED.getId());
        // No reload is called here: setting the combo box value alone is expected to re-filter the
        // markers.
        assertTrue(!markers(tab).containsKey(PLACED_AP), markers(tab).toString());

        // the marker's link opens the list of its access points, filtered by their domain
        UI.getCurrent().getNavigator().navigateTo(popup.replaceAll("(?s).*href=\"\\./#!([^\"]*)\".*", "$1").replace("&amp;", "&"));
        // The navigation above gets the fragment after "./#!" in the popup's href, with &amp;
        // unescaped, so it opens the same view a browser click would. The cast fails if that view
        // is not a TabbedView showing the list.
        B2BAccessPointsRegularTab list = (B2BAccessPointsRegularTab) ((TabbedView) UI.getCurrent().getNavigator().getCurrentView())
                .getSheet().getSelectedTab();
        // "root" is the apDomain of the accounting record, so the list is filtered by the access
        // point's domain.
        assertEquals("root", list.getTopPanel().getDomainWidget().getValueForNbiRequest());
    }

    @Test
    void mapGoesToTheBrowsersPositionAndUsesTheTileServerOfTheSettings() throws Exception {
        signInOnMainUi("admin", "admin");
        ApMapTab tab = open(TabManType.b2bAccessPointsView.name(), ApMapTab.class);
        // With the default maps.tiles setting the map's description names the tile server.
        assertEquals("OpenStreetMap", tab.getMap().getDescription());

        // The button is found by its localised tooltip, so changing that message text breaks this
        // lookup.
        components(tab).filter(Button.class::isInstance).map(Button.class::cast)
                .filter(b -> Msg.getMessage("maps.tiles.goToUserLocationBtn.description").equals(b.getDescription()))
                .findFirst().orElseThrow().click();
        // The click is expected to have added a CyberixGeolocator extension to the UI; orElseThrow
        // fails the test otherwise.
        CyberixGeolocator geolocator = UI.getCurrent().getExtensions().stream().filter(CyberixGeolocator.class::isInstance)
                .map(CyberixGeolocator.class::cast).findFirst().orElseThrow();
        // the browser answers with its position, as its JavaScript calls back
        JsonArray position = Json.createArray();
        position.set(0, 54.9903);
        position.set(1, 82.9047);
        // This is the shape of a JavaScript function callback from the client: method "call" with
        // two parameters, the function name and its argument array.
        ServerRpcMethodInvocation answer = new ServerRpcMethodInvocation(geolocator.getConnectorId(),
                JavaScript.JavaScriptCallbackRpc.class, "call", 2);
        answer.setParameters(new Object[] {"onPosition", position});
        // Applying the invocation directly runs the server side as if the browser had answered.
        ServerRpcManager.applyInvocation(geolocator, answer);
        // The caption shows the position to five decimals: 54.9903 becomes "54.99030" and 82.9047
        // becomes "82.90470".
        assertTrue(tab.getMap().getCaption().startsWith("54.99030, 82.90470"), tab.getMap().getCaption());

        SettingsModel settings = App.getInstance().getSettings();
        // The old value is kept so the finally block can restore it for later tests sharing the
        // App settings.
        String tiles = settings.get("maps.tiles");
        settings.set("maps.tiles", TileServerEnum.Yandex.getLabel());
        try {
            // The tile server is only picked up on reload, so the description changes after this
            // call.
            reload(tab);
            assertEquals("Yandex", tab.getMap().getDescription());
        } finally {
            settings.set("maps.tiles", tiles);
        }
    }
}
