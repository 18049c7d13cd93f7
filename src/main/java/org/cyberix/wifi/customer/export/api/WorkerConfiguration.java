/*
 * Builds a CSV export worker that writes one header row, then pages through beans returned by the
 * portion-export function and writes one row per bean. buildWorker takes one converting map and
 * one filter-params object from their suppliers. The worker it returns keeps both for all pages.
 * Its export method asks for pages of 100, starting at page 1. It stops when canceled, when a page
 * comes back short, or when the row count reaches the total that the page reports. Progress is
 * updated after each full page that does not end the export.
 */
package org.cyberix.wifi.customer.export.api;

import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.export.CSVUtils;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.FilterParams;

public class WorkerConfiguration<BeanType, FilterParamsType extends FilterParams> extends BasicWorkerConfiguration<FilterParamsType> {

    /**
     * The constructor replaces this default with its argument.
     */
    private Supplier<ConvertingMap<BeanType>> convertingMapSupplier = ConvertingMap::new;
    private PortionExportFunction<BeanType, FilterParamsType> portionExportFunction;

    public WorkerConfiguration(String name,
                               String entityLangKey,
                               Supplier<ConvertingMap<BeanType>> convertingMap,
                               Supplier<FilterParamsType> filterParamsSupplier,
                               PortionExportFunction<BeanType, FilterParamsType> portionExportFunction) {
        super(name, entityLangKey, filterParamsSupplier);
        this.name = name;
        this.convertingMapSupplier = convertingMap;
        this.entityLangKey = entityLangKey;
        this.filterParamsSupplier = filterParamsSupplier;
        this.portionExportFunction = portionExportFunction;
    }

    public PortionExportFunction<BeanType, FilterParamsType> getPortionExportFunction() {
        return portionExportFunction;
    }

    public Supplier<ConvertingMap<BeanType>> getConvertingMapSupplier() {
        return convertingMapSupplier;
    }

    /**
     * Each call draws a new converting map and filter-params object from the suppliers. Workers
     * built by separate calls share neither.
     */
    public ExportWorker<Void, FilterParamsType> buildWorker() {
        ConvertingMap<BeanType> convertingMap = getConvertingMapSupplier().get();
        // Keys are field names and values are column titles. The key order fixes the column order
        // of the header row and of every data row.
        Map<String, String> localizationMap = convertingMap.getHeaders();
        return new ExportWorker<Void, FilterParamsType>(getFilterParamsSupplier().get(), convertingMap.getIgnoredFields()) {

            @Override
            public void export(Void aVoid, PrintStream csvStream) throws CyberixException {
                int pageSize = 100;
                int pageNumber = 1;
                LOG.debug("Filter=" + params);
                LOG.debug("Excluded Fields=" + excludedFields);
                LOG.debug("Localization Map=" + localizationMap);

                // The header holds the title of each key not in excludedFields, in the map's
                // iteration order.
                csvStream.print(toCSVRow(localizationMap.entrySet().stream()
                        .filter(e -> !excludedFields.contains(e.getKey()))
                        .map(Map.Entry::getValue)
                        .toArray(String[]::new)));

                // An atomic counter is used because the forEach lambda below cannot change a plain
                // local variable.
                AtomicInteger retrievedRows = new AtomicInteger();

                LOG.debug("Start retrieving data");
                while (!isCanceled()) {
                    LOG.debug("pageSize=%s pageNumber=%s", pageSize, pageNumber);
                    ExportProgress<BeanType> exportProgress =
                            getPortionExportFunction().exportPortion(params, pageNumber, pageSize);

                    exportProgress.getBeans().forEach(bean -> {
                        // Beans past the reported total are skipped. With total 250 and 200 rows
                        // already written, a page of 100 adds only 50 rows.
                        if (exportProgress.getTotal() > retrievedRows.intValue()) {
                            // The exclusions and the header key order are set on the shared map
                            // before each bean is converted, so row values line up with the header
                            // columns.
                            Map<String, String> convertedMap = convertingMap
                                    .ignoreFields(excludedFields.toArray(new String[]{}))
                                    .setFieldOrder(localizationMap.keySet().toArray(new String[]{}))
                                    .convertBean(bean);

                            LOG.debug("Converted map =" + convertedMap);
                            // Each value goes through CSVUtils.notNullButEmpty before it joins the
                            // row.
                            csvStream.print(toCSVRow(convertedMap.values().stream()
                                    .map(CSVUtils::notNullButEmpty)
                                    .toArray(String[]::new)));
                            retrievedRows.incrementAndGet();
                        }
                    });

                    LOG.debug("Beans container size = " + exportProgress.getBeans().size());
                    LOG.debug("Total retrieved = " + retrievedRows.intValue());
                    // A page shorter than pageSize, or reaching the total reported by the page,
                    // ends the export.
                    if (exportProgress.getBeans().size() < pageSize
                            || retrievedRows.intValue() >= exportProgress.getTotal()) {
                        LOG.debug("Page size is greater than items container size. Finishing EXPORT.");
                        break;
                    }
                    ++pageNumber;
                    // With total 250, after the first page this is 101 / 250 = 0.404. A total of 0
                    // never gets here, because 0 >= 0 breaks the loop first.
                    setProgress((float) (retrievedRows.intValue() + 1) / exportProgress.getTotal());
                }
            }

            @Override
            public String getEntityName() {
                return name;
            }

            @Override
            public String getEntityLangKey() {
                return entityLangKey;
            }

            // Workers built here always report the undefined resource type.
            @Override
            public ResourceType getResourseType() {
                return ResourceType.undefined;
            }

        };

    }
}
