package org.cyberix.wifi.customer;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.samples.authentication.BasicAccessControl;
import org.cyberix.wifi.customer.tools.Cache;

import org.mockito.Mockito;

import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.UI;

/**
 * The admin signed in as MainScreen has it (labels and attribute cache loaded), in the program's own
 * UI class (not initialised: no request opened it). The UI is kept in a field: Vaadin holds the
 * current UI and session only weakly, so they could be collected mid-test.
 */
public final class AdminUi {

    private static UI ui;

    private AdminUi() {
    }

    public static void signIn() throws Exception {
        signIn("admin", "admin");
    }

    public static void signIn(String login, String password) throws Exception {
        UI blank = AppTestBase.openUi();
        ui = new WiFiCustomerUI();
        ui.setSession(blank.getSession());
        UI.setCurrent(ui);
        VaadinRequest request = Mockito.mock(VaadinRequest.class);
        Mockito.when(request.getParameter("v-loc")).thenReturn("http://localhost:8080/wifi-cab/");
        ui.getPage().init(request);
        new BasicAccessControl().signIn(login, password);
        SystemLangLabel.initAllLabels();
        Cache.init();
    }

    /** The first component with the given id in the tree under root, or null. */
    public static Component byId(Component root, String id) {
        if (id.equals(root.getId())) {
            return root;
        }
        if (root instanceof HasComponents) {
            for (Component child : (HasComponents) root) {
                Component found = byId(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last window of the given class open in the current UI, or null. */
    public static <T> T window(Class<T> type) {
        return UI.getCurrent().getWindows().stream().filter(type::isInstance).map(type::cast)
                .reduce((first, second) -> second).orElse(null);
    }

    /** Every component of the given class in the tree under root, in layout order. */
    public static <T> List<T> findAll(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof HasComponents) {
            for (Component child : (HasComponents) root) {
                found.addAll(findAll(child, type));
            }
        }
        return found;
    }

    /** The first component of the given class in the tree under root, or null. */
    public static <T> T find(Component root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof HasComponents) {
            for (Component child : (HasComponents) root) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
