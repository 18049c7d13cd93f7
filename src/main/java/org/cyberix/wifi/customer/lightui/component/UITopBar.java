package org.cyberix.wifi.customer.lightui.component;

import com.vaadin.v7.data.Property;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;

import java.io.Serializable;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

/**
 * Top left side filtering UI component used in LightUI views.
 * It contains LightDomainWidget and additional filtering components (e.g. text filter).
 * In addition, it provides a reload button and an optional Export button.
 */
public class UITopBar extends HorizontalLayout {
    /**
     * Set to null when no exporter is given, so getExportButton returns null too.
     */
    private LightDomainWidget domainWidget;
    private Button exportButton;
    private Button reloadButton;

    /**
     * Create top bar
     * @param exporter export data provider, null if export button isn't needed.
     * @param type domain type
     * @param groupID domain group ID
     * @param defaultIsNone no domain is selected by default
     * @param allowNested allow nested domains
     * @param additionalFilters optional additional filters
     */
    public UITopBar(DomainType type, DomainGroupID groupID, final boolean defaultIsNone, final boolean allowNested, Component... additionalFilters) {
        this(null, type, groupID, defaultIsNone, allowNested, additionalFilters);
    }

    public UITopBar(ExportsAllData exporter, DomainType type, DomainGroupID groupID, final boolean defaultIsNone, final boolean allowNested, Component... additionalFilters) {
        // The domain widget is always single-select here.
        domainWidget = new LightDomainWidget(defaultIsNone, allowNested, false, type, groupID);

        addComponent(domainWidget);
        setComponentAlignment(domainWidget, Alignment.MIDDLE_LEFT);
        domainWidget.setWidthUndefined();

        // The varargs array can be passed as an explicit null, which is treated the same as no
        // extra filters.
        if (additionalFilters != null) {
            for (Component component : additionalFilters) {
                addComponent(component);
                setComponentAlignment(component, Alignment.MIDDLE_LEFT);
                component.setWidthUndefined();
            }
        }

        // Keeps the tooltip in step with the selection after every domain change.
        domainWidget.addValueChangeListener((Property.ValueChangeListener & Serializable) (final Property.ValueChangeEvent e) -> {
            domainWidget.updateDescription();
        });

        reloadButton = LightUITools.createLinkButton(Msg.getMessage("SystemLangLabel.ReloadT.label"));
        reloadButton.setIcon(FontAwesome.REPEAT);
        addComponent(reloadButton);
        setComponentAlignment(reloadButton, Alignment.MIDDLE_LEFT);

        // The export button takes the free width, and TOP_RIGHT pushes it to the far edge. Without
        // it, the reload button takes the remaining space so the widgets stay on the left.
        if (exporter != null) {
            exportButton = LightUITools.createExportButton(exporter);
            addComponent(exportButton);
            setComponentAlignment(exportButton, Alignment.TOP_RIGHT);
            setExpandRatio(exportButton, 1);
        } else {
            setExpandRatio(reloadButton, 1);
        }

        setSpacing(true);
        setSizeFull();
        // The listener fires only on later changes, so the first description is set here.
        domainWidget.updateDescription();
    }

    public LightDomainWidget getDomainWidget() {
        return domainWidget;
    }

    public Button getExportButton() {
        return exportButton;
    }

    public Button getReloadButton() {
        return reloadButton;
    }
}
