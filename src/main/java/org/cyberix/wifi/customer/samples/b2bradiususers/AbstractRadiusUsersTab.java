/*
 * Base Vaadin tab that lists RADIUS users for a domain selection and a user filter, leaving the
 * categories, caption and main content to subclasses. The constructor builds a top bar with the
 * domain widget and filter links, a summary panel with total and added-today counters, and a
 * reload/clear/export row in tableHeader. The active filter is held in radiusUserFilter. It is
 * copied into RadstatFilterDialog when the dialog opens and copied back in filterEvent, which then
 * clicks the reload button. A listener on that button refreshes the filter link caption, and
 * reloadWithoutLoadingDomain refreshes the counters for the current domains.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.NativeButton;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.radiususer.xsd.NbiRadiusUsersStatCounters;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.export.NbiExportWorker;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LazyGrid;
import org.cyberix.wifi.customer.lightui.component.UITopBar;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.b2bradiususers.controller.RadiusUsersController;
import org.cyberix.wifi.customer.samples.b2bradiususers.controller.RadiusUsersControllerCreator;
import org.cyberix.wifi.customer.samples.b2bradiususers.export.DomainFilterExportParams;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.vaadin.alump.materialicons.MaterialIcons;

/**
 * Generic tab with Radius Users
 *
 * @param <T> export worker used to export all data of the tab
 */
public abstract class AbstractRadiusUsersTab<T extends NbiExportWorker<DomainFilterExportParams>> extends VerticalLayout
        implements LazyGrid.FilterEventListener, ITabbedView, ITab, ExportsAllData<T> {

    /**
     * Assigned by createSummaryPanel and dereferenced by reloadWithoutLoadingDomain and
     * setHiddenSummaryPanel.
     */
    private SummaryPanel totalCountPanel;
    private SummaryPanel addedTodayPanel;

    private final Component summaryPanel;
    private final NativeButton setFiltersBtn;
    private final Button clearFilterBtn;
    /**
     * Field initializers run in textual order, so this object exists before the dialog below is
     * built with it. setRadiusUserFilter and clearFilterComponents later replace it, and the
     * dialog only sees the new object when setFiltersBtn calls setObject.
     */
    private RadiusUserFilter radiusUserFilter = new RadiusUserFilter();
    private final RadstatFilterDialog radstatFilterDialog = new RadstatFilterDialog(radiusUserFilter, this);
    private final Button reloadBtn = LightUITools.createReloadButton(this::reload);
    /**
     * Clears both the domain selection and the filter, then goes through the reload button so that
     * its listeners run as on a manual reload, including the caption update.
     */
    private final Button clearButton = LightUITools.createClearButton(() -> {
        clearFilterComponents();
        reloadBtn.click();
    });

    /**
     * Kept in a field so that setHiddenSummaryPanel can remove this top spacer again.
     */
    protected Component heightDriverSize;

    protected final UITopBar topPanel;
    protected final RadiusUsersController controller;
    protected HorizontalLayout tableHeader = new HorizontalLayout();

    /**
     * Calls getCategories, getTabManId, createSummaryPanel and setUpAdditionalComponents. Subclass
     * overrides of these therefore run before the subclass's own field initializers and must not
     * depend on them. A failed controller creation surfaces as CyberixException.
     */
    public AbstractRadiusUsersTab() throws CyberixException {
        addStyleName("user-view");

        try {
            controller = RadiusUsersControllerCreator.create(getCategories(), getTabManId(), this::operationFinished);
        } catch (InstantiationException exception) {
            throw new CyberixException(exception);
        }

        topPanel = new UITopBar(
                DomainType.service,
                DomainGroupID.SERVICE_MANAGEMENT,
                true,
                true);
        topPanel.setSizeUndefined();

        setFiltersBtn = LightUITools.createNativeLinkButton(Msg.getMessage("radstat.filter.setFilter"));
        setFiltersBtn.setId("set-filter-button");
        // Pushes the current filter into the dialog before showing it, so the dialog opens on
        // radiusUserFilter even after that field was replaced.
        setFiltersBtn.addClickListener((Button.ClickListener & Serializable) e -> {
            Log.L.debug("Radius filter for filter dialog: " + radiusUserFilter);
            radstatFilterDialog.setObject(radiusUserFilter);
            radstatFilterDialog.show();
        });

        // Extra reload listener that shows the filter summary as the link caption, or the default
        // prompt when the summary is empty.
        reloadBtn.addClickListener((Button.ClickListener & Serializable) e ->
                setFiltersBtn.setCaption(StringUtils.isNotEmpty(radiusUserFilter.getFilterAsStringCaption())
                        ? radiusUserFilter.getFilterAsStringCaption()
                        : Msg.getMessage("radstat.filter.setFilter")));

        clearFilterBtn = LightUITools.createLinkButton("");
        clearFilterBtn.setIcon(MaterialIcons.CLOSE);
        clearFilterBtn.setId("clear-filter-button");
        clearFilterBtn.setDescription(Msg.getMessage("view.users.button.clear"));
        clearFilterBtn.addClickListener((Button.ClickListener & Serializable) e -> {
            // Unlike clearButton, this resets only the filter and leaves the domain selection as
            // it is. An empty filter is applied as the dialog's apply button does, so the grid
            // drops the filter as well.
            radstatFilterDialog.setObject(new RadiusUserFilter());
            filterEvent(0);
        });

        topPanel.addComponents(
                setFiltersBtn,
                clearFilterBtn
        );

        summaryPanel = createSummaryPanel();

        HorizontalLayout horizontalLayout = new HorizontalLayout();
        horizontalLayout.setWidth("100%");
        horizontalLayout.addComponent(topPanel);
        // The top bar takes the spare width, and the summary panel stays at the top right.
        horizontalLayout.setExpandRatio(topPanel, 1.0f);
        horizontalLayout.addComponent(summaryPanel);
        horizontalLayout.setComponentAlignment(summaryPanel, Alignment.TOP_RIGHT);

        heightDriverSize = LightUITools.createHeightDivider(10);
        addComponent(heightDriverSize);

        addComponent(horizontalLayout);
        addComponent(LightUITools.createHeightDivider(5));

        // Subclasses add their content here, after the dividers. A returned component must already
        // be in this layout, because Vaadin's setExpandRatio rejects a component that is not.
        Component ratioComponent = setUpAdditionalComponents();

        setMargin(true);
        setSizeFull();

        // With a ratio component, that component fills the remaining height; without one, the
        // tab's height becomes undefined and it sizes to its content.
        if (ratioComponent != null) {
            setExpandRatio(ratioComponent, 1.0f);
        } else {
            setHeightUndefined();
        }

        // Each call inserts at the front, so the final order is reload, clear, export, then the
        // divider created with width 30.
        tableHeader.addComponentAsFirst(LightUITools.createDivider(30));
        tableHeader.addComponentAsFirst(LightUITools.createExportButton(this));
        tableHeader.addComponentAsFirst(clearButton);
        tableHeader.addComponentAsFirst(reloadBtn);

        setId(getTabManId().getId());
    }

    /***
     * Provide ratio component
     * @return component that gets the expand ratio, or null to leave the height undefined
     */
    protected abstract Component setUpAdditionalComponents();

    protected abstract User.Category[] getCategories();

    protected abstract String getCaptionLangKey();

    /**
     * Overrides must still assign totalCountPanel and addedTodayPanel, because other methods
     * dereference them.
     */
    protected GridLayout createSummaryPanel() {
        GridLayout result = new GridLayout(2, 1);
        result.setSpacing(true);

        totalCountPanel = new SummaryPanel(Msg.getMessage("view.lightui.users.totalCount"),
                new ThemeResource("img/ic_account_box_green_18dp_2x.png"), 170f, 70f);
        result.addComponent(totalCountPanel);

        addedTodayPanel = new SummaryPanel(Msg.getMessage("view.lightui.users.addedToday"),
                new ThemeResource("img/ic_note_add_orange_18dp_2x.png"), 170f, 70f);
        result.addComponent(addedTodayPanel);
        return result;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage(getCaptionLangKey());
    }

    @Override
    public void loadControls() {

    }

    @Override
    public void reload() {
        // Only reselects the last domains in the domain widget; this method does not fetch the
        // counters itself.
        topPanel.getDomainWidget().selectLastDomains();
    }

    public void reloadWithoutLoadingDomain() {
        // Counters are requested for the widget's current domain value and this tab's categories;
        // a null answer shows "N/a" in both panels.
        NbiRadiusUsersStatCounters counters = DataUserService.get().getUsersListCounters(topPanel.getDomainWidget()
                .getValueForNbiRequest(), getCategories());
        if (counters != null) {
            totalCountPanel.setValue(counters.getTotalCount());
            addedTodayPanel.setValue(counters.getAddedTodayCount());
        } else {
            totalCountPanel.setValue("N/a");
            addedTodayPanel.setValue("N/a");
        }

    }

    @Override
    public void rewrite() {

    }

    @Override
    public void storeControls() {

    }

    /**
     * Passed to the controller as its callback in the constructor; the base version ignores the
     * message.
     */
    protected void operationFinished(String msg) {

    }

    /**
     * Hides both counters and the panel, and removes the spacer added first in the constructor.
     */
    protected void setHiddenSummaryPanel() {
        totalCountPanel.addStyleName("hidden-panel");
        addedTodayPanel.addStyleName("hidden-panel");
        summaryPanel.setVisible(false);
        removeComponent(heightDriverSize);
    }

    public RadstatFilterDialog getRadstatFilterDialog() {
        return radstatFilterDialog;
    }

    protected void setHiddenFilterPanel() {
        setFiltersBtn.setVisible(false);
        clearFilterBtn.setVisible(false);
    }

    protected Button getReloadBtn() {
        return reloadBtn;
    }

    protected Button getClearButton() {
        return clearButton;
    }

    protected RadiusUserFilter getRadiusUserFilter() {
        return radiusUserFilter;
    }

    /**
     * Replaces the filter object without touching the dialog or reloading; filterEvent uses it to
     * take over the dialog's result.
     */
    public void setRadiusUserFilter(RadiusUserFilter radiusUserFilter) {
        this.radiusUserFilter = radiusUserFilter;
    }

    @Override
    public void filterEvent(int filteredRecordsCount) {
        setRadiusUserFilter(radstatFilterDialog.getObject());
        reloadBtn.click();
    }

    /**
     * Resets the domain widget and starts a fresh filter; the dialog picks up that filter the next
     * time it opens.
     */
    private void clearFilterComponents() {
        topPanel.getDomainWidget().clear();
        radiusUserFilter = new RadiusUserFilter();
    }
}
