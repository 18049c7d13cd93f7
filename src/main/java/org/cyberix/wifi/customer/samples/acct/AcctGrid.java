/*
 * Shows accounting rows in a Vaadin 7 grid backed by a BeanItemContainer of CCAcct, with byte and
 * session-length converters and a footer row for totals. Sorting is handed to an AcctItemSorter,
 * so a click on a sortable header makes the owner reload from the server instead of reordering
 * rows locally. setItems shows session rows with a summary in the footer, and setItemsForProfile
 * shows the rows alone.
 */
package org.cyberix.wifi.customer.samples.acct;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItem;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.data.util.filter.Or;
import com.vaadin.v7.data.util.filter.SimpleStringFilter;
import com.vaadin.v7.ui.Grid;

import java.math.BigInteger;
import java.util.Collection;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.statistic.nas.BytesInBigIntegerToStringConverter;
import org.cyberix.wifi.customer.samples.statistic.ssid.GridColumns;

public class AcctGrid extends CyberixGrid<CCAcct> {

    private final Grid.FooterRow sumFooter;

    public AcctGrid(AcctItemSorter itemSorter) {
        super(CCAcct.class);
        BytesInBigIntegerToStringConverter bytesInBigIntegerToStringConverter = new BytesInBigIntegerToStringConverter();

        Log.L.debug("AcctGrid:: Start");

        BeanItemContainer<CCAcct> container = new BeanItemContainer<>(CCAcct.class);
        setContainerDataSource(container);
        setSizeFull();

        setSelectionMode(Grid.SelectionMode.SINGLE);
        setColumnOrder("username", "domain", "inputOctets", "outputOctets", "sessionTime");
        for(Grid.Column column : getColumns()) {
            String colName = column.getPropertyId().toString();
            column.setHeaderCaption(Msg.getMessage("view.acct.column." + colName));
            column.setHidable(true);
            // Only these four properties can be sorted, and they are the names AcctItemSorter maps
            // to server order fields.
            column.setSortable(colName.equals("username") ||
                    colName.equals("startTime") ||
                    colName.equals("stopTime") ||
                    colName.equals("domain")
            );
            if(colName.equals("inputOctets") || colName.equals("outputOctets")) {
                column.setConverter(bytesInBigIntegerToStringConverter);
            } else if (colName.equals("sessionTime")) {
                column.setConverter(new SessionLengthConverter());
            }

        }
        // Sorting happens before the custom sorter is installed, so the constructor never runs the
        // reload callback. init then records the same username ascending order, so the first query
        // matches the grid's sort.
        sort("username", SortDirection.ASCENDING);
        itemSorter.init("username", "ASC");
        getContainer().setItemSorter(itemSorter);

        Grid.Column c = getColumn("outputPacketLost");
        if(c != null) {
            c.setHidden(true);
        }

        sumFooter = appendFooterRow();
        Log.L.debug("UserGrid:: Finish");
    }

    @Override
    public void setFilter(String filterString) {
        getContainer().removeAllContainerFilters();
        // filterString must not be null; an empty string just clears all filters. The single name
        // filter ignores case and matches anywhere in the value.
        if (filterString.length() > 0) {
            SimpleStringFilter nameFilter = new SimpleStringFilter("name", filterString, true, false);
            getContainer().addContainerFilter(new Or(nameFilter));
        }
    }

    @Override
    public String getFilter() {
        return "";
    }

    /**
     * Changes the given objects: the input and output octets of every row and of the summary are
     * exchanged, so passing the same objects twice swaps them back. The summary must not be null.
     */
    public void setItems(Collection<CCAcct> acctData, CCAcct summary) {
        // The BeanItem reads the summary through its getters each time a value is asked for, so
        // the footer values taken below already reflect the swap made after this line.
        BeanItem<CCAcct> beanItem = new BeanItem<>(summary);
        for (CCAcct item : acctData) {
            // swap input and output octets
            BigInteger temp = item.getInputOctets();
            item.setInputOctets(item.getOutputOctets());
            item.setOutputOctets(temp);
        }

        // swap input and output octets
        BigInteger temp = summary.getInputOctets();
        summary.setInputOctets(summary.getOutputOctets());
        summary.setOutputOctets(temp);

        for (Grid.Column col : getColumns()) {

            String colName = col.getPropertyId().toString();
            if(GridColumns.ssidName.name().equals(colName)
                || GridColumns.ssidDomain.name().equals(colName)) {
                continue;
            }
            String footerText = "-";
            Converter converter = col.getConverter();
            if (converter instanceof BytesInBigIntegerToStringConverter) {
                BytesInBigIntegerToStringConverter stringConverter = (BytesInBigIntegerToStringConverter) converter;
                footerText = stringConverter.convertToPresentation(
                        (BigInteger) beanItem.getItemProperty(col.getPropertyId()).getValue(),
                        String.class,
                        getLocale()
                );
            } else {
                Property p = beanItem.getItemProperty(col.getPropertyId());
                if(p != null && p.getValue() != null) {
                    footerText = p.getValue().toString();
                }
            }

            // Only the two octet columns show the summary value. Every other footer cell gets "-",
            // and the first visible one is relabelled afterwards by setSumFooterName.
            if(colName.equals("inputOctets") || colName.equals("outputOctets")) {
                sumFooter.getCell(col.getPropertyId()).setText(footerText);
            } else {
                sumFooter.getCell(col.getPropertyId()).setText("-");
            }

        }

        super.setItems(acctData);
        setSumFooterName();
    }

    /**
     * Loads the rows as they are, without swapping counters or touching the footer.
     */
    public void setItemsForProfile(Collection<CCAcct> acctData) {
        super.setItems(acctData);
    }

    /**
     * Puts the footer caption in the first column that is not hidden; if every column is hidden,
     * nothing is written.
     */
    void setSumFooterName() {
        // find first visible column to set msg if several columns are hidden
        Grid.Column col = null;
        for (Grid.Column column : getColumns()) {
            if (!column.isHidden()) {
                col=column;
                break;
            }
        }
        if (col!=null)
            sumFooter.getCell(col.getPropertyId()).setText(Msg.getMessage("acct.grid.footer.name"));
    }

}
