/*
 * Shared helpers for the Wi-Fi user screen tests. Window lookups walk the current UI's open
 * windows from the end of the list backwards. Grids are read or driven through their container
 * after forceReload. Clicks are made by building an ItemClickEvent and calling the grid's
 * listeners directly. Rows are keyed by one column's value, which must be a String, and only one
 * row is kept for each value.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.lightui.component.LazyGrid;
import org.cyberix.wifi.customer.samples.accesslist.AccessListField;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGrid;
import org.cyberix.wifi.customer.widget.DomainWidget;

import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.TextField;

/**
 * Tests of the Wi-Fi user screens: the admin signed in on the program's own UI class (signInAdmin); components
 * found as a browser user sees them (findShown, byIdShown), in a view or in the open windows.
 */
public abstract class B2BUi extends AppTestBase {

    /** The component with the id in the topmost open window that has it. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T inWindow(String id) {
        // Matches on the id alone, whatever the component's type; the unchecked cast fails at the
        // caller if the type differs, and null comes back when no window has the id.
        return (T) find(Component.class, c -> id.equals(c.getId()));
    }

    /** Types the text into the view's search field. */
    public static void search(Component view, String text) {
        // The search field is picked by its localized prompt among the components shown in the
        // view.
        findShown(view, TextField.class, f -> Msg.getMessage("view.lightui.users.search").equals(f.getInputPrompt())).setValue(text);
    }

    /** The first component of the type in the topmost open window that has one. */
    public static <T extends Component> T find(Class<T> type) {
        return find(type, c -> true);
    }

    /** The first component of the type that passes the test in the topmost open window that has one. */
    public static <T extends Component> T find(Class<T> type, Predicate<T> test) {
        // The window list is copied and walked from its end, so the window added last is searched
        // first; the main content outside windows is never searched, and no match gives null.
        List<Window> windows = new ArrayList<>(UI.getCurrent().getWindows());
        for (int i = windows.size() - 1; i >= 0; i--) {
            T found = findShown(windows.get(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first button with the caption that a user sees under root, or null. */
    public static Button shownButton(Component root, String caption) {
        // Compares the whole caption exactly, so a caption that only contains the text does not
        // match.
        return findShown(root, Button.class, b -> caption.equals(b.getCaption()));
    }

    /** Column values of the rows that the users grid shows now, by login. */
    public static Map<String, Item> rows(RadiusUsersGrid grid) {
        return rows(grid, "username");
    }

    /** Column values of the rows that the grid shows now, by the key column. */
    public static Map<String, Item> rows(LazyGrid<?> grid, String key) {
        // forceReload runs first so the rows show the current data.
        grid.forceReload();
        // LinkedHashMap keeps the grid's order; a repeated key value replaces the earlier row, and
        // a key that is not a String fails the cast.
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
        // rowId throws NoSuchElementException when no row has the value, so the test fails before
        // anything is selected.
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
        // The event's property id is the key column, so listeners see a click on that cell; no
        // client round trip takes place.
        ItemClickEvent click = new ItemClickEvent(grid, c.getItem(id), id, key, new MouseEventDetails());
        grid.getListeners(ItemClickEvent.class).forEach(l -> ((ItemClickEvent.ItemClickListener) l).itemClick(click));
    }

    private static Object rowId(LazyGrid<?> grid, String key, String value) {
        // The grid is reloaded before the search, and value must not be null because equals is
        // called on it.
        grid.forceReload();
        Container.Indexed c = grid.getContainerDataSource();
        return c.getItemIds(0, c.size()).stream()
                .filter(i -> value.equals(c.getItem(i).getItemProperty(key).getValue())).findFirst().orElseThrow();
    }

    /** Clicks the view's export button and waits for the export; the exported text. */
    public static String export(Component view, String entity) throws InterruptedException {
        // The second element of what the two-argument export returns is taken as the exported
        // text.
        return export(shownButton(view, SystemLangLabel.ExportT.getName()), entity)[1];
    }

    /** Clicks the access list tab's add button and types the list's name and the root domain into the dialog. */
    public static void addAccessList(Component tab, String name) {
        // Only fills the new list's name and domain; the dialog stays open for the caller to
        // confirm.
        shownButton(tab, Msg.getMessage("view.lightui.users.add")).click();
        ((TextField) inWindow(AccessListField.fname.getName())).setValue(name);
        ((DomainWidget) inWindow(AccessListField.domain.getName())).setValueAsSingleString("root");
    }
}
