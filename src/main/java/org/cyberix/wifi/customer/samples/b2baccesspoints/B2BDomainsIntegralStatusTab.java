/*
 * Vaadin tab that shows access point counts by status colour for each domain, as a paged table
 * with a small pie chart in each row and a panel with the total count. The top bar's domain widget
 * drives the data. Its change listener calls reloadWithoutLoadingDomain, which reads the selected
 * domains and the nested flag, asks ApService once for the total size and once for the current
 * page, then refills the table and updates the pager and the total panel. Clicking a row or its
 * pie chart passes the domain name to the redirect helper. getExportWorker applies the same domain
 * and nested rule as the table query.
 */
package org.cyberix.wifi.customer.samples.b2baccesspoints;

import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.ems.aplist.xsd.NbiDomainFilter;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomainIntegralStatus;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomainsIntegralStatusResponse;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightPieChart;
import org.cyberix.wifi.customer.lightui.component.UITopBar;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.apinfo.ApService;
import org.cyberix.wifi.customer.samples.b2baccesspoints.export.B2BDomainsIntegralStatusExportWorker;
import org.cyberix.wifi.customer.samples.b2bradiususers.SummaryPanel;
import org.cyberix.wifi.customer.samples.b2bradiususers.export.DomainFilterExportParams;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

public class B2BDomainsIntegralStatusTab extends VerticalLayout implements ITabbedView, ITab, ExportsAllData<B2BDomainsIntegralStatusExportWorker> {

    /**
     * Column ids double as the table's container property ids, and the order createTable adds them
     * in is the column order.
     */
    private static final String COLUMN_ID_STATUS = "status";
    private static final String COLUMN_ID_DOMAIN = "domain";
    private static final String COLUMN_ID_TOTAL = "total";
    private static final String COLUMN_ID_YELLOW = "yellow";
    private static final String COLUMN_ID_RED = "red";
    private static final String COLUMN_ID_GRAY = "gray";
    private static final String COLUMN_ID_ORANGE = "orange";
    private static final String COLUMN_ID_PINK = "pink";

    private final UITopBar topPanel;
    private final Table table;
    private final VaadinPageWidget pageWidget;
    private final B2BAccessPointRedirectHelper redirectHelper;
    /**
     * Set by createSummaryPanel during construction and null before that, which is why
     * reloadWithoutLoadingDomain checks it.
     */
    private SummaryPanel totalOffices;
    /**
     * These hex colours are the slice keys of the map that createPieChart passes to the chart.
     */
    private static final String GREEN_COLOR = "#98DF58";
    private static final String YELLOW_COLOR = "#F9DD51";
    private static final String RED_COLOR = "#EC6464";
    private static final String GRAY_COLOR = "#B6B6B6";
    private static final String PINK_COLOR = "#953579";
    private static final String DARKORANGE_COLOR = "#FF8C00";

    public B2BDomainsIntegralStatusTab(B2BAccessPointRedirectHelper redirectHelper) {
        addStyleName("user-view");
        setId(TabManId.b2bOfficeIntegralStatus.getId());

        topPanel = new UITopBar(
                DomainType.ap,
                DomainGroupID.AP_STAT,
                true,
                true
        );
        topPanel.setHeightUndefined();
        addComponent(topPanel);

        // auto-reload on current-domain change
        topPanel.getDomainWidget().setChangeListener((domain, nestedIncluded) ->
                reloadWithoutLoadingDomain());
        addComponent(LightUITools.createHeightDivider(35));
        Component summaryPanel = createSummaryPanel();
        addComponent(summaryPanel);
        setComponentAlignment(summaryPanel, Alignment.MIDDLE_CENTER);
        addComponent(LightUITools.createHeightDivider(15));
        addComponent(createButtonsLayout());

        setMargin(true);
        setSizeFull();

        // The table is added after the summary panel and buttons so it sits below them, and expand
        // ratio 1 gives it all remaining height above the pager.
        table = createTable();
        addComponent(table);
        setExpandRatio(table, 1);
        table.setSizeFull();

        // The pager's own callback and both text-field listeners go through reload, so a page or
        // page-size change re-queries the data instead of slicing rows already loaded.
        pageWidget = new VaadinPageWidget(this::reload);
        pageWidget
                .getCurrentPageTextField()
                .addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
                    reload();
                    rewrite();
                });
        pageWidget
                .getItemsPerPageTextField()
                .addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
                    reload();
                    rewrite();
                });
        pageWidget.setMargin(new MarginInfo(true, false));
        addComponent(pageWidget);
        // The click lambdas built in createTable and createPieChart read redirectHelper only when
        // a click happens, so assigning it last still gives them the value.
        this.redirectHelper = redirectHelper;
    }

    private Table createTable() {
        Table result = new Table();

        // The status cell holds a whole chart component rather than a value, and it is null when
        // createPieChart gets a null status.
        result.addContainerProperty(COLUMN_ID_STATUS, LightPieChart.class, null);
        result.addContainerProperty(COLUMN_ID_DOMAIN, String.class, null);
        result.addContainerProperty(COLUMN_ID_TOTAL, Long.class, null);
        result.addContainerProperty(COLUMN_ID_YELLOW, Long.class, null);
        result.addContainerProperty(COLUMN_ID_RED, Long.class, null);
        result.addContainerProperty(COLUMN_ID_GRAY, Long.class, null);
        result.addContainerProperty(COLUMN_ID_ORANGE, Long.class, null);
        result.addContainerProperty(COLUMN_ID_PINK, Long.class, null);

        result.setColumnHeader(COLUMN_ID_STATUS, Msg.getMessage("client.domainIntegral.column.status"));
        result.setColumnHeader(COLUMN_ID_DOMAIN, Msg.getMessage("client.domainIntegral.column.domain"));
        result.setColumnHeader(COLUMN_ID_TOTAL, Msg.getMessage("client.domainIntegral.column.total"));
        result.setColumnHeader(COLUMN_ID_YELLOW, Msg.getMessage("client.domainIntegral.column.yellow"));
        result.setColumnHeader(COLUMN_ID_RED, Msg.getMessage("client.domainIntegral.column.red"));
        result.setColumnHeader(COLUMN_ID_GRAY, Msg.getMessage("client.domainIntegral.column.gray"));
        result.setColumnHeader(COLUMN_ID_ORANGE, Msg.getMessage("client.domainIntegral.column.orange"));
        result.setColumnHeader(COLUMN_ID_PINK, Msg.getMessage("client.domainIntegral.column.pink"));

        result.setColumnExpandRatio(COLUMN_ID_DOMAIN, 1);
        result.setColumnAlignment(COLUMN_ID_STATUS, Table.Align.CENTER);
        result.setSortEnabled(false);
        // Item ids are the domain names set in reloadWithoutLoadingDomain, so toString on the
        // clicked id yields the domain to redirect to.
        result.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) event ->
                redirectHelper.redirectToDomain(event.getItemId().toString()));
        result.addStyleName("domain-status-table");

        // Only the domain column gets the link-like style; returning null leaves every other cell
        // unstyled.
        result.setCellStyleGenerator((Table.CellStyleGenerator & Serializable) (source, itemId, propertyId) -> {
            String style = null;
            if (COLUMN_ID_DOMAIN.equals(propertyId)) {
                style = "like-a-link";
            }
            return style;
        });

        return result;
    }

    private GridLayout createSummaryPanel() {
        GridLayout result = new GridLayout(1, 1);
        result.setSpacing(true);
        totalOffices = new SummaryPanel(
                Msg.getMessage("client.domainIntegral.widget.totalCount"),
                new ThemeResource("img/ic_network_wifi_green_18dp.png"),
                170f, 70f);
        result.addComponent(totalOffices);
        return result;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_DOMAINS_INTEGRAL_STATUS;
    }

    @Override
    public void loadControls() {

    }

    /**
     * Builds a 25 by 25 pixel chart with one slice per colour, a tooltip listing the counts, and a
     * mouse-up redirect to the same domain as a row click. For red 2, yellow 1, gray 0, green 5,
     * orange 0 and pink 1, the total is 9. The tooltip shows total 9 followed by the five
     * non-green counts, so green is visible only through the total.
     */
    private LightPieChart createPieChart(NbiDomainIntegralStatus status) {
        LightPieChart result = null;
        if (status != null) {
            result = new LightPieChart();
            result.setWidth(25f, Sizeable.Unit.PIXELS);
            result.setHeight(25f, Sizeable.Unit.PIXELS);
            // LinkedHashMap keeps insertion order, so the slices are always handed over as red,
            // yellow, gray, green, pink, orange.
            Map<String, Long> values = new LinkedHashMap<>();
            values.put(RED_COLOR, status.getRedStatusCount());
            values.put(YELLOW_COLOR, status.getYellowStatusCount());
            values.put(GRAY_COLOR, status.getGrayStatusCount());
            values.put(GREEN_COLOR, status.getGreenStatusCount());
            values.put(PINK_COLOR, status.getPinkStatusCount());
            values.put(DARKORANGE_COLOR, status.getOrangeStatusCount());


            long totalAPCount = status.getRedStatusCount() +
                    status.getGrayStatusCount() +
                    status.getGreenStatusCount() +
                    status.getYellowStatusCount()+
                    status.getOrangeStatusCount() +
                    status.getPinkStatusCount();

            String chartDescription = "%s : %d\n%s : %d\n%s : %d\n%s : %d\n%s : %d\n%s : %d".formatted(
                    Msg.getMessage("client.domainIntegral.column.total"), totalAPCount,
                    Msg.getMessage("client.domainIntegral.column.yellow"), status.getYellowStatusCount(),
                    Msg.getMessage("client.domainIntegral.column.red"), status.getRedStatusCount(),
                    Msg.getMessage("client.domainIntegral.column.gray"), status.getGrayStatusCount(),
                    Msg.getMessage("client.domainIntegral.column.orange"), status.getOrangeStatusCount(),
                    Msg.getMessage("client.domainIntegral.column.pink"), status.getPinkStatusCount()
            );


            result.setDescription(chartDescription);

            // The lambda captures this row's status, so each chart redirects to its own domain.
            result.addMouseUpListener(() -> redirectHelper.redirectToDomain(status.getDomainName()));
            result.setChartData(values);
        }
        return result;
    }

    @Override
    public void reload() {
        // Only reselects the domains in the widget and does not touch the table itself. Table data
        // is rebuilt solely in reloadWithoutLoadingDomain, which the constructor registers as the
        // widget's change listener.
        topPanel.getDomainWidget().selectLastDomains();
    }

    private void reloadWithoutLoadingDomain() {
        Log.L.debug("Reloading data");
        // Clearing first means each reload shows only the newly fetched page and never appends to
        // earlier rows.
        table.removeAllItems();
        boolean nested = topPanel.getDomainWidget().isNestedDomainsEnabled();
        List<String> domains = Arrays
                .stream(topPanel.getDomainWidget().getArrayForNbiRequest())
                .map(NbiDomainFilter::getName)
                .collect(Collectors.toList());

        // With no domain selected, nested is forced to true whatever the widget's setting.
        // getExportWorker repeats this rule so exports match the table.
        if (domains.isEmpty()) {
            nested = true;
        }
        // This call passes a page length and offset of 0 and is used only for getTotalSize. The
        // second call fetches the rows for the pager's current page.
        NbiDomainsIntegralStatusResponse responseTotal =
                ApService.getInstance().getDomainsIntegralStatuses(
                        domains, nested,
                        0, 0
                );
        Log.L.debug("Response total: " + responseTotal);

        NbiDomainsIntegralStatusResponse responseData =
                ApService.getInstance().getDomainsIntegralStatuses(
                        domains, nested,
                        pageWidget.getPageLength(), pageWidget.getOffset()
                );
        Log.L.debug("Response data: " + responseData);

        // The total size sets the pager's row count before rewrite, so page navigation reflects
        // all matching domains and not just this page.
        pageWidget.setRowCount(responseTotal.getTotalSize().intValue());
        pageWidget.rewrite();

        responseData.getDomains().forEach(status -> {
            // The total column sums all six counts, including green, which has no column of its
            // own. The domain name serves as the item id.
            table.addItem(new Object[] {
                    createPieChart(status),
                    status.getDomainName(),
                    status.getGreenStatusCount() + status.getYellowStatusCount() +
                            status.getRedStatusCount() + status.getGrayStatusCount() +
                            status.getOrangeStatusCount() + status.getPinkStatusCount(),
                    status.getYellowStatusCount(),
                    status.getRedStatusCount(),
                    status.getGrayStatusCount(),
                    status.getOrangeStatusCount(),
                    status.getPinkStatusCount()
            }, status.getDomainName());
        });

        if (totalOffices != null) {
            long rows = pageWidget.getRowCount();
            // The summary shows the pager's row count, and any negative value is shown as N/a.
            totalOffices.setValue(rows >= 0 ? String.valueOf(rows) : "N/a");
        }
    }

    @Override
    public void rewrite() {
    }

    @Override
    public void storeControls() {

    }

    @Override
    public String getName() {
        return "domains_integral";
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("client.domainIntegral.view");
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bOfficeIntegralStatus;
    }

    @Override
    public B2BDomainsIntegralStatusExportWorker getExportWorker() {
        DomainFilterExportParams params = new DomainFilterExportParams();

        // The export's domain parameter is the printed form of the whole filter array, not just
        // the names.
        params.setDomain(Arrays.toString(
                topPanel.getDomainWidget().getArrayForNbiRequest()
        ));

        boolean nested = topPanel.getDomainWidget().isNestedDomainsEnabled();
        List<String> domains = Arrays
                .stream(topPanel.getDomainWidget().getArrayForNbiRequest())
                .map(NbiDomainFilter::getName)
                .collect(Collectors.toList());

        if (domains.isEmpty()) {
            nested = true;
        }

        return new B2BDomainsIntegralStatusExportWorker(params,
                Collections.emptySet(),
                domains,
                nested
        );
    }

    private ButtonsLayout createButtonsLayout() {
        ButtonsLayout buttonsLayout = new ButtonsLayout();
        // Clearing empties the domain selection and then reloads, so the table follows the cleared
        // filter.
        Button clearButton = LightUITools.createClearButton(() -> {
            topPanel.getDomainWidget().clear();
            reload();
        });
        buttonsLayout.addComponent(LightUITools.createReloadButton(this::reload));
        buttonsLayout.addComponent(clearButton);
        buttonsLayout.addComponent(LightUITools.createExportButton(this));
        return buttonsLayout;
    }
}
