/*
 * Builds a Vaadin tab showing access-point traffic statistics for a selected domain, SSID and date
 * period, with drill-down through child domains. The constructor builds the details dialog, the
 * filter and button bar, and the grid; the grid stays hidden behind a placeholder until a domain
 * is selected. reloadAction queries either the NBI or the Bonnie statistics service, depending on
 * DataStatisticParameters.isNbiSource. It turns the answer into rows: first a BACK row for the
 * queried domain, then one row per child domain. Clicks on the domain column reload the grid for
 * that row's target domain, and clicks on the icon column fill and open a per-AP details table.
 * selectedDomain records the drill-down position, and filterParams records the last query, which
 * both export buttons read.
 */
package org.cyberix.wifi.customer.samples.statistic.nas;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.aplist.xsd.NbiApDeviceItem;
import org.cyberix.radius.nbi.object.response.pcrf.subnets.xsd.NbiLocationSubnetProfileBonnie;
import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiApStatsEntry;
import org.cyberix.radius.nbi.object.response.xsd.NbiApDomainStatistics;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.statistics.xsd.AcctStats;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.cache.CachedPanel;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.component.grid.descriptive.HtmlColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.StringColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.export.api.BasicWorkerConfiguration;
import org.cyberix.wifi.customer.export.api.ExportButton;
import org.cyberix.wifi.customer.export.api.ExportProgress;
import org.cyberix.wifi.customer.export.api.SimpleExportFunction;
import org.cyberix.wifi.customer.export.api.TableExportButton;
import org.cyberix.wifi.customer.export.api.WorkerConfiguration;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainSsidWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.ApDomainStatistic;
import org.cyberix.wifi.customer.proto.ApStatsEntry;
import org.cyberix.wifi.customer.proto.NameDomain;
import org.cyberix.wifi.customer.samples.ap.AccessParamEnum;
import org.cyberix.wifi.customer.samples.ap.AccessParamsDataService;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.samples.pcrf.locationsubnet.SubnetsDataService;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.cyberix.wifi.customer.widget.ssid.LazySsidLoader;

/**
 * Панель "Статистика по доменам (NAS)".
 */
public class NasDomainPanel extends CachedPanel {

    /**
     * Название вкладки {@value}
     */
    public static final String VIEW_NAME = "nasDomainStats";
    public static final String ID = "Cyberix-Tab-Statistic-NasDomain";

    /**
     * Domain lookup used by both convert methods to decide whether each child row is a folder or a
     * leaf; a name missing from it aborts the whole conversion.
     */
    private final FullDomainsCached cached = FullDomainsCached.get();

    /**
     * Guards clickOnGrid: a click that arrives while the lock is held is dropped, not queued.
     */
    private final ReentrantLock locker = new ReentrantLock();

    private final String viewCaption;

    private LightDomainWidget domain;

    private LightDateWidget period;

    private NasDomainTablePanel tablePanel;

    private LightDomainSsidWidget ssid;

    private SimpleDialog dialog;

    private Table nasTable;

    /**
     * Domain the grid has drilled into. Null means the first domain of the widget selection. It is
     * written by reloadAction, cleared by the domain widget's change listener, and reused by the
     * reload button so that a refresh keeps the current level.
     */
    private String selectedDomain;

    /**
     * Parameters of the last query, rebuilt on every reload that gets a date pair. Both export
     * buttons read it lazily at export time, so it is null until the first such reload.
     */
    private NasDomainFilterParams filterParams;

    /**
     * Label shown in place of the grid while the domain selection is empty; reloadAction and the
     * constructor toggle it opposite to tablePanel.
     */
    private final Component placeholder;

    /**
     * Descriptor order is the grid column order. The property ids "domain" and "extra_column" are
     * matched by string in clickOnGrid and in the cell style generator, so renaming one breaks
     * both. The icon column shows a list icon only for rows that isDetailsClickable accepts, and a
     * BACK row shows ".." only when getClickableDomain finds a parent to go back to.
     */
    private final List<TableColumnDescriptor<?, ApDomainStatisticsItem>> columns =
        Collections.unmodifiableList(Arrays.asList(
            new HtmlColumnDescriptor<>("extra_column",
                "",
                i -> isDetailsClickable(i) ? FontAwesome.LIST.getHtml() : "",
                false, false
            ),
            new HtmlColumnDescriptor<>("domain",
                "nas.domain.stats.table.domain.column",
                i -> i.getRowType() == ApDomainStatisticsItem.RowType.BACK
                    && !StringUtils.isEmpty(getClickableDomain(i))
                    ? ".." : i.getDomain(),
                false, false
            ),
            new StringColumnDescriptor<>("apCount",
                "nas.domain.stats.table.ap.count.column",
                c -> String.valueOf(c.getApCount()),
                false, true
            ),
            new StringColumnDescriptor<>("inputOctets",
                "nas.domain.stats.table.input.octets.column",
                c -> {
                    // The byte counters are BigInteger so that large totals are kept exactly; a
                    // new converter is created for each rendered cell.
                    BigInteger val = c.getInputOctets();
                    Class<String> type = String.class;
                    return new BytesInBigIntegerToStringConverter().convertToPresentation(val, type, Msg.getCurrent());
                },
                false, true
            ),
            new StringColumnDescriptor<>("outputOctets",
                "nas.domain.stats.table.output.octets.column",
                c -> {
                    BigInteger val = c.getOutputOctets();
                    Class<String> type = String.class;
                    return new BytesInBigIntegerToStringConverter().convertToPresentation(val, type, Msg.getCurrent());
                },
                false, true
            ),
            new StringColumnDescriptor<>("connections",
                "nas.domain.stats.table.connections.column",
                c -> String.valueOf(c.getConnections()),
                false, true
            ),
            new StringColumnDescriptor<>("uniqueMAC",
                "nas.domain.stats.table.mac.count.column",
                c -> String.valueOf(c.getUniqueMAC()),
                false, true
            ),
            new StringColumnDescriptor<>("uniqueAccount",
                "nas.domain.stats.table.accounts.column",
                c -> String.valueOf(c.getUniqueAccount()),
                false, true
            ),
            new StringColumnDescriptor<>("lostPackets",
                "nas.domain.stats.table.lost.packets.column",
                c -> String.valueOf(c.getLostPackets()),
                false, true
            )
        ));
    /**
     * Exports the rows already held by tablePanel instead of querying again, so the file matches
     * the grid on screen. The filter argument is not used for the data, and the progress total
     * equals the row count. The rowType and extra_column fields are left out of the file.
     */
    private final ExportButton<ApDomainStatisticsItem, NasDomainFilterParams> exportButton = new ExportButton<>(
        new WorkerConfiguration<>(
            "NasDomain", "nas.domain.stats.table.title",
            () -> ExportTools.<ApDomainStatisticsItem>convertingMapFromGrid(tablePanel)
                .ignoreFields("rowType", "extra_column"),
            () -> filterParams,
            (SimpleExportFunction<ApDomainStatisticsItem, NasDomainFilterParams>) filter -> {
                List<ApDomainStatisticsItem> data = tablePanel.getValues();
                return new ExportProgress<>(data, data.size());
            }
        )
    );

    /**
     * Order matters here. createTopBar creates the domain, ssid and period widgets that the column
     * lambdas, the style generator and the check at the end of the constructor all read.
     * createDialog must run before any click can open the details dialog.
     */
    public NasDomainPanel() {
        this.viewCaption = Msg.getMessage("nas.domain.stats.table.title");

        setId(ID);
        setSizeFull();
        addStyleName("user-view");

        dialog = createDialog();

        VerticalLayout topBar = createTopBar();

        tablePanel = new NasDomainTablePanel(columns);
        tablePanel.addStyleName("nasdomain-table");
        // Styles a domain cell as a link exactly when getClickableDomain returns a target, which
        // is the same test clickOnGrid uses. As a result, only cells that respond to clicks look
        // clickable.
        tablePanel.setCellStyleGenerator((Grid.CellStyleGenerator & Serializable) property -> {
            String style = null;
            ApDomainStatisticsItem item = (ApDomainStatisticsItem) property.getItemId();
            if ("domain".equals(property.getPropertyId())) {
                if (!StringUtils.isEmpty(getClickableDomain(item))) {
                    style = "like-a-link";
                }
            }
            return style;
        });
        tablePanel.setSizeFull();
        // Initial render before any data is loaded; the grid is hidden just below when no domain
        // is selected.
        tablePanel.reload();

        placeholder = new Label(Msg.getMessage("nas.statistics.table.select.domain.ssid.for.filtering"));
        placeholder.setSizeUndefined();

        VerticalLayout barAndGridLayout = new VerticalLayout();
        barAndGridLayout.addComponent(topBar);
        barAndGridLayout.addComponent(tablePanel);
        barAndGridLayout.addComponent(placeholder);
        barAndGridLayout.setComponentAlignment(placeholder, Alignment.MIDDLE_CENTER);
        barAndGridLayout.setMargin(true);
        barAndGridLayout.setSpacing(true);
        barAndGridLayout.setSizeFull();
        // Both the grid and the placeholder get expand ratio 1. Only one of them is visible at a
        // time, so the visible one fills the space under the top bar.
        barAndGridLayout.setExpandRatio(tablePanel, 1f);
        barAndGridLayout.setExpandRatio(placeholder, 1f);
        barAndGridLayout.setStyleName("user-main-layout");

        addComponent(barAndGridLayout);

        // This reads the domain widget built inside createTopBar. With an empty selection, the
        // panel starts with export disabled and the placeholder showing.
        if (domain.getValue().isEmpty()) {
            exportButton.setEnabled(false);
            placeholder.setVisible(true);
            tablePanel.setVisible(false);
        }

        // The listener is registered after the grid and widgets exist, because clickOnGrid reads
        // both.
        tablePanel.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) this::clickOnGrid);
    }

    /**
     * Rows other than BACK always allow the details dialog. A BACK row allows it when nested
     * domains are off, or when its domain equals the single selected domain. For example, with
     * nested domains on and "X" selected, a BACK row for "X" is clickable, but a BACK row for "Y"
     * is not.
     */
    private boolean isDetailsClickable(ApDomainStatisticsItem selected) {
        switch (selected.getRowType()) {
            case BACK:
                return !domain.isNestedDomainsEnabled()
                    || StringUtils.equals(selected.getDomain(), domain.getValueAsSingleString());
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the domain that clicking this row should load, or null when the row has none. A
     * FOLDER row returns its own domain. A BACK row returns its parent, but only when
     * DomainTools.containsSubDomain accepts that parent together with the single selected domain.
     * Every other row type returns null, so leaf rows never navigate.
     */
    private String getClickableDomain(ApDomainStatisticsItem selected) {
        switch (selected.getRowType()) {
            case BACK:
                String parent = DomainTools.getParent(selected.getDomain());
                if (DomainTools.containsSubDomain(parent, domain.getValueAsSingleString())) {
                    return parent;
                }
                break;
            case FOLDER:
                return selected.getDomain();
            default:
                break;
        }
        return null;
    }

    /**
     * The domain column drills into a new domain, and the icon column opens the details dialog.
     * Any other column, or a row without a target, does nothing. The lock is released in finally
     * so that a failing reload cannot block later clicks.
     */
    private void clickOnGrid(ItemClickEvent event) {
        if (locker.isLocked()) {
            return;
        }
        locker.lock();
        try {
            Object propertyId = event.getPropertyId();
            ApDomainStatisticsItem selected = (ApDomainStatisticsItem) event.getItemId();
            if ("domain".equals(propertyId)) {
                // пользователь кликнул на один из доменов
                String domain = getClickableDomain(selected);
                if (!StringUtils.isEmpty(domain)) {
                    // reloadAction stores this domain in selectedDomain, so the reload button
                    // keeps showing this level afterwards.
                    reloadAction(domain);
                }
            } else if ("extra_column".equals(propertyId)) {
                if (isDetailsClickable(selected)) {
                    showDetailsDialog(selected.getDomain());
                }
            }
        } finally {
            locker.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    private FilterLayout createFilterBar() {
        FilterLayout filterBar = new FilterLayout();

        // Changing the domain selection clears selectedDomain, so the next reload starts again
        // from the first selected domain rather than from an old drill-down level.
        domain = new LightDomainWidget(false, true, false, DomainType.ap, DomainGroupID.AP_STAT);
        domain.setId(DomId.FILTER_DOMAIN.getId());
        domain.setChangeListener((domain1, nestedIncluded) -> selectedDomain = null);

        ssid = new LightDomainSsidWidget(new LazySsidLoader());
        ssid.setCaption(null);
        ssid.setCaption("SSID");
        ssid.setId(DomId.FILTER_SSID.getId());

        period = new LightDateWidget();

        filterBar.addComponents(
            domain,
            ssid,
            period
        );
        return filterBar;
    }

    private ButtonsLayout createButtonsLayout() {
        ButtonsLayout buttonsLayout = new ButtonsLayout();

        // Reload reuses selectedDomain, which keeps the current drill-down level, and then
        // repaints the grid.
        Button reloadButton = LightUITools.createReloadButton(() -> {
            reloadAction(selectedDomain);
            rewrite();
        });
        // Clear resets all three filters and the grid data, then reloads from the top. When the
        // domain selection is empty, reloadAction hides the grid, shows the placeholder and
        // disables export.
        Button clearButton = LightUITools.createClearButton(() -> {
            domain.setValue(null);
            ssid.clear();
            period.clear();
            tablePanel.setValues(null);
            reloadAction(null);
            rewrite();
        });
        buttonsLayout.addComponent(reloadButton);
        buttonsLayout.addComponent(clearButton);
        buttonsLayout.addComponent(exportButton);

        return buttonsLayout;
    }

    /**
     * Создание всплывающего окна с детальной статистикой по подузлу
     *
     * @return диалог с таблицей детальной статистики
     */
    private SimpleDialog createDialog() {
        // The container properties are keyed by their localized captions. The Object arrays later
        // passed to addItem fill these seven properties by position, so the number and order of
        // cells must match the order declared here.
        HorizontalLayout commonPanel = new HorizontalLayout();
        commonPanel.setSpacing(true);
        commonPanel.setMargin(true);

        // Called before getLabel is used to build the caption of the name column, which is also
        // the sort key below.
        AccessParamsDataService.getInstance().initAccessParamsNames();
        nasTable = new Table();
        nasTable.setId(DomId.NAS_DOMAIN_MORE_DIALOG_TABLE.getId());
        nasTable.addContainerProperty(
            AccessParamsDataService.getInstance().getLabel(AccessParamEnum.Name.name()), String.class, null
        );
        nasTable.addContainerProperty(
            Msg.getMessage("nas.statistics.table.domain.column"), String.class, null
        );
        nasTable.addContainerProperty(
            Msg.getMessage("nas.statistics.table.input.octets.column"), BigInteger.class, null
        );
        nasTable.addContainerProperty(
            Msg.getMessage("nas.statistics.table.output.octets.column"), BigInteger.class, null
        );
        nasTable.addContainerProperty(
            Msg.getMessage("nas.statistics.table.connections.column"), Integer.class, null
        );
        nasTable.addContainerProperty(
            Msg.getMessage("nas.statistics.table.mac.count.column"), Integer.class, null
        );
        nasTable.addContainerProperty(
            Msg.getMessage("nas.statistics.table.accounts.column"), Integer.class, null
        );
        // The two octet columns hold BigInteger values and are shown through the same byte-count
        // converter the main grid uses.
        nasTable.setConverter(
            Msg.getMessage("nas.statistics.table.input.octets.column"),
            new BytesInBigIntegerToStringConverter()
        );
        nasTable.setConverter(
            Msg.getMessage("nas.statistics.table.output.octets.column"),
            new BytesInBigIntegerToStringConverter()
        );
        // Ten rows are shown at once, and the rows are sorted ascending by the name column.
        nasTable.setPageLength(10);
        nasTable.setEnabled(true);
        nasTable.sort(new String[]{
                AccessParamsDataService.getInstance().getLabel(AccessParamEnum.Name.name())}, new boolean[]{true}
        );

        commonPanel.addComponent(nasTable);

        // A raw SimpleDialog with an empty title whose content is the table. The Close button only
        // dismisses it, while the OK slot is replaced by the export button below.
        SimpleDialog dialog = new SimpleDialog<>("", commonPanel);
        dialog.setCancelButtonName(Msg.getMessage("button.close"));
        dialog.getCancelButton().setId(DomId.NAS_DOMAIN_MORE_DIALOG_CANCEL.getId());

        // Exports the rows currently in nasTable, labelled with the shared filterParams. Clicking
        // it also closes the dialog.
        TableExportButton<NasDomainFilterParams> tableExportButton = new TableExportButton<>(
            new BasicWorkerConfiguration<>(
                ExportTools.FileId.nas_domain_details.name(),
                Msg.getMessage("nas.domain.statistics.detail.title"),
                () -> filterParams
            ),
            nasTable
        );
        tableExportButton.addClickListener((Button.ClickListener & Serializable) e -> dialog.close());
        dialog.setOkButton(tableExportButton);

        return dialog;
    }

    @Override
    public void rewrite() {
        tablePanel.rewrite();
    }

    /**
     * Restores the last chosen date range and domains first, so that the reload that follows
     * queries with them from the top level.
     */
    @Override
    public void reloadCache() {
        // Загрузить последние выбранные фильтры
        loadLastSelectedFilters();
        reloadAction(null);
    }

    /**
     * Worked example: with "X" selected, nested domains on and currentDomain null, the request
     * domain is ".X". After drilling into folder "Y", it becomes ".Y". When the period widget
     * yields no date pair, nothing is fetched and the grid keeps its previous rows.
     */
    private void reloadAction(String currentDomain) {
        selectedDomain = currentDomain;
        if (!domain.getValue().isEmpty()) {
            exportButton.setEnabled(true);
            placeholder.setVisible(false);
            tablePanel.setVisible(true);
            try {
                CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
                if (null != pair) {
                    Date timeStart = pair.getParamOne();
                    Date timeEnd = pair.getParamTwo();
                    NbiNameDomain ss = (NbiNameDomain) ssid.getValue();

                    Collection<Domain> domains = domain.getValue();
                    String reqDomain;
                    if (domains.isEmpty()) {
                        reqDomain = null;
                    } else {
                        String domainStr = currentDomain == null ? domains.iterator().next().getName() : currentDomain;
                        // The request carries a leading dot only when nested domains are enabled
                        // in the domain widget.
                        reqDomain = domain.isNestedDomainsEnabled() ? "." + domainStr : domainStr;
                    }
                    // filterParams is assigned before the fetch, so after a failed fetch it
                    // describes the failed query while the grid still holds the old rows.
                    filterParams = new NasDomainFilterParams(reqDomain, timeStart, timeEnd, ss);
                    List<ApDomainStatisticsItem> data = fetchData(timeStart, timeEnd, reqDomain, ss);
                    tablePanel.setValues(data);
                    // Both convert methods always add a BACK row, so after a successful fetch the
                    // list is never empty and export stays enabled.
                    exportButton.setEnabled(data.size() > 0);
                    tablePanel.reload();
                }
            } catch (CyberixException exception) {
                GuiTools.showErrorNotification(exception.getMessage());
            }
        } else {
            exportButton.setEnabled(false);
            placeholder.setVisible(true);
            tablePanel.setVisible(false);
        }


    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public String getCaption() {
        return viewCaption;
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.nasDomain;
    }

    /**
     * Builds the filter widgets before the buttons. The button actions and the rest of the panel
     * rely on the domain, ssid and period fields set in createFilterBar.
     */
    public VerticalLayout createTopBar() {
        return GuiTools.createTopBar(createFilterBar(), createButtonsLayout());
    }

    /**
     * Отображение диалогового окна с детальной
     * статистикой по ДУ в выбранном домене для каждой СЕ
     *
     * @param domain домен для отображения (ДУ)
     */
    private void showDetailsDialog(String domain) {
        // A missing domain or an unusable period is logged and the dialog is not opened.
        if (domain == null) {
            Log.L.error("Domain not found");
            return;
        }
        CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
        if (null == pair) {
            Log.L.error("Period not found");
            return;
        }
        Date timeStart = pair.getParamOne();
        Date timeEnd = pair.getParamTwo();
        NbiNameDomain ss = (NbiNameDomain) ssid.getValue();

        try {
            if (nasTable == null) {
                return;
            }
            // The table is cleared before it is filled, so rows from a previous dialog never mix
            // in. If the fetch then throws, the table stays empty and the dialog is not shown.
            nasTable.removeAllItems();

            // The Bonnie path builds its rows in fetchDetailsData. The NBI path adds one row per
            // returned entry, with the entry itself as the row's item id.
            if (!DataStatisticParameters.isNbiSource()) {
                fetchDetailsData(timeStart, timeEnd, domain, ss);
            } else {
                List<NbiApStatsEntry> stats = NbiDataStatisticService.getInstance()
                        .getApStatistics(timeStart, timeEnd, domain, ss);
                for (NbiApStatsEntry entry : stats) {
                    List<Object> items = new ArrayList<>();
                    NbiNameDomain ap = entry.getAp();
                    items.add(ap.getName());
                    items.add(ap.getDomain());
                    AcctStats apStats = entry.getStats();
                    items.add(apStats.getOutputOctets());
                    items.add(apStats.getInputOctets());
                    items.add(apStats.getConnections());
                    items.add(apStats.getUniqueMac());
                    items.add(apStats.getUniqueAccounts());
                    nasTable.addItem(items.toArray(), entry);
                }
            }
            dialog.show();
        } catch (CyberixException e) {
            GuiTools.showNotification(e);
        }
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_STATISTIC_NAS_DOMAIN;
    }

    // Не используется для данной вкладки
    @Override
    public void storeControls() {
    }

    // Не используется для данной вкладки
    @Override
    public void loadControls() {
    }

    /**
     * Restores the date range before the domains; reloadCache calls this before reloading.
     */
    private void loadLastSelectedFilters() {
        period.loadLastSelectedDateRange();
        domain.selectLastDomains();
    }

    /**
     * The source is chosen per call, so a change to DataStatisticParameters takes effect on the
     * next reload. The list is returned only when conversion succeeds, so a domain lookup failure
     * never produces a partial grid.
     */
    private List<ApDomainStatisticsItem> fetchData(
        Date timeStart, Date timeEnd, String domain, NbiNameDomain ssid
    ) throws CyberixException {
        List<ApDomainStatisticsItem> result = new ArrayList<>();
        if (DataStatisticParameters.isNbiSource()) {
            NbiApDomainStatistics data = NbiDataStatisticService.getInstance()
                .getNasDomainStatistics(timeStart, timeEnd, domain, ssid);
            convertNbiData(data, result);
        } else {
            ApDomainStatistic data = BonnieDataStatisticService.getInstance()
                .getNasDomainStatistics(timeStart, timeEnd, domain, ssid);
            convertBonnieData(data, result);
        }
        return result;
    }

    /**
     * The statistics root becomes the BACK row. Null leaves are skipped. Each other leaf must be
     * found in the domain cache, otherwise a CyberixException with code 301 aborts the conversion.
     */
    private void convertNbiData(NbiApDomainStatistics stat, List<ApDomainStatisticsItem> result) throws CyberixException {
        result.add(new ApDomainStatisticsItem(stat, ApDomainStatisticsItem.RowType.BACK));
        for (NbiApDomainStatistics leaf : stat.getLeaf()) {
            if (leaf != null) {
                Domain domain = cached.getDomain(leaf.getDomain());
                if (domain == null) {
                    throw new CyberixException(301, Msg.getMessage("view.domain.load.error"));
                }
                ApDomainStatisticsItem.RowType rowType = ApDomainStatisticsItem.RowType.getFolderOrLeaf(domain);
                result.add(new ApDomainStatisticsItem(leaf, rowType));
            }
        }
    }

    /**
     * Same row layout as convertNbiData, but leaves are not checked for null before the cache
     * lookup.
     */
    private void convertBonnieData(ApDomainStatistic stat, List<ApDomainStatisticsItem> result) throws CyberixException {
        // Сначала в корневом домене всегда идёт ссылка на выше стоящий домен
        result.add(new ApDomainStatisticsItem(stat, ApDomainStatisticsItem.RowType.BACK));
        // Потом все дочерние доменные узлы текущего родительского узла
        for (ApDomainStatistic leaf : stat.getLeafList()) {
            Domain domain = cached.getDomain(leaf.getDomain());
            if (domain == null) {
                throw new CyberixException(301, Msg.getMessage("view.domain.load.error"));
            }
            ApDomainStatisticsItem.RowType rowType = ApDomainStatisticsItem.RowType.getFolderOrLeaf(domain);
                result.add(new ApDomainStatisticsItem(leaf, rowType));
        }
    }

    /**
     * Query for stata and apdevices
     *
     * @param timeStart Period
     * @param timeEnd   Period
     * @param domain    Domain name
     * @param ssid      Domain WiFi identifier
     * @throws CyberixException Exception throws
     */
    private void fetchDetailsData(Date timeStart, Date timeEnd, String domain, NbiNameDomain ssid) throws CyberixException {
        // Builds the details rows for the Bonnie source from two lists: the domain's devices from
        // NBI, then the domain's location subnet profiles. Keys are Object arrays, which compare
        // by identity, so every put adds a new row and the same AP can appear once from each list.
        Map<Object[], Object> statisticAp = new HashMap<>();
        List<ApStatsEntry> stats = BonnieDataStatisticService.getInstance()
                .getApStatistics(timeStart, timeEnd, domain, ssid);
        List<NbiApDeviceItem> devices =
                NbiDataStatisticService.getInstance().getApStatistics(domain);
        // Each device is matched to a Bonnie entry by comparing the entry's NAS with the device
        // IP. If nothing matches, an entry carrying only the AP name and NAS IP is built, so the
        // device still gets a row.
        for (NbiApDeviceItem deviceItem : devices) {
            List<Object> items = new ArrayList<>();
            NameDomain ap = NameDomain.newBuilder().setDomain(deviceItem.getDomain()).setName(deviceItem.getName())
                    .build();
            items.add(ap.getName());
            // The domain string is added as it is.
            items.add(ap.getDomain());
            ApStatsEntry getApStat = Objects.requireNonNull(stats.stream()
                    .filter(x -> x.getNas().equals(deviceItem.getIp()))
                    .findAny()).orElse(ApStatsEntry
                    .newBuilder()
                    .setAp(deviceItem.getName())
                    .setNas(deviceItem.getIp())
                    .build());
            setApStat(statisticAp, getApStat, items);
        }

        // The subnet profiles are requested with the domain under the "ap_domain" key. A null or
        // empty answer adds no rows.
        Map<String, String> params = new HashMap<>();
        params.put("ap_domain", domain);
        List<NbiLocationSubnetProfileBonnie> subnetProfiles = SubnetsDataService
                .getInstance().getLocationSubnetProfileListForBonnie(params);
        if (subnetProfiles != null && !subnetProfiles.isEmpty()) {
            for (NbiLocationSubnetProfileBonnie subnet : subnetProfiles) {
                List<ApStatsEntry> listEntry = Objects.requireNonNull(stats).stream()
                        .filter(x -> x.getAp().equals(subnet.getApId()))
                        .collect(Collectors.toList());

                // Among the entries for this subnet's AP id, one with any non-zero counter is
                // preferred. Otherwise an entry with only the AP id and NAS IP is used.
                ApStatsEntry entry = listEntry.stream()
                        .filter(x -> checkApStats(x.getStats()))
                        .findAny()
                        .orElse(ApStatsEntry.newBuilder().setAp(subnet.getApId()).setNas(subnet.getNasIp()).build());

                List<Object> items = new ArrayList<>();
                NbiNameDomain ap = subnet.getApName();
                items.add(ap.getName());
                items.add(ap.getDomain());

                setApStat(statisticAp, entry, items);
            }
        }

        // Rows are added in ascending order of the first cell, the AP name. The cell array becomes
        // the row content, and the stats entry becomes the row's item id.
        statisticAp.entrySet().stream().sorted(Comparator.comparing(o -> ((Object[]) o.getKey())[0].toString()))
                .forEach(e ->
                nasTable.addItem(e.getKey(), e.getValue())
        );
    }

    /**
     * Returns true when any counter is non-zero. Octet values are read as unsigned big-endian
     * magnitudes, so the bytes {0x01, 0x00} read as 256 and an empty byte array reads as zero.
     */
    private boolean checkApStats(org.cyberix.wifi.customer.proto.AcctStats stats) {
        BigInteger input = new BigInteger(1, stats.getInputOctets().getValue().toByteArray());
        BigInteger output = new BigInteger(1, stats.getOutputOctets().getValue().toByteArray());
        return !(stats.getConnections() == 0 && stats.getLostPackets() == 0 && stats.getUniqueAccounts() == 0 &&
                stats.getUniqueMac() == 0 && BigInteger.ZERO.equals(input) && BigInteger.ZERO.equals(output));
    }

    /**
     * Appends the five statistics cells to the name and domain cells already in items, giving the
     * seven positional cells nasTable expects. The array is then stored as a map key with the
     * entry as its value.
     */
    private void setApStat(Map<Object[], Object> statisticAp, ApStatsEntry entry, List<Object> items) {
        org.cyberix.wifi.customer.proto.AcctStats apStats = entry.getStats();
        items.add(new BigInteger(1, apStats.getOutputOctets().getValue().toByteArray()));
        items.add(new BigInteger(1, apStats.getInputOctets().getValue().toByteArray()));
        items.add(apStats.getConnections());
        items.add(apStats.getUniqueMac());
        items.add(apStats.getUniqueAccounts());
        statisticAp.put(items.toArray(), entry);
    }


}
