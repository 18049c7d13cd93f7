/*
 * Builds a valo menu in two parts: a toggle button and a layout holding the entries. The toggle
 * adds or removes the visible style on the menu part, and a navigator listener clears that style
 * after each view change. setActiveView moves the selected style to the entry stored under the
 * view's name.
 */
package org.cyberix.wifi.customer.samples;

import com.vaadin.navigator.Navigator;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.wifi.customer.samples.tabmanager.TabManType;

/**
 * Left menu of the main screen: one entry per view, named by its tab type. On narrow screens
 * the toggle button shows and hides the entries; they hide again after each navigation.
 */
public class Menu extends CssLayout {
    private static final String VALO_MENU_VISIBLE = "valo-menu-visible";
    private static final String VALO_MENU_SELECTED = "selected";

    private final CssLayout menuItemsLayout = new CssLayout();
    /**
     * Entries by tab type name. A second entry for the same type replaces the first in this map,
     * but both stay in the layout.
     */
    private final Map<String, Component> viewComponents = new HashMap<>();

    public Menu(Navigator navigator) {
        setPrimaryStyleName("valo-menu");

        final CssLayout menuPart = new CssLayout();
        menuPart.addStyleName("valo-menu-part");

        // The intersection cast makes the lambda Serializable, because Vaadin keeps listeners in
        // the serializable session state.
        final Button showMenu = new Button("", (Button.ClickListener & Serializable) event -> {
            // Each click flips the visible style, so the entries show and hide in turn.
            if (menuPart.getStyleName().contains(VALO_MENU_VISIBLE)) {
                menuPart.removeStyleName(VALO_MENU_VISIBLE);
            } else {
                menuPart.addStyleName(VALO_MENU_VISIBLE);
            }
        });
        showMenu.addStyleName("valo-menu-toggle");
        showMenu.setIcon(FontAwesome.LIST);
        menuPart.addComponent(showMenu);

        menuItemsLayout.setPrimaryStyleName("valo-menuitems");
        menuPart.addComponent(menuItemsLayout);
        addComponent(menuPart);

        navigator.addViewChangeListener(new ViewChangeListener() {
            @Override
            public boolean beforeViewChange(ViewChangeEvent event) {
                // Never blocks a navigation; the listener only reacts after it.
                return true;
            }

            @Override
            public void afterViewChange(ViewChangeEvent event) {
                // Hides the entries again once a view has been chosen, so on narrow screens the
                // menu does not cover it.
                menuPart.removeStyleName(VALO_MENU_VISIBLE);
            }
        });
    }

    /**
     * Adds the entry of a view; the view's navigator name is the tab type name.
     */
    public void addViewComponent(TabManType tabManType, Component component) {
        menuItemsLayout.addComponent(component);
        // The map key must equal the view's navigator name, or setActiveView will never select
        // this entry.
        viewComponents.put(tabManType.name(), component);
    }

    /**
     * Marks the entry of the given view as selected and the others as not.
     */
    public void setActiveView(String viewName) {
        // Visits every known entry, so an unknown name leaves all entries unselected.
        viewComponents.forEach((name, component) -> {
            if (name.equals(viewName)) {
                component.addStyleName(VALO_MENU_SELECTED);
            } else {
                component.removeStyleName(VALO_MENU_SELECTED);
            }
        });
    }
}
