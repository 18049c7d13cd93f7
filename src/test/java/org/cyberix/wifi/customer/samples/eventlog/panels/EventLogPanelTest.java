/*
 * Drives the event log tabs as a signed-in admin would. Events are written straight into
 * EventLogStorage or through UserAccountsLogger. The tab is opened through the navigator, its
 * filter fields are set and the reload button is clicked, and the grid's item ids are read back as
 * EventLog rows. Each test tags its events with a random mark and filters on it, so rows left in
 * the shared storage by other tests do not count. The helpers work on the current UI, so
 * signInOnMainUi must come first.
 */
package org.cyberix.wifi.customer.samples.eventlog.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.time.DateUtils;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.logging.PortalConstructorLogger;
import org.cyberix.wifi.customer.logging.UserAccountsLogger;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.data.EventLog;
import org.cyberix.wifi.customer.samples.data.PortalConstructorAction;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.view.TabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.daterange.DateRangePredefinedValue;
import org.junit.jupiter.api.Test;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.Grid;

/**
 * The three event log tabs show what the program logged, filter it, page it
 * and export it; a start date after the end date is refused by the date widget.
 */
public class EventLogPanelTest extends AppTestBase {

    /** Opens a menu entry as its button does and then selects the view's given tab. */
    public static <T extends Component> T open(String viewName, Class<T> tabClass) {
        // Navigating by the view name builds the view, which is read back at once; the cast
        // assumes that the name maps to a TabbedView.
        UI.getCurrent().getNavigator().navigateTo(viewName);
        TabbedView view = (TabbedView) UI.getCurrent().getNavigator().getCurrentView();
        // The first tab of the requested class is taken; if the view has none, orElseThrow fails
        // the test with NoSuchElementException.
        T tab = view.getTabs().stream().filter(tabClass::isInstance).map(tabClass::cast).findFirst().orElseThrow();
        // The tab is selected, not only found, as a user's click would do; the returned tab is the
        // component the tests then search for filter fields.
        view.getSheet().setSelectedTab(tab);
        return tab;
    }

    /** Texts of the notifications shown so far (lines joined); they are taken off the page. */
    public static List<String> takeNotifications() {
        // Notifications are UI extensions, so they are collected from the extension list rather
        // than from the layout.
        List<Notification> shown = UI.getCurrent().getExtensions().stream().filter(Notification.class::isInstance)
                .map(Notification.class::cast).collect(Collectors.toList());
        // Because they are removed, the next call returns only notifications shown after this one.
        // A test can therefore call it once to clear the page before the step it checks.
        shown.forEach(UI.getCurrent()::removeExtension);
        // Runs of whitespace, line breaks included, collapse to one space, so a caption spread
        // over lines compares equal to the single-line message text.
        return shown.stream().map(n -> n.getCaption().replaceAll("\\s+", " ").strip()).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> rows(Grid grid) {
        // The item ids are the row beans themselves; they are copied into a new list, and the
        // caller supplies the element type, as in EventLogPanelTest.<EventLog>rows.
        return new ArrayList<>((java.util.Collection<T>) grid.getContainerDataSource().getItemIds());
    }

    private static void set(Component panel, DomId id, Object value) {
        // The value is passed untyped, so it has to suit the field: a Date for the date fields, a
        // DateRangePredefinedValue for the predefined range, and a String for the text filters.
        onlyById(panel, AbstractField.class, id.getId()).setValue(value);
    }

    /** A free period from the start day to the end day (both whole days). */
    private static void period(Component panel, Date start, Date end) {
        set(panel, DomId.FILTER_DATE_PREDEFINED, DateRangePredefinedValue.freePeriod);
        set(panel, DomId.FILTER_DATE_START, start);
        set(panel, DomId.FILTER_DATE_END, end);
    }

    private static void click(Component panel, DomId id) {
        onlyById(panel, Button.class, id.getId()).click();
    }

    private static List<String> names(EventLogPanel panel) {
        // Object names identify rows here because each test builds its events' names from its
        // random mark.
        return EventLogPanelTest.<EventLog>rows(panel.getGrid()).stream().map(EventLog::getObject_name).collect(Collectors.toList());
    }

    @Test
    void commonLogShowsAndFiltersTheAdminsAndTheSystemsActions() throws Exception {
        signInOnMainUi("admin", "admin");
        // The random suffix keeps this run's events apart from all others in the storage; the
        // message filter below matches on it.
        String mark = "j16-" + UUID.randomUUID();
        EventLogStorage.getInstance().addLog(CurrentUser.get(), EventObjectType.SSID.getName(), mark + "-net", "root",
                Action.EDIT.toString(), "changed " + mark);
        // The event is logged with a null user; the admin filter later selects it as <System>.
        EventLogStorage.getInstance().addLog(null, EventObjectType.COMMON.getName(), mark + "-sys", "root",
                Action.LAUNCH.toString(), "started " + mark);
        DefaultEvLogPanel panel = open(TabManType.eventlog.name(), DefaultEvLogPanel.class);

        set(panel, DomId.FILTER_MESSAGE, mark);
        // The range from yesterday to tomorrow brackets events logged a moment ago, whatever the
        // time of day.
        period(panel, DateUtils.addDays(new Date(), -1), DateUtils.addDays(new Date(), 1));
        click(panel, DomId.BUTTON_RELOAD);
        // Both events match, since each message contains the mark.
        assertEquals(2, names(panel).size());

        set(panel, DomId.FILTER_ADMIN_USER, "admin");
        click(panel, DomId.BUTTON_RELOAD);
        // Only the event logged with the current admin's account remains.
        assertEquals(List.of(mark + "-net"), names(panel));
        EventLog row = EventLogPanelTest.<EventLog>rows(panel.getGrid()).get(0);
        // The stored Action.EDIT string shows as Edit in the row.
        assertEquals("Edit", row.getAction());
        assertEquals("changed " + mark, row.getMessage());

        set(panel, DomId.FILTER_ADMIN_USER, "<System>");
        // Filtering by <System> keeps only the event that was logged with no user.
        click(panel, DomId.BUTTON_RELOAD);
        assertEquals(List.of(mark + "-sys"), names(panel));
    }

    @Test
    void wifiUsersLogShowsTheEventsOfAUser() throws Exception {
        signInOnMainUi("admin", "admin");
        String user = "j16-" + UUID.randomUUID();
        UserAccountsLogger logger = new UserAccountsLogger(EventLogStorage.getInstance());
        logger.log(user, "root", UserAccountAction.BLOCKED, "blocked " + user);
        // A second user's event of the same kind checks that the wifi user filter leaves other
        // users out.
        logger.log("j16-other-" + UUID.randomUUID(), "root", UserAccountAction.BLOCKED, "blocked another");
        UserAccountEvLogPanel panel = open(TabManType.eventlog.name(), UserAccountEvLogPanel.class);

        set(panel, DomId.FILTER_WIFI_USER, user);
        period(panel, DateUtils.addDays(new Date(), -1), DateUtils.addDays(new Date(), 1));
        click(panel, DomId.BUTTON_RELOAD);
        // Only the named user's event is left, and no message filter is set here.
        assertEquals(List.of(user), names(panel));
        assertEquals("Blocked", EventLogPanelTest.<EventLog>rows(panel.getGrid()).get(0).getAction());
    }

    @Test
    void portalConstructorLogShowsThePortalsEvents() throws Exception {
        signInOnMainUi("admin", "admin");
        String portal = "j16-" + UUID.randomUUID();
        EventLogStorage.getInstance().addLog(CurrentUser.get(), PortalConstructorLogger.OBJECT_TYPE, portal, "root",
                PortalConstructorAction.PORTAL_EDIT.name(), "portal edited");
        // An SSID event with the same object name must not appear on the portal tab.
        EventLogStorage.getInstance().addLog(CurrentUser.get(), EventObjectType.SSID.getName(), portal, "root",
                Action.EDIT.toString(), "not a portal event");
        PortalConstructorEventLogPanel panel = open(TabManType.eventlog.name(), PortalConstructorEventLogPanel.class);

        set(panel, DomId.FILTER_PORTAL, portal);
        period(panel, DateUtils.addDays(new Date(), -1), DateUtils.addDays(new Date(), 1));
        click(panel, DomId.BUTTON_RELOAD);
        assertEquals(List.of(portal), names(panel));
        // Portal actions are stored and shown by their enum name, unlike the display strings of
        // the common log.
        assertEquals("PORTAL_EDIT", EventLogPanelTest.<EventLog>rows(panel.getGrid()).get(0).getAction());
    }

    @Test
    void commonLogIsExportedAsZippedCsv() throws Exception {
        signInOnMainUi("admin", "admin");
        String mark = "j16-" + UUID.randomUUID();
        EventLogStorage.getInstance().addLog(CurrentUser.get(), EventObjectType.SSID.getName(), mark + "-net", "root",
                Action.DELETE.toString(), "removed " + mark);
        DefaultEvLogPanel panel = open(TabManType.eventlog.name(), DefaultEvLogPanel.class);
        set(panel, DomId.FILTER_MESSAGE, mark);
        period(panel, DateUtils.addDays(new Date(), -1), DateUtils.addDays(new Date(), 1));

        // The exported download is a zip whose single entry is CSV text.
        String csv = unzip(exportOnMainUi(panel, "EventLog"));
        String[] lines = csv.split("\n");
        // Splitting on newlines must give exactly a header line and one data line, since the
        // message filter leaves only this event.
        assertEquals(2, lines.length, csv);
        assertTrue(lines[1].contains(mark + "-net") && lines[1].contains("Delete") && lines[1].contains("removed " + mark), csv);
    }

    @Test
    void logIsPagedFilteredByDomainAndRefusesAStartAfterTheEnd() throws Exception {
        signInOnMainUi("admin", "admin");
        String mark = "j16-" + UUID.randomUUID();
        UserAccountsLogger logger = new UserAccountsLogger(EventLogStorage.getInstance());
        // Three events share the mark, so a page size of two splits them over two pages.
        for (int i = 0; i < 3; i++) {
            logger.log(mark + "-" + i, "root", UserAccountAction.EDIT, "edited " + mark);
        }
        UserAccountEvLogPanel panel = open(TabManType.eventlog.name(), UserAccountEvLogPanel.class);
        set(panel, DomId.FILTER_MESSAGE, mark);
        period(panel, DateUtils.addDays(new Date(), -1), DateUtils.addDays(new Date(), 1));
        click(panel, DomId.BUTTON_RELOAD);
        assertEquals(3, names(panel).size());

        VaadinPageWidget pages = components(panel).filter(VaadinPageWidget.class::isInstance)
                .map(VaadinPageWidget.class::cast).findFirst().orElseThrow();
        // A page size of 2 shows two of the three rows, while the row count still reports all
        // three.
        pages.getItemsPerPageTextField().setValue("2");
        assertEquals(2, names(panel).size());
        assertEquals(3, pages.getRowCount());
        pages.getNextButton().click();
        // The second page holds the one remaining row.
        assertEquals(1, names(panel).size());

        // events of the root domain are not those of another domain
        LightDomainWidget domain = onlyById(panel, LightDomainWidget.class, DomId.FILTER_DOMAIN.getId());
        // A domain that has none of these events empties the grid.
        domain.setValue(List.of(new Domain("j16-elsewhere")), false);
        click(panel, DomId.BUTTON_RELOAD);
        assertEquals(List.of(), names(panel));
        domain.setValue(List.of(new Domain("root")), true);
        click(panel, DomId.BUTTON_RELOAD);
        // On the root domain all three events match again, but the page size of 2 still applies,
        // so two rows show.
        assertEquals(2, names(panel).size());

        // Clears notifications left by earlier steps, so that only the reload's message is
        // checked.
        takeNotifications();
        // The start is tomorrow and the end is yesterday, so the range is reversed.
        period(panel, DateUtils.addDays(new Date(), 1), DateUtils.addDays(new Date(), -1));
        click(panel, DomId.BUTTON_RELOAD);
        // The date widget's error text must be among the new notifications; whether the grid
        // changes is not checked.
        assertTrue(takeNotifications().contains(Msg.getMessage("view.widgets.dateRangeWidget.error.startDateLargerEndDate")));
    }

    /** The single file in a zip, as text. */
    static String unzip(byte[] zipped) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped))) {
            // Only the first entry is read: readAllBytes stops at the end of that entry, so any
            // further entries would be ignored.
            zip.getNextEntry();
            return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
