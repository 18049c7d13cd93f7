/*
 * Provides a statistics tab with a domain and period filter bar, the SSID group grid, and a
 * placeholder label that takes the grid's place while no domain is chosen. reload copies the
 * widget values into SSIDStatsFilterParams, hands them to the grid and then forces a grid reload.
 * The export button reads the same params field through a supplier. Selecting a row enables the
 * details button only when the period has both dates; clicking it opens a modal SsidStatsPanel for
 * that SSID and domain.
 */
package org.cyberix.wifi.customer.samples.statistic.ssid;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Date;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.export.api.BasicWorkerConfiguration;
import org.cyberix.wifi.customer.export.api.CustomExportButton;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

public class SSIDGroupStatsPanel extends VerticalLayout implements ITabbedView, ITab, ICsvFormatter {

    private final SSIDGroupStatsGrid grid;

    public static final String VIEW_NAME = "ssidGroupStats";
    public static final String ID = "Cyberix-Tab-Statistic-SSIDGroup";

    private LightDateWidget period;
    private Button detailsButton;

    private String viewCaption;

    /**
     * Stays null until reloadAction runs with a non-empty domain and a date pair; the export
     * button and getCsvReport read this field.
     */
    private SSIDStatsFilterParams filterParams;
    /**
     * The supplier reads filterParams only when an export runs, so it always sees the params from
     * the latest successful reload.
     */
    private CustomExportButton<SSIDStatsFilterParams> exportAllButton = new CustomExportButton<>(
            new BasicWorkerConfiguration<>(
                    "SSIDGroups", "view.stats.ssid.group.caption", () -> filterParams
            ),
            this
    );
    private LightDomainWidget domain;

    private final Component placeholder;

    public SSIDGroupStatsPanel() {
        setId(ID);
        setSizeFull();
        addStyleName("user-view");

        grid = new SSIDGroupStatsGrid();
        grid.setSizeFull();

        placeholder = new Label(Msg.getMessage("view.stats.ssid.group.error"));
        placeholder.setSizeUndefined();

        viewCaption = Msg.getMessage("view.stats.ssid.group.caption");

        // createTopBar assigns the period and domain fields, so it has to run before the
        // domain.getValue() call below.
        VerticalLayout topBar = createTopBar();
        AbstractOrderedLayout barAndGridLayout = GuiTools.createMainTabLayout(topBar, grid, placeholder);

        barAndGridLayout.setComponentAlignment(placeholder, Alignment.MIDDLE_CENTER);
        barAndGridLayout.setExpandRatio(grid, 1);
        barAndGridLayout.setExpandRatio(placeholder, 1);
        addComponent(barAndGridLayout);

        // The footer stays hidden until the grid fills it from a summary item.
        grid.setFooterVisible(false);

        // At start the grid is always hidden; the placeholder is shown only when no domain is
        // selected.
        placeholder.setVisible(domain.getValue().isEmpty());
        grid.setVisible(false);

        // The intersection cast makes the lambda serializable, as Java requires for a lambda to be
        // stored in a serializable component.
        grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) e -> {
            boolean selected = !e.getSelected().isEmpty();

            CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
            // A missing pair or either missing bound counts as an all-time range, and details are
            // refused for it.
            boolean alltime = pair == null || pair.getParamOne() == null || pair.getParamTwo() == null;

            // The hint text explains the disabled button only when a row is selected but the range
            // is unbounded.
            detailsButton.setDescription(alltime && selected ? Msg.getMessage("view.stats.ssid.group.more.error") : "");
            detailsButton.setEnabled(!alltime && selected);
        });
    }

    public VerticalLayout createTopBar() {
        final VerticalLayout topLayout = new VerticalLayout();
        topLayout.setSpacing(true);
        topLayout.setMargin(false);

        final FilterLayout filterLayout = new FilterLayout();

        period = new LightDateWidget();

        // Picking a predefined period clears the selection, so details cannot open with a row
        // chosen under the old range.
        period.addPredefinedSelectChangeListener(
                (Property.ValueChangeListener & Serializable) valueChangeEvent -> grid.deselectAll());

        domain = new LightDomainWidget(false, true, false, DomainType.service, DomainGroupID.SERVICE_STAT);
        domain.setId(DomId.FILTER_DOMAIN.getId());

        filterLayout.addComponents(domain, period);
        topLayout.addComponent(filterLayout);

        topLayout.addComponent(createButtonsLayout());

        return topLayout;
    }

    private ButtonsLayout createButtonsLayout() {
        ButtonsLayout buttonsLayout = new ButtonsLayout();
        Button reloadButton = LightUITools.createReloadButton(this::reload);

        Button clearButton = LightUITools.createClearButton(() -> {
            period.clear();
            domain.setValue(null);
            reload();
        });

        detailsButton = LightUITools.createButton("view.users.button.more");
        detailsButton.setIcon(FontAwesome.LIST);
        detailsButton.addClickListener((Button.ClickListener & Serializable) this::showDetailsDialog);
        detailsButton.setId(DomId.BUTTON_MORE.getId());
        
        buttonsLayout.addComponent(reloadButton);
        buttonsLayout.addComponent(clearButton);
        buttonsLayout.addComponent(exportAllButton);
        buttonsLayout.addComponent(LightUITools.createDivider(30));
        buttonsLayout.addComponent(detailsButton);

        return buttonsLayout;
    }

    private void showDetailsDialog(Component.Event event) {
        // The cast assumes the grid uses single selection; the null check on item skips opening
        // the dialog when no container item matches the selected row.
        Object selected = ((Grid.SingleSelectionModel) grid.getSelectionModel()).getSelectedRow();
        Item item = grid.getContainerDataSource().getItem(selected);
        if (item != null) {

            // These property ids are the GridColumns names that SSIDGroupStatsGrid.descriptors
            // registers.
            String ssidName = item.getItemProperty("ssidName").getValue().toString();
            String ssidDomain = item.getItemProperty("ssidDomain").getValue().toString();

            SsidStatsPanel statsPanel = new SsidStatsPanel();
            NbiNameDomain nbiNameDomain = new NbiNameDomain();
            nbiNameDomain.setDomain(ssidDomain);
            nbiNameDomain.setName(ssidName);

            statsPanel.setDomain(nbiNameDomain);
            statsPanel.hideDomain();
            statsPanel.setDateRange((DateRangeValue) period.getValue());

            Window dialog = new Window();
            dialog.setModal(true);
            dialog.center();
            dialog.setWidth("70%");
            dialog.setHeight("80%");
            dialog.setContent(statsPanel);
            // Each maximize or restore of the window resizes the detail tab sheet through
            // rewriteTabSheet.
            dialog.addWindowModeChangeListener((Window.WindowModeChangeListener & Serializable) e -> rewriteTabSheet(statsPanel.getTabSheet()));

            UI.getCurrent().addWindow(dialog);
        }
    }

    private void rewriteTabSheet(TabSheet tabSheet) {
        // Toggles between two sizes: if the height equals the restored size, it switches to the
        // large one, otherwise back to restored. With a browser of 1000 by 1600 px, restored is
        // 550 by 900 and large is 950 by 1550.
        if (tabSheet.getHeight() == Page.getCurrent().getBrowserWindowHeight() - 450) {
            tabSheet.setHeight(Page.getCurrent().getBrowserWindowHeight() - 50 + "px");
            tabSheet.setWidth(Page.getCurrent().getBrowserWindowWidth() - 50 + "px");
        } else {
            tabSheet.setHeight(Page.getCurrent().getBrowserWindowHeight() - 450 + "px");
            tabSheet.setWidth(Page.getCurrent().getBrowserWindowWidth() - 700 + "px");
        }
    }

    @Override
    public StringBuilder getCsvReport() throws CyberixException {
        // Exports with ';' as separator, using the last applied filterParams and the grid's
        // current footer texts.
        return SsidGroupStatExportTools.exportSsidGroupsNbi(grid, filterParams, ';');
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_STATISTIC_SSID_GROUP;
    }

    @Override
    public void loadControls() {
    }

    @Override
    public void reload() {
        // reloadAction runs first so the grid already holds the new filter when forceReload
        // fetches data.
        reloadAction();
        grid.forceReload();
    }

    private void reloadAction() {
        // Each reload clears the details button; only a new row selection can enable it again.
        detailsButton.setEnabled(false);
        if (!domain.getValue().isEmpty()) {
            placeholder.setVisible(false);
            grid.setVisible(true);
            exportAllButton.setEnabled(true);

            CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
            // Without a date pair the filter is left unchanged, but reload still calls forceReload
            // with the previous params.
            if (pair == null) return;

            Date fromDate = pair.getParamOne();
            Date toDate = pair.getParamTwo();

            // When nested domains are enabled, the first character of the widget's string value is
            // dropped before the query.
            String reqDomain = domain.isNestedDomainsEnabled()
                    ? domain.getStringValue().substring(1)
                    : domain.getStringValue();

            // The same params object goes to the panel field (for export) and to the grid, so both
            // use one query.
            filterParams = new SSIDStatsFilterParams(reqDomain, fromDate, toDate);
            grid.setFilterParams(filterParams);
        } else {
            placeholder.setVisible(true);
            grid.setVisible(false);
            exportAllButton.setEnabled(false);
        }
    }

    @Override
    public String getCaption() {
        return viewCaption;
    }

    @Override
    public void rewrite() {
    }

    @Override
    public void storeControls() {
    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }
}
