/*
 * Builds a responsive, full-size filter bar, by default headed by a localized title label with a
 * filter icon. Reload, clear and extra components are inserted at the front with
 * addComponentAsFirst, while ordinary addComponent calls append to the end and wrap each ComboBox
 * in its own CssLayout styled filter-combo-wrapper.
 */
package org.cyberix.wifi.customer.component.filter;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Responsive;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Label;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.tools.GuiTools;

public class FilterLayout extends CssLayout {

    public FilterLayout() {
        init(true);
    }

    public FilterLayout(boolean needTitleLabel) {
        init(needTitleLabel);
    }

    /**
     * The title label is added after super places these children, and at index zero, so it comes
     * before them.
     */
    public FilterLayout(Component... childrenAfterFilterLabel) {
        super(childrenAfterFilterLabel);
        init(true);
    }

    private void init(boolean needTitleLabel) {
        Responsive.makeResponsive(this);
        setSizeFull();
        addStyleName("filter-layout");
        if (needTitleLabel)
            createTitleLabel();
    }

    private void createTitleLabel() {
        Label filterLabel = new Label(Msg.getMessage("view.filter.name"));
        filterLabel.setIcon(FontAwesome.FILTER);
        filterLabel.setWidthUndefined();
        filterLabel.setId("filter-label");
        addComponentAsFirst(filterLabel);
    }

    /**
     * Called after construction, this places the button ahead of the title label.
     */
    public Button createReloadButton(GuiTools.ReloadClickListener listener) {
        Button reloadButton = GuiTools.createReloadButton(listener);
        addComponentAsFirst(reloadButton);
        return reloadButton;
    }

    public Button createClearButton(GuiTools.ClearClickListener listener) {
        Button clearButton = GuiTools.createClearButton(listener);
        addComponentAsFirst(clearButton);
        return clearButton;
    }

    private static Component preventWrap(String layoutStyleName, Component... components) {
        CssLayout layout = new CssLayout(components);
        layout.addStyleName(layoutStyleName);
        return layout;
    }

    @Override
    public void addComponent(Component c) {
        // Only ComboBox instances are wrapped; the wrapper, not the ComboBox, becomes the direct
        // child of this layout.
        if (c instanceof ComboBox)
            c = preventWrap("filter-combo-wrapper", c);
        super.addComponent(c);
    }

    /**
     * Each component goes to index zero in turn, so the order reverses: passing a then b leaves b
     * before a at the front.
     */
    public FilterLayout addComponentBeforeTitleLabel(Component ... components) {
        for (Component c : components) {
            addComponentAsFirst(c);
        }
        return this;
    }
}
