/*
 * Lists the tile servers of the AP map. Each constant carries its display label, its URL template,
 * its coordinate reference system and the subdomains that fill the {s} placeholder. getByLabel
 * turns a stored setting back into a constant, and getLabels gives the labels in declaration order
 * for a choice list.
 */
package org.cyberix.wifi.customer.samples.maps;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.vaadin.addon.leaflet.shared.Crs;

/**
 * Tile servers the AP map can use (setting maps.tiles holds the label). URL templates take the
 * Leaflet placeholders and %%api_key%%, %%session_token%%, %%lang%% filled in by ApMapTab.
 */
public enum TileServerEnum {
    OpenStreetMap("OpenStreetMap", "https://{s}.tile.openstreetmap.org/{z}/{x}/{y}.png",
            Crs.EPSG3857, "a", "b", "c"),
    OpenCycleMap("OpenCycleMap", "https://{s}.tile.thunderforest.com/cycle/{z}/{x}/{y}.png?apikey=%%api_key%%",
            Crs.EPSG3857, "a", "b", "c"),
    /**
     * No subdomains are given, so every tile comes from a single host.
     */
    GoogleMaps("Google Maps", "https://tile.googleapis.com/v1/2dtiles/{z}/{x}/{y}?session=%%session_token%%&key=%%api_key%%",
            Crs.EPSG3857),
    /**
     * This server uses EPSG3395 (ellipsoidal Mercator) instead of EPSG3857, so the map has to use
     * this CRS for its tiles to line up.
     */
    Yandex("Yandex", "https://core-renderer-tiles.maps.yandex.net/tiles?l=map&x={x}&y={y}&z={z}&scale=1&lang=%%lang%%",
            Crs.EPSG3395);

    private final String label;
    private final String url;
    private final Crs crs;
    private final String[] subdomains;

    TileServerEnum(String label, String url, Crs crs, String... subdomains) {
        this.label = label;
        this.url = url;
        this.crs = crs;
        this.subdomains = subdomains;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public Crs getCrs() {
        return crs;
    }

    public String[] getSubdomains() {
        // Returns a copy, so a caller cannot change the array shared by the constant.
        return subdomains.clone();
    }

    /**
     * @throws IllegalArgumentException when no server has this label
     */
    public static TileServerEnum getByLabel(String label) {
        // Labels are compared exactly and case-sensitively: "Google Maps" matches, but the
        // constant name "GoogleMaps" throws.
        return Arrays.stream(values()).filter(t -> t.label.equals(label)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown tile server: " + label));
    }

    public static List<String> getLabels() {
        // Labels come in declaration order, with OpenStreetMap first.
        return Arrays.stream(values()).map(TileServerEnum::getLabel).collect(Collectors.toList());
    }
}
