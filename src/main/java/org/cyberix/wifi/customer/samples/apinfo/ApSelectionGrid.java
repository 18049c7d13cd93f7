/*
 * Shows one level of the domain tree as rows: a back row for the current domain, its non-service
 * child domains as folder rows, and the access points directly in it as leaf rows. current is set
 * on the first reload to the start domain or the first root; addToCurrent and removeFromCurrent
 * move it, and reload must follow to rebuild the rows. Each row's item id is its ApInfo, with a
 * visible HTML name column and a hidden column holding the object.
 */
package org.cyberix.wifi.customer.samples.apinfo;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.renderers.Renderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.cyberix.radius.nbi.object.ems.aplist.xsd.NbiDomainFilter;
import org.cyberix.radius.nbi.object.response.geo.list.xsd.NbiGeoApListItem;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.grid.descriptive.HtmlColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.samples.b2baccesspoints.B2BAPService;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.domains.FullDomainsCached;
import org.cyberix.wifi.customer.samples.maps.ApEsrTypeId;
import org.cyberix.wifi.customer.samples.maps.OttMod;
import org.cyberix.wifi.customer.tools.CyberixPair;

/**
 * Grid for ap hierarchical selection
 *
 */
public class ApSelectionGrid extends Grid {

    private static final String PROPERTY_DISPLAY_NAME = "name";
    private static final String PROPERTY_APINFO = "apInfo";

    private Domain current;
    private final String startDomain;

    public final static String COLUMN_CAPTION_KEY_PREFIX = "view.td_info.column.";

    private final IndexedContainer container = new IndexedContainer();

    /**
     * The name column renders the icon HTML followed by the name; the second column returns the
     * ApInfo itself.
     */
    @SuppressWarnings("unchecked")
    static final List<TableColumnDescriptor<?, ApInfo>> COLUMNS = Arrays.asList(
        new HtmlColumnDescriptor<>(PROPERTY_DISPLAY_NAME, Msg.getMessage("view.td_info.column.name"),
            i -> i.getIconType().getFont().getHtml() + " " + i.getName(),
            // Special column
            false, false),
        new ApInfoColumnDescriptor(PROPERTY_APINFO,
            Msg.getMessage("view.td_info.column." + PROPERTY_DISPLAY_NAME))
    );

    public final static String ASC = "ASC";

    public ApSelectionGrid(String startDomain) {
        super();
        // Properties are added before the container is attached so that getColumn finds a column
        // for each one in the loop below.
        for (TableColumnDescriptor<?, ApInfo> l : COLUMNS) {
            container.addContainerProperty(l.getColumnId(), l.getValueClass(), "");
        }
        this.setContainerDataSource(container);
        for (TableColumnDescriptor<?, ApInfo> l : COLUMNS) {
            Column c = getColumn(l.getColumnId());
            c.setHidable(l.isHidable());
            c.setHeaderCaption(Msg.getMessage(l.getColumnNameLangKey()));
            c.setSortable(l.isSortable());
            Renderer renderer = l.getRenderer();
            if (renderer != null) {
                c.setRenderer(renderer);
            }
        }
        this.sort(PROPERTY_DISPLAY_NAME, SortDirection.ASCENDING);
        this.setSelectionMode(SelectionMode.SINGLE);
        this.setSizeUndefined();
        // Hidden because it only carries the row's ApInfo for getSelectedApInfo.
        getColumn(PROPERTY_APINFO).setHidden(true);

        this.startDomain = startDomain;

        reload();
    }

    public ApInfo getSelectedApInfo(Item item) {
        return (ApInfo) item.getItemProperty(PROPERTY_APINFO).getValue();
    }

    public void freeze(boolean doFreeze) {
        setSelectionMode(doFreeze ? SelectionMode.NONE : SelectionMode.SINGLE);
    }

    /**
     * Moves to the child with this name; with no match current is unchanged, and with several
     * matches the last one wins.
     */
    public void addToCurrent(String name) {
        if (current == null) {
            return;
        }
        for (Domain child : current.getChildren()) {
            if (child.getName().equals(name)) {
                current = child;
            }
        }
    }

    /**
     * Returns the new current domain, or null at a root, where current stays unchanged.
     */
    public Domain removeFromCurrent() {
        if (current == null) {
            return null;
        }
        Domain result = current.getParent();
        if (result != null) {
            current = result;
        }
        return result;
    }

    public void reload() {
        container.removeAllItems();

        List<ApInfo> result = new ArrayList<>();

        // Resolves the start domain by name, or else takes the first root; at least one root must
        // exist, since next() throws on an empty set.
        if (current == null) {
            FullDomainsCached fcc = FullDomainsCached.get();
            if (startDomain != null && !startDomain.isEmpty()) {
                current = fcc.getDomain(startDomain);
            } else {
                current = fcc.getRoots().iterator().next();
            }
        }

        result.add(new ApInfo(current.getName(), ApInfo.IconType.BACK));

        List<ApInfo> folders = new ArrayList<>();
        for (Domain child : current.getChildren()) {
            // Service domains are not offered as folders.
            if (child.getType() != DomainType.service) {
                folders.add(new ApInfo(child.getName(), ApInfo.IconType.FOLDER));
            }
        }
        // Folders follow the back row in name order, e.g. "b" and "a" become back, "a", "b".
        folders.sort(Comparator.comparing(ApInfo::getName));
        result.addAll(folders);

        NbiDomainFilter domainFilter = new NbiDomainFilter();
        // Not nested, so only access points directly in the current domain are listed, not those
        // in its subdomains.
        domainFilter.setNested(false);
        domainFilter.setName(current.getName());

        // Asks for every item from offset 0 up to Integer.MAX_VALUE, ordered by name ascending,
        // with ALL and All for the type and mode filters; only the list half of the pair is used.
        CyberixPair<Long, List<NbiGeoApListItem>> apListFiltered = B2BAPService.getInstance().getApListFiltered(
                new NbiDomainFilter[] {domainFilter}, 0, Integer.MAX_VALUE, null, "name", "ASC",
                ApEsrTypeId.ALL, OttMod.All, false
        );
        List<NbiGeoApListItem> list = apListFiltered.getParamTwo();

        for (NbiGeoApListItem item : list) {
            ApInfo apDomain = new ApInfo(item.getName(), ApInfo.IconType.LEAF);
            result.add(apDomain);
        }

        setData(result);
    }

    public Item getContainerItem(Object id) {
        return getContainerDataSource().getItem(id);
    }

    /**
     * Each ApInfo is its own item id, compared by the identity equality it inherits; each column
     * value comes from its descriptor.
     */
    protected void setData(List<ApInfo> list) {
        for (ApInfo item : list) {
            container.addItem(item);
            for (TableColumnDescriptor<?, ApInfo> l : COLUMNS) {
                Property property = container.getContainerProperty(item, l.getColumnId());
                property.setValue(l.getValue(item));
            }
        }
    }

}
