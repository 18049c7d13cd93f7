/*
 * Fetches the TOTAL_AUTH_TYPE_TIME_STAT time series and turns each time point into an
 * AuthTypeItem, whose per-type counters AuthTypes.apply fills from that point's name/value pairs.
 * DataStatisticParameters.isNbiSource chooses the backend. When it is false the data comes from
 * the Bonnie statistic service with times in epoch seconds. Otherwise it comes from the current
 * user's NBI port with times in epoch milliseconds, and the response is checked first.
 */
package org.cyberix.wifi.customer.samples.authtype;

import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeRadiusTimeStatisticResponce;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphSingle;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.proto.ItemGraphSingle;
import org.cyberix.wifi.customer.proto.StatisticItemArray;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;

public class AuthTypeService {

    private static final Logger LOG = Log.FILE;

    private static final String FUNCTION = "TOTAL_AUTH_TYPE_TIME_STAT";

    private static final String LOCALE = "ru_RU";

    public SortedSet<AuthTypeItem> retrieve(final NbiParameterArray params) throws CyberixException {
        // Ordered by time only, so a second item with the same timestamp is rejected by add; only
        // the first item for each time point is kept.
        final SortedSet<AuthTypeItem> result = new TreeSet<>(Comparator.comparing(AuthTypeItem::getTime));

        if (false == DataStatisticParameters.isNbiSource()) {
            final List<StatisticItemArray> response = BonnieDataStatisticService
                    .getInstance()
                    .retrieveTimeStatistic(FUNCTION, params);

            response.forEach(array -> {
                final AuthTypeItem item = new AuthTypeItem();
                // Bonnie times are epoch seconds, so 60 here means one minute after the epoch,
                // while the NBI branch reads the same 60 as 60 milliseconds.
                item.setTime(Instant.ofEpochSecond(array.getTime()));
                List<ItemGraphSingle> counts = array.getItemList();
                // The value is converted to a double and truncated to a long, so 3.9 becomes 3.
                counts.forEach(i -> AuthTypes.apply(item, i.getName(), Double.valueOf(i.getValue()).longValue()));
                result.add(item);
            });
        } else {
            final NbiCodeRadiusTimeStatisticResponce response =
                    DataService.action(
                            () -> CurrentUserPort.get()
                                    .retrieveTimeStatistic(FUNCTION, params, LOCALE));

            // Validates the response before its items are read, raising an error with this message
            // when the check fails.
            DataService.checkResponse(response, "Error in retrieve auth type time statistic");

            response.getResponse().getItem().forEach(array -> {
                final AuthTypeItem item = new AuthTypeItem();
                item.setTime(Instant.ofEpochMilli(array.getTime()));
                List<NbiRadiusItemGraphSingle> counts = array.getItem().getItem();
                counts.forEach(i -> AuthTypes.apply(item, i.getName(), i.getValue().longValue()));
                result.add(item);
            });

        }
        return result;
    }
}
