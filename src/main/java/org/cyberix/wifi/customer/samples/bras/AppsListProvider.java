/*
 * Fetches DPI application names from the current user's NBI port for one domain, either as a total
 * count or as one page of names sorted by name ascending. The domain is read from the supplier on
 * every call, so a change of domain takes effect at the next request without rebuilding the
 * provider. Both methods treat a null response or a nonzero code as failure, hand the error to
 * DisplayableException.delegate and then return an empty result instead of throwing.
 */
package org.cyberix.wifi.customer.samples.bras;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsInfoSimple;
import org.cyberix.radius.nbi.object.response.pcrf.apps.xsd.NbiAppsListResponse;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.tools.DisplayableException;

/**
 * Apps List provider class.
 */
public class AppsListProvider {
    private static final Logger LOGGER = Log.FILE;

    /**
     * Read on each request rather than once at construction, so the domain sent is always the
     * current one.
     */
    private Supplier<String> domainFilterProvider;
    /**
     * Page size sent with every findEntities request; AppsListSelect passes 20.
     */
    private int count;

    /**
     * Sort field and direction are the same for every request, so consecutive offsets give pages
     * in one stable order without overlap.
     */
    public static final String ORDER_BY = "name";
    public static final String ORDER_TYPE = "ASC";

    /**
     * Конструктор провайдера списка приложений DPI.
     * @param domainFilterProvider провайдер фильтра по домену
     * @param count размер страницы
     */
    public AppsListProvider(Supplier<String> domainFilterProvider, int count) {
        this.domainFilterProvider = domainFilterProvider;
        this.count = count;
    }

    /**
     * Получение размера списка по фильтру.
     * @param filter фильтр
     */
    public int size(String filter) {
        try {
            String domain = domainFilterProvider.get();
            LOGGER.debug("Retrieving apps list size: filter='%s', domain='%s'", filter, domain);

            // Page size and first row are both 0 here because only the total in the response is
            // used, not the names.
            NbiAppsListResponse response = DataService.action(() -> CurrentUserPort.get().getAppsList(filter, domain, 0, 0, ORDER_BY, ORDER_TYPE));

            // A missing response and any nonzero code are handled alike as failure.
            if (response == null || response.getCode() != 0) {
                throw DisplayableException.builder()
                        .summary("Error while retrieving total count of apps lists")
                        .object("filter", filter)
                        .nbiResponse(response)
                        .build();
            }

            return response.getAppsListData().getTotal();

        } catch (Exception e) {
            DisplayableException.delegate(e);
            // Reached after delegate has dealt with the error, so the combo box sees an empty list
            // rather than an exception.
            return 0;
        }
    }

    /**
     * Поиск приложений DPI по фильтру.
     * @param firstRow номер первой строки
     * @param filter имя фильтра
     */
    public List<String> findEntities(int firstRow, String filter) {
        try {
            String domain = domainFilterProvider.get();

            LOGGER.debug("Retrieving apps list size: filter='%s', domain='%s'", filter, domain);

            // Asks for up to count names starting at firstRow; with count 20 and firstRow 40 that
            // is rows 40 to 59.
            NbiAppsListResponse response = DataService.action(() -> CurrentUserPort.get().getAppsList(filter, domain, count, firstRow, ORDER_BY, ORDER_TYPE));

            if (response == null || response.getCode() != 0) {
                throw DisplayableException.builder()
                        .summary("Error while retrieving count of URL filters")
                        .object("filter", filter)
                        .nbiResponse(response)
                        .build();
            }

            // Only each entry's name is kept; the rest of the app info is dropped.
            return response.getAppsListData().getAppsList().stream().map(NbiAppsInfoSimple::getName).collect(Collectors.toList());

        } catch (Exception e) {
            DisplayableException.delegate(e);
            // An empty list on failure is what AppsListSelect.fetchRows takes as the end of data.
            return new ArrayList<>();
        }
    }

}
