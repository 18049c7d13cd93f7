/*
 * A link-styled Vaadin export button with one constructor per worker configuration type. Both
 * constructors set the same caption, icon, styles and DOM id. On each click, the configuration
 * builds a new worker, which is run on the shared export queue.
 */
package org.cyberix.wifi.customer.export.api;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;

import java.io.Serializable;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.export.ExportQueue;
import org.cyberix.wifi.customer.export.FilterParams;

/**
 * Компонент UI для выгрузки данных интерфейса
 */
public class ExportButton<BeanType, FilterParamsType extends FilterParams> extends Button {

    public ExportButton(final WorkerConfiguration<BeanType, FilterParamsType> configuration) {
        setCaption(SystemLangLabel.ExportT.getName());
        setDescription(SystemLangLabel.ExportD.getName());
        setIcon(FontAwesome.DOWNLOAD);
        addStyleName("link");
        addStyleName("zeropadding");
        addStyleName("link-nounderscore");
        setId(DomId.BUTTON_EXPORT.getId());
        // A worker is built on every click rather than once at construction; the cast keeps the
        // listener serializable.
        addClickListener((ClickListener & Serializable) e ->
                ExportQueue.get().runWorker(configuration.buildWorker()));
    }

    /**
     * Identical setup to the constructor above; only the configuration type that builds the worker
     * differs.
     */
    public ExportButton(final WorkerConfiguration2<BeanType, FilterParamsType> configuration) {
        setCaption(SystemLangLabel.ExportT.getName());
        setDescription(SystemLangLabel.ExportD.getName());
        setIcon(FontAwesome.DOWNLOAD);
        addStyleName("link");
        addStyleName("zeropadding");
        addStyleName("link-nounderscore");
        setId(DomId.BUTTON_EXPORT.getId());
        addClickListener((ClickListener & Serializable) e ->
                ExportQueue.get().runWorker(configuration.buildWorker()));
    }
}
