/*
 * Builds CSV text for SSID group statistics from either NbiDataStatisticService or
 * BonnieDataStatisticService. Both variants fetch every row for the filter and return an empty
 * builder when there is no data. Otherwise they write a header from the GridColumns captions and
 * then one line per non-summary item, with byte counts formatted by
 * SSIDGroupStatsBytesColumnConverter. They finish by copying the grid's footer rows, so the totals
 * come from whatever the grid last loaded rather than from the fetched rows.
 */
package org.cyberix.wifi.customer.samples.statistic.ssid;

import com.vaadin.v7.ui.Grid;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.radius.nbi.object.response.ssidstats.xsd.NbiRadiusSSIDStatisticsItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.proto.SSIDStatisticsItem;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.StringTools;

public class SsidGroupStatExportTools {

    //вариант с nbi
    public static StringBuilder exportSsidGroupsNbi(Grid grid, SSIDStatsFilterParams filterParams, char separator) throws CyberixException {
        StringBuilder sb = new StringBuilder(500);

        // Offset 0 with a count of Integer.MAX_VALUE asks for all rows in one call instead of a
        // page.
        CyberixPair<Long, List<NbiRadiusSSIDStatisticsItem>> result = NbiDataStatisticService.getInstance().getSSIDGroupStatisticsV2(
                filterParams.getDomain(),
                filterParams.getStart(),
                filterParams.getEnd(),
                0,
                Integer.MAX_VALUE
        );

        List<NbiRadiusSSIDStatisticsItem> data = result.getParamTwo();

        // With no rows, nothing is written at all: no header and no footer lines.
        if (data.isEmpty()) {
            return sb;
        }

        ArrayList<String> headerCaptions = new ArrayList<>();
        // Header captions follow the GridColumns declaration order, while the data lines below use
        // a fixed field order, so the two must be kept in step.
        for (GridColumns value : GridColumns.values()) {
            headerCaptions.add(Msg.getMessage(SSIDGroupStatsGrid.LANG_KEY + value.name()));
        }

        sb.append(StringTools.createCsvHeader(headerCaptions, separator)).append('\n');

        for (NbiRadiusSSIDStatisticsItem datum : data) {
            if (!datum.isSummary()) {
                // Every data line ends with a separator before the newline, so each line has one
                // more separator than fields.
                sb.append(datum.getSsidName()).append(separator)
                        .append(datum.getSsidDomain()).append(separator)
                        .append(SSIDGroupStatsBytesColumnConverter.convertToByte(datum.getBytesIn())).append(separator)
                        .append(SSIDGroupStatsBytesColumnConverter.convertToByte(datum.getBytesOut())).append(separator)
                        .append(datum.getConnectionsCount()).append(separator)
                        .append(datum.getUniqMacCount()).append(separator)
                        .append(datum.getUniqUsersCount()).append(separator)
                        .append(datum.getActiveAPs()).append(separator)
                        .append('\n');
            }
        }

        // Writes each footer row as one line, with the text of every visible grid column followed
        // by a separator.
        for (int i = 0; i < grid.getFooterRowCount(); i++) {
            for (Object colName : grid.getColumns()) {
                Grid.Column c = (Grid.Column) colName;
                if (!c.isHidden()) {
                    sb.append(grid.getFooterRow(i).getCell(c.getPropertyId()).getText()).append(separator);
                }
            }
            sb.append('\n');
        }
        return sb;
    }

    //вариант с bonnie
    public static StringBuilder exportSsidGroupsBonnie(Grid grid, SSIDStatsFilterParams filterParams, char separator) {
        StringBuilder sb = new StringBuilder(500);

        // Asks the Bonnie service for the whole set, passing Integer.MAX_VALUE and 0 as the last
        // two arguments.
        CyberixPair<Long, List<SSIDStatisticsItem>> result = BonnieDataStatisticService.getInstance().getSSIDGroupStatistics(
                filterParams.getDomain(),
                filterParams.getStart(),
                filterParams.getEnd(),
                Integer.MAX_VALUE,
                0
        );

        List<SSIDStatisticsItem> data = result.getParamTwo();

        if (data.isEmpty()) {
            return sb;
        }

        ArrayList<String> headerCaptions = new ArrayList<>();
        for (GridColumns value : GridColumns.values()) {
            headerCaptions.add(Msg.getMessage(SSIDGroupStatsGrid.LANG_KEY + value.name()));
        }

        sb.append(StringTools.createCsvHeader(headerCaptions, separator)).append('\n');

        for (SSIDStatisticsItem datum : data) {
            // Summary items are skipped here too. The byte counts are boxed with Long.valueOf
            // before being passed to convertToByte.
            if (!datum.getSummary()) {
                sb.append(datum.getSsidName()).append(separator)
                        .append(datum.getSsidDomain()).append(separator)
                        .append(SSIDGroupStatsBytesColumnConverter.convertToByte(Long.valueOf(datum.getBytesIn()))).append(separator)
                        .append(SSIDGroupStatsBytesColumnConverter.convertToByte(Long.valueOf(datum.getBytesOut()))).append(separator)
                        .append(datum.getConnectionsCount()).append(separator)
                        .append(datum.getUniqMacCount()).append(separator)
                        .append(datum.getUniqUsersCount()).append(separator)
                        .append(datum.getActiveAPs()).append(separator)
                        .append('\n');
            }
        }

        // The footer is copied the same way as in the NBI variant, so it reflects the grid's last
        // loaded page.
        for (int i = 0; i < grid.getFooterRowCount(); i++) {
            for (Object colName : grid.getColumns()) {
                Grid.Column c = (Grid.Column) colName;
                if (!c.isHidden()) {
                    sb.append(grid.getFooterRow(i).getCell(c.getPropertyId()).getText()).append(separator);
                }
            }
            sb.append('\n');
        }
        return sb;
    }
}
