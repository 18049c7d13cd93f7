/*
 * Builds a CSV export worker that writes a header row, then one row for every bean in each page
 * from the portion-export function. It differs from WorkerConfiguration in three ways. The total
 * is fetched once before paging, through a separate total function. Pages are plain lists. The
 * total is used only for progress, so neither the total nor the rows written can end the loop.
 * buildWorker draws one converting map and one filter-params object and keeps them for the
 * worker's life. Paging starts at page 1 with size 100 and ends on cancel or on a page shorter
 * than 100.
 */
package org.cyberix.wifi.customer.export.api;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.export.CSVUtils;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.FilterParams;

public class WorkerConfiguration2<BeanType, FilterParamsType extends FilterParams> extends BasicWorkerConfiguration<FilterParamsType> {

    private final Supplier<ConvertingMap<BeanType>> convertingMapSupplier;
    private final PortionExportFunction2<BeanType, FilterParamsType> portionExportFunction;
    private final TotalFunction2<FilterParamsType> totalFunction;

    public WorkerConfiguration2(String name,
                                String entityLangKey,
                                Supplier<ConvertingMap<BeanType>> convertingMap,
                                Supplier<FilterParamsType> filterParamsSupplier,
                                PortionExportFunction2<BeanType, FilterParamsType> portionExportFunction,
                                TotalFunction2<FilterParamsType> totalFunction) {
        super(name, entityLangKey, filterParamsSupplier);
        this.name = name;
        this.convertingMapSupplier = convertingMap;
        this.entityLangKey = entityLangKey;
        this.filterParamsSupplier = filterParamsSupplier;
        this.portionExportFunction = portionExportFunction;
        this.totalFunction = totalFunction;
    }

    public Supplier<ConvertingMap<BeanType>> getConvertingMapSupplier() {
        return convertingMapSupplier;
    }

    /**
     * A new converting map and filter-params object are taken from the suppliers on each call.
     */
    public ExportWorker<Void, FilterParamsType> buildWorker(){
        ConvertingMap<BeanType> convertingMap = getConvertingMapSupplier().get();
        Map<String, String> localizationMap = convertingMap.getHeaders();
        return new ExportWorker<Void, FilterParamsType>(getFilterParamsSupplier().get(),
                convertingMap.getIgnoredFields()) {

            @Override
            public void export(Void aVoid, PrintStream csvStream) throws CyberixException {
                int pageSize = 100;
                int pageNumber = 1;
                LOG.debug("Filter=" + params);
                LOG.debug("Excluded Fields=" + excludedFields);
                LOG.debug("Localization Map=" + localizationMap);

                csvStream.print(toCSVRow(localizationMap.entrySet().stream()
                        .filter(e -> !excludedFields.contains(e.getKey()))
                        .map(Map.Entry::getValue)
                        .toArray(String[]::new)));

                // A long counter is kept atomic so the forEach lambda can increment it. Progress
                // reads it back with intValue.
                AtomicLong retrievedRows = new AtomicLong();

                LOG.debug("Start retrieving data");
                // The total is requested once, with the first page number and size, before any
                // page is fetched. It never ends the loop.
                long total = totalFunction.getTotal(params, pageNumber, pageSize);
                LOG.debug("Total size " + total);
                while (!isCanceled()) {
                    LOG.debug("pageSize " + pageSize + ", pageNumber " + pageNumber);
                    List<BeanType> beans = portionExportFunction.exportPortion(params, pageNumber, pageSize);

                    // Every bean in the page is written. Nothing checks the count against the
                    // total.
                    beans.forEach(bean -> {
                            Map<String, String> convertedMap = convertingMap
                                    .ignoreFields(excludedFields.toArray(new String[]{}))
                                    .setFieldOrder(localizationMap.keySet().toArray(new String[]{}))
                                    .convertBean(bean);
                            LOG.debug("Converted map =" + convertedMap);
                            csvStream.print(toCSVRow(convertedMap.values().stream()
                                    .map(CSVUtils::notNullButEmpty)
                                    .toArray(String[]::new)));

                        retrievedRows.incrementAndGet();
                    });
                    LOG.debug("Beans container size = " + beans.size());
                    LOG.debug("Total retrieved = " + retrievedRows.intValue());
                    // A short page is the only stop condition apart from cancel. With exactly 200
                    // matching rows, pages 1 and 2 are full and page 3 comes back empty, which
                    // ends the export.
                    if (beans.size() < pageSize) {
                        LOG.debug("Page size is greater than items container size. Finishing EXPORT.");
                        break;
                    }
                    ++pageNumber;
                    // With total 250, after page 1 this is (100 + 1) / 250 = 0.404.
                    setProgress((retrievedRows.intValue() + 1) / (float) total);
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

            @Override
            public ResourceType getResourseType() {
                return ResourceType.undefined;
            }

        };

    }
}
