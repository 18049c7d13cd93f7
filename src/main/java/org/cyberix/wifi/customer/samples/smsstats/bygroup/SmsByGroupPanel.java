/*
 * Builds the SMS statistics-by-group tab: a group-by combo box, a domain-or-SSID selector and a
 * date range filter above a GroupedSmsStatisticGrid, with reload, clear and export buttons. A
 * reload, from a button or from a domain or SSID change, reads the date range, builds an
 * SmsFilter, and lets SmsUITools choose the domain or SSID scope. StatisticReloader turns that
 * scope into a NotificationClient query. The returned map is drawn in the grid and the matching
 * parameters are kept for export. The group-by choice switches the selector's SSID mode on or off.
 */
package org.cyberix.wifi.customer.samples.smsstats.bygroup;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.ComboBox;

import java.io.Serializable;
import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.softwlc.notification.sms.SmsFilter;
import org.cyberix.softwlc.notification.sms.SmsStatistics;
import org.cyberix.softwlc.notification.stats.Domain;
import org.cyberix.softwlc.notification.stats.DomainFilter;
import org.cyberix.softwlc.notification.stats.GroupByField;
import org.cyberix.softwlc.notification.stats.Ssid;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.email.NotificationClient;
import org.cyberix.wifi.customer.export.api.BasicWorkerConfiguration;
import org.cyberix.wifi.customer.export.api.CustomExportButton;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.smsstats.SmsUITools;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.daterange.DateRangeWidget;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.cyberix.wifi.customer.widget.ssid.DomainOrSsidWidget;

public class SmsByGroupPanel extends VerticalLayout implements ITab, ITabbedView {
    public final static String VIEW_NAME = "SMSStatisticsByGroup";
    public static final String ID = "Cyberix-Tab-SMS-Statistic-Group";

    private final DateRangeWidget periodFilter;
    private final DomainOrSsidWidget domainOrSsidFilter;
    /**
     * reloadAction casts its value without a null check, relying on the default selected in the
     * constructor and on null selection being disabled.
     */
    private final ComboBox groupByFilter;
    private final GroupedSmsStatisticGrid grid;
    /**
     * Kept so clearing the filters can restore SSID grouping.
     */
    private final SmsGroupItem defaultGroupItem;
    /**
     * Last map returned by a reload; the grid's redraw removes its empty-key entry.
     */
    private Map<String, SmsStatistics> data = new HashMap<>();

    /**
     * Parameters of the last successful reload, read lazily by the export button; null until one
     * succeeds.
     */
    private SmsByGroupFilterParams filterParams;

    /**
     * Wraps a grouping so the combo box can show a localized caption for it.
     */
    public static class SmsGroupItem {
        private GroupByField field;

        public GroupByField getField() {
            return field;
        }

        public SmsGroupItem(GroupByField field) {
            this.field = field;
        }

        @Override
        public String toString() {
            // The combo box shows this text as the item caption and reloadAction stores it as the
            // groupBy export value, e.g. "SmsByGroup.group.by.PORTAL" is looked up for PORTAL.
            return Msg.getMessage("SmsByGroup.group.by." + field.name());
        }
    }

    public SmsByGroupPanel() {
        setId(ID);

        setSizeFull();

        // -----------------------------------------------------------------------------------
        // -                      - Filter controls init                                      -
        // -----------------------------------------------------------------------------------

        domainOrSsidFilter = new DomainOrSsidWidget(false,
                                                    DomainType.service,
                                                    true,
                                                    null,
                                                    DomainGroupID.SERVICE_STAT);
        domainOrSsidFilter.setWidthUndefined();
        // Starts with SSID mode off, matching the default SSID grouping chosen below.
        domainOrSsidFilter.disableSSIDMode();

        groupByFilter = new ComboBox();
        groupByFilter.addStyleName("light-ui-combobox");
        groupByFilter.setWidth("270px");
        groupByFilter.setCaption(Msg.getMessage("SmsByGroup.group.caption"));
        groupByFilter.setNullSelectionAllowed(false);
        groupByFilter.setImmediate(true);
        groupByFilter.removeStyleName("tiny");
        groupByFilter.addStyleName("light-ui-combobox");

        // Order is important for sequence
        defaultGroupItem = new SmsGroupItem(GroupByField.SSID);
        groupByFilter.addItems(defaultGroupItem,
                new SmsGroupItem(GroupByField.DOMAIN),
                new SmsGroupItem(GroupByField.PORTAL),
                new SmsGroupItem(GroupByField.GEO_DOMAIN));

        // DOMAIN or SSID grouping turns the selector's SSID mode off; PORTAL and GEO_DOMAIN turn
        // it on, so those groupings can be narrowed to one SSID. The listener only changes the
        // selector and does not reload.
        groupByFilter.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            GroupByField selected = ((SmsGroupItem) event.getProperty().getValue()).getField();
            if (selected == GroupByField.DOMAIN || selected == GroupByField.SSID)
                domainOrSsidFilter.disableSSIDMode();
            else
                domainOrSsidFilter.enableSSIDMode();
        });

        // Selecting after the listener is registered lets it apply the default grouping's SSID
        // mode.
        groupByFilter.select(defaultGroupItem);

        // -----------------------------------------------------------------------------------
        // -                      - Grid controls init                                        -
        // -----------------------------------------------------------------------------------

        grid = new GroupedSmsStatisticGrid();

        // -----------------------------------------------------------------------------------
        // -                            - Main layout init                                    -
        // -----------------------------------------------------------------------------------
        FilterLayout filter = new FilterLayout();
        filter.addComponentBeforeTitleLabel(groupByFilter);
        periodFilter = new LightDateWidget();
        filter.addComponents(domainOrSsidFilter, periodFilter);
        // Resets the filters before the change listener below is registered, so this reset cannot
        // reach reloadAction through it.
        clearFilterComponents();
        
        // Any domain or SSID change reloads at once with the current grouping and dates.
        domainOrSsidFilter.setDomainOrSsidChangeListener(new DomainOrSsidWidget.DomainOrSsidChangeListener() {
            @Override
            public void onDomainChanged() {
                reloadAction();
                rewrite();
            }

            @Override
            public void onSsidChanged() {
                reloadAction();
                rewrite();
            }
        });

        // The grid gets the whole expand ratio, so it fills the space left under the filter and
        // button bar.
        AbstractOrderedLayout mainTabLayout = GuiTools.createMainTabLayout(wrap(filter, createButtonsLayout()), grid);
        mainTabLayout.setExpandRatio(grid, 1f);
        addComponent(mainTabLayout);
    }

    private VerticalLayout wrap(FilterLayout statsParams, ButtonsLayout buttonsLayout) {
        VerticalLayout topBar = new VerticalLayout(statsParams, buttonsLayout);
        topBar.setSpacing(true);
        topBar.setMargin(false);
        return topBar;
    }

    private ButtonsLayout createButtonsLayout() {
        ButtonsLayout buttonsLayout = new ButtonsLayout();

        // Reload queries with the filter values as they currently stand.
        Button reloadButton = LightUITools.createReloadButton(() -> {
            reloadAction();
            rewrite();
        });

        // Clear restores the default grouping and empties the date, SSID and domain controls
        // before reloading.
        Button clearButton = LightUITools.createClearButton(() -> {
            clearFilterComponents();
            reloadAction();
            rewrite();
        });

        // The worker gets a supplier, so it reads filterParams when the export runs, i.e. the
        // parameters of the last successful reload; the second supplier exports the grid with ';'
        // as the separator.
        Button exportButton = new CustomExportButton<>(new BasicWorkerConfiguration<>(getName(),
                                                                                      getCaption(),
                                                                                      () -> filterParams),
                                                       () -> ExportTools.exportGridV2(grid, ';'));

        buttonsLayout.addComponent(reloadButton);
        buttonsLayout.addComponent(clearButton);
        buttonsLayout.addComponent(exportButton);

        return buttonsLayout;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_GROUP_STATISTIC_SSID_SMS;
    }

    @Override
    public void loadControls() {

    }

    @Override
    public void reload() {
        // Restores the last chosen date range and domain or SSID selection; it does not query
        // statistics itself.
        loadLastSelectedFilters();
    }

    /**
     * Builds a fresh SmsFilter and parameter set each call; data, grid and filterParams are
     * replaced only after the query succeeds, so a failure keeps the previous results and export
     * parameters.
     */
    public void reloadAction() {
        try {
            SmsFilter filter = new SmsFilter();
            // Queries are limited to the "portal_code" SMS type whatever the grouping.
            filter.setType("portal_code");
            SmsByGroupFilterParams params = new SmsByGroupFilterParams();
            CyberixPair<Date, Date> pair = periodFilter.updateAndGetDatesPair();

            // With no date range nothing is queried and the grid keeps its rows.
            if (pair == null) { // Date filter equal null
                return;
            }

            // Dates go through epoch milliseconds, so both bounds keep the same instants.
            Instant start = Instant.ofEpochMilli(pair.getParamOne().getTime());
            Instant end = Instant.ofEpochMilli(pair.getParamTwo().getTime());
            filter.setTimeStart(start).setTimeEnd(end);
            params.setStart(pair.getParamOne());
            params.setEnd(pair.getParamTwo());

            SmsGroupItem groupBySelected = (SmsGroupItem) groupByFilter.getValue();
            GroupByField selectedGrouping = groupBySelected.getField();
            // The export value is the localized caption, while the query uses the enum.
            params.setGroupBy(groupBySelected.toString());

            StatisticReloader reloader = new StatisticReloader(filter, selectedGrouping, params);
            // Dispatches to the reloader callback matching the selected SSID, the selected domain
            // or the user's own domains; that callback runs the query and fills the map read next.
            SmsUITools.acceptDomainOrSsidValue(domainOrSsidFilter, reloader);
            data = reloader.getRawStatistics();
            grid.redraw(selectedGrouping, data);
            filterParams = params;
        } catch (CyberixException e) {
            // Falls back to the exception's toString when its message is empty, so the
            // notification still has text.
            String errorMsg;
            if (StringTools.isEmpty(e.getMessage())) {
                errorMsg = e.toString();
            } else {
                errorMsg = e.getMessage();
            }
            GuiTools.showErrorNotification(errorMsg);
        }
    }

    /**
     * Receives the scope chosen by SmsUITools, records it in the SmsFilter and the export
     * parameters, and runs the grouped statistics query; rawStatistics stays null until a callback
     * has run.
     */
    public static class StatisticReloader implements SmsUITools.DomainOrSsidValueAcceptor {
        private Map<String, SmsStatistics> rawStatistics;
        private SmsFilter filter;
        private GroupByField groupBy;
        private SmsByGroupFilterParams filterParams;

        public Map<String, SmsStatistics> getRawStatistics() {
            return rawStatistics;
        }

        public StatisticReloader(SmsFilter filter, GroupByField groupBy, SmsByGroupFilterParams filterParams) {
            this.filter = filter;
            this.groupBy = groupBy;
            this.filterParams = filterParams;
        }

        @Override
        public void onSsidValue(String ssid, String domainSsid) throws CyberixException {
            filter.setSsid(new Ssid(ssid, domainSsid));
            // Recorded as "ssid@domain", e.g. "Guest@root".
            filterParams.setSSID(ssid + "@" + domainSsid);
            rawStatistics = NotificationClient.getInstance().getGroupedStatistics(groupBy, filter);
        }

        @Override
        public void onDomainValue(String domain, boolean isNested) throws CyberixException {
            // A nested domain is recorded with a "*." prefix, e.g. "*.root" instead of "root".
            filter.setDomain(new DomainFilter(isNested, Domain.fromDomainString(domain)));
            filterParams.setDomain((isNested ? "*." : "") + domain);
            rawStatistics = NotificationClient.getInstance().getGroupedStatistics(groupBy, filter);
        }

        @Override
        public void onMultipleDomainsValue(List<String> domains) throws CyberixException {
            // The first domain goes into the filter itself, without nesting, and the rest are
            // passed as extra domains; e.g. ["a", "b", "c"] queries "a" plus ["b", "c"] and is
            // recorded as "a,b,c". Copies of the first domain are dropped from the extra list.
            String firstDomain = domains.get(0);
            filter.setDomain(new DomainFilter(false, Domain.fromDomainString(firstDomain)));
            filterParams.setDomain(domains.stream().collect(Collectors.joining(",", "", "")));
            rawStatistics = NotificationClient.getInstance().getMultidomainGroupedStatistics(groupBy,
                                                                                             filter,
                                                                                             domains.stream()
                                                                                                .filter(d -> !d.equals(
                                                                                                        firstDomain))
                                                                                                .collect(Collectors.toList()));
        }

        public SmsByGroupFilterParams getFilterParams() {
            return filterParams;
        }
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("SmsByGroup.name");
    }

    @Override
    public void rewrite() {

    }

    @Override
    public void storeControls() {

    }

    private void clearFilterComponents() {
        // When the grouping changes, this selection fires the group-by listener, which turns SSID
        // mode back off for the default.
        groupByFilter.select(defaultGroupItem);
        periodFilter.clear();
        domainOrSsidFilter.setSsidValue(null);
        // The cast picks the collection overload of setDomainValue for the null argument.
        domainOrSsidFilter.setDomainValue((Collection<org.cyberix.wifi.customer.samples.domains.Domain>) null);
    }

    private void fillGroupItemWidget() {

    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.smsStatsGroup;
    }

    private void loadLastSelectedFilters() {
        periodFilter.loadLastSelectedDateRange();
        domainOrSsidFilter.loadLastSelectedFilters();
    }
}
