/*
 * Builds the SSID group statistics tab: a filter bar with a domain picker and a period picker, a
 * row of reload, clear, export and details buttons, and the grid, with a placeholder label shown
 * while no domain is chosen. reload turns the current domain and period into filter params, hands
 * them to the grid and then forces the grid to fetch again. Selecting a row with a bounded period
 * enables the details button, which opens a modal window with detailed statistics for that one
 * SSID. CSV export reuses the last filter params built by reload.
 */
package org.cyberix.wifi.customer.samples.statistic.ssid;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.ui.Grid;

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
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

@SuppressWarnings("unchecked")
public class BonnieSSIDGroupStatsPanel extends VerticalLayout implements ITabbedView, ITab, ICsvFormatter {
    private final BonnieSSIDGroupStatsGrid grid;

    public static final String VIEW_NAME = "ssidGroupStats";
    public static final String ID = "Cyberix-Tab-Statistic-SSIDGroup";

    private LightDateWidget period;
    private Button exportButton;
    private Button detailsButton;
    private String viewCaption;
    private SSIDStatsFilterParams filterParams;
    private LightDomainWidget domain;
    private final Component placeholder;

    public BonnieSSIDGroupStatsPanel() {
        setId(ID);
        setSizeFull();
        addStyleName("user-view");

        // main grid
        grid = new BonnieSSIDGroupStatsGrid();
        grid.setSizeFull();
        placeholder = new Label(Msg.getMessage("view.stats.ssid.group.error"));
        placeholder.setSizeUndefined();

        viewCaption = Msg.getMessage("view.stats.ssid.group.caption");

        // widgets toolbar
        VerticalLayout topBar = createTopBar();
        // createTopBar, called just above, also assigns period, domain, exportButton and
        // detailsButton, so it must run before this constructor reads domain and exportButton
        // below.
        AbstractOrderedLayout barAndGridLayout = GuiTools.createMainTabLayout(topBar, grid, placeholder);
        barAndGridLayout.setComponentAlignment(placeholder, Alignment.MIDDLE_CENTER);
        barAndGridLayout.setExpandRatio(grid, (float) 1.0);
        barAndGridLayout.setExpandRatio(placeholder, (float) 1.0);

        addComponent(barAndGridLayout);

        grid.setFooterVisible(false);
        // The grid starts hidden, and the placeholder shows only while no domain is picked;
        // reloadAction switches between the two later.
        placeholder.setVisible(domain.getValue().isEmpty());
        grid.setVisible(false);


        grid.addSelectionListener((Serializable & SelectionEvent.SelectionListener) e -> {
            boolean selected = !e.getSelected().isEmpty();
            CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
            // A null pair, or a pair with either date missing, counts as an all-time period, for
            // which details are not offered, and the tooltip then gives the reason.
            boolean alltime = pair == null || pair.getParamOne() == null || pair.getParamTwo() == null;
            detailsButton.setDescription(alltime && selected ? Msg.getMessage("view.stats.ssid.group.more.error") : "");
            detailsButton.setEnabled(!alltime && selected);
        });

        // Export stays off until reloadAction runs with a domain chosen.
        exportButton.setEnabled(false);

    }

    /**
     * Creates components for top bar of tab.
     *
     * @return top bar
     */
    @SuppressWarnings("Duplicates")
    public VerticalLayout createTopBar() {
        VerticalLayout topLayout = new VerticalLayout();
        topLayout.setSpacing(true);
        topLayout.setMargin(false);
        FilterLayout filterLayout = new FilterLayout();

        // Periods
        period = new LightDateWidget();
        // Picking a predefined period clears the row selection in the grid.
        period.addPredefinedSelectChangeListener((Serializable & Property.ValueChangeListener) valueChangeEvent -> grid.deselectAll());

        // Domains
        domain = new LightDomainWidget(false, true, false,
                DomainType.service, DomainGroupID.SERVICE_STAT);
        domain.setId(DomId.FILTER_DOMAIN.getId());

        filterLayout.addComponents(domain, period);
        topLayout.addComponent(filterLayout);
        topLayout.addComponent(createButtonsLayout());

        return topLayout;
    }

    /**
     * Creates buttons layout.
     *
     * @return buttons layout
     */
    private ButtonsLayout createButtonsLayout() {
        ButtonsLayout buttonsLayout = new ButtonsLayout();

        Button reloadButton = LightUITools.createReloadButton(this::reload);
        Button clearButton = LightUITools.createClearButton(() -> {
            // Clearing resets both filters and then reloads, which hides the grid behind the
            // placeholder when the domain comes back empty.
            period.clear();
            domain.setValue(null);
            reload();
        });
        exportButton = ExportTools.createExportButton(this, VIEW_NAME);
        exportButton.setStyleName("link");
        exportButton.setStyleName("zeropadding", true);
        exportButton.setStyleName("link-nounderscore", true);

        detailsButton = LightUITools.createButton("view.users.button.more");
        detailsButton.setIcon(FontAwesome.LIST);
        // The intersection cast makes the lambda Serializable, so the listener can be serialized
        // along with the component.
        detailsButton.addClickListener((Serializable & Button.ClickListener) this::showDetailsDialog);
        detailsButton.setId(DomId.BUTTON_MORE.getId());

        buttonsLayout.addComponent(reloadButton);
        buttonsLayout.addComponent(clearButton);
        buttonsLayout.addComponent(exportButton);
        buttonsLayout.addComponent(detailsButton);

        return buttonsLayout;
    }

    /**
     * Creates dialog window for SSID stats details.
     * @param event button click event
     */
    @SuppressWarnings("unchecked")
    private void showDetailsDialog(Component.Event event) {
        // The cast assumes the grid uses single selection; the selected row id is looked up in the
        // container, and nothing happens if no item matches.
        Object selected =
                ((Grid.SingleSelectionModel) grid.getSelectionModel()).getSelectedRow();
        Item item = grid.getContainerDataSource().getItem(selected);
        if (item != null) {
            // The name and domain are read by property id from the selected row and passed to the
            // details panel, which also gets the current period and hides its own domain picker.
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
            UI.getCurrent().addWindow(dialog);
        }
    }

    @Override
    public StringBuilder getCsvReport() throws CyberixException {
        // filterParams stays null until reloadAction has run with a domain and a resolved period,
        // and the report separates values with semicolons.
        return SsidGroupStatExportTools.exportSsidGroupsBonnie(grid, filterParams, ';');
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
        reloadAction();
        // reloadAction runs first, so the grid fetches with the new filter params.
        grid.forceReload();
    }

    private void reloadAction() {
        // Details are switched off on every reload until a row is selected again.
        detailsButton.setEnabled(false);
        if (!domain.getValue().isEmpty()) {
            placeholder.setVisible(false);
            grid.setVisible(true);
            exportButton.setEnabled(true);

            CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
            if (pair == null) {
                // With no date pair the method returns early, so the grid keeps its previous
                // filter params and the forced reload uses them.
                return;
            }

            Date fromDate = pair.getParamOne();
            Date toDate = pair.getParamTwo();


            // With nested domains enabled, the first character of the widget's string value is
            // dropped before it is sent as the domain.
            String reqDomain = domain.isNestedDomainsEnabled() ?
                    domain.getStringValue().substring(1)
                    : domain.getStringValue();

            // The same params object goes to the grid and is kept here for the CSV export.
            filterParams = new SSIDStatsFilterParams(reqDomain, fromDate, toDate);
            grid.setFilterParams(filterParams);
        } else {
            placeholder.setVisible(true);
            grid.setVisible(false);
            exportButton.setEnabled(false);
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
