/*
 * Multi-select grid of MAC bonds backed by a BeanItemContainer. The constructor fixes the column
 * order, localized captions and date converters, applies the initial sort and installs the
 * supplied item sorter on the container. The overrides make vendor the only unsortable column and
 * keep user name, domain and MAC from being hidden.
 */
package org.cyberix.wifi.customer.samples.users;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Grid;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.CyberixGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.crud.CalendarConverter;
import org.cyberix.wifi.customer.samples.data.MacBond;

public class MacBondGrid extends CyberixGrid<MacBond> {

	@Override
	public String getName() {
		return "macBondTable";
	}

	public MacBondGrid(final UserItemSorter itemSorter) {
		super(MacBond.class);

		Log.L.debug("MacBondGrid:: Start");
		BeanItemContainer<MacBond> container = new BeanItemContainer<MacBond>(MacBond.class);
		setContainerDataSource(container);

		setSizeFull();
		setSelectionMode(Grid.SelectionMode.MULTI);

		setColumnOrder("userName", "domainName", "mac", "vendor", "expires", "lastActivity");

		Grid.Column column;
		column = getColumn("userName");
		// getColumn gives null for a property the bean does not expose, so each caption is set
		// only when its column exists.
		if (column != null) {
			column.setHeaderCaption(Msg.getMessage("view.macBonds.column.userName"));
		}
		column = getColumn("domainName");
		if (column != null) {
			column.setHeaderCaption(Msg.getMessage("view.macBonds.column.domainName"));
		}
		column = getColumn("mac");
		if (column != null) {
			column.setHeaderCaption(Msg.getMessage("view.macBonds.column.mac"));
		}
		column = getColumn("vendor");
		if (column != null) {
			column.setHeaderCaption(Msg.getMessage("view.macBonds.column.vendor"));
		}
		column = getColumn("expires");
		if (column != null) {
			column.setHeaderCaption(Msg.getMessage("view.macBonds.column.expires"));
			column.setConverter(new CalendarConverter());
		}
		column = getColumn("lastActivity");
		if (column != null) {
			column.setHeaderCaption(Msg.getMessage("view.macBonds.column.lastActivity"));
			column.setConverter(new CalendarConverter());
		}

		setColumnsVisibility();

		sort("userName", SortDirection.ASCENDING);

		// The sorter is given its own field name and direction before it is attached, so sorting
		// done by the container goes through it.
		itemSorter.init("username", "ASC");
		getContainer().setItemSorter(itemSorter);

		Log.L.debug("MacBondGrid:: Finish");
	}

	@Override
	public boolean isColumnSortable(String column) {
		if ("vendor".equals(column)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isColumnNotHidden(String column) {
		return (column.equals("userName") || column.equals("domainName") || column.equals("mac"));
	}

}
