/*
 * Exports RADIUS users of the given categories to CSV. Users are fetched 1000 at a time through
 * NbiDataUserService, using the per-field user filter and domain from the params. The static
 * converter map lists every column in output order and turns each flat NBI user into cell text,
 * filling defaults for missing flags. export writes the header, then pages by offset until a short
 * page arrives or the export is canceled, and wraps any failure in CyberixException.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.export;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.radius.nbi.object.response.radiususer.xsd.NbiRadiusUserFlat;
import org.cyberix.ui.RadstatFieldsCons;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.NbiExportWorker;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.b2bradiususers.grid.RadiusUsersGrid;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.users.NbiDataUserService;
import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Воркер, экспортирующий пользователей радиус-сервера.
 *
 */
public class RadiusUsersExportWorker extends NbiExportWorker<DomainFilterExportParams> {

    /**
     * Category enum names sent unchanged with every page request.
     */
    private final List<String> categories;
    private final String entityLangKey;
    private final String entityName;

    /**
     * Insertion order here is the CSV column order for header and rows. Keys double as column
     * message key suffixes, so they are used exactly as written.
     */
    private static final Map<String, ExportWorker.Converter<NbiRadiusUserFlat>> CONVERTER_MAP
            = new LinkedHashMap<String, ExportWorker.Converter<NbiRadiusUserFlat>>() {
        {
            put("username", NbiRadiusUserFlat::getUserName);
            put("userdomain", NbiRadiusUserFlat::getUserDomain);
            put("create_date", NbiRadiusUserFlat::getCreateDate);
            put("mac", NbiRadiusUserFlat::getMac);
            // Empty MAC strings are dropped; the rest print in list form, such as [aa, bb], and
            // when none remain the cell is empty.
            put("macList", user -> {
                List<String> resultListStr = user.getMacsList().stream()
                        .filter(mac -> !mac.isEmpty()).collect(Collectors.toList());

                if (!resultListStr.isEmpty()) {
                    return resultListStr.toString();
                }
                return "";
            });
            put("ssid", NbiRadiusUserFlat::getSsid);
            put("family", NbiRadiusUserFlat::getFamily);
            put("name", NbiRadiusUserFlat::getName);
            put("devision", NbiRadiusUserFlat::getDevision);
            put("positio", NbiRadiusUserFlat::getPosition);
            put("email", NbiRadiusUserFlat::getEmail);
            put("phone", NbiRadiusUserFlat::getPhone);
            put("organization", NbiRadiusUserFlat::getOrganization);
            put("country", NbiRadiusUserFlat::getCountry);
            put("state", NbiRadiusUserFlat::getState);
            put("location", NbiRadiusUserFlat::getLocation);
            // A missing deactivated flag prints as false.
            put("deactivated", user -> Objects.toString(user.isDeactivated(), Boolean.FALSE.toString()));
            put(RadstatFieldsCons.deactivation_until.name(),
                    user -> Objects.toString(user.getDeactivationUntil(), ""));
            put("tariff_name", NbiRadiusUserFlat::getTariffName);
            // An inactive hotspot forces false whatever the advertising flag says; otherwise a
            // missing advertising flag also prints false.
            put("advertising", user -> {
                if (user.isHotspotInactive() != null && user.isHotspotInactive() == true) {
                    return Boolean.FALSE.toString();
                }
                return Objects.toString(user.isAdvertisingPermitted(), Boolean.FALSE.toString());
            });
            put(RadstatFieldsCons.dev_vendor.name(), NbiRadiusUserFlat::getDeviceVendor);
            put(RadstatFieldsCons.dev_os.name(), NbiRadiusUserFlat::getDeviceOs);
            put(RadstatFieldsCons.dev_browser.name(), NbiRadiusUserFlat::getDeviceBrowser);
            put(RadstatFieldsCons.dev_type.name(), RadiusUsersGrid::getDeviceTypeAsString);
            // The stored category string is mapped to its User.Category, and that category's URL
            // value is written.
            put(RadstatFieldsCons.category.name(), user -> {
                final String category = user.getCategory();
                final User.Category userCategory = User.Category.getFromString(category);
                return userCategory.getUrl();
            });
            // The reverse of the hotspot-inactive flag, with a missing flag counted as confirmed:
            // null gives true, true gives false, false gives true.
            put("confirmed", user -> {
                if (user.isHotspotInactive() == null) {
                    return Boolean.TRUE.toString();
                }
                return Boolean.toString(!user.isHotspotInactive().booleanValue());
            });
        }
    };

    /**
     * Воркер, экспортирующий пользователей радиус-сервера.
     *
     * @param categories категории (типы) пользователей.
     * @param excludedFields поля, от экспорта которых необходимо отказаться.
     */
    public RadiusUsersExportWorker(DomainFilterExportParams params,
            Set<String> excludedFields,
            String entityName,
            String entityLangKey,
            User.Category[] categories) {
        super(params, excludedFields);
        this.entityName = entityName;
        this.entityLangKey = entityLangKey;
        // Keeps only the enum names, in array order.
        this.categories = Arrays.stream(categories)
                .map(category -> category.name())
                .collect(Collectors.toList());
    }

    /**
     * Постранично выгружает пользователей в CSV, пока не придёт неполная
     * страница или экспорт не будет отменён.
     *
     * @param port параметры NBI-соединения с сервером СКП.
     * @param csvStream поток вывода для результата.
     * @throws org.cyberix.ui.exceptions.CyberixException
     */
    @Override
    public void export(RadiusNbiServicePortType port, PrintStream csvStream) throws CyberixException {
        try {
            // Page size; fewer rows than this in a response means the last page.
            final int dataPortionSize = 1000;

            Log.L.debug("Excluded fields: " + excludedFields);
            // The header takes the column message prefix with no suffix, so a key such as email is
            // looked up under lightui.users.column.
            csvStream.print(buildLocalizedHeader(CONVERTER_MAP, excludedFields, "lightui.users.column."));
            int processedRowsCount = 0;
            while (true) {
                if (isCanceled()) {
                    break;
                }

                LOG.debug("Sending NBI request. processedRowCount=%d", processedRowsCount);

                // The offset is the number of rows already written, so each request starts right
                // after the previous page.
                CyberixPair<Long, List<NbiRadiusUserFlat>> result = NbiDataUserService.getInstance()
                        .getUsersListFieldFilterSearch(
                                params.getRadiusUserFilter(),
                                params.getDomain(),
                                dataPortionSize,
                                processedRowsCount, categories,
                                null, null);

                long totalRowCount = result.getParamOne();

                // первая часть содержит общее число записей, а вторая блок из N записей для обработки
                result.getParamTwo().forEach(user -> csvStream.print(buildConvertedRow(CONVERTER_MAP, excludedFields, user)));

                processedRowsCount += result.getParamTwo().size();
                // With 2500 users, progress after the first page is 1001 / 2500, about 0.40.
                setProgress(((float) (processedRowsCount + 1)) / totalRowCount);

                // With 2500 users the pages bring 1000, 1000 and 500, and the loop stops after the
                // third. An exact multiple of 1000 needs one more request that returns 0 rows.
                if (result.getParamTwo().size() < dataPortionSize) {
                    LOG.debug("EXPORT DONE. response.getInfos().getInfos() [%s] < pageSize [%s]", result.getParamTwo().size(), dataPortionSize);
                    break;
                } else {
                    LOG.debug("Going to retrieve next page");
                }
            }
        } catch (Exception exception) {
            LOG.error("Unable to perform users EXPORT : " + exception);
            throw new CyberixException(exception);
        }
    }

    @Override
    public String getEntityName() {
        return entityName;
    }

    @Override
    public String getEntityLangKey() {
        return entityLangKey;
    }

}
