/*
 * Shows access points and other network devices as circle markers on a Leaflet map inside a Vaadin
 * tab, with combo-box filters for availability, device type, radio band and OTT mode in a top bar.
 * Filter changes, map moves and the reload button go through reload(), which refreshes the tile
 * layer from the map settings and reselects domains. The domain widget's value-change listener
 * runs reloadWithoutLoadingDomain(), which clears the markers, queries ApMapStorage for the
 * visible bounds and current filters, and draws one marker per returned point. Marker popups and
 * the floating summary window are HTML tables built from the same filter values, and popups link
 * to a filtered device list. The tile label, key, token and URL are cached in fields so the layer
 * is reconfigured only when a setting changes.
 */
package org.cyberix.wifi.customer.samples.maps;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.logging.log4j.util.Strings;
import org.cyberix.radius.nbi.object.response.aplist.xsd.NbiApInfo;
import org.cyberix.radius.nbi.object.response.geo.xsd.NbiGeoAp;
import org.cyberix.radius.nbi.object.response.geo.xsd.NbiGeoApResponse;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.client.samples.geolocator.GeoPosition;
import org.cyberix.wifi.customer.client.samples.geolocator.PositionCallback;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.UITopBar;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.geolocator.CyberixGeolocator;
import org.cyberix.wifi.customer.samples.inherit.SimpleDialogComponent;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.GoogleMapsManager;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.HtmlTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.vaadin.addon.leaflet.LCircleMarker;
import org.vaadin.addon.leaflet.LMap;
import org.vaadin.addon.leaflet.LTileLayer;
import org.vaadin.addon.leaflet.LeafletClickEvent;
import org.vaadin.addon.leaflet.LeafletMoveEndEvent;
import org.vaadin.addon.leaflet.LeafletMoveEndListener;
import org.vaadin.addon.leaflet.shared.Bounds;
import org.vaadin.addon.leaflet.shared.Point;
import org.vaadin.addon.leaflet.shared.PopupState;
import org.vaadin.addon.leaflet.shared.TooltipState;

public class ApMapTab extends VerticalLayout implements ITabbedView, ITab, LeafletMoveEndListener {

    /**
     * Read once when the class loads, from the application singleton, and shared by every
     * instance.
     */
    private static final SettingsModel SETTINGS = App.getInstance().getSettings();
    public static final String VIEW_NAME = "AP";
    /**
     * Set as the id of every marker so cleanUp can tell markers apart from the other components
     * held by the map.
     */
    private static final String MARK_ID = "MARK_ID";
    /**
     * These three names are placeholder keys in replaceParams, filled into the tile server URL
     * template by StringTools.getStringReplacement.
     */
    public static final String LANGUAGE_CONST = "lang";
    public static final String APIKEY_CONST = "api_key";
    public static final String TOKEN_SESSION = "session_token";
    /**
     * Map center used at construction, before any geolocation result.
     */
    private static final double NSK_LAT = 55.00835259999999;
    private static final double NSK_LON = 82.93573270000002;
    public static final String SUMMARY_WINDOW_ID = "wnd-summary";
    /**
     * Zoom at construction; a successful geolocation centers at this plus 2, i.e. 14.
     */
    private static int defaultZoom = 12;

    /**
     * Last position reported by the geolocator; written only in its success callback.
     */
    private double currentLat;
    private double currentLon;

    private final UITopBar topPanel;
    private final LMap map;
    /**
     * HTML table written by updateSummary and shown in the floating summary window.
     */
    private final Label summary = new Label("", ContentMode.HTML);
    private final ComboBox apEsrWidget;
    private final ComboBox rangeWidget;
    private final ComboBox availableWidget;
    private final ComboBox ottWidget;
    private final LTileLayer baseLayer;
    /**
     * Set by baseLayerInitialize; it stays null until that method first runs, which the
     * constructor does before reading the CRS from it.
     */
    private TileServerEnum tileServer;
    /**
     * Cached values that baseLayerInitialize compares with fresh settings to decide whether the
     * tile layer must be rebuilt.
     */
    private String apiKey;
    private String tokenSession;
    private String tilesLabel;
    private String url;
    /**
     * Placeholder name to value for the tile URL; entries are overwritten but never removed, so a
     * value from an earlier configuration stays present.
     */
    private final Map<String, String> replaceParams = new HashMap<>();

    public ApMapTab() {
        setSpacing(true);
        setSizeFull();
        // Availability filter: fixed list, no empty choice, defaults to GREEN; a change reloads
        // and then drops focus from the combo.
        this.availableWidget = GuiTools.createComboBoxItem(null, DomId.MAP_AVAILABLE.getId());
        this.availableWidget.setNullSelectionAllowed(false);
        this.availableWidget.setNewItemsAllowed(false);
        this.availableWidget.setTextInputAllowed(false);
        for (AvailableId avaId : AvailableId.values()) {
            availableWidget.addItem(avaId.getId());
            availableWidget.setItemCaption(avaId.getId(), avaId.getLocalizedName());
        }
        availableWidget.select(AvailableId.GREEN.getId());
        availableWidget.addStyleName("light-ui-combobox");
        availableWidget.addStyleName("light-ui-combobox-long");
        availableWidget.addValueChangeListener((Property.ValueChangeListener & Serializable)event -> {
            reload();
            GuiTools.deselectComponent(availableWidget);
        });

        this.rangeWidget = GuiTools.createComboBoxItem(null, DomId.MAP_RANGE.getId());
        this.rangeWidget.setNullSelectionAllowed(false);
        this.rangeWidget.setNewItemsAllowed(false);
        this.rangeWidget.setTextInputAllowed(false);
        for (RangeId rangeId : RangeId.values()) {
            rangeWidget.addItem(rangeId.getId());
            rangeWidget.setItemCaption(rangeId.getId(), rangeId.getLocalizedName());
        }
        // Selects the first item added, i.e. the first RangeId constant.
        rangeWidget.select(rangeWidget.getItemIds().iterator().next());
        rangeWidget.addStyleName("light-ui-combobox");
        rangeWidget.addValueChangeListener((Property.ValueChangeListener & Serializable)event -> {
            reload();
            GuiTools.deselectComponent(rangeWidget);
        });

        this.apEsrWidget = LightUITools.createLightUIComboBox(ApEsrTypeId.getValues(), DomId.FILTER_AP_ESR.getId());
        apEsrWidget.addValueChangeListener((Property.ValueChangeListener & Serializable)event -> {
            // The band combo is visible only while the selected type is AP; for other types the
            // value it keeps still goes into queries, links and band rows.
            rangeWidget.setVisible(event.getProperty().getValue() == ApEsrTypeId.AP);
            reload();
            GuiTools.deselectComponent(apEsrWidget);
        });

        // OTT filter built like the others, keyed by OttMod code and defaulting to All.
        ottWidget = GuiTools.createComboBoxItem(null, DomId.MAP_OTT.getId());
        ottWidget.setNullSelectionAllowed(false);
        ottWidget.setNewItemsAllowed(false);
        ottWidget.setTextInputAllowed(false);
        for(OttMod ott : OttMod.values()) {
            ottWidget.addItem(ott.getCode());
            ottWidget.setItemCaption(ott.getCode(), ott.getLocalizedName());
        }
        ottWidget.select(OttMod.All.getCode());
        ottWidget.addStyleName("light-ui-combobox");
        ottWidget.addValueChangeListener((Property.ValueChangeListener & Serializable)event -> {
            reload();
            GuiTools.deselectComponent(ottWidget);
        });

        this.topPanel = new UITopBar(DomainType.ap,
            DomainGroupID.AP_STAT,
            true,
            true,
            availableWidget,
            apEsrWidget,
            rangeWidget,
            ottWidget);

        // A domain change redraws markers directly, without the settings check and domain
        // reselection done by reload.
        topPanel.getDomainWidget().addValueChangeListener((Property.ValueChangeListener & Serializable)event ->
            reloadWithoutLoadingDomain()
        );
        topPanel.setHeightUndefined();
        final Button goToUserLocationBtn = LightUITools.createLinkButton();
        goToUserLocationBtn.setIcon(new ThemeResource("img/current_location_16px.png"));
        goToUserLocationBtn.addClickListener((Button.ClickListener & Serializable)e -> focusOnCurrentLocation());
        goToUserLocationBtn.setDescription(Msg.getMessage("maps.tiles.goToUserLocationBtn.description"));
        topPanel.addComponent(goToUserLocationBtn);

        addComponent(topPanel);
        addComponent(createButtonsLayout());

        this.map = new LMap();
        this.map.setCenter(NSK_LAT, NSK_LON);
        this.map.setZoomLevel(defaultZoom);

        this.baseLayer = new LTileLayer();
        this.apiKey = "";
        this.tokenSession = "";
        this.tilesLabel = "";
        this.url = "";
        String tilesLabelNew = SETTINGS.get(Setting.MAPS_TILES);
        String apiKeyNew = SETTINGS.get(Setting.MAPS_API_KEY);
        if (tilesLabel == TileServerEnum.GoogleMaps.getLabel()) {
            tokenSession = GoogleMapsManager.getTokenSession(apiKeyNew);
        }
        // The cached label is still blank here, so this call always configures the layer and
        // assigns tileServer, which setCrs below reads.
        baseLayerInitialize(tilesLabelNew, apiKeyNew, tokenSession);

        this.map.addLayer(baseLayer);
        this.map.setCrs(tileServer.getCrs());
        // Every finished pan or zoom calls onMoveEnd, which reloads the tab.
        this.map.addMoveEndListener(this);
        // The map is wrapped in a CssLayout given expand ratio 1 so it fills the height left under
        // the top bar and the buttons row.
        final CssLayout css = new CssLayout();
        css.addComponent(map);
        css.setSizeFull();
        addComponent(css);
        setComponentAlignment(css, Alignment.MIDDLE_CENTER);
        setExpandRatio(css, 1);
    }

    @Override
    public String getCaption() {
        // These identity getters all take their values from TabManId.map.
        return TabManId.map.getLabel();
    }

    @Override
    public String getName() {
        return TabManId.map.name();
    }

    @Override
    public String getId() {
        return TabManId.map.getId();
    }

    @Override
    public String getDescription() {
        return TabManId.map.getDescr();
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.map;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_MAP_AP;
    }

    @Override
    public void loadControls() {
    }

    /**
     * Re-reads the tile settings on each call; baseLayerInitialize changes the layer only if
     * label, key or token differ from the cached ones.
     */
    @Override
    public void reload() {
        String tilesLabel = SETTINGS.get(Setting.MAPS_TILES);
        String apiKey = SETTINGS.get(Setting.MAPS_API_KEY);

        if (tilesLabel == TileServerEnum.GoogleMaps.getLabel()) {
            tokenSession = GoogleMapsManager.getTokenSession(apiKey);
        }

        baseLayerInitialize(tilesLabel, apiKey, tokenSession);

        // Markers are not drawn here; they are drawn by reloadWithoutLoadingDomain, the domain
        // widget's value-change handler.
        this.topPanel.getDomainWidget().selectLastDomains();
    }

    /**
     * Redraws all markers and the summary for the current viewport and filters; needs the tab to
     * be attached, since getUI() is used.
     */
    public void reloadWithoutLoadingDomain() {
        // Creates the summary window only when the UI holds none with this id, so repeated reloads
        // reuse one window.
        if (this.getUI().getWindows().stream().noneMatch(w -> SUMMARY_WINDOW_ID.equals(w.getId()))) {
            SimpleDialogComponent w = new SimpleDialogComponent();
            w.setFooterVisible(false);
            w.setClosable(false);
            w.setResizable(false);
            w.setId(SUMMARY_WINDOW_ID);
            w.setWidth("200px");
            w.setContent(summary);
            this.getUI().addWindow(w);
        }
        // Old markers go before the bounds check, so when bounds are missing the map stays empty
        // while geolocation runs.
        cleanUp();
        try {
            Log.L.debug("Bounds %s", map.getBounds());
            // Without bounds there is no area to query, so the map is recentered on the user's
            // location instead.
            if (map.getBounds() == null) {
                focusOnCurrentLocation();
                return;
            }

            // The widget values are cast to the types their item ids were added with;
            // availability, band and OTT are Integers, the type is an ApEsrTypeId.
            NbiGeoApResponse response = ApMapStorage.getInstance().getGeoAp(this.map.getBounds(),
                (Integer)this.rangeWidget.getValue(),
                (ApEsrTypeId)this.apEsrWidget.getValue(),
                topPanel.getDomainWidget().getValueForNbiRequest(),
                (Integer)availableWidget.getValue(),
                (Integer)ottWidget.getValue());
            // A null response becomes a NoData message and is shown through the catch below.
            if (response == null) {
                throw new MessageException(SystemLangLabel.NoData.getName());
            }

            List<NbiGeoAp> points = response.getObjects();
            // Largest combined 2.4 + 5 GHz user count over all points, nulls as 0, used to scale
            // marker opacity; for points with 3+7 and 10+0 users it is 10, and an empty list gives
            // 0.
            OptionalLong opMax = points.stream().mapToLong((ap) -> (ap.getUserOnline24() != null ? ap.getUserOnline24() : 0L) + (ap.getUserOnline50() != null ? ap.getUserOnline50() : 0L)).max();
            long maxUsers = opMax.isPresent() ? opMax.getAsLong() : 0;
            points.forEach((p) -> addCluster(p, maxUsers));
            // With no total in the response the summary keeps its previous text.
            if (response.getTotal() != null) {
                updateSummary(response.getTotal());
            }
        } catch (Exception e) {
            GuiTools.showException(e);
        }
    }

    @Override
    public void rewrite() {
    }

    @Override
    public void storeControls() {
        // Closes every window carrying the summary id; reloadWithoutLoadingDomain opens a new one
        // on the next redraw.
        this.getUI().getWindows().stream().filter(w -> SUMMARY_WINDOW_ID.equals(w.getId())).forEach(Window::close);
    }

    @Override
    public void onMoveEnd(LeafletMoveEndEvent event) {
        Log.L.debug("Center moved: %s", event.getCenter().toString());
        // Each finished pan or zoom triggers a full reload, so the markers always match the
        // visible area.
        reload();
    }

    /**
     * Opens an ApClickDialog for the clicked marker; clicks whose source is not a circle marker
     * are only logged.
     */
    public void onMarkerClick(LeafletClickEvent event) {
        Log.CONSOLE.debug("Click %s", event);
        Log.CONSOLE.debug("Click src %s", event.getSource());
        if (event.getSource() instanceof LCircleMarker) {
            LCircleMarker marker = (LCircleMarker)event.getSource();
            ApClickDialog dialog = new ApClickDialog(marker);
            dialog.show();
        }
    }

    /**
     * Asks the client for its position asynchronously; the map moves only in the success callback,
     * a failure just logs the code and shows a tray message.
     */
    private void focusOnCurrentLocation() {
        GuiTools.showNotification(Msg.getMessage("maps.tiles.searchingCurrentGeoposition"), Notification.Type.TRAY_NOTIFICATION);
        CyberixGeolocator.detect(new PositionCallback() {
            @Override
            public void onFailure(Integer errorCode) {
                Log.L.info("Failed to get geoposition; Code: " + errorCode);
                GuiTools.showNotification(Msg.getMessage("maps.tiles.geopositionNotFound"), Notification.Type.TRAY_NOTIFICATION);
            }

            @Override
            public void onSuccess(GeoPosition result) {
                GuiTools.showNotification(Msg.getMessage("maps.tiles.goToCurrentGeoposition"), Notification.Type.TRAY_NOTIFICATION);
                currentLat = result.getLatitude();
                currentLon = result.getLongitude();

                Log.L.debug("Geoposition lat:" + currentLat + "; lon: " + currentLon);

                map.setCenter(new Point(currentLat, currentLon), Double.valueOf(defaultZoom + 2));
            }
        });
    }

    /**
     * Builds an HTML link to the device list view filtered to one marker's group; the list is
     * problemAccessPoints when availability is RED, accessPoints otherwise.
     */
    private String createLink(String text, int latd, int lond) {
        StringBuilder link = new StringBuilder("#!")
            .append(TabManType.b2bAccessPointsView.name())
                .append("/").append(
                        AvailableId.getById(Integer.parseInt(availableWidget.getValue().toString())) != AvailableId.RED ?
                            "accessPoints" : "problemAccessPoints"
                    );
        Bounds bounds = map.getBounds();
        // Bounds are written longitude first, south-west then north-east; SW (54.9, 82.8) and NE
        // (55.1, 83.0) give "bounds=82.8,54.9,83.0,55.1".
        link.append("/bounds=").append(bounds.getSouthWestLon())
            .append(",").append(bounds.getSouthWestLat())
            .append(",").append(bounds.getNorthEastLon())
            .append(",").append(bounds.getNorthEastLat());
        link.append("&group=").append(latd)
            .append(",").append(lond);
        link.append("&range=").append(rangeWidget.getValue().toString());
        link.append("&available=").append(availableWidget.getValue().toString());
        String domain = topPanel.getDomainWidget().getValueForNbiRequest();
        // A null domain is written as an empty value so the parameter is always present.
        link.append("&domain=").append(domain != null ? domain : "");
        link.append("&type=").append(((ApEsrTypeId)apEsrWidget.getValue()).name());
        link.append("&ott=").append(ottWidget.getValue().toString());
        // A random number makes two links for the same group and filters still differ.
        link.append("&r=").append(ThreadLocalRandom.current().nextInt());

        return "<div style=\"text-align: center\"><a href=\"./" + link.toString() + "\">" + text + "</a></div>";
    }

    /**
     * Adds one marker for a point or group of devices: nulls in the response count as 0, the
     * tooltip shows counts, color shows alerts, and the popup holds details and a link.
     */
    private void addCluster(NbiGeoAp ap, long maxUsersAtMap) {
        long apOffline = ap.getApOffline() != null ? ap.getApOffline() : 0L;
        long apOnline = ap.getApOnline() != null ? ap.getApOnline() : 0L;
        double latitude = ap.getLatitude() != null ? ap.getLatitude() : 0.0;
        double longitude = ap.getLongitude() != null ? ap.getLongitude() : 0.0;
        double maxTraffic = ap.getMaxTraffic() != null ? ap.getMaxTraffic() : 0;
        long maxUsers = ap.getMaxUsers() != null ? ap.getMaxUsers() : 0L;
        long userOnline24 = ap.getUserOnline24() != null ? ap.getUserOnline24() : 0L;
        long userOnline50 = ap.getUserOnline50() != null ? ap.getUserOnline50() : 0L;
        long vapOn24 = ap.getVapOn24() != null ? ap.getVapOn24() : 0L;
        long vapOn50 = ap.getVapOn50() != null ? ap.getVapOn50() : 0L;

        LCircleMarker marker = new LCircleMarker();
        // The shared id is what lets cleanUp remove the marker on the next redraw.
        marker.setId(MARK_ID);
        marker.setPoint(new Point(latitude, longitude));
        marker.setRadius(20.0);
        TooltipState state = new TooltipState();
        state.permanent = true;
        state.opacity = 0.7;
        marker.setTooltipState(state);

        int range = (Integer)rangeWidget.getValue();
        long totalOnline = 0;
        // Users are summed only over the bands the range filter selects; ALL takes both.
        if (range == RangeId.ALL.getId() || range == RangeId.G24.getId()) {
            totalOnline += userOnline24;
        }
        if (range == RangeId.ALL.getId() || range == RangeId.G50.getId()) {
            totalOnline += userOnline50;
        }
        long totalAp = apOnline + apOffline;
        // Tooltip is devices [users]; 5 online and 2 offline devices with 12 users give "7 [12]".
        marker.setTooltip(totalAp + " [" + totalOnline + "]");
        // Green only when no device in the group is offline, red otherwise.
        if (apOffline == 0L) {
            marker.setColor("green");
        } else {
            marker.setColor("red");
        }

        // Opacity is this marker's users relative to the busiest point; with maxUsersAtMap 10, 3
        // users give 0.3. The maximum counts both bands, so with one band selected no marker may
        // reach 1.0.
        marker.setOpacity((double)totalOnline / (double)maxUsersAtMap);

        StringBuilder sb = new StringBuilder("<html>");
        sb.append("<body>");
        sb.append("<table>");
        ApEsrTypeId deviceType = (ApEsrTypeId) apEsrWidget.getValue();
        // Types other than ALL and AP: ESR, MES and Cisco WLC get device rows; any other such type
        // gets an empty table with only the link.
        if (deviceType != ApEsrTypeId.ALL && (!deviceType.isAp())) {
            if (deviceType.isEsr() || deviceType.isMes() || deviceType.isCiscoWLC()) {
                // Point data with device info is shown as one device; without it, as a group with
                // counts.
                if (ap.getApInfo() != null) {
                    NbiApInfo apInfo = ap.getApInfo();
                    sb.append(HtmlTools.makeTableRow("Name", apInfo.getName()));
                    sb.append(HtmlTools.makeTableRow("Domain", HtmlTools.textToHtml(DomainTools.toMultiLine(apInfo.getDomain()))));
                    // Shown as true only when exactly one device is online.
                    sb.append(HtmlTools.makeTableRow("Available", apOnline == 1));
                } else {
                    sb.append(HtmlTools.makeTableRow("Devices", totalAp));
                    sb.append(HtmlTools.makeTableRow("- available", apOnline));
                    sb.append(HtmlTools.makeTableRow("- alert", apOffline));
                }
            }
        } else {
            if (ap.getApInfo() != null) {
                NbiApInfo apInfo = ap.getApInfo();
                sb.append(HtmlTools.makeTableRow("Name", apInfo.getName()));
                sb.append(HtmlTools.makeTableRow("Domain", HtmlTools.textToHtml(DomainTools.toMultiLine(apInfo.getDomain()))));
                sb.append(HtmlTools.makeTableRow("Available", apOnline == 1));
            } else {
                // ALL labels the count "Devices", AP labels it "Access points".
                if (deviceType == ApEsrTypeId.ALL) {
                    sb.append(HtmlTools.makeTableRow("Devices", totalAp));
                } else {
                    sb.append(HtmlTools.makeTableRow("Access points", totalAp));
                }
                sb.append(HtmlTools.makeTableRow("- available", apOnline));
                sb.append(HtmlTools.makeTableRow("- alert", apOffline));
            }
            sb.append(HtmlTools.makeTableRow("Works at range", ""));
            if (range == RangeId.ALL.getId() || range == RangeId.G24.getId()) {
                // For a single device each band row is a yes/no of whether it has exactly one
                // active virtual AP on that band; for a group it is the count.
                if (ap.getApInfo() != null) {
                    sb.append(HtmlTools.makeTableRow("- 2.4 GHz", vapOn24 == 1));
                } else {
                    sb.append(HtmlTools.makeTableRow("- 2.4 GHz", vapOn24));
                }
            }
            if (range == RangeId.ALL.getId() || range == RangeId.G50.getId()) {
                if (ap.getApInfo() != null) {
                    sb.append(HtmlTools.makeTableRow("- 5.0 GHz", vapOn50 == 1));
                } else {
                    sb.append(HtmlTools.makeTableRow("- 5.0 GHz", vapOn50));
                }
            }
            sb.append(HtmlTools.makeTableRow("Total users", totalOnline));
            if (range == RangeId.ALL.getId() || range == RangeId.G24.getId()) {
                sb.append(HtmlTools.makeTableRow("- 2.4 GHz", userOnline24));
            }
            if (range == RangeId.ALL.getId() || range == RangeId.G50.getId()) {
                sb.append(HtmlTools.makeTableRow("- 5.0 GHz", userOnline50));
            }
            sb.append(HtmlTools.makeTableRow("Max users/AP", maxUsers));
            // Traffic is scaled with a 1024 divider, e.g. 1536 shows as "1.50 K".
            sb.append(HtmlTools.makeTableRow("Max traffic, b", ApMapTab.toPrefixStr(maxTraffic, 1024)));
        }
        sb.append("</table>");
        // Link text comes from the message bundle; the group coordinates come from the point's
        // latD/lonD values.
        sb.append(createLink(Msg.getMessage("maps.tooltip"), ap.getLatD(), ap.getLonD()));
        sb.append("</body>");
        sb.append("</html>");
        marker.setPopup(sb.toString());

        PopupState popupState = new PopupState();
        popupState.closeButton = false;
        popupState.zoomAnimation = false;
        popupState.maxWidth = 640;
        // Popups have no close button, no zoom animation and a width cap of 640 pixels.
        marker.setPopupState(popupState);

        map.addComponent(marker);
    }

    /**
     * Removes only components tagged with MARK_ID; the tile layer and other map content remain.
     */
    private void cleanUp() {
        LinkedList<Component> l = new LinkedList<>();
        map.iterator().forEachRemaining((c) -> {
            if (MARK_ID.equals(c.getId())) {
                l.add(c);
            }
        });
        // Removal happens after the walk is done, so the map's component iterator is not changed
        // while it is being traversed.
        l.iterator().forEachRemaining(map::removeComponent);
    }

    /**
     * Formats a number with a binary-style prefix; zero gives "0 ", and values whose integer part
     * is below the divider, negatives included, are printed as they are, e.g. 512.0 gives "512.0
     * ".
     */
    private static String toPrefixStr(Number num, int devider) {
        if (num.doubleValue() == 0.) {
            return "0 ";
        }
        if (num.intValue() < devider) {
            return (num + " ");
        }
        // The prefix index is floor(log base divider); 5,000,000 gives log1024 ≈ 2.23, so exp 2,
        // prefix 'M', and 5,000,000 / 1,048,576 ≈ 4.77, giving "4.77 M".
        int exp = (int)(Math.log(num.doubleValue()) / Math.log(devider));
        char pre = "KMGTPE".charAt(exp-1);

        // The format uses the default locale, so the decimal separator follows it.
        return "%.2f %s".formatted(num.doubleValue() / Math.pow(devider, exp), pre);
    }

    /**
     * Writes the response totals into the summary label, using the same type and band rules as the
     * marker popups.
     */
    private void updateSummary(NbiGeoAp ap) {
        int range = (Integer)rangeWidget.getValue();
        ApEsrTypeId deviceType = (ApEsrTypeId) apEsrWidget.getValue();
        StringBuilder sb = new StringBuilder("<table style='width:100%'>");
        long apOffline = ap.getApOffline() != null ? ap.getApOffline() : 0L;
        long apOnline = ap.getApOnline() != null ? ap.getApOnline() : 0L;
        long apTotal = apOffline + apOnline;
        // For ESR, MES and Cisco WLC only device and available counts are shown; other non-AP
        // types leave the table empty.
        if (deviceType != ApEsrTypeId.ALL && (!deviceType.isAp())) {
            if (deviceType.isEsr() || deviceType.isMes() || deviceType.isCiscoWLC()) {
                sb.append(HtmlTools.makeTableRow(ApMapTabE.DEVICES, apTotal));
                sb.append(HtmlTools.makeTableRow(ApMapTabE.AVAILABLE, apOnline));
            }
        } else {
            double maxTraffic = ap.getMaxTraffic() != null ? ap.getMaxTraffic() : 0;
            long maxUsers = ap.getMaxUsers() != null ? ap.getMaxUsers() : 0L;
            long userOnline24 = ap.getUserOnline24() != null ? ap.getUserOnline24() : 0L;
            long userOnline50 = ap.getUserOnline50() != null ? ap.getUserOnline50() : 0L;
            long userTotal = 0;
            // Total users follow the band filter, like the marker tooltip.
            if (range == RangeId.ALL.getId() || range == RangeId.G24.getId()) {
                userTotal += userOnline24;
            }
            if (range == RangeId.ALL.getId() || range == RangeId.G50.getId()) {
                userTotal += userOnline50;
            }
            long vapOn24 = ap.getVapOn24() != null ? ap.getVapOn24() : 0L;
            long vapOn50 = ap.getVapOn50() != null ? ap.getVapOn50() : 0L;

            if (deviceType == ApEsrTypeId.ALL) {
                sb.append(HtmlTools.makeTableRow(ApMapTabE.DEVICES, apTotal));
            } else {
                sb.append(HtmlTools.makeTableRow(ApMapTabE.AP, apTotal));
            }
            sb.append(HtmlTools.makeTableRow(ApMapTabE.AVAILABLE.toString(), apOnline));
            if (range == RangeId.ALL.getId() || range == RangeId.G24.getId()) {
                sb.append(HtmlTools.makeTableRow(ApMapTabE.G24, vapOn24));
            }
            if (range == RangeId.ALL.getId() || range == RangeId.G50.getId()) {
                sb.append(HtmlTools.makeTableRow(ApMapTabE.G50, vapOn50));
            }
            sb.append(HtmlTools.makeTableRow(ApMapTabE.TOTAL_USERS, userTotal));
            if (range == RangeId.ALL.getId() || range == RangeId.G24.getId()) {
                sb.append(HtmlTools.makeTableRow(ApMapTabE.G24, userOnline24));
            }
            if (range == RangeId.ALL.getId() || range == RangeId.G50.getId()) {
                sb.append(HtmlTools.makeTableRow(ApMapTabE.G50, userOnline50));
            }
            sb.append(HtmlTools.makeTableRow(ApMapTabE.MAX_USERS_AP, maxUsers));
            // The unit is appended after the prefix, so 2048 shows as "2.00 Kb.".
            sb.append(HtmlTools.makeTableRow(ApMapTabE.MAX_TRAFFIC, ApMapTab.toPrefixStr(maxTraffic, 1024) + "b."));
        }

        sb.append("</table>");

        summary.setValue(sb.toString());
    }

    public LMap getMap() {
        return map;
    }

    /**
     * Reconfigures the tile layer when the label cached in tilesLabel is blank or the label, key
     * or token differs; otherwise it does nothing.
     */
    private void baseLayerInitialize(String tilesLabelNew, String apikeyNew, String tokenSessionNew) {
        if (Strings.isBlank(tilesLabel) ||
                (tilesLabel != null && !tilesLabel.equals(tilesLabelNew)) ||
                (apiKey != null && !apiKey.equals(apikeyNew)) ||
                (tokenSession != null && !tokenSession.equals(tokenSessionNew))) {
            apiKey = apikeyNew;
            // The key is stored before the server is resolved, so it is in the URL parameters even
            // when resolving fails.
            replaceParams.put(APIKEY_CONST, apiKey);
            try {
                tilesLabel = tilesLabelNew;
                tileServer = TileServerEnum.getByLabel(tilesLabel);
                String baseUrl = tileServer.getUrl();
                // With no usable key, the OpenCycleMap template loses its key parameter instead of
                // being filled with a blank value.
                if (tileServer == TileServerEnum.OpenCycleMap && (apiKey == null || apiKey.trim().isEmpty())) {
                    baseUrl = tileServer.getUrl().replace("apikey=%%api_key%%", "");
                } else if (tileServer == TileServerEnum.GoogleMaps) {
                    // For Google Maps a session token is fetched for the current key, replacing
                    // the token passed in, and added to the URL parameters.
                    tokenSession = GoogleMapsManager.getTokenSession(apiKey);
                    replaceParams.put(TOKEN_SESSION, tokenSession);
                }

                String language = Msg.getCurrentCode();
                // The current UI language code is filled into the language placeholder.
                replaceParams.put(LANGUAGE_CONST, language);

                String urlNew = StringTools.getStringReplacement(baseUrl, replaceParams);
                // Layer properties are pushed only when the built URL differs from the cached one.
                if (url != null && !url.equals(urlNew)) {
                    url = urlNew;
                    baseLayer.setUrl(url);
                    baseLayer.setAttributionString(tileServer.getLabel());
                    baseLayer.setActive(true);
                    baseLayer.setSubDomains(tileServer.getSubdomains());
                }
            } catch (Exception e) {
                Log.DB.error("Invalid setting value at database %s='%s'", Setting.MAPS_TILES, tilesLabel);
                tileServer = TileServerEnum.OpenStreetMap;
                tilesLabel = tileServer.getLabel();
                url = tileServer.getUrl();
                baseLayer.setUrl(url);
                baseLayer.setAttributionString(tilesLabel);
                baseLayer.setActive(true);
                baseLayer.setSubDomains(tileServer.getSubdomains());
            }
        }
    }

    /**
     * Row holding a divider, a reload button and a clear button; clear resets all filters and then
     * reloads.
     */
    private ButtonsLayout createButtonsLayout(){
        ButtonsLayout buttonsLayout = new ButtonsLayout();
        Button clearButton = LightUITools.createClearButton(() -> {
            clearFilters();
            reload();
        });

        buttonsLayout.addComponent(LightUITools.createDivider(10));
        buttonsLayout.addComponent(LightUITools.createReloadButton(this::reload));
        buttonsLayout.addComponent(clearButton);

        return buttonsLayout;
    }

    /**
     * Resets domain, availability, type, band and OTT to their defaults; each select that changes
     * a value also fires that combo's listener, which reloads on its own.
     */
    private void clearFilters() {
        topPanel.getDomainWidget().clear();
        availableWidget.select(AvailableId.GREEN.getId());
        apEsrWidget.select(ApEsrTypeId.ALL);
        rangeWidget.select(RangeId.ALL.getId());
        ottWidget.select(OttMod.All.getCode());
    }
}
