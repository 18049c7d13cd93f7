/*
 * Monitoring variant of the dashboard config dialog. Its type selectors list
 * DashboardMonitoringPanelType values, and its result keeps only each row's type, ignoring the
 * SSID. Size handling, the row grid and the OK and cancel wiring all come from
 * DashboardConfigDialog.
 */
package org.cyberix.wifi.customer.samples.dashboard;

import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.ComboBox;

import java.io.Serializable;
import java.util.EnumSet;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.wifi.customer.config.DashboardConfig;
import org.cyberix.wifi.customer.config.dashboard.DashboardMonitoringDataPanelConfig;
import org.cyberix.wifi.customer.config.dashboard.DashboardSize;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.widget.ssid.DomainSsidWidget;

public class DashboardMonitoringConfigDialog extends DashboardConfigDialog {

    public DashboardMonitoringConfigDialog(DashboardConfig config,
            EnumSet<DashboardSize> availableSizes, ConfigChangedListener listener) {
        super(config, availableSizes, listener);
    }

    /**
     * Runs from within the superclass constructor for each row. No monitoring type needs an SSID,
     * so the listener hides the SSID widget whenever a type is set, including the initial none.
     */
    @Override
    protected ComboBox createPanelTypeSelect(DomainSsidWidget ssidWidget) {
        final ComboBox dataType = new ComboBox();
        dataType.addStyleName("light-ui-combobox");
        dataType.setWidth("480px");
        dataType.setNullSelectionAllowed(false);
        dataType.addItems((Object[]) DashboardMonitoringPanelType.values());
        dataType.addValueChangeListener(
                (Property.ValueChangeListener & Serializable) event -> ssidWidget.setVisible(
                        ((DashboardMonitoringPanelType) dataType.getValue()).isSsidNeeded())
        );
        dataType.setValue(DashboardMonitoringPanelType.none);
        return dataType;
    }

    /**
     * Declared final, so no further subclass can change the result format. Walks the inherited row
     * map in index order and adds one DashboardMonitoringDataPanelConfig per row, built from its
     * type alone.
     */
    @Override
    protected final DashboardConfig getResult() {
        final DashboardConfig result = new DashboardConfig();
        result.setSize((DashboardSize) getSizeSelect().getValue());
        for (final CyberixPair<ComboBox, DomainSsidWidget> panel : getPanelsData().values()) {
            final DashboardMonitoringPanelType type =
                    (DashboardMonitoringPanelType) panel.getParamOne().getValue();
            final NbiNameDomain ssidDomain = (NbiNameDomain) panel.getParamTwo().getValue();
            final DashboardMonitoringDataPanelConfig panelConfig;
            panelConfig = new DashboardMonitoringDataPanelConfig(type);
            result.getPanels().add(panelConfig);
        }
        return result;
    }
}
