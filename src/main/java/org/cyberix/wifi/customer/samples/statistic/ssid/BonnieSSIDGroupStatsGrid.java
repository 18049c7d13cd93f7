/*
 * Pages SSID group statistics from the Bonnie statistics service into a lazily loaded grid,
 * filtered by a domain and a date range set from outside through setFilterParams. Each fetched
 * page is copied with its incoming and outgoing byte counts exchanged. Its summary row, if there
 * is one, fills two footer rows and is then removed from the rows returned for display. Columns
 * are built from GridColumns names, and the same names serve as bean property ids when the footer
 * reads the summary item.
 */
package org.cyberix.wifi.customer.samples.statistic.ssid;

import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItem;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.ui.Grid;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.grid.descriptive.StringColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.lightui.component.LazyGrid;
import org.cyberix.wifi.customer.proto.SSIDStatisticsItem;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.tools.CyberixPair;

public class BonnieSSIDGroupStatsGrid extends LazyGrid<SSIDStatisticsItem> {
    public static final String LANG_KEY = "view.stats.ssid.group.column.";

    /**
     * Until setFilterParams is called, the filter has an empty domain, and its start and end are
     * both the time the grid was created.
     */
    private SSIDStatsFilterParams filterParams = new SSIDStatsFilterParams("", (new Date()), new Date());

    private final FooterRow sumFooter;
    private final FooterRow uniqFooter;

    public BonnieSSIDGroupStatsGrid() {
        // Two footer rows follow the columns: the first holds summed totals and the second holds
        // counts of unique values.
        super(descriptors());
        sumFooter = this.appendFooterRow();
        uniqFooter = this.appendFooterRow();
    }

    @Override
    public CyberixPair<Long, List<SSIDStatisticsItem>> getDataPortion(int offset, int limit,
                                                                    Object sortByPropertyId,
                                                                    boolean ascending) throws CyberixException {
        // The service takes limit before offset, the reverse of this method's parameter order.
        CyberixPair<Long, List<SSIDStatisticsItem>> multiPair = BonnieDataStatisticService.getInstance().
                getSSIDGroupStatistics(filterParams.getDomain(), filterParams.getStart(), filterParams.getEnd(), limit, offset);

        List<SSIDStatisticsItem> stats = multiPair.getParamTwo();
        List<SSIDStatisticsItem> viewItems = swapTrafficForClientView(stats);

        // The footer is filled before the summary row is removed, because it reads that row; the
        // removal works on the new list built by the swap, so the service's list is left
        // unchanged.
        setFooterData(viewItems);
        removeSummaryItem(viewItems);
        return CyberixPair.of(multiPair.getParamOne(), viewItems);
    }

    private List<SSIDStatisticsItem> swapTrafficForClientView(List<SSIDStatisticsItem> list) {
        List<SSIDStatisticsItem> res = new ArrayList<>();

        for (SSIDStatisticsItem item : list) {
            // Each row is rebuilt through its builder as a new item with bytesIn and bytesOut
            // exchanged; for example in 100 and out 300 become in 300 and out 100.
            SSIDStatisticsItem.Builder itemBuilder = item.toBuilder();

            long in = item.getBytesIn();
            itemBuilder.setBytesIn(item.getBytesOut())
                    .setBytesOut(in);
            res.add(itemBuilder.build());
        }
        return res;
    }

    /**
     * removeIf needs a modifiable list, and the list built by swapTrafficForClientView is a fresh
     * ArrayList.
     */
    private void removeSummaryItem(List<SSIDStatisticsItem> items) {
        items.removeIf(SSIDStatisticsItem::getSummary);
    }

    public static List<TableColumnDescriptor<?, SSIDStatisticsItem>> descriptors() {
        List<TableColumnDescriptor<?, SSIDStatisticsItem>> list = new ArrayList<>();
        String langKey;

        // SSID name
        langKey = LANG_KEY + GridColumns.ssidName.name();
        // Column ids are the enum names, which setFooterData compares against and which BeanItem
        // lookups use as property ids; each caption key is LANG_KEY plus that name, for example
        // "view.stats.ssid.group.column.ssidName".
        list.add(new StringColumnDescriptor<SSIDStatisticsItem>(GridColumns.ssidName.name(), langKey,
                SSIDStatisticsItem::getSsidName, false,  false));

        // SSID domain
        langKey = LANG_KEY + GridColumns.ssidDomain.name();
        list.add(new StringColumnDescriptor<SSIDStatisticsItem>(GridColumns.ssidDomain.name(), langKey,
                SSIDStatisticsItem::getSsidDomain, false,  false));

        // Bytes in
        langKey = LANG_KEY + GridColumns.bytesIn.name();
        // Numeric values are turned into strings here, and the two byte columns pass them to
        // SSIDGroupStatsBytesColumnConverter for display.
        list.add(new StringColumnDescriptor<SSIDStatisticsItem>(GridColumns.bytesIn.name(), langKey,
                (SSIDStatisticsItem statsItem) -> String.valueOf(statsItem.getBytesIn()), false,  true).
                postprocess(column ->
                        column.setConverter(new SSIDGroupStatsBytesColumnConverter())
                ));

        // Bytes out
        langKey = LANG_KEY + GridColumns.bytesOut.name();
        list.add(new StringColumnDescriptor<SSIDStatisticsItem>(GridColumns.bytesOut.name(), langKey,
                (SSIDStatisticsItem statsItem) -> String.valueOf(statsItem.getBytesOut()), false,  true).
                postprocess(column ->
                        column.setConverter(new SSIDGroupStatsBytesColumnConverter())
                ));

        // Connections count
        langKey = LANG_KEY + GridColumns.connectionsCount.name();
        list.add(new StringColumnDescriptor<SSIDStatisticsItem>(GridColumns.connectionsCount.name(), langKey,
                (SSIDStatisticsItem statsItem) -> String.valueOf(statsItem.getConnectionsCount()), false,  true));

        // Uniq MACs count
        langKey = LANG_KEY + GridColumns.uniqMacCount.name();
        list.add(new StringColumnDescriptor<SSIDStatisticsItem>(GridColumns.uniqMacCount.name(), langKey,
                (SSIDStatisticsItem statsItem) -> String.valueOf(statsItem.getUniqMacCount()), false,  true));

        // Uniq users count
        langKey = LANG_KEY + GridColumns.uniqUsersCount.name();
        list.add(new StringColumnDescriptor<SSIDStatisticsItem>(GridColumns.uniqUsersCount.name(), langKey,
                (SSIDStatisticsItem statsItem) -> String.valueOf(statsItem.getUniqUsersCount()), false,  true));

        // Active APs
        langKey = LANG_KEY + GridColumns.activeAPs.name();
        list.add(new StringColumnDescriptor<SSIDStatisticsItem>(GridColumns.activeAPs.name(), langKey,
                (SSIDStatisticsItem statsItem) -> String.valueOf(statsItem.getActiveAPs()), false,  true));

        return list;
    }

    public void setFilterParams(SSIDStatsFilterParams filterParams) {
        this.filterParams = filterParams;
    }

    /**
     * Calculates footer data.
     *
     * @param users stats data
     */
    @SuppressWarnings("unchecked")
    private void setFooterData(List<SSIDStatisticsItem> users) {
        // Only the first item flagged as summary is used, and any later ones are ignored.
        BeanItem<SSIDStatisticsItem> summaryItem = null;

        for (SSIDStatisticsItem item : users) {
            if (item.getSummary()) {
                summaryItem = new BeanItem<>(item);
                break;
            }
        }

        // The row captions are written on every call, even when no summary item exists, but the
        // footer is made visible only when one is found.
        sumFooter.getCell(GridColumns.ssidName.name()).
                setText(Msg.getMessage("generic.stats.summary"));
        uniqFooter.getCell(GridColumns.ssidName.name()).
                setText(Msg.getMessage("generic.stats.uniqValues"));

        if (summaryItem != null) {
            for (Column col : getColumns()) {
                Object colPropertyId = col.getPropertyId();
                String colName = colPropertyId.toString();
                // The name and domain columns get no value, because the name cell already holds
                // the row captions.
                if (!GridColumns.ssidName.name().equals(colName)
                        && !GridColumns.ssidDomain.name().equals(colName)) {
                    Object footerText = "";
                    Converter converter = col.getConverter();
                    if (converter != null) {
                        // With a converter, the raw value is first turned into a string, matching
                        // the string values the descriptors produce for these columns.
                        footerText = converter.convertToPresentation(
                                summaryItem.getItemProperty(colPropertyId).
                                        getValue().toString(), col.getClass(), getLocale());
                    } else {
                        Property property = summaryItem.getItemProperty(colPropertyId);
                        if (property != null && property.getValue() != null) {
                            footerText = property.getValue().toString();
                        }
                    }

                    // Unique MAC, unique user and active AP counts go to the unique-values row and
                    // show a dash in the summary row, and every other column does the reverse; for
                    // example the bytesIn total goes to the summary row and the unique row shows
                    // "-".
                    if (colName.equals(GridColumns.uniqMacCount.name())
                            || colName.equals(GridColumns.uniqUsersCount.name())
                            || colName.equals(GridColumns.activeAPs.name())) {
                        uniqFooter.getCell(colPropertyId).setText(Objects.toString(footerText));
                        sumFooter.getCell(colPropertyId).setText("-");
                    } else {
                        sumFooter.getCell(colPropertyId).setText(Objects.toString(footerText));
                        uniqFooter.getCell(colPropertyId).setText("-");
                    }
                }
            }

            setFooterVisible(true);
        }
    }
}
