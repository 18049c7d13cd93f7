/*
 * Lists B2B access points in a lazily loaded grid. getDataPortion fetches each page from
 * B2BAPService, using the domain filter, type, mode and problems-only flag held in fields, plus
 * the grid's text filter and sort. The column descriptors turn each NbiGeoApListItem into cell
 * values, and some of those are StyledValue HTML with a bar-chart icon prefix. The cell style
 * generator reads the style back from those values, and the click listener looks for the icon to
 * open a graph dialog, shows an address dialog, or passes a domain to the redirect helper.
 * graphLock keeps a second graph dialog from opening until the first one closes or fails.
 */
package org.cyberix.wifi.customer.samples.b2baccesspoints;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.server.StreamResource;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.ui.Button;
import com.vaadin.ui.Embedded;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.Label;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.ems.aplist.xsd.NbiDomainFilter;
import org.cyberix.radius.nbi.object.response.geo.list.xsd.NbiGeoApListItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.grid.descriptive.StringColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.StyledHtmlColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.styled.StyledValue;
import org.cyberix.wifi.customer.component.renderer.TimeSecondsRenderer;
import org.cyberix.wifi.customer.lightui.component.LazyGrid;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.apinfo.ApService;
import org.cyberix.wifi.customer.samples.maps.ApEsrTypeId;
import org.cyberix.wifi.customer.samples.maps.OttMod;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.TimeTools;

/**
 * Отчёт "Список точек доступа" для B2B клиентов.
 */
public class B2BAccessPointsGrid extends LazyGrid<NbiGeoApListItem>
{
    /**
     * PID
     */
    public static final String COLUMN_EMS_OBJECT_ID = "pid";

    /**
     * Шарик
     */
    public static final String COLUMN_STATUS_BALL = "statusBall";

    /**
     * Наименование
     */
    public static final String COLUMN_NAME = "name";

    /**
     * Domain cells get the like-a-link style and react to clicks only while a redirect helper is
     * set.
     */
    public static final String COLUMN_DOMAIN = "domain";
    /**
     * MAC - адрес
     */
    public static final String COLUMN_MAC = "mac";

    /**
     * IP - адрес
     */
    public static final String COLUMN_NAS_IP = "nasIp";

    /**
     * Пользователи
     */
    public static final String COLUMN_USERS = "user24+user50";

    /**
     * Макс пользователей
     */
    public static final String COLUMN_MAX_USERS = "maxUsers";

    /**
     * Макс трафик
     */
    public static final String COLUMN_MAX_TRAFFIC = "maxTraffic";

    /**
     * Время работы
     */
    public static final String COLUMN_UPTIME = "uptime";

    /**
     * Время работы (в секундах)
     */
    public static final String COLUMN_UPTIME_IN_SEC = "uptimeInSec";

    /**
     * Доступность
     */
    public static final String COLUMN_AVAILABILE = "available";

    /**
     * Время потери связи
     */
    public static final String COLUMN_DOWNTIME = "startTime";

    /**
     * ИНН владельца
     */
    public static final String COLUMN_INN = "inn";

    /**
     * Адрес точки
     */
    public static final String COLUMN_ADDRESS = "address";

    /**
     * Владелец
     */
    public static final String COLUMN_FULLNAME = "fullName";

    /**
     * Только ТД с проблемами?
     */
    private final boolean problemsOnly;

    /**
     * Set while a graph dialog is being built or shown. The dialog's listener or a failed build
     * clears it, and graph clicks made in between are ignored.
     */
    private volatile boolean graphLock = false;

    
    /**
     * Результат клика по домену запускает навигацию
     */
    private B2BAccessPointRedirectHelper redirectHelper;

    /**
     * Wraps cell text in a StyledValue. With needIcon the FontAwesome bar-chart HTML is prefixed
     * and the style becomes grid-cell-icon; otherwise the style stays null. The click listener
     * later finds that icon's code point in the value and uses it to decide whether a graph can
     * open.
     */
    private static StyledValue textAndGraphIconStyledValue(String value, boolean needIcon)
    {
        String style = null;
        if (needIcon) {
            style = "grid-cell-icon";
            value = FontAwesome.BAR_CHART.getHtml() + value;
        }
        return new StyledValue(value, style);
    }

    /**
     * Набор столбцов
     */
    private static final List<TableColumnDescriptor<?, NbiGeoApListItem>> COLUMNS = Arrays.asList(new TableColumnDescriptor[]{
        new StringColumnDescriptor<NbiGeoApListItem>(COLUMN_EMS_OBJECT_ID,
                String.join(".", "client.aplist.grid", COLUMN_EMS_OBJECT_ID),
                i -> String.valueOf(i.getEmsId()),
                true, true),
        new StyledHtmlColumnDescriptor<>(COLUMN_STATUS_BALL,
                String.join(".", "client.aplist.grid", COLUMN_STATUS_BALL),
                new APIntegralStatusValueGetter(),
                false, false),
        new StyledHtmlColumnDescriptor<NbiGeoApListItem>(COLUMN_NAME,
                String.join(".", "client.aplist.grid", COLUMN_NAME),
                (i) -> {
                    // A gray-status point shows its name without the icon, so clicking the name
                    // opens no ping graph.
                    if (i.getStatus().equals(APStatusCode.GRAY.code())) {
                        return textAndGraphIconStyledValue(i.getName(), false);
                    }

                    // The icon is also dropped when both ICMP and SNMP ping are disabled. In that
                    // case the ping-type list built in createGraphDialog would be empty.
                    if (!App.getInstance().getSettings().getIcmpPingEnabled() && !App.getInstance().getSettings().getSnmpPingEnabled()) {
                        return textAndGraphIconStyledValue(i.getName(), false);
                    }

                    return textAndGraphIconStyledValue(i.getName(), true);
                },
                true, false),
        new StringColumnDescriptor<NbiGeoApListItem>(COLUMN_DOMAIN,
                String.join(".", "client.aplist.grid", COLUMN_DOMAIN),
                (i) -> i.getDomain(),
                true, true),
        new StringColumnDescriptor<NbiGeoApListItem>(COLUMN_MAC,
                String.join(".", "client.aplist.grid", COLUMN_MAC),
                (i) -> i.getMac(),
                true, false),
        new StringColumnDescriptor<NbiGeoApListItem>(COLUMN_NAS_IP,
                String.join(".", "client.aplist.grid", COLUMN_NAS_IP),
                (i) -> i.getIp(),
                true, false),
        new StyledHtmlColumnDescriptor<NbiGeoApListItem>(COLUMN_USERS,
                String.join(".", "client.aplist.grid", COLUMN_USERS),
                (i) -> {
                    // A zero max-user count shows the user count without the icon, so no users
                    // graph opens. Any other value, including a negative one, gets the icon.
                    if (i.getMaxUsers() == 0) {
                        return textAndGraphIconStyledValue(String.valueOf(BeanResolver.usersCount(i)), false);
                    }
                    return textAndGraphIconStyledValue(String.valueOf(BeanResolver.usersCount(i)), true);
                },
                true, true),
        new StringColumnDescriptor<NbiGeoApListItem>(COLUMN_MAX_USERS,
                String.join(".", "client.aplist.grid", COLUMN_MAX_USERS),
                (i) -> String.valueOf(i.getMaxUsers()),
                true, true),
        new StyledHtmlColumnDescriptor<>(COLUMN_MAX_TRAFFIC,
                String.join(".", "client.aplist.grid", COLUMN_MAX_TRAFFIC),
                (final NbiGeoApListItem i) -> {
                    // Zero traffic shows a plain 0. Otherwise Convert.toPrefixStr formats the
                    // value with base 1000, and the icon is added so that clicking opens the
                    // uplink_load graph.
                    if (i.getMaxTraffic() == 0) {
                        return textAndGraphIconStyledValue("0", false);
                    }
                    return textAndGraphIconStyledValue(Convert.toPrefixStr(i.getMaxTraffic(), 1000), true);
                },
                true, true),
        new StringColumnDescriptor<NbiGeoApListItem>(COLUMN_UPTIME,
                String.join(".", "client.aplist.grid", COLUMN_UPTIME),
                (i) -> i.getAvailable() == 0 ? null : String.valueOf(i.getUptime()),
                true, true),
        new StringColumnDescriptor<NbiGeoApListItem>(COLUMN_DOWNTIME,
                String.join(".", "client.aplist.grid", COLUMN_DOWNTIME),
                (i)
                -> i.getAvailable() == 0 ? Convert.getTableDateTime(TimeTools.toDate(i.getStartTime()))
                                         : null,
                true, true),
        new StringColumnDescriptor<NbiGeoApListItem>(COLUMN_INN,
                String.join(".", "client.aplist.grid", COLUMN_INN),
                i -> i.getInn(),
                true, true),
        new StringColumnDescriptor<NbiGeoApListItem>(COLUMN_ADDRESS,
                String.join(".", "client.aplist.grid", COLUMN_ADDRESS),
                i -> BeanResolver.fullAddress(i),
                false, true),
        new StringColumnDescriptor<NbiGeoApListItem>(COLUMN_FULLNAME,
                String.join(".", "client.aplist.grid", COLUMN_FULLNAME),
                i -> BeanResolver.fullName(i),
                true, true, true)
    });

    /**
     * Последний запрошеный при последней загрузке домен
     */
    private NbiDomainFilter[] reqDomains = null;

    /**
     * Sent unchanged with every page request. setType does not reload, so a new value takes effect
     * on the next load.
     */
    private ApEsrTypeId reqType = null;

    /**
     * Like reqType, this is only read on the next load after setOttMod.
     */
    private OttMod reqMod = null;

    /**
     * problemsOnly is fixed here for the grid's lifetime and goes with every page request. The
     * columns come from COLUMNS and are then adjusted.
     */
    public B2BAccessPointsGrid(boolean problemsOnly) {
        super(COLUMNS);
        setSelectionMode(Grid.SelectionMode.NONE);
        getColumn(COLUMN_UPTIME).setRenderer(new TimeSecondsRenderer(""));
        getColumn(COLUMN_STATUS_BALL).setWidth(55);
        this.problemsOnly = problemsOnly;
        // Status ball, name, users and max traffic cells hold StyledValue objects from their
        // descriptors, so their style travels with the value.
        setCellStyleGenerator(
                (Grid.CellReference cellReference) -> {
                    Object referenceValue = cellReference.getValue();
                    // Empty cells get no style, which also keeps the StyledValue cast below from
                    // ever seeing null.
                    if (referenceValue == null) {
                        return null;
                    }
                    Object propertyId = cellReference.getPropertyId();
                    if (COLUMN_DOMAIN.equals(propertyId)) {
                        return redirectHelper == null ? null : "like-a-link";
                    }
                    // In these columns the value is cast to StyledValue and its own style is
                    // returned: grid-cell-icon when the icon was added, null otherwise.
                    if ((COLUMN_AVAILABILE.equals(propertyId))
                        || (COLUMN_STATUS_BALL.equals(propertyId))
                        || (COLUMN_NAME.equals(propertyId))
                        || (COLUMN_USERS.equals(propertyId))
                        || (COLUMN_MAX_TRAFFIC.equals(propertyId))) {
                        return ((StyledValue) referenceValue).getStyle();
                    }
                    return null;
                });

        // Clicks act per column. The three chart columns open a graph only if their cell carries
        // the icon, address opens a dialog, and domain redirects.
        addItemClickListener(
                (ItemClickEvent event) -> {
                    Object propertyId = event.getPropertyId();
                    Property p = event.getItem().getItemProperty(propertyId);
                    Object value = p.getValue();
                    // The icon is found through the hex form of its code point inside the cell's
                    // string form. A users cell built with needIcon true contains it; one built
                    // for maxUsers 0 does not.
                    String chartChar = Integer.toHexString(FontAwesome.BAR_CHART.getCodepoint());
                    // Each chart column maps to a graph code: users to users, max traffic to
                    // uplink_load, and name to ping.
                    if (COLUMN_USERS.equals(propertyId)) {
                        if (value.toString().contains(chartChar)) {
                            showApGraphicDialog(event, "users");
                        }
                    } else if (COLUMN_MAX_TRAFFIC.equals(propertyId)) {
                        if (value.toString().contains(chartChar)) {
                            showApGraphicDialog(event, "uplink_load");
                        }
                    } else if (COLUMN_NAME.equals(propertyId)) {
                        if (value.toString().contains(chartChar)) {
                            showApGraphicDialog(event, "ping");
                        }
                    } else if (COLUMN_ADDRESS.equals(propertyId)) {
                        // Only non-empty addresses open the dialog.
                        if (!StringTools.isEmpty(value.toString())) {
                            showAddressDialog(value.toString());
                        }
                    } else if (COLUMN_DOMAIN.equals(propertyId)) {
                        // The null check on redirectHelper matches the style generator, so only
                        // cells styled as links redirect.
                        if (!StringTools.isEmpty(value.toString()) && (redirectHelper != null)) {
                            redirectHelper.redirectToDomain(value.toString());
                        }
                    }
                });
    }

    /**
     * Shows the address as a Label in a dialog that has only a close button. It adds 35 to the
     * content's current height value and applies the result in pixels.
     */
    private void showAddressDialog(String value) {
        SimpleDialog<String> addressDialog
                = new SimpleDialog<>(Msg.getMessage("client.aplist.grid.address"),
                        new Label(value));
        addressDialog.getDialogContent().setHeight(
                addressDialog.getDialogContent().getHeight() + 35,
                Sizeable.Unit.PIXELS);
        addressDialog.getOkButton().setVisible(false);
        addressDialog.setCancelButtonName(Msg.getMessage("button.close"));
        addressDialog.show();
    }

    /**
     * Returns at once while graphLock is set. Otherwise it sets the lock, reads the EMS id from
     * the pid column, builds the title, loads the first image through ApService and shows the
     * dialog. A missing, blank or non-numeric id, or any other exception, clears the lock, logs
     * the id and shows an error notification. On success the lock stays set until the dialog
     * listener clears it.
     */
    private void showApGraphicDialog(ItemClickEvent event, String graphicCode) {
        Object objId = null;
        if (graphLock) {
            return;
        }
        graphLock = true;
        try {
            // domain stays null, so the first image is requested without a domain.
            String domain = null;
            Item item = event.getItem();
            // pid is the same id as COLUMN_EMS_OBJECT_ID.
            Property prop = item.getItemProperty("pid");
            if (prop == null) {
                throw new CyberixException(null, new Object[]{"EMS ID is apsent !"});
            }
            String id = "";
            objId = prop.getValue();
            if (objId != null) {
                id = objId.toString();
            }
            if (StringUtils.isBlank(id)) {
                throw new CyberixException(null, new Object[]{"EMS ID is apsent !!!"});
            }

            String name;

            prop = item.getItemProperty(COLUMN_NAME);
            if (prop == null) {
                name = "--";
            } else {
                // Everything up to and including the first </span> is cut off, which strips an
                // icon prefix rendered as a span. For example, '<span ...>x</span>Office' with pid
                // 42 gives the title 'Office / 42'. Without a span the text is kept whole.
                String str = prop.getValue().toString();
                String span = "</span>";
                int ic = str.indexOf(span);
                if (ic > 0) {
                    str = str.substring(ic + span.length(), str.length());
                }
                name = str + " / " + objId;
            }

            // The first image always uses MAX, period 0 and snmp, whatever the dialog's combo
            // boxes later show.
            Embedded embedded = ApService.getInstance().getApGraphic(
                    domain, Integer.parseInt(id), graphicCode, "MAX", 0, "snmp");
            SimpleDialog dialog = createGraphDialog(name, embedded, Integer.parseInt(id), graphicCode);
            dialog.show();
        } catch (Exception e) {
            graphLock = false;
            Log.L.error("Error. objId = " + objId, e);
            GuiTools.showErrorNotification(SystemLangLabel.GetEmsGraphError.getName());
        }
    }

    /**
     * Builds a dialog with only a close button and a minimum width of 800. It has combo boxes for
     * graph type and time period, and for ping type on ping graphs, plus a reload button. Reload
     * refetches the image bytes and swaps them into the Embedded that was already shown, instead
     * of creating a new component.
     */
    private SimpleDialog createGraphDialog(String name, Embedded embedded, int id, String graphicCode) {
        SimpleDialog dialog = new SimpleDialog(name, embedded);
        dialog.setSizeUndefined();
        dialog.removeOkButton();
        dialog.setCancelButtonName(Msg.getMessage("button.close"));
        dialog.setMinWidth(800);
        // Any response clears graphLock, so a new graph can open once this dialog is dismissed.
        dialog.setListener(
                responseType -> {
                    graphLock = false;
                    return true;
                });

        final ComboBox grTypeBox = new ComboBox();
        grTypeBox.addStyleName("light-ui-combobox");
        grTypeBox.setTextInputAllowed(false);
        grTypeBox.setNullSelectionAllowed(false);
        dialog.addButtonFirst(grTypeBox);

        final ComboBox pingTypeBox;
        List<String> grTypeList;

        // Ping graphs offer max and min plus a ping-type choice. Every other graph code offers max
        // and avg and has no ping type.
        if (graphicCode.equals("ping")) {
            pingTypeBox = new ComboBox();
            pingTypeBox.addStyleName("light-ui-combobox");
            pingTypeBox.setTextInputAllowed(false);
            pingTypeBox.setNullSelectionAllowed(false);
            List<String> pingTypes = new ArrayList<>();
            // SNMP is added before ICMP, so SNMP is the default when both are enabled. If neither
            // is enabled the list is empty and get(0) throws, and the caller's catch turns that
            // into an error notification.
            if (App.getInstance().getSettings().getSnmpPingEnabled()) {
                pingTypes.add("snmp");
            }
            if (App.getInstance().getSettings().getIcmpPingEnabled()) {
                pingTypes.add("icmp");
            }
            pingTypeBox.addItems(pingTypes);
            pingTypeBox.setValue(pingTypes.get(0));
            dialog.addButtonFirst(pingTypeBox);
            grTypeList = Arrays.asList("max", "min");
        } else {
            pingTypeBox = null;
            grTypeList = Arrays.asList("max", "avg");
        }

        grTypeBox.addItems(grTypeList);
        // The first entry, max, is preselected. Null selection is disallowed, so a value normally
        // stays set.
        grTypeBox.setValue(grTypeList.get(0));

        final ComboBox timePeriodBox = new ComboBox();
        timePeriodBox.addStyleName("light-ui-combobox");
        timePeriodBox.setTextInputAllowed(false);
        timePeriodBox.setNullSelectionAllowed(false);
        // Every DataTimePeriod is listed, with LAST_WEEK as the default. The page length equals
        // the number of values, so the whole list shows without paging.
        timePeriodBox.addItems(Arrays.asList(DataTimePeriod.values()));
        timePeriodBox.setValue(DataTimePeriod.LAST_WEEK);
        timePeriodBox.setPageLength(DataTimePeriod.values().length);
        dialog.addButtonFirst(timePeriodBox);

        Button reloadButton = GuiTools.createButton("view.users.button.reload", "view.msg.button.descr.reload");
        reloadButton.setIcon(FontAwesome.REFRESH);
        // Reads the current selections, falling back to LAST_WEEK, max and snmp if a box is empty.
        // It then fetches new image bytes for the same id and graph code.
        reloadButton.addClickListener(
                (Button.ClickEvent event) -> {
                    String pingType = null;
                    DataTimePeriod timePeriod;
                    Object obj = timePeriodBox.getValue();
                    if (obj != null) {
                        timePeriod = (DataTimePeriod) obj;
                    } else {
                        timePeriod = DataTimePeriod.LAST_WEEK;
                    }
                    String grType;
                    obj = grTypeBox.getValue();
                    if (obj != null) {
                        grType = (String) obj;
                    } else {
                        grType = "max";
                    }
                    // pingType stays null for graphs that are not ping graphs.
                    if (pingTypeBox != null) {
                        obj = pingTypeBox.getValue();
                        if (obj != null) {
                            pingType = (String) obj;
                        } else {
                            pingType = "snmp";
                        }
                    }
                    try {
                        // Unlike the first load, the period comes from timePeriod.getTime() and
                        // the domain is null.
                        byte grphicBody[] = ApService.getInstance().getApGraphicBytes(
                                null, id, graphicCode, grType, timePeriod.getTime(),pingType);
                        // The Embedded built by ApService is assumed to hold a StreamResource; any
                        // other source type throws ClassCastException here.
                        StreamResource sr = (StreamResource) embedded.getSource();
                        sr.setStreamSource(new CyberixStreamSource(grphicBody));
                        // Each reload gets a distinct file name from the current milliseconds, and
                        // markAsDirtyRecursive then asks the client to repaint the image.
                        sr.setFilename("rrd_" + System.currentTimeMillis() + ".png");
                        embedded.markAsDirtyRecursive();
                    } catch (Exception e) {
                        Log.L.error("Load RRD image error: id = " + id + "; timePeriod = " + timePeriod, e);
                        // Only the message is rethrown, and graphLock is not touched, so the
                        // dialog stays open and locked.
                        throw new RuntimeException(e.getMessage());
                    }
                });
        dialog.addButton(reloadButton);
        return dialog;
    }

    /**
     * Устанавливает домены
     *
     * @param domains      Список доменов
     * @param reloadNeeded Надо ли перезагрузить отчёт
     */
    public void setDomains(NbiDomainFilter[] domains, boolean reloadNeeded) {
        // Replaces the previous filter, and null is stored as is. A reload happens only when
        // reloadNeeded is true; otherwise the filter applies on the next load.
        this.reqDomains = domains;
        if (reloadNeeded) {
            forceReload();
        }
    }

    public void setType(ApEsrTypeId type) {
        reqType = type;
    }

    public void setOttMod(OttMod ottMod) {
        reqMod = ottMod;
    }

    /**
     * Fetches one page. An empty text filter becomes null, the sort property is passed as its
     * string id or null, and ascending becomes ASC or DESC. These go along with the stored domain,
     * type, mode and problemsOnly values, and B2BAPService's pair is returned unchanged.
     */
    @Override
    public CyberixPair<Long, List<NbiGeoApListItem>> getDataPortion(
            int startIndex, int count, Object sortByPropertyId, boolean ascending) {
        String filterValue = StringTools.isEmpty(getFilter()) ? null : getFilter();
        return B2BAPService.getInstance().getApListFiltered(
                reqDomains,
                startIndex,
                count,
                filterValue,
                sortByPropertyId == null ? null : sortByPropertyId.toString(),
                ascending ? "ASC" : "DESC",
                reqType,
                reqMod,
                problemsOnly);
    }

    @Override
    protected Object getDefaultSortColumnId() {
        // name is the same id as COLUMN_NAME, so the initial sort is by access point name,
        // ascending.
        return "name";
    }

    @Override
    protected SortDirection getDefaultSortOrder() {
        return SortDirection.ASCENDING;
    }

    /**
     * With no helper, domain cells get no link style and clicks on them do nothing.
     */
    public void setRedirectHelper(B2BAccessPointRedirectHelper redirectHelper) {
        this.redirectHelper = redirectHelper;
    }

}
