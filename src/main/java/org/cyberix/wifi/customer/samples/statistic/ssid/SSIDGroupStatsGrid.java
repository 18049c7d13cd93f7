/*
 * Shows per-SSID statistics for one domain and date range as a lazily loaded grid, one page at a
 * time. Each page comes from NbiDataStatisticService using the current filter params. Bytes in and
 * out are swapped for every item, and two footer rows are filled from the summary item. The
 * summary row is then removed before the rows are returned. setFilterParams only replaces the
 * query used by later getDataPortion calls, so the caller must trigger the reload itself.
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

import org.cyberix.radius.nbi.object.response.ssidstats.xsd.NbiRadiusSSIDStatisticsItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.grid.descriptive.StringColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.lightui.component.LazyGrid;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.tools.CyberixPair;

public class SSIDGroupStatsGrid extends LazyGrid<NbiRadiusSSIDStatisticsItem> {
    /**
     * The full message key is this prefix plus a GridColumns name, for example
     * "view.stats.ssid.group.column.bytesIn". SsidGroupStatExportTools builds its CSV header
     * captions from the same keys.
     */
    public static final String LANG_KEY = "view.stats.ssid.group.column.";

    /**
     * Until setFilterParams is called, queries use an empty domain and a start and end that both
     * equal the time the grid was created.
     */
    private SSIDStatsFilterParams filterParams = new SSIDStatsFilterParams("", new Date(), new Date());

    /**
     * Footer rows are appended in this order, so the sum row sits above the unique-values row and
     * the export writes them in that order.
     */
    private final Grid.FooterRow sumFooter = appendFooterRow();
    private final Grid.FooterRow uniqFooter = appendFooterRow();

    public SSIDGroupStatsGrid() {
        super(descriptors());
    }

    @Override
    public CyberixPair<Long, List<NbiRadiusSSIDStatisticsItem>> getDataPortion(int startIndex, int count, Object sortByPropertyId, boolean ascending) throws CyberixException {

        // Only the paging window is forwarded to the service; sortByPropertyId and ascending are
        // not passed on.
        CyberixPair<Long, List<NbiRadiusSSIDStatisticsItem>> result = NbiDataStatisticService.getInstance().getSSIDGroupStatisticsV2(
                filterParams.getDomain(),
                filterParams.getStart(),
                filterParams.getEnd(),
                startIndex,
                count
        );

        // The returned list is changed in place by the next three steps, so their order matters:
        // swapping first also swaps the summary totals, and the footer must be read before the
        // summary row is removed.
        List<NbiRadiusSSIDStatisticsItem> statItems = result.getParamTwo();

        //меняем местами трафик для отображения с точки зрения клиента
        swapTrafficForClientView(statItems);

        setFooterData(statItems);

        //удаляем итоговую строку
        removeSummaryItem(statItems);

        // The total count is passed through from the service unchanged, even though the summary
        // row has just been dropped from this page.
        return CyberixPair.of(result.getParamOne(), statItems);
    }

    //меняем местами трафик для отображения с точки зрения клиента
    private void swapTrafficForClientView(List<NbiRadiusSSIDStatisticsItem> statItems) {
        // The summary item is swapped too, so footer totals line up with the swapped columns.
        for (NbiRadiusSSIDStatisticsItem item : statItems) {
            Long temp = item.getBytesIn();
            item.setBytesIn(item.getBytesOut());
            item.setBytesOut(temp);
        }
    }

    private void removeSummaryItem(List<NbiRadiusSSIDStatisticsItem> statItems) {
        // Removes every item flagged as summary, not just the first, which requires the list from
        // the service to be mutable.
        statItems.removeIf(NbiRadiusSSIDStatisticsItem::isSummary);
    }

    /**
     * Builds eight column descriptors in display order: name, domain, bytes in, bytes out,
     * connections, unique MACs, unique users and active APs. Numeric values are turned into
     * strings with String.valueOf, so a null Long shows as the text "null".
     */
    public static List<TableColumnDescriptor<?, NbiRadiusSSIDStatisticsItem>> descriptors() {
        List<TableColumnDescriptor<?, NbiRadiusSSIDStatisticsItem>> descriptors = new ArrayList<>();

        descriptors.add(new StringColumnDescriptor<NbiRadiusSSIDStatisticsItem>(
                GridColumns.ssidName.name(),
                LANG_KEY + GridColumns.ssidName.name(),
                NbiRadiusSSIDStatisticsItem::getSsidName,
                false,
                false
        ));

        descriptors.add(new StringColumnDescriptor<NbiRadiusSSIDStatisticsItem>(
                GridColumns.ssidDomain.name(),
                LANG_KEY + GridColumns.ssidDomain.name(),
                NbiRadiusSSIDStatisticsItem::getSsidDomain,
                false,
                false
        ));

        // Both byte columns receive SSIDGroupStatsBytesColumnConverter after construction through
        // postprocess, and setFooterData also uses that converter for their footer cells.
        descriptors.add(new StringColumnDescriptor<NbiRadiusSSIDStatisticsItem>(
                GridColumns.bytesIn.name(),
                LANG_KEY + GridColumns.bytesIn.name(),
                v -> String.valueOf(v.getBytesIn()),
                false,
                true
        ).postprocess(
                c -> c.setConverter(new SSIDGroupStatsBytesColumnConverter())
        ));

        descriptors.add(new StringColumnDescriptor<NbiRadiusSSIDStatisticsItem>(
                GridColumns.bytesOut.name(),
                LANG_KEY + GridColumns.bytesOut.name(),
                v -> String.valueOf(v.getBytesOut()),
                false,
                true
        ).postprocess(
                c -> c.setConverter(new SSIDGroupStatsBytesColumnConverter())
        ));

        descriptors.add(new StringColumnDescriptor<NbiRadiusSSIDStatisticsItem>(
                GridColumns.connectionsCount.name(),
                LANG_KEY + GridColumns.connectionsCount.name(),
                v -> String.valueOf(v.getConnectionsCount()),
                false,
                true
        ));
        descriptors.add(new StringColumnDescriptor<NbiRadiusSSIDStatisticsItem>(
                GridColumns.uniqMacCount.name(),
                LANG_KEY + GridColumns.uniqMacCount.name(),
                v -> String.valueOf(v.getUniqMacCount()),
                false,
                true
        ));
        descriptors.add(new StringColumnDescriptor<NbiRadiusSSIDStatisticsItem>(
                GridColumns.uniqUsersCount.name(),
                LANG_KEY + GridColumns.uniqUsersCount.name(),
                v -> String.valueOf(v.getUniqUsersCount()),
                false,
                true
        ));
        descriptors.add(new StringColumnDescriptor<NbiRadiusSSIDStatisticsItem>(
                GridColumns.activeAPs.name(),
                LANG_KEY + GridColumns.activeAPs.name(),
                v -> String.valueOf(v.getActiveAPs()),
                false,
                true
        ));

        return descriptors;
    }

    /**
     * The new params take effect on the next data fetch; the panel follows this call with
     * forceReload.
     */
    public void setFilterParams(SSIDStatsFilterParams filterParams) {
        this.filterParams = filterParams;
    }

    private void setFooterData(List<NbiRadiusSSIDStatisticsItem> users) {
        // Only the first summary item is used, and it is wrapped in a BeanItem so its values can
        // be read by each column's property id.
        BeanItem<NbiRadiusSSIDStatisticsItem> beanItem = null;
        for (NbiRadiusSSIDStatisticsItem item : users) {
            if (item.isSummary()) {
                beanItem = new BeanItem<>(item);
                break;
            }
        }

        // Row labels are written to the name column on every call, even when the page has no
        // summary item.
        sumFooter.getCell(GridColumns.ssidName.name()).setText(Msg.getMessage("generic.stats.summary"));
        uniqFooter.getCell(GridColumns.ssidName.name()).setText(Msg.getMessage("generic.stats.uniqValues"));

        // Without a summary item, the value cells keep whatever text an earlier page left, and
        // footer visibility is not changed.
        if (beanItem != null) {
            for (Column col : getColumns()) {
                String colName = col.getPropertyId().toString();
                // The text columns hold no totals: the name column keeps the row labels and the
                // domain column stays blank.
                if (GridColumns.ssidName.name().equals(colName) || GridColumns.ssidDomain.name().equals(colName)) {
                    continue;
                }
                Object footerText = "";
                Converter converter = col.getConverter();
                if (converter != null) {
                    footerText = converter.convertToPresentation(
                            beanItem.getItemProperty(col.getPropertyId()).getValue().toString(),
                            col.getClass(),
                            getLocale()
                    );
                } else {
                    Property p = beanItem.getItemProperty(col.getPropertyId());
                    if (p != null && p.getValue() != null) {
                        footerText = p.getValue().toString();
                    }
                }
                // Unique counts (MACs, users and APs) go to the unique-values row with "-" in the
                // sum row. Bytes and connections go to the sum row with "-" in the unique-values
                // row.
                if (colName.equals(GridColumns.uniqMacCount.name()) || colName.equals(GridColumns.uniqUsersCount.name()) ||
                        colName.equals(GridColumns.activeAPs.name())) {

                    uniqFooter.getCell(col.getPropertyId()).setText(Objects.toString(footerText));
                    sumFooter.getCell(col.getPropertyId()).setText("-");
                }
                else {
                    sumFooter.getCell(col.getPropertyId()).setText(Objects.toString(footerText));
                    uniqFooter.getCell(col.getPropertyId()).setText("-");
                }

                // The footer is made visible as soon as any value column has been written.
                setFooterVisible(true);
            }
        }
    }
}
