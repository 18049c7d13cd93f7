/*
 * Static helpers that flatten radius statistic responses from the NBI and Bonnie formats into
 * sorted maps for charts. convertToGraphData yields one time-to-value series, and
 * convertToGraphColumns totals values per item name. Each returns an empty map when the response's
 * list is null.
 */
package org.cyberix.wifi.customer.samples.statistic;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.cyberix.radius.nbi.object.response.statistic.xsd.NbiGraphItemResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusTimeStatisticResponce;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphSingle;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusStatisticItemArray;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.GraphResponse;
import org.cyberix.wifi.customer.proto.ItemGraphSingle;
import org.cyberix.wifi.customer.proto.StatisticItemArray;
import org.cyberix.wifi.customer.proto.StatisticResponse;

public final class StatisticTools {

    private StatisticTools() {
    }

    /**
     * Within one time point every item writes the same key, so the last item's value wins. For
     * example, items 3 and 4 at time 10 give {10=4.0}. Times are kept as given.
     */
    public static Map<Long, Double> convertToGraphData(NbiCodeRadiusTimeStatisticResponce response) {

        Map<Long, Double> seria = new TreeMap<>();
        if (response.getResponse() != null && response.getResponse().getItem() != null) {
            for (NbiRadiusStatisticItemArray i : response.getResponse().getItem()) {
                Long time = i.getTime();

                for (NbiRadiusItemGraphSingle j : i.getItem().getItem()) {
                    double value = j.getValue();
                    seria.put(time, value);
                }
            }
            return seria;
        }
        return seria;
    }

    public static Map<Long, Double> convertToGraphData(StatisticResponse response) {
        Map<Long, Double> seria = new TreeMap<>();
        if (response.getArrayList() == null) {
            return seria;
        }
        for (StatisticItemArray i : response.getArrayList()) {
            // Bonnie times are seconds and are converted to milliseconds, so 60 becomes 60000,
            // matching the map keys StatisticPanel builds.
            Long time = TimeUnit.SECONDS.toMillis(i.getTime());
            for (ItemGraphSingle j : i.getItemList()) {
                double value = j.getValue();
                seria.put(time, value);
            }
        }
        return seria;
    }

    public static Map<String, Double> convertToGraphColumns(NbiGraphItemResponse response) {
        Map<String, Double> data = new TreeMap<>();
        if (response.getArray() == null || response.getArray().getItem() == null) {
            return data;
        } else {
            for (NbiRadiusItemGraphSingle i : response.getArray().getItem()) {
                // Null or empty names are grouped under n/a, and repeated names are summed. For
                // example, a=2, a=3 and an empty name with 1 give {a=5.0, n/a=1.0}.
                String name = (i.getName() == null || i.getName().isEmpty()) ? "n/a" : i.getName();
                if (data.containsKey(name)) {
                    data.put(name, data.get(name) + i.getValue());
                } else {
                    data.put(name, i.getValue());
                }
            }
            Log.L.debug("Data: %s", data);
            return data;
        }
    }

    public static Map<String, Double> convertToGraphColumns(GraphResponse response) {
        Map<String, Double> data = new TreeMap<>();
        if (response.getItemList() == null) {
            return data;
        } else {
            for (ItemGraphSingle i : response.getItemList()) {
                // Same grouping as the NBI variant, so both sources give identical column maps for
                // the same items.
                String name = (i.getName() == null || i.getName().isEmpty()) ? "n/a" : i.getName();
                if (data.containsKey(name)) {
                    data.put(name, data.get(name) + i.getValue());
                } else {
                    data.put(name, i.getValue());
                }
            }
            Log.L.debug("Data: %s", data);
            return data;
        }
    }

}
