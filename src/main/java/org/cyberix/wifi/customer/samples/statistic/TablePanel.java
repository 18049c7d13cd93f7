/*
 * Shows statistics as rows in a Vaadin 7 Grid and exports them as CSV. The date column is created
 * once; the other columns are rebuilt on each setValues or setValuesFromNbi call from the given
 * column names, sorted alphabetically. Each data row's items fill those columns by position.
 * Columns whose names start with either traffic prefix hold byte counts as BigInteger, show them
 * through a byte converter and export them in megabytes. reload and rewrite do nothing, so the
 * content changes only through the two setters.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.Grid;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphSingle;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusStatisticItemArray;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.proto.ItemGraphSingle;
import org.cyberix.wifi.customer.proto.StatisticItemArray;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardSSIDDataPanel;
import org.cyberix.wifi.customer.samples.statistic.nas.BytesInBigIntegerToStringConverter;
import org.cyberix.wifi.customer.tools.ExportTools;

public class TablePanel extends DashboardSSIDDataPanel implements ICsvFormatter {
    /**
     * TreeSet sorts and deduplicates the names, and that order sets both the grid columns and the
     * positions that row items fill.
     */
    private final Set<String> columns = new TreeSet<>();
    private Grid grid;
    
    /**
     * Set in createPanelContent; it is both the header and the property id of the one column that
     * is never removed.
     */
    private String dateTitle;

    /**
     * Prefixes matched with startsWith to find traffic columns.
     */
    private static String inputTraffic = "Входящий трафик";
    private static String outputTraffic = "Исходящий трафик";
    private static String sessionTime = "Время сессии";
    
    
    public TablePanel(RadiusStatisticAction action) {
        super(null, null, action.getCaption(), null);
        init();
    }

    @Override
    public void init() {
        Component component = createPanelContent();
        setContent(component);
    }

    @Override
    protected Component createPanelContent() {
        dateTitle = Msg.getMessage("view.graphic.table.column.date");
        grid = new Grid();
        grid.setSelectionMode(Grid.SelectionMode.NONE);
        grid.setSizeFull();
        grid.addColumn(dateTitle, String.class);
        grid.setId(DomId.PANEL_GRID.getId());
        return grid;
    }
    
    /**
     * Matches by prefix, so any name that begins with a traffic label counts. A null name throws
     * NullPointerException.
     */
    private boolean isTraffic(String name) {
        return name.startsWith(inputTraffic) || 
                name.startsWith(outputTraffic);
    }


    /**
     * Takes row data with times in milliseconds. Steps: reset the column set, drop all rows,
     * remove every non-date column from both grid and container, add the new columns, sort, then
     * add the rows.
     */
    void setValuesFromNbi(List<NbiRadiusStatisticItemArray> data, Set<String> c) {
        columns.clear();
        if (c != null) {
            columns.addAll(c);
        }
        grid.getContainerDataSource().removeAllItems();
        Stream<Object> columnIds = grid.getColumns().stream()
                .map(Grid.Column::getPropertyId)
                .filter(id -> !id.equals(dateTitle));
        columnIds.forEach(id -> {
            grid.removeColumn(id);
            grid.getContainerDataSource().removeContainerProperty(id);
        });
        
        for (String name : columns) {
            Class cls = Double.class;
            if (isTraffic(name)){
                cls = BigInteger.class;
            }
            Grid.Column column = grid.addColumn(name, cls).setHeaderCaption(name);
            if (isTraffic(name)){
                column.setConverter(new BytesInBigIntegerToStringConverter());
            }
        }
        
        // The "yyyy-MM-dd HH:mm:ss" text sorts in time order when compared as a string.
        grid.sort(dateTitle, SortDirection.ASCENDING);
        // Each row gets its own buffer, so cells a row lacks stay empty. Slot 0 holds the time and
        // slot i + 1 holds item i.
        for (NbiRadiusStatisticItemArray array : data) {
            // Items are matched to columns by index, not by name, so item i must belong to the
            // i-th sorted column. With 2 columns and 3 items, v has length 3 and the third item is
            // dropped by the bounds check.
            Object[] v = new Object[columns.size() + 1];
            // The NBI time is used directly as milliseconds.
            String time = Convert.getDateAsStr(new Date(array.getTime().longValue()), "yyyy-MM-dd HH:mm:ss");
            v[0] = time;
            for (int i = 0; i < array.getItem().getItem().size(); i++) {
                NbiRadiusItemGraphSingle single = array.getItem().getItem().get(i);
                if (single != null) {
                    String name = single.getName();
                    Object value = single.getValue();
                    if (isTraffic(name)){
                        // Traffic values come as Double and are cut to whole bytes: 1536.7 becomes
                        // 1536.
                        value = BigInteger.valueOf(((Double) value).longValue());
                    }
                    if (i + 1 < v.length) {
                        v[i + 1] = value;
                    }
                }
            }
            grid.addRow(v);
        }
    }    
    
    /**
     * Same as setValuesFromNbi, but it reads the proto types, and their time is in seconds.
     */
    void setValues(List<StatisticItemArray> data, Set<String> c) {
        columns.clear();
        if (c != null) {
            columns.addAll(c);
        }
        grid.getContainerDataSource().removeAllItems();
        Stream<Object> columnIds = grid.getColumns().stream()
                .map(Grid.Column::getPropertyId)
                .filter(id -> !id.equals(dateTitle));
        columnIds.forEach(id -> {
            grid.removeColumn(id);
            grid.getContainerDataSource().removeContainerProperty(id);
        });
        
        for (String name : columns) {
            Class cls = Double.class;
            if (isTraffic(name)){
                cls = BigInteger.class;
            }
            Grid.Column column = grid.addColumn(name, cls).setHeaderCaption(name);
            if (isTraffic(name)){
                column.setConverter(new BytesInBigIntegerToStringConverter());
            }
        }
        
        grid.sort(dateTitle, SortDirection.ASCENDING);
        for (StatisticItemArray array : data) {
            Object[] v = new Object[columns.size() + 1];
            // Seconds are turned into milliseconds: 60 becomes 60000.
            String time = Convert.getDateAsStr(new Date(TimeUnit.SECONDS.toMillis(array.getTime())), "yyyy-MM-dd HH:mm:ss");
            v[0] = time;
            for (int i = 0; i < array.getItemList().size(); i++) {
                ItemGraphSingle single = array.getItemList().get(i);
                if (single != null) {
                    String name = single.getName();
                    Object value = single.getValue();
                    if (isTraffic(name)){
                        value = BigInteger.valueOf(((Double) value).longValue());
                    }
                    if (i + 1 < v.length) {
                        v[i + 1] = value;
                    }
                }
            }
            grid.addRow(v);
        }
    }

    
    @Override
    public StringBuilder getCsvReport() {
        // Fields are separated by ';'. Traffic cells become megabytes, Double cells become
        // truncated integers (12.9 gives "12"), and other cells return null, which leaves their
        // formatting to exportGridV2.
        return ExportTools.exportGridV2(grid, ';', (column, property) -> {
            if (isTraffic(column.getPropertyId().toString())) {
                String label = Msg.getMessage("megabyte.short.label");
                BigDecimal decimal = new BigDecimal((BigInteger) property.getValue())
                        .divide(new BigDecimal(BytesInBigIntegerToStringConverter.ONE_MB));
                // Whole values print with no decimals ("3 label"), others with one decimal ("2.5
                // label"). %.1f uses the default locale, which may print a comma.
                if (BytesInBigIntegerToStringConverter.isWholeNumber(decimal)) {
                    return String.format("%d %s", decimal.intValue(), label);
                }
                return String.format("%.1f %s", decimal.doubleValue(), label);
            } else if (Double.class.isAssignableFrom(property.getType())) {
                return String.valueOf(((Double) property.getValue()).longValue());
            }
            return null;
        });
    }

    /**
     * No-op, as is rewrite: the grid only changes when one of the setters is called.
     */
    @Override
    public void reload() {
        // ignore
    }

    @Override
    public void rewrite() {
        // ignore
    }

    public Grid getGrid() {
        return grid;
    }
}
