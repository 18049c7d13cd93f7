package org.cyberix.wifi.customer.samples.b2bradiususers;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.export.ExportMetadataRepository;
import org.cyberix.wifi.customer.lightui.component.LazyGrid;
import org.cyberix.wifi.customer.samples.authentication.BasicAccessControl;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGrid;
import org.cyberix.wifi.customer.tools.Cache;
import org.cyberix.wifi.customer.widget.confirmationdlg.ConfirmDialog;
import org.springframework.jdbc.core.JdbcTemplate;

import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.TextField;

/**
 * Tests of the Wi-Fi user screens: the admin signed in on the program's own UI class; components found as a
 * browser user sees them, by id in a view or in the open windows.
 */
public abstract class B2BUi extends AppTestBase {

    /** Vaadin holds the current UI only weakly. */
    private static UI ui;

    /** Signs the admin in on the program's own UI class, with the labels and attribute cache that MainScreen loads. */
    public static void signIn() throws Exception {
        openUi();
        ui = new WiFiCustomerUI();
        ui.setSession(VaadinSession.getCurrent());
        UI.setCurrent(ui);
        VaadinRequest request = mock(VaadinRequest.class);
        when(request.getParameter("v-loc")).thenReturn("http://localhost:8080/wifi-cab/");
        ui.getPage().init(request);
        new BasicAccessControl().signIn("admin", "admin");
        SystemLangLabel.initAllLabels();
        Cache.init();
    }

    /** The children that a user sees: of a tab sheet only its selected tab. */
    private static Iterable<Component> shown(HasComponents parent) {
        return parent instanceof TabSheet sheet ? List.of(sheet.getSelectedTab()) : parent;
    }

    /** The first component with the id under root (root itself included), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T byId(Component root, String id) {
        if (id.equals(root.getId())) {
            return (T) root;
        }
        if (root instanceof HasComponents) {
            for (Component child : shown((HasComponents) root)) {
                T found = byId(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The component with the id in the topmost open window that has it. */
    public static <T extends Component> T inWindow(String id) {
        List<Window> windows = new ArrayList<>(UI.getCurrent().getWindows());
        for (int i = windows.size() - 1; i >= 0; i--) {
            T found = byId(windows.get(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first component of the type under root (root itself included), or null. */
    public static <T extends Component> T find(Component root, Class<T> type) {
        return find(root, type, c -> true);
    }

    /** The first component of the type that passes the test under root (root itself included), or null. */
    public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof HasComponents) {
            for (Component child : shown((HasComponents) root)) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the view's search field. */
    public static void search(Component view, String text) {
        find(view, TextField.class, f -> Msg.getMessage("view.lightui.users.search").equals(f.getInputPrompt())).setValue(text);
    }

    /** The first component of the type in the topmost open window that has one. */
    public static <T extends Component> T find(Class<T> type) {
        return find(type, c -> true);
    }

    /** The first component of the type that passes the test in the topmost open window that has one. */
    public static <T extends Component> T find(Class<T> type, Predicate<T> test) {
        List<Window> windows = new ArrayList<>(UI.getCurrent().getWindows());
        for (int i = windows.size() - 1; i >= 0; i--) {
            T found = find(windows.get(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The last open window of the type, or null. */
    public static <T extends Window> T window(Class<T> type) {
        T result = null;
        for (Window w : UI.getCurrent().getWindows()) {
            if (type.isInstance(w)) {
                result = type.cast(w);
            }
        }
        return result;
    }

    /** The first button with the caption under root, or null. */
    public static Button button(Component root, String caption) {
        return find(root, Button.class, b -> caption.equals(b.getCaption()));
    }

    /** Column values of the rows that the users grid shows now, by login. */
    public static Map<String, Item> rows(RadiusUsersGrid grid) {
        return rows(grid, "username");
    }

    /** Column values of the rows that the grid shows now, by the key column. */
    public static Map<String, Item> rows(LazyGrid<?> grid, String key) {
        grid.forceReload();
        Map<String, Item> rows = new LinkedHashMap<>();
        Container.Indexed c = grid.getContainerDataSource();
        for (Object id : c.getItemIds(0, c.size())) {
            rows.put((String) c.getItem(id).getItemProperty(key).getValue(), c.getItem(id));
        }
        return rows;
    }

    /** Selects the user's row in the users grid. */
    public static void select(RadiusUsersGrid grid, String login) {
        select(grid, "username", login);
    }

    /** Selects the row whose key column has the value. */
    public static void select(LazyGrid<?> grid, String key, String value) {
        grid.select(rowId(grid, key, value));
    }

    /** Clicks the user's login in the users grid, as a browser user does to edit it. */
    public static void clickLogin(RadiusUsersGrid grid, String login) {
        click(grid, "username", login);
    }

    /** Clicks the key cell of the row whose key column has the value. */
    public static void click(LazyGrid<?> grid, String key, String value) {
        Object id = rowId(grid, key, value);
        Container.Indexed c = grid.getContainerDataSource();
        ItemClickEvent click = new ItemClickEvent(grid, c.getItem(id), id, key, new MouseEventDetails());
        grid.getListeners(ItemClickEvent.class).forEach(l -> ((ItemClickEvent.ItemClickListener) l).itemClick(click));
    }

    private static Object rowId(LazyGrid<?> grid, String key, String value) {
        grid.forceReload();
        Container.Indexed c = grid.getContainerDataSource();
        return c.getItemIds(0, c.size()).stream()
                .filter(i -> value.equals(c.getItem(i).getItemProperty(key).getValue())).findFirst().orElseThrow();
    }

    /** Clicks the view's export button and waits for the export; the exported text (empty if none finished). */
    public static String export(Component view, String entity) throws InterruptedException {
        JdbcTemplate jdbc = SpringApplicationContextProvider.getBean(JdbcTemplate.class);
        String sql = "SELECT MAX(id) FROM reports WHERE username = ? AND entity = ?";
        String user = CurrentUser.get().getId();
        Integer last = jdbc.queryForObject(sql, Integer.class, user, entity);
        button(view, SystemLangLabel.ExportT.getName()).click();
        String done = "SELECT id FROM reports WHERE username = ? AND entity = ? AND id > ? AND status = 'finished'";
        for (int i = 0; i < 200; i++) {
            List<Integer> ids = jdbc.queryForList(done, Integer.class, user, entity, last == null ? 0 : last);
            if (!ids.isEmpty()) {
                byte[] file = ExportMetadataRepository.getInstance().downloadFileFromDatabase(String.valueOf(ids.get(0)));
                return file == null ? "" : new String(file, StandardCharsets.UTF_8);
            }
            Thread.sleep(100);
        }
        return "";
    }

    /** Answers OK to the open confirmation dialog. */
    public static void confirm() {
        window(ConfirmDialog.class).getOkButton().click();
    }
}
