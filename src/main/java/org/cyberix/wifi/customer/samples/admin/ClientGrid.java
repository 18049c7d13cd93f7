/*
 * Builds a multi-select grid of UserInfo beans, giving each known column a localized header,
 * rendering the two date columns with a fixed timestamp format and converting the attribute-list
 * column for display. Each column is looked up by property id and configured only if found, so an
 * absent property is skipped. After the columns are set up, the grid sorts by login ascending and
 * installs the given item sorter on the container. The overrides allow sorting only on login, keep
 * login and domain from being hidden, and filter rows on login text.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.filter.Or;
import com.vaadin.v7.data.util.filter.SimpleStringFilter;
import com.vaadin.v7.ui.renderers.DateRenderer;

import java.text.SimpleDateFormat;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.component.grid.converter.AttrListConverter;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.users.CyberixItemContainer;
import org.cyberix.wifi.customer.samples.users.UserItemSorter;

public class ClientGrid extends CyberixGrid<UserInfo> {

    public ClientGrid(final UserItemSorter itemSorter) {

        super(UserInfo.class);

        // The columns configured below are looked up only after this container is set as the data
        // source.
        final BeanItemContainer<UserInfo> container = new CyberixItemContainer<UserInfo>(UserInfo.class);

        Log.L.debug("ClientGrid:: Start");
        setContainerDataSource(container);
        setSizeFull();
        setSelectionMode(SelectionMode.MULTI);

        // attrList, description and serviceUser are configured below but are not in this ordering.
        setColumnOrder("login", "createDate", "expireDate", "role", "family", "opName", "phone", "email", "domain");

        Column column = getColumn("login");
        // Every getColumn lookup below is null-checked, so a property missing from the container
        // leaves its column unconfigured.
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.name"));
        }
        column = getColumn("createDate");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("attr.name.createDate"));
            // The empty string is what a null date shows; the pattern gives 24-hour time down to
            // seconds.
            column.setRenderer(new DateRenderer(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), ""));
        }

        column = getColumn("expireDate");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.end"));
            column.setRenderer(new DateRenderer(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), ""));
        }
        column = getColumn("role");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.user.roletitle"));
        }
        column = getColumn("attrList");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("attr.name.attrList"));
            // The converter turns the attribute list into the text shown in the cell.
            column.setConverter(new AttrListConverter());
        }
        column = getColumn("family");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.family"));
        }
        column = getColumn("opName");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.opName"));
        }
        column = getColumn("phone");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.phone"));
        }

        column = getColumn("email");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.email"));
        }

        column = getColumn("description");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.descr"));
        }
        column = getColumn("domain");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.users.column.domain"));
        }

        column = getColumn("serviceUser");
        if (column != null) {
            column.setHeaderCaption(Msg.getMessage("view.user.systemAccount.title"));
        }
        setColumnsVisibility();
        sort("login", SortDirection.ASCENDING);

        // The sorter is initialised with the key "user" and "ASC" before being attached to the
        // container.
        itemSorter.init("user", "ASC");
        getContainer().setItemSorter(itemSorter);

        Log.L.debug("ClientGrid:: Finish");
    }

    @Override
    public String getName() {
        return "clientTable";
    }

    @Override
    public boolean isColumnSortable(final String propertyId) {
        // Only login reports as sortable, which matches the single sort applied in the
        // constructor.
        return "login".equals(propertyId);
    }

    @Override
    public boolean isColumnNotHidden(final String propertyId) {
        // Login and domain are the two columns reported as never hidden.
        return propertyId.equals("login") || propertyId.equals("domain");
    }

    @Override
    public void setFilter(final String filterString) {
        // Clearing all filters first makes each call replace the previous filter, and an empty
        // string leaves the rows unfiltered.
        getContainer().removeAllContainerFilters();
        if (filterString.length() > 0) {
            // Matching ignores case and may occur anywhere in the login, so "adm" matches
            // "SysAdmin".
            final SimpleStringFilter nameFilter = new SimpleStringFilter("login", filterString, true, false);
            // An Or with a single operand matches exactly what nameFilter matches.
            getContainer().addContainerFilter(new Or(nameFilter));
        }
    }

    @Override
    public String getFilter() {
        // This always returns an empty string, whatever setFilter last received.
        return "";
    }

}
