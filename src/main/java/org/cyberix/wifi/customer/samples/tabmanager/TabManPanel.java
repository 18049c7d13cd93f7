/*
 * A Vaadin view that shows a tree table of per-tab checkboxes under a single Save button. The
 * constructor builds the layout and then calls the crud object's reload. setItems forwards a row
 * list to the tree table. Save reads every row back from the table, writes each one through the
 * crud object, and reloads only when all writes succeed.
 */
package org.cyberix.wifi.customer.samples.tabmanager;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;

public class TabManPanel extends SimpleTableView<TabManD> implements ITabbedView {

    private final TabManCrud crud;

    private TabManagerTreeTable treeTable;

    public TabManPanel() {
        // The crud object receives this panel and is created before the table. The first use that
        // needs the table is the reload at the end of the constructor.
        this.crud = new TabManCrud(this);
        this.setSizeFull();
        addStyleName("user-view");
        treeTable = new TabManagerTreeTable();

        final VerticalLayout barAndGridLayout = new VerticalLayout();
        barAndGridLayout.addComponent(createButtonBar());
        barAndGridLayout.addComponent(treeTable);
        barAndGridLayout.setMargin(true);
        barAndGridLayout.setSpacing(true);
        barAndGridLayout.setSizeFull();
        // An expand ratio of 1 gives the tree table all the height that the button bar does not
        // use.
        barAndGridLayout.setExpandRatio(treeTable, 1);
        barAndGridLayout.setStyleName("user-main-layout");

        this.addComponent(barAndGridLayout);

        // This runs as the last constructor step, so treeTable and the whole layout already exist
        // when data is loaded.
        this.crud.reload();
    }

    /**
     * The table applies the list by row position, so its order must match the table's row order.
     */
    public void setItems(ArrayList<TabManD> items) {
        treeTable.setItems(items);
    }


    private HorizontalLayout createButtonBar() {
        final HorizontalLayout buttonPanel = new HorizontalLayout();
        buttonPanel.setSpacing(true);
        buttonPanel.setMargin(false);
        // With an undefined width, the bar is only as wide as its button instead of stretching
        // across the view.
        buttonPanel.setWidthUndefined();

        final Button saveButton = new Button(Msg.getMessage("view.debug.manage.save"));
        saveButton.addStyleName("primary");
        saveButton.setIcon(FontAwesome.SAVE);
        // Each row is saved on its own, so one failing row is logged and the rest are still
        // written. If any row failed, an error is shown and the table is not reloaded.
        saveButton.addClickListener((Button.ClickListener & Serializable) event -> {
            ArrayList<TabManD> items = treeTable.getItems();
            boolean failed = false;
            for (TabManD data : items) {
                try {
                    this.crud.set(data);
                } catch (Exception e) {
                    failed = true;
                    Log.L.error("error of writing to mysql" + e);
                }
            }
            if (failed) {
                GuiTools.showNotification(Msg.getMessage("propitemview.savechanges.failedtosave"),
                        Notification.Type.ERROR_MESSAGE);
                return;
            }
            GuiTools.showNotification(
                    Msg.getMessage("propitemview.savechanges.saved"),
                    Notification.Type.HUMANIZED_MESSAGE);
            // This is reached only when no row threw, so the table is refreshed only after a fully
            // successful save.
            crud.reload();
        });
        buttonPanel.addComponent(saveButton);
        buttonPanel.setComponentAlignment(saveButton, Alignment.BOTTOM_CENTER);

        return buttonPanel;
    }

    @Override
    public String getCaption() {
        return SystemLangLabel.TabsManagement.getName();
    }

    @Override
    public String getName() {
        return SystemLangLabel.TabsManagement.name();
    }

    @Override
    public DomId getDomId() {
        // No DOM id is assigned to this view.
        return null;
    }
}
