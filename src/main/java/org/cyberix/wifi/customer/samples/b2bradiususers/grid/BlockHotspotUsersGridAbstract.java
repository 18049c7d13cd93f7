/*
 * Base for the hotspot access list grids. It builds the columns a subclass hands in, hides
 * requested columns, forwards clicks on the list-name column to a caller's listener, and renders
 * the list type through FilterListType. It also holds the requested domain that subclasses pass to
 * their data queries, and maps grid property ids to sort names. Selected rows are turned back into
 * partly filled HotspotAccessList objects from the grid's item properties, not from the fetched
 * data.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.grid;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.util.converter.Converter;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.renderers.Renderer;
import com.vaadin.v7.ui.renderers.TextRenderer;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.lightui.component.LazyGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.FilterListType;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.HotspotAccessList;
import org.cyberix.wifi.customer.samples.hotspotaccesslists.HotspotAccessListsField;

/**
 * Abstract grid of hotspot access lists
 */
public abstract class BlockHotspotUsersGridAbstract<T> extends LazyGrid<T> {

    private String reqDomain = null;

    /**
     * Only name and domain are read from the row, and the id is set to the name; all other fields
     * of the result keep their defaults.
     */
    private HotspotAccessList partialReconstructUserFromItem(Item item) {
        HotspotAccessList result = new HotspotAccessList();

        result.setName((String) item.getItemProperty(HotspotAccessListsField.listName.name()).getValue());
        result.setDomain((String) item.getItemProperty(HotspotAccessListsField.domain.name()).getValue());
        result.setId(result.getName());

        return result;
    }

    public Collection<HotspotAccessList> getSelectedLists() {
        Collection<HotspotAccessList> result = new LinkedList<>();
        getSelectedRows().forEach(rowId -> result.add(partialReconstructUserFromItem(getContainerItem(rowId))));
        return result;
    }

    /**
     * Rebuilds every selected row and returns the first one, or null when no row is selected.
     */
    public HotspotAccessList getSelectedList() {
        Collection<HotspotAccessList> result = new LinkedList<>();
        getSelectedRows().forEach(rowId -> result.add(partialReconstructUserFromItem(getContainerItem(rowId))));
        return result.isEmpty() ? null : result.iterator().next();
    }

    public BlockHotspotUsersGridAbstract(List<TableColumnDescriptor<?, T>> columns, ItemClickListener itemClickListener, Collection<Object> hiddenProperties) {
        super(columns);
        init(itemClickListener, hiddenProperties);
    }

    /**
     * Called from the constructor after the LazyGrid columns exist, so every property id looked up
     * here must be one of the columns passed in.
     */
    protected void init(ItemClickListener itemClickListener, Collection<Object> hiddenProperties){
        Log.L.debug("Columns: ");

        if (hiddenProperties != null) {
            hiddenProperties.forEach(hiddenProperty -> {
                Grid.Column column = getColumn(hiddenProperty);
                // Hidden columns are also made not hidable, so the user cannot show them again
                // from the column menu.
                column.setHidden(true);
                column.setHidable(false);
            });
        }

        if (itemClickListener != null) {
            addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) event -> {
                Object propertyId = event.getPropertyId();
                if (propertyId != null) {
                    // Only a click on the list-name cell reaches the caller's listener; clicks on
                    // other cells are ignored.
                    if (propertyId.equals(HotspotAccessListsField.listName.name())) {
                        itemClickListener.onClick(partialReconstructUserFromItem(event.getItem()));
                    }
                }
            });
        }

        setCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference -> {
            String result = null;
            // The list name looks like a link only when clicking it does something.
            if (cellReference.getPropertyId().equals(HotspotAccessListsField.listName.name()) && itemClickListener != null) {
                result = "like-a-link";
            }
            return result;
        });
        Grid.Column column = getColumn(HotspotAccessListsField.listType.name());
        // Both directions run the stored value through FilterListType.getStringByName, so the list
        // type cell shows that method's text for the raw value.
        column.setRenderer((Renderer) new TextRenderer(), new Converter<String,String>(){

            @Override
            public String convertToModel(String value, Class<? extends String> aClass, Locale locale) throws ConversionException {
                return FilterListType.getStringByName(value);
            }

            @Override
            public String convertToPresentation(String value, Class<? extends String> aClass, Locale locale) throws ConversionException {
                return FilterListType.getStringByName(value);
            }

            @Override
            public Class<String> getModelType() {
                return String.class;
            }

            @Override
            public Class<String> getPresentationType() {
                return String.class;
            }
        });
    }

    @Override
    protected Object getDefaultSortColumnId() {
        return HotspotAccessListsField.listName.name();
    }

    @Override
    protected SortDirection getDefaultSortOrder() {
        return SortDirection.DESCENDING;
    }

    String getSortColumn(Object sortByPropertyId) {
        if (sortByPropertyId == null)
            return null;

        // A null id means no sort column; otherwise the grid property id is mapped to the name
        // used in the data query.
        return HotspotAccessListsField.getDbNameByName(sortByPropertyId.toString());
    }

    /**
     * Passing false only stores the domain, which the next data fetch uses; this lets a caller
     * change it without an immediate reload.
     */
    public void setDomain(String domain, boolean reloadNeeded) {
        this.reqDomain = domain;
        if (reloadNeeded) {
            forceReload();
        }
    }

    public String getReqDomain() {
        return this.reqDomain;
    }


    public interface ItemClickListener {
        void onClick(HotspotAccessList user);
    }

}
