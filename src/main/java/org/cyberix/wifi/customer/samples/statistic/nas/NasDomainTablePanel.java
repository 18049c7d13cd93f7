/*
 * Shows per-domain traffic statistics in a Vaadin 7 grid backed by an IndexedContainer whose
 * properties come from the column descriptors passed in. setValues stores a list and swaps each
 * item's input and output octets, but the grid shows the list only after reload, which clears the
 * container and refills it row by row through setData. Column visibility and width are saved to
 * and restored from the user profile under one table key, so storeControls and loadControls must
 * agree on that key and on the column ids.
 */
package org.cyberix.wifi.customer.samples.statistic.nas;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.renderers.Renderer;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;

public class NasDomainTablePanel extends Grid implements ITab {
    private List<ApDomainStatisticsItem> data;
    private final IndexedContainer container;
    private final List<TableColumnDescriptor<?, ApDomainStatisticsItem>> columns;

    /**
     * The descriptor list is kept and reused on every fill, so its order fixes the container
     * property order and the column ids used in every later lookup.
     */
    public NasDomainTablePanel(List<TableColumnDescriptor<?, ApDomainStatisticsItem>> columns) {
        this.columns = columns;

        container = new IndexedContainer();

        for (TableColumnDescriptor<?, ApDomainStatisticsItem> descriptor : columns) {
            // Each property defaults to an empty string, and every property is added before
            // setContainerDataSource so the grid gets one column per descriptor.
            container.addContainerProperty(descriptor.getColumnId(), descriptor.getValueClass(), "");
        }
        setContainerDataSource(container);
        for (TableColumnDescriptor<?, ApDomainStatisticsItem> descriptor : columns) {
            Column gridColumn = getColumn(descriptor.getColumnId());
            gridColumn.setHidable(descriptor.isHidable());
            gridColumn.setHeaderCaption(Msg.getMessage(descriptor.getColumnNameLangKey()));
            gridColumn.setSortable(descriptor.isSortable());

            Renderer renderer = descriptor.getRenderer();
            if (renderer != null) {
                gridColumn.setRenderer(renderer);
            }
        }

        // These width calls and the sort below expect the descriptors to include the column ids
        // "extra_column" and "domain"; setting the minimum, the width and the maximum all to 50
        // pins that column at 50 pixels.
        getColumn("extra_column").setMinimumWidth(50);
        getColumn("extra_column").setWidth(50);
        getColumn("extra_column").setMaximumWidth(50);

        sort("domain", SortDirection.ASCENDING);

        setSelectionMode(SelectionMode.NONE);
    }

    public void setValues(List<ApDomainStatisticsItem> data) {
        // Null or empty input clears the stored list, so a later reload leaves the grid empty.
        this.data = null;
        if (data != null && data.size() > 0) {
            this.data = data;
            // The swap changes the caller's items in place, so handing in the same items twice
            // swaps them back; for example input 10 and output 20 become 20 and 10, then 10 and 20
            // again.
            swapInputOutputTraffic(this.data);
        }
    }

    public List<ApDomainStatisticsItem> getValues() {
        return data;
    }

    /**
     * The for-each loop throws on a null list, while null octet values are simply exchanged.
     */
    public static void swapInputOutputTraffic(List<ApDomainStatisticsItem> input) {
        for (ApDomainStatisticsItem item : input) {
            BigInteger temp = item.getInputOctets();
            item.setInputOctets(item.getOutputOctets());

            item.setOutputOctets(temp);
        }
    }

    @Override
    public void reload() {
        // Clearing first means that each reload replaces the rows instead of appending to them.
        container.removeAllItems();
        if (getContainerDataSource().size() != 0) {
            getSelectionModel().reset();
        }
        if (data != null) {
            setData(data);
        }
    }

    protected void setData(List<ApDomainStatisticsItem> list) {
        for (ApDomainStatisticsItem item : list) {
            // The item object itself is the row id, and each column's value is computed by its
            // descriptor and written into that row's property.
            container.addItem(item);
            for (TableColumnDescriptor<?, ApDomainStatisticsItem> descriptor : columns) {
                Property p = container.getContainerProperty(item, descriptor.getColumnId());
                Object value = descriptor.getValue(item);
                p.setValue(value);
            }
        }
    }

    @Override
    public void rewrite() {
        reload();
    }

    /**
     * Saves each column's visibility flag and width under "nasGroupStatsTable". A failure is logged
     * and does not stop the other columns. An unset Vaadin width is negative, and the cast
     * truncates fractions.
     */
    @Override
    public void storeControls() {
        for (Column column : getColumns()) {
            try {
                UserProfileStorage.getInstance().setColumnViewStatus(
                        "nasGroupStatsTable", column.getPropertyId() + "", !column.isHidden());
            } catch (CyberixException exception) {
                Log.L.error("Unable to save column status : " + exception.toString());
            }
            try {
                UserProfileStorage.getInstance().setColumnWidth(
                        "nasGroupStatsTable", column.getPropertyId() + "", (int) column.getWidth());
            } catch (CyberixException exception) {
                Log.L.error("Unable to save column status : " + exception.toString());
            }
        }
    }

    @Override
    public void loadControls() {
        try {
            Map<String, Boolean> status = UserProfileStorage.getInstance().
                    getColumnViewStatusList("nasGroupStatsTable");
            if (status.size() > 0) {
                for (TableColumnDescriptor<?, ApDomainStatisticsItem> column : columns) {
                    String columnId = column.getColumnId();
                    // A column missing from the saved map defaults to true and stays visible,
                    // while an empty map leaves every column as it is.
                    getColumn(columnId).setHidden(!status.getOrDefault(columnId, true));
                }
            }
        } catch (CyberixException exception) {
            Log.L.error("Unable to restore columns visibility", exception);
        }
        try {
            Map<String, Integer> result = UserProfileStorage.getInstance().
                    getColumnWidthStatusList("nasGroupStatsTable");
            if (result.size() > 0) {
                for (TableColumnDescriptor<?, ApDomainStatisticsItem> column : columns) {
                    String columnId = column.getColumnId();
                    Integer savedWidthOpt = result.get(columnId);
                    if (savedWidthOpt != null) {
                        // Negative saved widths are skipped so those columns keep the grid's own
                        // sizing; for example -1 leaves the column untouched, while 120 sets it to
                        // 120.
                        if (savedWidthOpt >= 0) {
                            Column gridColumn = getColumn(columnId);
                            gridColumn.setWidth(savedWidthOpt);
                        }
                    }
                }
            }
        } catch (CyberixException exception) {
            Log.L.error("Unable to restore columns width", exception);
        }
    }
}
