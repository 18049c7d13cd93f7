/*
 * Lazy-loaded grid that lists hotspot access lists with a count of their identifier entries,
 * fetching one page at a time from DataUserService. The shared base class sets up the columns,
 * hidden-column handling, list-name click forwarding and the requested domain. This class only
 * turns the grid's offset, page size, sort and free-text filter into a paged service query scoped
 * to that domain.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.grid;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.cyberix.radius.nbi.object.response.pcrf.userlists.xsd.NbiHotspotAccessList;
import org.cyberix.wifi.customer.component.grid.descriptive.StringColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.FilterIdType;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.FilterListType;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.HotspotAccessListsField;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.StringTools;

public class BlockHotspotDefUsersGrid extends BlockHotspotUsersGridAbstract<NbiHotspotAccessList> {

    /**
     * Column order here is the display order; the last column shows how many strings the list's id
     * list holds, so a list with three entries shows 3.
     */
    private static List<TableColumnDescriptor<?, NbiHotspotAccessList>> columns =  Arrays.asList(
            new StringColumnDescriptor<>(HotspotAccessListsField.listName.name(), HotspotAccessListsField.listName.getKey(),
                    NbiHotspotAccessList::getName, true, false),
            new StringColumnDescriptor<>(HotspotAccessListsField.domain.name(), HotspotAccessListsField.domain.getKey(),
                    NbiHotspotAccessList::getDomain, true, true),
            new StringColumnDescriptor<>(HotspotAccessListsField.listType.name(), HotspotAccessListsField.listType.getKey(),
                    NbiHotspotAccessList::getListType, true, true),
            new StringColumnDescriptor<>(HotspotAccessListsField.id.name(), HotspotAccessListsField.id.getKey(),
                    NbiHotspotAccessList::getName, true, true),
            new StringColumnDescriptor<>(HotspotAccessListsField.defs.name(), HotspotAccessListsField.defs.getKey(),
                    u -> String.valueOf(u.getIdList().getStr().size()), false, true)
    );

    public BlockHotspotDefUsersGrid(ItemClickListener itemClickListener, Collection<Object> hiddenProperties) {
        super(columns, itemClickListener, hiddenProperties);
    }

    @Override
    public CyberixPair<Long, List<NbiHotspotAccessList>> getDataPortion(int startIndex, int count, Object sortByPropertyId
            , boolean ascending) {
        Log.L.debug("Getting data portion.");
        // An empty filter is sent as null so the service applies no text filter.
        String filterValue = StringTools.isEmpty(getFilter()) ? null : getFilter();
        // Filter text that matches, ignoring case, the display form of a list type or id type is
        // replaced by that constant's name, so the service receives the stored form; any other
        // text passes through unchanged as a free search.
        if (filterValue != null) {
            if (filterValue.equalsIgnoreCase(FilterListType.BLACK.toString())) {
                filterValue = FilterListType.BLACK.name();
            }else if (filterValue.equalsIgnoreCase(FilterListType.WHITE.toString())) {
                filterValue = FilterListType.WHITE.name();
            } else if (filterValue.equalsIgnoreCase(FilterIdType.def.toString())) {
                filterValue = FilterIdType.def.name();
            } else if (filterValue.equalsIgnoreCase(FilterIdType.login.toString())) {
                filterValue = FilterIdType.login.name();
            }
        }
        String sortBy = getSortColumn(sortByPropertyId);
        // avoid division by zero when an empty portion is requested
        if (count == 0) {
            count = 1;
        }
        // The grid works in row offsets but the service works in pages, so the page index is the
        // offset divided by the size: offset 40 with 20 rows gives page 2, and an offset that is
        // not a multiple, such as 45, rounds down to the same page.
        int page = startIndex / count;
        Log.L.debug("Returning data");
        return DataUserService.get().getBlockHotspotDefUsersListFreeSearch(filterValue, getReqDomain(), count, page, sortBy, ascending ? "asc" : "desc");
    }
}
