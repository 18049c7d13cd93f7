/*
 * Dashboard panel that shows the top entries of a map of series as a Vaadin table and can export
 * the same table as PDF markup. Data arrives through setData and is drawn on rewrite. A non-empty
 * map with at least one non-zero value is rebuilt into a fresh table; otherwise the current table
 * is only cleared. The table has one Double column per series plus a final domain column, and its
 * rows are the 10 keys with the largest values in the first series. toPdfText reads back the table
 * built by the last redraw.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.vaadin.ui.Component;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardSSIDDataPanel;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;

public class TopTablePanel extends DashboardSSIDDataPanel {

    private static final int DEFAULT_LIMIT = 10;

    private Table table;

    private final BytesInDoubleToStringConverter converter;

    /**
     * The outer key is the series label, used as a column; the inner map goes from domain key to
     * value.
     */
    private Map<String, Map<String, Double>> data;

    public TopTablePanel(String caption, BytesInDoubleToStringConverter converter, GraphicHintData hintData) {
        super(null, null, caption, hintData);
        this.converter = converter;
        init();
    }

    @Override
    public void rewrite() {
        redrawAdaptive();
    }

    private void redrawAdaptive() {
        if (hasData()) {
            redraw();
        } else {
            redrawNoData();
        }
    }

    public boolean hasData() {
        // The checks short-circuit, so isZero only runs on a non-null, non-empty map.
        return data != null && !data.isEmpty() && !isZero();
    }

    public void setData(Map<String, Map<String, Double>> newData) {
        this.data = newData;
    }

    @Override
    public synchronized void reload() {
    }

    @Override
    protected Component createPanelContent() {
        return new Table();
    }

    private Boolean isZero() {
        Collection<Map<String, Double>> collection = data.values();
        for (Map<String, Double> map : collection) {
            for (Double val : map.values()) {
                if (val != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private void redrawNoData() {
        if (table == null) {
            return;
        }
        // This clears the rows only; the columns and the displayed content stay as they were.
        table.removeAllItems();
    }

    private void redraw() {
        try {
            table = new Table();
            Map<String, Map<String, Double>> data = getData();
            Set<String> stringSet = data.keySet();
            for (String l : stringSet) {
                // A series with an empty label gets a message text as its column header instead.
                if (l.isEmpty()) {
                    l = Msg.getMessage("view.voucher.number");
                }
                // Columns are added in entrySet order, and each row below adds its values in that
                // same order, so the cells line up with the columns by position.
                table.addContainerProperty(l, Double.class, null);
                if (converter != null) {
                    table.setConverter(l, converter);
                }
            }
            table.addContainerProperty(Msg.getMessage("view.statistic.domain"), String.class, null);
            ArrayList<String> keys = new ArrayList<>();
            // Row keys come from the first series only, and keys missing from another series leave
            // null cells in that column. For example, a first series {x:3, y:7} gives the rows y,
            // then x.
            Map.Entry<String, Map<String, Double>> dataEntry = data.entrySet().iterator().next();
            Map<String, Double> plot = dataEntry.getValue();
            if (!plot.isEmpty()) {
                plot.entrySet().stream()
                        .sorted((f1, f2) -> -Double.compare(f1.getValue(), f2.getValue()))
                        .limit(DEFAULT_LIMIT)
                        .forEach(f -> keys.add(f.getKey()));
            }
            for (String key : keys) {
                ArrayList<Object> row = new ArrayList<>();
                for (Map.Entry<String, Map<String, Double>> entry : data.entrySet()) {
                    Map<String, Double> map = entry.getValue();
                    Double value = map.get(key);
                    row.add(value);
                }
                row.add(key);
                // The domain key is also the item id, and it is unique because it is a map key.
                table.addItem(row.toArray(), key);
            }
            table.setPageLength(DEFAULT_LIMIT);
            table.setEnabled(true);
            table.setSizeFull();
            table.addHeaderClickListener((Table.HeaderClickListener & Serializable) event -> table.sort());
            if (getLayoutHeader() != null) {
                VerticalLayout panelLayout = new VerticalLayout();
                panelLayout.setWidth("100%");
                panelLayout.addComponent(getLayoutHeader());
                panelLayout.addComponent(table);
                setContent(panelLayout);
            } else {
                setContent(table);
            }
        } catch (Exception e) {
            // Any failure here is only logged; the panel keeps the content it had before.
            Log.L.error("redraw Top Table Panel error: " + e);
        }
    }

    @Override
    public Map<String, Map<String, Double>> getData() {
        return data;
    }

    public String toPdfText() {
        return toPdfText(false);
    }

    public String toPdfText(boolean valuesAreDomains) {
        StringBuilder sb = new StringBuilder();


        // Column widths are set only for 2 columns (50/50) or 3 columns (20/20/60); with any other
        // count no initTable markup is added.
        int tableCountColumn = table.getContainerPropertyIds().size();
        if (tableCountColumn == 3) {
            sb.append(PdfGenerationTools.initTable(20, 20, 60));
        } else if (tableCountColumn == 2) {
            sb.append(PdfGenerationTools.initTable(50, 50));
        }
        List<String> cells = new ArrayList<>();
        //table head
        for (String l : table.getColumnHeaders()) {
            cells.add(PdfGenerationTools.getFormattedCell(l));
        }
        sb.append(PdfGenerationTools.initTableRow());
        cells.forEach(sb::append);
        sb.append(PdfGenerationTools.closeTableRow());
        //table data
        List<Object> indexList = new ArrayList<>();
        indexList.addAll(table.getItemIds());
        // Rows follow the container's item-id order, using i - 1 as the index into indexList.
        for (int i = 1; i <= table.size(); i++) {
            cells.clear();
            for (String l : table.getColumnHeaders()) {
                // Cells are looked up by header text, which serves as the property id because no
                // explicit column headers are set.
                Object o = table.getItem(indexList.get(i - 1)).getItemProperty(l).getValue();
                // A null value, or one that is neither String nor Double, becomes an empty cell.
                String tmp = "";
                if (o instanceof String) {
                    tmp = o.toString();
                }
                if (o instanceof Double) {
                    Double d = (Double) o;
                    if (converter != null) {
                        // The converter's presence only chooses this static conversion; the
                        // converter instance itself is not used here.
                        tmp = BytesInDoubleToStringConverter.convert(d);
                    } else {
                        // Whole numbers lose their decimal part, so 12.0 prints as "12" while 12.5
                        // stays "12.5".
                        double frac = d % 1;
                        if (frac != 0) {
                            tmp = o.toString();
                        } else {
                            tmp = String.valueOf(d.intValue());
                        }
                    }
                }

                // When the flag is set, every cell is domain-encoded, numeric cells included.
                tmp = valuesAreDomains ? PdfGenerationTools.encodeDomain(tmp) : tmp;
                cells.add(PdfGenerationTools.getFormattedCell(tmp));
            }
            sb.append(PdfGenerationTools.initTableRow());
            cells.forEach(sb::append);
            sb.append(PdfGenerationTools.closeTableRow());
        }
        sb.append(PdfGenerationTools.closeTable());
        return sb.toString();
    }
}
