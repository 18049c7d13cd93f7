/*
 * A Vaadin export button that exports the contents of a given table. Each click supplies filter
 * parameters from the configuration, builds a one-off worker and queues it. The worker writes the
 * table's contents, as read by ExportTools.readTable, in one step and marks progress complete. The
 * parameters are only logged, so the output depends only on the table.
 */
package org.cyberix.wifi.customer.export.api;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.v7.ui.Table;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.HashSet;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.export.ExportQueue;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.FilterParams;
import org.cyberix.wifi.customer.tools.ExportTools;

/**
 * Компонент UI для выгрузки данные интерфейса
 */
public class TableExportButton<FilterParamsType extends FilterParams> extends Button {

    /**
     * @param configuration конфигурация для выгрузки
     * @param table таблица, в которой записаны необходимые данные
     */
    public TableExportButton(final BasicWorkerConfiguration<FilterParamsType> configuration,
                              final Table table) {
        setCaption(SystemLangLabel.ExportT.getName());
        setDescription(SystemLangLabel.ExportD.getName());
        setIcon(FontAwesome.DOWNLOAD);
        // Styled as a primary button, unlike the link-styled export buttons.
        addStyleName("primary");
        setId(DomId.BUTTON_EXPORT.getId());
        addClickListener((ClickListener & Serializable) e -> {
            // A separate worker per click, holding freshly supplied parameters.
            final ExportWorker exportWorker = new ExportWorker<Object, FilterParamsType>(configuration.getFilterParamsSupplier().get(),
                new HashSet<>()) {
                public void export(final Void params, final PrintStream csvStream) throws CyberixException {
                    LOG.debug("Filter="+ this.params);
                    // The table is read through the reference the listener captured, so the export
                    // reflects the table's contents at the moment export runs.
                    csvStream.print(ExportTools.readTable(table));
                    setProgress(1.0f);
                }

                @Override
                public String getEntityName() {
                    return configuration.getName();
                }

                @Override
                public String getEntityLangKey() {
                    return configuration.getEntityLangKey();
                }

                @Override
                public ExportWorker.ResourceType getResourseType() {
                    // No specific resource type is reported for table exports.
                    return ExportWorker.ResourceType.undefined;
                }

                @Override
                public void export(final Object o, final PrintStream stream) throws CyberixException {
                    // The cast to Void lets only a null argument reach the overload above.
                    export((Void) o, stream);
                }
            };
            ExportQueue.get().runWorker(exportWorker);
        });
    }

}
