/*
 * Multi-select grid of RadiusNas rows with fixed columns plus one column for each extra server
 * parameter. Only name, IP and domain are always shown, and the list starts sorted by name in
 * descending order. The filter string is held here and normalized to empty.
 */
package org.cyberix.wifi.customer.samples.radiusnas;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.ui.Grid;

import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.component.renderer.StringRenderer;
import org.cyberix.wifi.customer.samples.data.RadiusNas;
import org.cyberix.wifi.customer.tools.StringTools;

public class RadiusNasGrid extends CyberixGrid<RadiusNas> {

    private String filterString;

    /**
     * Contructor.
     * @param paramsList param List
     */
    public RadiusNasGrid(List<NbiParameter> paramsList) {
        super(RadiusNas.class);

        Grid.Column column = addColumn("name");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.authnas.column.name"));
        }

        column = addColumn("descr");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.authnas.column.descr"));
        }

        column = addColumn("ip");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.authnas.column.ip"));
        }
        column = addColumn("secret");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.authnas.column.secret"));
        }
        column = addColumn("domain");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.authnas.column.domain"));
        }

        column = addColumn("emsName");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.authnas.column.emsName"));
            column.setRenderer(new StringRenderer());
            column.setEditable(false);
        }

        for (NbiParameter p : paramsList) {
            // A parameter name such as "IpAddress" becomes the property "ipAddress"; an empty name
            // would throw StringIndexOutOfBoundsException. The parameter's value becomes the
            // column header.
            column = addColumn(p.getName().substring(0, 1).toLowerCase() + p.getName().substring(1));
            if (column != null) {
                column.setHeaderCaption(p.getValue());
            }
        }

        setSizeFull();
        setSelectionMode(SelectionMode.MULTI);
        // Only the first four columns are ordered explicitly; the rest follow in their existing
        // order.
        setColumnOrder("name", "domain", "descr", "ip");

        setColumnsVisibility();
        sort("name", SortDirection.DESCENDING);

        filterString = "";
    }

    @Override
    public void setFilter(String filterString) {
        // Null, empty and the literal text "null" are all stored as an empty filter.
        if (StringTools.isEmpty(filterString) || filterString.equals("null")) {
            filterString = "";
        }
        this.filterString = filterString;
    }

    @Override
    public String getFilter() {
        return filterString;
    }

    @Override
    public String getName() {
        return "radiusnasTable";
    }

    @Override
    public boolean isColumnNotHidden(String column) {
        // Only name, ip and domain return true; every other column, including the extra parameter
        // columns, returns false.
        if (column.equals("name")) {
            return true;
        }
        if (column.equals("ip")) {
            return true;
        }
        if (column.equals("domain")) {
            return true;
        }
        return false;
    }
}
