/*
 * A Vaadin export button driven by separate functions instead of a configuration object. On each
 * click it supplies fresh filter parameters, builds a one-off worker and queues it with the given
 * file extension and showEntityInName flag. The worker passes those parameters to the report
 * generator, writes the returned text in one step, and derives the entity name from the same
 * parameters. ReportGenerator is the callback that turns filter parameters into report text.
 */
package org.cyberix.wifi.customer.export.api;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.function.Function;
import java.util.function.Supplier;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.export.ExportQueue;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.FilterParams;

/**
 * Компонент UI для выгрузки данных интерфейса
 */
public class CustomExportButton2<FilterParamsType extends FilterParams> extends Button {

    /**
     * @param reportGenerator генератор данных
     */
    public CustomExportButton2(final Function<FilterParamsType, String> entityNameSupplier,
                               final String entityLangKey,
                               final Supplier<FilterParamsType> filterParamsTypeSupplier,
                               final ReportGenerator<FilterParamsType> reportGenerator,
                               final String fileExtension,
                               final boolean showEntityInName) {
        setCaption(SystemLangLabel.ExportT.getName());
        setDescription(SystemLangLabel.ExportD.getName());
        setIcon(FontAwesome.DOWNLOAD);
        addStyleName("link");
        addStyleName("zeropadding");
        addStyleName("link-nounderscore");
        setId(DomId.BUTTON_EXPORT.getId());
        // The intersection cast makes the listener serializable along with the component.
        addClickListener((ClickListener & Serializable) e -> {
            // Parameters are taken at click time and then stay fixed for this worker, so the
            // report and its name reflect the filter state at that moment.
            final ExportWorker exportWorker = new ExportWorker<Object, FilterParamsType>(filterParamsTypeSupplier.get(),
                    new HashSet<>()) {
                public void export(final Void params, final PrintStream csvStream) throws CyberixException {
                    LOG.debug("Filter="+ this.params);
                    // The returned StringBuilder is printed as its string form. A CyberixException
                    // from the generator propagates out of export.
                    csvStream.print(reportGenerator.generateReport(this.params));
                    // Set only after the whole report has been written.
                    setProgress(1.0f);
                }

                @Override
                public String getEntityName() {
                    // Computed from this worker's parameters each time it is requested, so the
                    // name can depend on filter values.
                    return entityNameSupplier.apply(this.params);
                }

                @Override
                public String getEntityLangKey() {
                    return entityLangKey;
                }

                @Override
                public ExportWorker.ResourceType getResourseType() {
                    return ExportWorker.ResourceType.undefined;
                }

                @Override
                public void export(final Object o, final PrintStream stream) throws CyberixException {
                    // Casting to Void means only a null argument gets through to the overload
                    // above.
                    export((Void) o, stream);
                }
            };
            // Unlike the other buttons, this one passes the extension and the showEntityInName
            // flag on to the queue.
            ExportQueue.get().runWorker(exportWorker, fileExtension, showEntityInName);
        });
    }

    /**
     * Интерфейс функции генерации отчёта
     */
    public interface ReportGenerator<FilterParamsType extends FilterParams> {

        /**
         * @param filterParams параметры фильтрации
         */
        StringBuilder generateReport(FilterParamsType filterParams) throws CyberixException;
    }
}
