/*
 * Fetches the EAP method attempt statistics for the given NBI parameters and turns each returned
 * time slot into an EapMethodTypesItem, returning the items ordered by time. When the statistics
 * source is not NBI, it returns an empty set without making any request.
 */
package org.cyberix.wifi.customer.samples.statsauthmethods;

import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.commander.statistic.xsd.NbiCodeAuthMethodsStatisticsResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphSingle;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.tools.TimeTools;

/**
 * Сервис, забирающий с NBI статистику по методам аутентификации.
 */
public class AuthMethodsService {

    /**
     * Получаем данные от NBI.
     */
    public SortedSet<EapMethodTypesItem> retrieve(NbiParameterArray params) throws CyberixException {
        Log.L.info("Getting data by parameters = %s", params.getParameter().stream()
                .map(nbiParameter -> nbiParameter.getName() + " = " + nbiParameter.getValue() + " ,")
                .collect(Collectors.joining()));
        // Items are ordered and deduplicated by time alone: a later slot with the same converted
        // time is not added, and the first one is kept.
        final SortedSet<EapMethodTypesItem> result = new TreeSet<>(Comparator.comparing(EapMethodTypesItem::getTime));
        // если источник данных не NBI, то тихо выйдем с пустым результатом
        if (!DataStatisticParameters.isNbiSource()) {
            return result;
        }
        NbiCodeAuthMethodsStatisticsResponse response =
                DataService.action(() -> CurrentUserPort.get().retrieveApSuccessAuthUsersStats(params));
        DataService.checkResponse(response, "Error in retrieve auth methods time statistic");
        // A null response gives a null result, unlike the empty set of the non-NBI case, so
        // callers get different values for the two cases.
        if (response == null) {
            return null;
        }
        // наполняем результат
        response.getResponse().getItem().forEach(array -> {
            EapMethodTypesItem item = new EapMethodTypesItem();
            item.setTime(TimeTools.getInstantDateWithCurrentUserTimezone(array.getTime()));

            List<NbiRadiusItemGraphSingle> counts = array.getItem().getItem();
            // EapMethodTypes.apply routes each named count, taken as an int, into the matching
            // field of the item.
            counts.forEach(i -> EapMethodTypes.apply(item, i.getName(), i.getValue().intValue()));
            result.add(item);
        });
        return result;
    }
}
