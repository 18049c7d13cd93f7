/*
 * A link-styled Vaadin button that builds a one-off export worker on each click and hands it to
 * the shared export queue. The worker writes the formatter's CSV text in a single step and then
 * reports full progress. The filter parameters come from the configuration's supplier at click
 * time; in this code they are only logged and do not change the output.
 */
package org.cyberix.wifi.customer.export.api;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.HashSet;

import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.export.ExportQueue;
import org.cyberix.wifi.customer.export.ExportWorker;
import org.cyberix.wifi.customer.export.FilterParams;

/**
 * Компонент UI для выгрузки данные интерфейса
 */
public class CustomExportButton<FilterParamsType extends FilterParams> extends Button {

    /**
     * @param configuration конфигурация для выгрузки
     * @param formatter форматтер для выгружаемых данных
     */
    public CustomExportButton(final BasicWorkerConfiguration<FilterParamsType> configuration,
                              final ICsvFormatter formatter) {
        setCaption(SystemLangLabel.ExportT.getName());
        setDescription(SystemLangLabel.ExportD.getName());
        setIcon(FontAwesome.DOWNLOAD);
        addStyleName("link");
        addStyleName("zeropadding");
        addStyleName("link-nounderscore");
        setId(DomId.BUTTON_EXPORT.getId());
        // The intersection cast makes the listener lambda serializable, as Vaadin components and
        // their listeners are.
        addClickListener((ClickListener & Serializable) e -> {
            // A new worker is created on each click, so each export gets freshly supplied
            // parameters.
            final ExportWorker exportWorker = new ExportWorker<Object, FilterParamsType>(configuration.getFilterParamsSupplier().get(),
                    new HashSet<>()) {
                // This overload is reached only through the Object override below, which casts its
                // argument to Void, so the argument can only be null. The filter values live in
                // this.params instead.
                public void export(final Void params, final PrintStream csvStream) throws CyberixException {
                    LOG.debug("Filter="+ this.params);
                    csvStream.print(formatter.getCsvReport());
                    // Progress jumps straight to complete because the output is written in one
                    // step.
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
                    return ExportWorker.ResourceType.undefined;
                }

                // Accepts the generic argument and routes it to the Void overload above.
                @Override
                public void export(final Object o, final PrintStream stream) throws CyberixException {
                    export((Void) o, stream);
                }
            };
            ExportQueue.get().runWorker(exportWorker);
        });
    }

}
