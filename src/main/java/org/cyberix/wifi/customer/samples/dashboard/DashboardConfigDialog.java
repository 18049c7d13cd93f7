/*
 * Builds the dialog that edits a dashboard's layout: a size combo box, a blueprint image for that
 * size, and a three-column grid with one row per panel holding its number, a panel type combo box
 * and an SSID picker. The constructor builds everything from the given or default config. Changing
 * the size grows or shrinks the grid in place, while panelsData tracks each row's widgets. On OK,
 * getResult reads those widgets back into a new DashboardConfig for the listener, and subclasses
 * change the type list and result through the protected hooks.
 */
package org.cyberix.wifi.customer.samples.dashboard;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Image;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Map;
import java.util.TreeMap;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.config.DashboardConfig;
import org.cyberix.wifi.customer.config.dashboard.AbstractDashboardPanelConfig;
import org.cyberix.wifi.customer.config.dashboard.DashboardDataPanelConfig;
import org.cyberix.wifi.customer.config.dashboard.DashboardSize;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.widget.ssid.DomainSsidWidget;
import org.cyberix.wifi.customer.widget.ssid.LazySsidLoader;

public class DashboardConfigDialog {
    /**
     * Maps each zero-based row index to that row's type combo box and SSID widget. Being a
     * TreeMap, its values come back in row order, so getResult lists panels in grid order.
     */
    private final Map<Integer, CyberixPair<ComboBox, DomainSsidWidget>> panelsData;

    private final DashboardConfig config;

    private ComboBox sizeSelect;

    private final SimpleDialog dialog;

    private GridLayout panelsDataLayout;

    public DashboardConfigDialog(DashboardConfig config, EnumSet<DashboardSize> availableSizes,
                                 final ConfigChangedListener listener) {
        // Both fields must be set before the content is built below, because initPanelsDataLayout
        // reads config and fills panelsData. A null config falls back to the default.
        this.config = null == config ? DashboardConfig.getDefault() : config;
        panelsData = new TreeMap<>();
        dialog = new SimpleDialog(
                "",
                createDialogContent(availableSizes));
        dialog.getOkButton().setId(DomId.DASHBOARD_DIALOG_BUTTON_SAVE.getId());
        dialog.getCancelButton().setId(DomId.DASHBOARD_DIALOG_BUTTON_CANCEL.getId());
        // Only OK reaches the listener, with a freshly built config; cancel produces no callback.
        dialog.setListener(responseType -> {
            if (responseType == SimpleDialog.ResponseType.OK) {
                listener.configChanged(getResult());
            }
            return true;
        });
    }

    /**
     * The constructor builds the rows, so an override of this method runs during superclass
     * construction and must not rely on subclass fields.
     */
    protected ComboBox createPanelTypeSelect(DomainSsidWidget ssidWidget) {
        final ComboBox dataType = new ComboBox();
        dataType.addStyleName("light-ui-combobox");
        dataType.setWidth("480px");
        dataType.setNullSelectionAllowed(false);
        dataType.addItems((Object[]) DashboardPanelType.values());
        // The intersection cast makes the lambda Serializable, as Vaadin components are kept in
        // the session. The SSID widget is shown only for types whose isSsidNeeded is true.
        dataType.addValueChangeListener(
                (Property.ValueChangeListener & Serializable) event ->
                        ssidWidget.setVisible(
                                ((DashboardPanelType) dataType.getValue()).isSsidNeeded())
        );
        // The listener is attached before this line, so setting none fires it and hides the SSID
        // widget. Callers may set another type afterwards.
        dataType.setValue(DashboardPanelType.none);
        return dataType;
    }

    /**
     * Keeps the grid's row count equal to columns times rows of the size, touching only the rows
     * past the smaller count, so existing rows keep their selections. Example: going from 4 to 6
     * panels adds rows 4 and 5, labelled "5" and "6", with type none. Going back from 6 to 4 drops
     * those rows and their map entries, and equal counts change nothing.
     */
    private void rewritePanelsDataLayout(final DashboardSize size) {
        final int totalCount = size.getColumns() * size.getRows();
        final int currentCount = panelsDataLayout.getRows();
        if (currentCount < totalCount) {// Increase total panels count
            panelsDataLayout.setRows(totalCount);
            for (int i = currentCount + 1; i <= totalCount; ++i) {
                final int index = i - 1;
                final DomainSsidWidget ssidWidget = makeSsidWidget(index);
                final ComboBox typeSelect = createPanelTypeSelect(ssidWidget);
                final Label panelIndexLabel = new Label(String.valueOf(i));
                typeSelect.setId(DomId.DASHBOARD_DIALOG_TYPE.getIdWithIndex(index));
                panelsDataLayout.addComponent(panelIndexLabel, 0, index);
                panelsDataLayout.setComponentAlignment(panelIndexLabel, Alignment.MIDDLE_CENTER);
                panelsDataLayout.addComponent(typeSelect, 1, index);
                panelsDataLayout.addComponent(ssidWidget, 2, index);
                panelsData.put(index, new CyberixPair(typeSelect, ssidWidget));
            }
        } else {
            if (currentCount > totalCount) {// Reduce total panels count
                for (int i = totalCount + 1; i <= currentCount; ++i) {
                    // All three cells and the map entry are removed before setRows, so the rows
                    // being cut are empty when the grid shrinks.
                    panelsDataLayout.removeComponent(0, i - 1);
                    panelsDataLayout.removeComponent(1, i - 1);
                    panelsDataLayout.removeComponent(2, i - 1);
                    panelsData.remove(i - 1);
                }
                panelsDataLayout.setRows(totalCount);
            }
        }
    }

    /**
     * Each row is prefilled with its stored type, and with the stored SSID only when both SSID and
     * domain are present. Requires config.getPanels() to hold at least columns times rows entries,
     * each an AbstractDashboardPanelConfig.
     */
    private GridLayout initPanelsDataLayout() {
        final int totalCount = config.getSize().getColumns() * config.getSize().getRows();
        final GridLayout result = new GridLayout(3, totalCount);
        result.setSpacing(true);
        result.setMargin(true);
        for (int i = 0; i < totalCount; ++i) {
            final AbstractDashboardPanelConfig panelConfig = (AbstractDashboardPanelConfig) config.getPanels().get(i);
            final DomainSsidWidget ssidWidget = makeSsidWidget(i);
            final ComboBox typeSelect = createPanelTypeSelect(ssidWidget);
            // Replacing the none default fires the listener again, which shows or hides the SSID
            // widget for this type.
            typeSelect.setValue(panelConfig.getType());
            typeSelect.setId(DomId.DASHBOARD_DIALOG_TYPE.getIdWithIndex(i));
            if (null != panelConfig.getSsid() && null != panelConfig.getDomain()) {
                final NbiNameDomain nameDomain = new NbiNameDomain();
                nameDomain.setName(panelConfig.getSsid());
                nameDomain.setDomain(panelConfig.getDomain());
                ssidWidget.setValue(nameDomain);
            }
            final Label panelIndexLabel = new Label(String.valueOf(i + 1));
            result.addComponent(panelIndexLabel, 0, i);
            result.setComponentAlignment(panelIndexLabel, Alignment.MIDDLE_CENTER);
            result.addComponent(typeSelect, 1, i);
            result.addComponent(ssidWidget, 2, i);
            panelsData.put(i, new CyberixPair(typeSelect, ssidWidget));
        }
        return result;
    }

    private static DomainSsidWidget makeSsidWidget(int index) {
        final DomainSsidWidget ssidWidget = new DomainSsidWidget(true, new LazySsidLoader());
        ssidWidget.setCaption(null);
        ssidWidget.setInputPrompt("SSID");
        ssidWidget.setId(DomId.DASHBOARD_DIALOG_SSID.getIdWithIndex(index));
        return ssidWidget;
    }

    /**
     * panelsDataLayout is created before the size listener is attached and a value is set. Setting
     * the value fires the listener, which loads the blueprint and calls rewritePanelsDataLayout on
     * that grid.
     */
    private Component createDialogContent(final EnumSet<DashboardSize> availableSizes) {
        final VerticalLayout content = new VerticalLayout();

        final GridLayout topGrid = new GridLayout(2, 1);

        final HorizontalLayout dashboardSizeLayout = new HorizontalLayout();
        dashboardSizeLayout.setMargin(true);
        final Image dashboardBlueprint = new Image();

        final Label sizeLabel = new Label(Msg.getMessage("view.dashboard.config.dialog.size"));
        dashboardSizeLayout.addComponent(sizeLabel);
        dashboardSizeLayout.setComponentAlignment(sizeLabel, Alignment.MIDDLE_CENTER);
        panelsDataLayout = initPanelsDataLayout();
        panelsDataLayout.setMargin(true);
        sizeSelect = new ComboBox();
        sizeSelect.addStyleName("light-ui-combobox");
        sizeSelect.addItems(availableSizes);
        sizeSelect.setNullSelectionAllowed(false);
        sizeSelect.setId(DomId.DASHBOARD_DIALOG_SIZE.getId());
        sizeSelect.addValueChangeListener(
                (Property.ValueChangeListener & Serializable)
                 event -> {
                    final DashboardSize ds = (DashboardSize) sizeSelect.getValue();
                    dashboardBlueprint.setSource(new ThemeResource(ds.getBlueprintFile()));
                    rewritePanelsDataLayout(ds);
                });
        // Fires the listener once: the blueprint shows the configured size, and the grid stays
        // unchanged because its row count already matches.
        sizeSelect.setValue(config.getSize());
        dashboardSizeLayout.addComponent(sizeSelect);
        topGrid.addComponent(dashboardSizeLayout);
        topGrid.addComponent(dashboardBlueprint);

        content.addComponent(topGrid);
        content.addComponent(panelsDataLayout);
        return content;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Builds one DashboardDataPanelConfig per row, in index order. SSID name and domain are kept
     * only when the row's type needs an SSID and one is selected; otherwise both are null, so an
     * SSID left from an earlier type is dropped.
     */
    protected DashboardConfig getResult() {
        final DashboardConfig result = new DashboardConfig();
        result.setSize((DashboardSize) sizeSelect.getValue());
        for (final CyberixPair<ComboBox, DomainSsidWidget> panel : panelsData.values()) {
            final DashboardPanelType type = (DashboardPanelType) panel.getParamOne().getValue();
            final NbiNameDomain ssidDomain = (NbiNameDomain) panel.getParamTwo().getValue();
            final DashboardDataPanelConfig panelConfig;
            if (type.isSsidNeeded() && null != ssidDomain) {
                panelConfig = new DashboardDataPanelConfig(type, ssidDomain.getName(),
                        ssidDomain.getDomain());
            } else {
                panelConfig = new DashboardDataPanelConfig(type, null, null);
            }
            result.getPanels().add(panelConfig);
        }
        return result;
    }

    protected ComboBox getSizeSelect() {
        return sizeSelect;
    }

    /**
     * Returns the live map, so a subclass's getResult reads the same widgets the dialog shows.
     */
    protected Map<Integer, CyberixPair<ComboBox, DomainSsidWidget>> getPanelsData() {
        return panelsData;
    }

    /**
     * Receives the newly built config when the user confirms with OK.
     */
    public interface ConfigChangedListener {

        void configChanged(DashboardConfig config);
    }

}
