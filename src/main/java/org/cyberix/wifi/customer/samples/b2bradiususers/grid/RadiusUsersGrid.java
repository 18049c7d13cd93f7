/*
 * Shows RADIUS user records in a lazily loaded grid whose columns come from a static list of
 * descriptors, each tying a property id and message key to a value taken from NbiRadiusUserFlat.
 * Rows are fetched a page at a time in getDataPortion from NbiDataUserService, using the current
 * filter map, the domain set by setDomain and the category names captured at construction. The
 * constructor hides unwanted columns, fixes the statistics icon column's width, and routes clicks
 * on that icon and on username cells to listeners that receive a User rebuilt from the row's item.
 * It also assigns CSS style names per cell, and default ordering is by creation date, newest
 * first.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.grid;

import com.vaadin.server.ThemeResource;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.renderers.ClickableRenderer;

import io.micrometer.core.instrument.util.StringUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.response.radiususer.xsd.NbiRadiusUserFlat;
import org.cyberix.ui.RadstatFieldsCons;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.component.grid.descriptive.StringColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.ThemeResourceColumnDescriptor;
import org.cyberix.wifi.customer.lightui.component.LazyGrid;
import org.cyberix.wifi.customer.samples.b2bradiususers.RadiusUserFilter;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.users.NbiDataUserService;
import org.cyberix.wifi.customer.tools.CyberixPair;

public class RadiusUsersGrid extends LazyGrid<NbiRadiusUserFlat> {

    /**
     * Category enum names sent with every page request; set once in the constructor and never
     * changed.
     */
    private final List<String> categories;

    /**
     * These ids are also used to read values back out of grid items in
     * partialReconstructUserFromItem and the style generator, so each must match the id given to
     * its descriptor in COLUMNS.
     */
    private static final String STAT_REQ_PROP_ID = "statreq";
    private static final String USERNAME_PROP_ID = "username";
    private static final String USERDOMAIN_PROP_ID = "userdomain";
    private static final String PHONE_PROP_ID = "phone";
    private static final String EMAIL_PROP_ID = "email";
    private static final String CREATE_DATE_PROP_ID = "create_date";
    public static final String UPDATE_DATE_PROP_ID = "user_update_date";

    public static final String CATEGORY_PROP_ID = "category";
    public static final String ADVERTISING_PERMITTED="advertising";
    public static final String CONFIRMED = "confirmed";

    public static final String MAC_LIST_ID = "macList";


    /**
     * One shared icon shown in every row of the statistics column; its renderer is cast to
     * ClickableRenderer in the constructor to catch clicks.
     */
    private static final ThemeResource STATS_IMG = new ThemeResource("img/line_chart_b.png");

    private ShowStatisticsListener showStatisticsListener;

    /**
     * List order is the grid's column order; the boolean arguments differ between descriptors, for
     * example the statistics, confirmed, valid_until, advertising and device columns pass false as
     * the first flag.
     */
    private static final List<TableColumnDescriptor<?,NbiRadiusUserFlat>> COLUMNS = Arrays.asList(
            new ThemeResourceColumnDescriptor<>(STAT_REQ_PROP_ID,
                    "lightui.users.column.stat", u -> STATS_IMG, false, false),
            new StringColumnDescriptor<>(USERNAME_PROP_ID,
                    "lightui.users.column.username", NbiRadiusUserFlat::getUserName, true, false),
            new StringColumnDescriptor<>(USERDOMAIN_PROP_ID,
                    "lightui.users.column.userdomain", NbiRadiusUserFlat::getUserDomain, true, true),
            new StringColumnDescriptor<>(CREATE_DATE_PROP_ID,
                    "lightui.users.column.create_date", nbiRadiusUserFlat -> getValidDateValue(nbiRadiusUserFlat.getCreateDate()), true, true),
            new StringColumnDescriptor<>(UPDATE_DATE_PROP_ID,
                    "lightui.users.column.user_update_date", nbiRadiusUserFlat -> getValidDateValue(nbiRadiusUserFlat.getUserUpdateDate()), true, true),
            new StringColumnDescriptor<>(CATEGORY_PROP_ID,
                    "lightui.users.column.category", u -> {
                String category = u.getCategory();
                // The cell shows the URL of the category looked up by its stored name, not the
                // name itself.
                return User.Category.valueOf(category).getUrl();
            }, true, true),
            new StringColumnDescriptor<>("mac",
                    "lightui.users.column.mac", NbiRadiusUserFlat::getMac, true, true),
            new StringColumnDescriptor<>("ssid",
                    "lightui.users.column.ssid", NbiRadiusUserFlat::getSsid, true, true),
            new StringColumnDescriptor<>("family",
                    "lightui.users.column.family", NbiRadiusUserFlat::getFamily, true, true),
            new StringColumnDescriptor<>("name",
                    "lightui.users.column.name", NbiRadiusUserFlat::getName, true, true),
            new StringColumnDescriptor<>("organization",
                    "view.users.column.organization", NbiRadiusUserFlat::getOrganization, true, true),
            new StringColumnDescriptor<>("devision",
                    "lightui.users.column.devision", NbiRadiusUserFlat::getDevision, true, true),
            new StringColumnDescriptor<>("positio",
                    "lightui.users.column.positio", NbiRadiusUserFlat::getPosition, true, true, true),
            new StringColumnDescriptor<>(EMAIL_PROP_ID,
                    "lightui.users.column.email", NbiRadiusUserFlat::getEmail, true, true),
            new StringColumnDescriptor<>("country",
                    "view.users.column.country", NbiRadiusUserFlat::getCountry, true, true, true),
            new StringColumnDescriptor<>("state",
                    "view.users.column.state", NbiRadiusUserFlat::getState, true, true, true),
            new StringColumnDescriptor<>("location",
                    "view.users.column.location", NbiRadiusUserFlat::getLocation, true, true, true),
            new StringColumnDescriptor<>(PHONE_PROP_ID,
                    "lightui.users.column.phone", NbiRadiusUserFlat::getPhone, true, true),
            new StringColumnDescriptor<>("legal_id",
                    "lightui.users.column.legal_id", NbiRadiusUserFlat::getLegalId, true, true),
            new StringColumnDescriptor<>("deactivated",
                    "lightui.users.column.deactivated", RadiusUsersGrid::combineDeactivateAttributes, true, true),
            new StringColumnDescriptor<>(CONFIRMED,
                    "lightui.users.column.confirmed", RadiusUsersGrid::combineInactiveAttributes, false, true),
            new StringColumnDescriptor<>("tariff_name",
                    "lightui.users.column.tariff_name", NbiRadiusUserFlat::getTariffName, true, true),
            new StringColumnDescriptor<>("valid_until",
                    "lightui.users.column.valid_until", nbiRadiusUserFlat -> getValidDateValue(nbiRadiusUserFlat.getValidUntil()), false, true),
            new StringColumnDescriptor<>(ADVERTISING_PERMITTED,
                    "lightui.users.column.advertising", RadiusUsersGrid::combineAdvertisingPermittedAttributes, false, true),

            new StringColumnDescriptor<>(RadstatFieldsCons.dev_vendor.name(),
                    "lightui.users.column.dev_vendor", NbiRadiusUserFlat::getDeviceVendor, false,true),
            new StringColumnDescriptor<>(RadstatFieldsCons.dev_os.name(),
                    "lightui.users.column.dev_os", NbiRadiusUserFlat::getDeviceOs, false,true),
            new StringColumnDescriptor<>(RadstatFieldsCons.dev_browser.name(),
                    "lightui.users.column.dev_browser", NbiRadiusUserFlat::getDeviceBrowser, false,true),
            new StringColumnDescriptor<>(RadstatFieldsCons.dev_type.name(),
                    "lightui.users.column.dev_type", RadiusUsersGrid::getDeviceTypeAsString, false,true)

            );

    /**
     * Domain passed to the service on each fetch; null until setDomain is called, and a new value
     * only affects rows loaded afterwards unless setDomain forces a reload.
     */
    private String reqDomain = null;

    /**
     * Builds a User from the strings displayed in the row rather than the original
     * NbiRadiusUserFlat, so only category, name, domain, phone and email are filled; the category
     * argument is the text of the category column, which holds the category URL.
     */
    private User partialReconstructUserFromItem(Item item) {
        User result =
                new User((String) item.getItemProperty(CATEGORY_PROP_ID).getValue());
        result.setName( (String) item.getItemProperty(USERNAME_PROP_ID).getValue() );
        result.setDomain( (String) item.getItemProperty(USERDOMAIN_PROP_ID).getValue() );
        result.setPhone( (String) item.getItemProperty(PHONE_PROP_ID).getValue() );
        result.setEmail( (String) item.getItemProperty(EMAIL_PROP_ID).getValue() );

        return result;
    }

    /**
     * Returns one partial User per selected row id, in the order getSelectedRows yields them.
     */
    public Collection<User> getSelectedUsers() {
        Collection<User> result = new LinkedList<>();
        getSelectedRows().forEach(rowId->result.add(partialReconstructUserFromItem(getContainerItem(rowId))));
        return result;
    }


    /**
     * Returns an empty string when neither field is set; the deactivation end date is checked
     * second, so when both are present the "deactivated until" text with the formatted date
     * replaces the plain "deactivated" text.
     */
    private static String combineDeactivateAttributes(NbiRadiusUserFlat u) {
        String res = "";
        if (u.isDeactivated() != null && u.isDeactivated())
            res = Msg.getMessage("lightui.users.deactivated");
        if (u.getDeactivationUntil() != null)
            res = Msg.getMessage("lightui.users.deactivatedUntil", new Object[]{getValidDateValue(u.getDeactivationUntil())});

        return res;
    }

    /**
     * Null or blank input is returned as is, since isBlank treats null as blank; otherwise the
     * text goes through the Date(String) constructor, which throws IllegalArgumentException when
     * it cannot parse it, and is then formatted for table display.
     */
    private static String getValidDateValue(String value) {
        return StringUtils.isBlank(value) ? value : Convert.getTableDateTime(new Date(value));
    }

    /**
     * A null hotspot-inactive flag counts as confirmed; only an explicit true yields the
     * not-confirmed text.
     */
    private static String combineInactiveAttributes(NbiRadiusUserFlat u) {
        if (u.isHotspotInactive() != null && u.isHotspotInactive())
            return Msg.getMessage("lightui.users.notconfirmed");
        return Msg.getMessage("lightui.users.confirmed");
    }

    /**
     * Maps type code 1 to tablet and 2 to PC; every other code, including 0 or negative values, is
     * shown as phone.
     */
    public static String getDeviceTypeAsString(NbiRadiusUserFlat u){
        switch (u.getDeviceType()){
            case 1:  return RadiusUserFilter.DeviceType.TABLET.getValue();
            case 2:  return RadiusUserFilter.DeviceType.PC.getValue();

            default: return RadiusUserFilter.DeviceType.PHONE.getValue();
        }

    }

    public RadiusUsersGrid(User.Category[] categories,
                           ItemClickListener clickListener, Collection<Object> unwantedColumns) {

        super(COLUMNS);

        // Stores names rather than enum constants because the service takes the categories as
        // strings.
        this.categories = Arrays.stream(categories).map(category->category.name()).collect(Collectors.toList());

        setId("radius-users-grid");

        // Ids without a matching column are skipped; hidden columns are also made non-hidable so
        // the user cannot bring them back from the column menu.
        if (unwantedColumns != null)
            unwantedColumns.forEach(columnId->{
                Grid.Column column = getColumn(columnId);
                if (column != null) {
                    column.setHidden(true);
                    column.setHidable(false);
                }
            });


        // Setting minimum, width and maximum to the same 60 pixels keeps the icon column from
        // resizing.
        getColumn(STAT_REQ_PROP_ID).setMinimumWidth(60);
        getColumn(STAT_REQ_PROP_ID).setWidth(60);
        getColumn(STAT_REQ_PROP_ID).setMaximumWidth(60);

        ((ClickableRenderer)getColumn(STAT_REQ_PROP_ID).getRenderer()).addClickListener((ClickableRenderer.RendererClickListener & Serializable) event -> {
            // The listener is read at click time, so it may be set after construction; while it is
            // null, icon clicks do nothing.
            if (getShowStatisticsListener() != null) {
                    getShowStatisticsListener().showStatistics(partialReconstructUserFromItem(getContainerItem(event.getItemId()))) ;
            }
        });


        // Without a click listener no item click handler is added; with one, only clicks on the
        // username cell are forwarded, as a partial User.
        if (clickListener != null)
            addItemClickListener((ItemClickEvent.ItemClickListener & Serializable)  event -> {
                Object propertyId = event.getPropertyId();
                if (propertyId!=null && propertyId.equals(USERNAME_PROP_ID))
                    clickListener.onClick(partialReconstructUserFromItem(event.getItem())) ;
            });

        // Resolved once here so the style generator compares against the same text
        // combineInactiveAttributes puts in the confirmed column.
        final String confirmedValueText = Msg.getMessage("lightui.users.confirmed");

        // Username cells get "like-a-link" only when a click listener exists; every deactivated
        // cell gets "deactivated" even when empty; confirmed cells get "confirmed" when their text
        // equals the confirmed message and "notconfirmed" otherwise, including null; all other
        // cells get no style.
        this.setCellStyleGenerator((Grid.CellStyleGenerator & Serializable)cellReference -> {
           String result = null;
           if (cellReference.getPropertyId().equals(USERNAME_PROP_ID)) {
               if (clickListener!=null)
                   result = "like-a-link";
           }
           else if (cellReference.getPropertyId().equals("deactivated"))
               result = "deactivated";

           else if (cellReference.getPropertyId().equals(CONFIRMED)) {
               Object value = cellReference.getValue();
               if (value != null && value.equals(confirmedValueText)) {
                   result = "confirmed";
               } else {
                   result = "notconfirmed";
               }
           }
           return result;
        });
    }

    @Override
    protected Object getDefaultSortColumnId(){
        return CREATE_DATE_PROP_ID;
    }

    @Override
    protected SortDirection getDefaultSortOrder() {
        return SortDirection.DESCENDING;
    }

    /**
     * Passes the filter map, domain, page size, start offset and categories to the service, in
     * that order, with count before startIndex; a null sort id stays null, and the direction
     * becomes "asc" or "desc". The service's pair is returned unchanged.
     */
    @Override
    public CyberixPair<Long, List<NbiRadiusUserFlat>> getDataPortion(int startIndex, int count, Object sortByPropertyId, boolean ascending) {        
        
        final CyberixPair<Long, List<NbiRadiusUserFlat>> result = NbiDataUserService.getInstance().getUsersListFieldFilterSearch(
                getRadiusUserFilter().getFilterAsMap(),
                reqDomain, count, startIndex, categories,
                sortByPropertyId == null ? null : sortByPropertyId.toString(),
                ascending ? "asc" : "desc");           
        
        return result;
    }

    public interface ItemClickListener {
        public void onClick(User item);
    }

    /**
     * Callers that change several settings at once can pass false and reload later, avoiding a
     * fetch per change.
     */
    public void setDomain(String domain, boolean reloadNeeded) {
        reqDomain = domain;
        if (reloadNeeded)
            forceReload();
    }

    public void setShowStatisticsListener(ShowStatisticsListener showStatisticsListener) {
        this.showStatisticsListener = showStatisticsListener;
    }

    public ShowStatisticsListener getShowStatisticsListener() {
        return showStatisticsListener;
    }

    /**
     * Returns the advertising text only when advertising is explicitly permitted and the
     * hotspot-inactive flag is not true, so not-confirmed users show an empty cell even if they
     * allowed advertising.
     */
    public static String combineAdvertisingPermittedAttributes(NbiRadiusUserFlat u) {
        String res = "";
        if (u.isAdvertisingPermitted() != null && u.isAdvertisingPermitted() && !(u.isHotspotInactive() != null && u.isHotspotInactive()))
            res = Msg.getMessage("lightui.users.column.advertising.value");
        return res;
    }


    public interface ShowStatisticsListener {
        void showStatistics(User item);
    }
}
