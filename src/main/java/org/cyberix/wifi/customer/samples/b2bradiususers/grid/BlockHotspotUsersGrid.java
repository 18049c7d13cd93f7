/*
 * Lazy-loaded grid of hotspot access lists that also shows each list's portals and lets the user
 * open them in a dialog. getDataPortion fetches a page from DataUserService and records every
 * returned list's portals in a map keyed by name and domain. The click listener added in init
 * later reads that map for the clicked row to build a PortalListDialog. Because the base
 * constructor runs its own init first, this class's init adds a second click listener and replaces
 * the base cell style generator.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.grid;

import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.Grid;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.response.pcrf.urlfilters.xsd.NbiStringList;
import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessListWithPortals;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.grid.descriptive.IntegerColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.StringColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.samples.b2bradiususers.PortalListDialog;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.FilterIdType;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.FilterListType;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.HotspotAccessListsField;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * Grid of hotspot access lists with their portals
 */
public class BlockHotspotUsersGrid extends BlockHotspotUsersGridAbstract<NbiHotspotAccessListWithPortals> {

    /**
     * Compared with the definition grid, this adds a portal count and a portals column whose cell
     * holds the localized "button.show" text only when the list has portals, so an empty cell
     * marks a list with nothing to show.
     */
    private static final List<TableColumnDescriptor<?, NbiHotspotAccessListWithPortals>> COLUMNS = Arrays.asList(
            new StringColumnDescriptor<>(HotspotAccessListsField.listName.name(), HotspotAccessListsField.listName.getKey(),
                    NbiHotspotAccessListWithPortals::getName, true, false),
            new StringColumnDescriptor<>(HotspotAccessListsField.domain.name(), HotspotAccessListsField.domain.getKey(),
                    NbiHotspotAccessListWithPortals::getDomain, true, true),
            new StringColumnDescriptor<>(HotspotAccessListsField.listType.name(), HotspotAccessListsField.listType.getKey(),
                    NbiHotspotAccessListWithPortals::getListType, true, true),
            new StringColumnDescriptor<>(HotspotAccessListsField.id.name(), HotspotAccessListsField.id.getKey(),
                    NbiHotspotAccessListWithPortals::getName, true, true),
            new StringColumnDescriptor<>(HotspotAccessListsField.lists.name(), HotspotAccessListsField.lists.getKey(),
                    u -> String.valueOf(u.getIdList().getStr().size()), false, true),
            new IntegerColumnDescriptor<>(HotspotAccessListsField.portals_count.name(), HotspotAccessListsField.portals_count.getKey(),
                    u -> u.getPortals().getStr().size(), false, true),
            new StringColumnDescriptor<>(HotspotAccessListsField.portals.name(), HotspotAccessListsField.portals.getKey(),
                    u -> u.getPortals().getStr().isEmpty() ? "" : Msg.getMessage("button.show"), false, true)
    );

    /**
     * Filled only by getDataPortion and never cleared, so it holds the portals of every page
     * loaded so far; a later fetch overwrites the entry for the same name and domain.
     */
    private Map<CyberixPair<String, String>, NbiStringList> portalsByNameDomain = new HashMap<>();


    public BlockHotspotUsersGrid(ItemClickListener itemClickListener, Collection<Object> hiddenProperties) {
        super(COLUMNS, itemClickListener, hiddenProperties);
        // Runs after the base constructor has installed its listener and styles, so what it sets
        // here is applied on top of them.
        init();
    }

    private void init() {
        addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) event -> {
            Object propertyId = event.getPropertyId();
            // Only clicks on the portals column open the dialog; clicks on the list name are still
            // handled by the listener added in the base class.
            if (HotspotAccessListsField.portals.name().equals(propertyId)) {
                String listName = (String) event.getItem().getItemProperty(HotspotAccessListsField.listName.name()).getValue();
                String listDomain = (String) event.getItem().getItemProperty(HotspotAccessListsField.domain.name()).getValue();
                // The row's name and domain rebuild the same key that was used when the page was
                // stored.
                NbiStringList portalsNames = portalsByNameDomain.get(CyberixPair.of(listName, listDomain));
                // Rows whose lists have no portals show an empty cell and open no dialog.
                if (!portalsNames.getStr().isEmpty()) {
                    PortalListDialog dialog = new PortalListDialog(portalsNames.getStr());
                    dialog.show();
                }
            }
        });

        // The grid keeps a single cell style generator, so this replaces the base one: list name
        // and portals cells are styled as links whether or not an item click listener was given.
        setCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference -> {
            String result = null;
            String propertyId = (String) cellReference.getPropertyId();
            if (HotspotAccessListsField.listName.name().equals(propertyId)
                    || HotspotAccessListsField.portals.name().equals(propertyId)) {
                result = "like-a-link";
            }
            return result;
        });
    }

    @Override
    public CyberixPair<Long, List<NbiHotspotAccessListWithPortals>> getDataPortion(int startIndex, int count, Object sortByPropertyId
            , boolean ascending) throws CyberixException {
        String filterValue = StringTools.isEmpty(getFilter()) ? null : getFilter();
        if (filterValue != null) {
            if (filterValue.equalsIgnoreCase(FilterListType.BLACK.toString())) {
                filterValue = FilterListType.BLACK.name();
            }else if (filterValue.equalsIgnoreCase(FilterListType.WHITE.toString())) {
                filterValue = FilterListType.WHITE.name();
            } else if (filterValue.equalsIgnoreCase(FilterIdType.mac.toString())) {
                filterValue = FilterIdType.mac.name();
            } else if (filterValue.equalsIgnoreCase(FilterIdType.login.toString())) {
                filterValue = FilterIdType.login.name();
            }
        }
        String sortBy = getSortColumn(sortByPropertyId);
        if (count == 0) {
            count = 1;
        }
        // Page index from offset and size: offset 60 with 30 rows is page 2.
        int page = startIndex / count;


        CyberixPair<Long, List<NbiHotspotAccessListWithPortals>> portion =
                DataUserService.get().getBlockHotspotUsersListWPortalsFreeSearch(filterValue, getReqDomain(), count, page, sortBy, ascending ? "asc" : "desc");

        List<NbiHotspotAccessListWithPortals> accessLists = portion.getParamTwo();
        // Each returned list's portals are cached so that a later click on its row can show them
        // without another query.
        for (NbiHotspotAccessListWithPortals accessList : accessLists) {
            String name = accessList.getName();
            String domain = accessList.getDomain();

            portalsByNameDomain.put(CyberixPair.of(name, domain), accessList.getPortals());
        }

        return portion;
    }
}
