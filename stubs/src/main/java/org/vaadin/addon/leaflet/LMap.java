// Stand-in for the v-leaflet add-on (Leaflet maps for Vaadin), not served by any registry: the map.
// Nothing is drawn in the browser: it lists its markers, and its view moves on the server, where it
// works out the bounds that an 800x600 pixel window shows of a Web Mercator map and fires the
// move-end events a browser would send.
package org.vaadin.addon.leaflet;

import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.vaadin.addon.leaflet.shared.Bounds;
import org.vaadin.addon.leaflet.shared.Crs;
import org.vaadin.addon.leaflet.shared.Point;

public class LMap extends VerticalLayout {

    private static final double VIEW_WIDTH = 800;
    private static final double VIEW_HEIGHT = 600;

    private final List<LTileLayer> layers = new ArrayList<>();
    private final List<LeafletMoveEndListener> moveEndListeners = new ArrayList<>();
    private Crs crs = Crs.EPSG3857;
    private Point center = new Point(0, 0);
    private double zoomLevel;
    private Bounds bounds;

    public LMap() {
        setMargin(false);
        setSpacing(false);
    }

    public void addLayer(LTileLayer layer) {
        layers.add(layer);
    }

    public void setCrs(Crs crs) {
        // The CRS is only stored: moveEnd always projects as Web Mercator, whereas Leaflet
        // projects with the map's CRS.
        this.crs = crs;
    }

    public void addMoveEndListener(LeafletMoveEndListener listener) {
        moveEndListeners.add(listener);
    }

    public void setCenter(double lat, double lon) {
        setCenter(new Point(lat, lon), null);
    }

    /** Moves the view; a null zoom level keeps the current one. */
    public void setCenter(Point center, Double zoomLevel) {
        this.center = center;
        if (zoomLevel != null) {
            this.zoomLevel = zoomLevel;
        }
        moveEnd();
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
        moveEnd();
    }

    /** The attributions of the active tile layers, as Leaflet shows them on the map (here as its tooltip). */
    @Override
    public String getDescription() {
        return layers.stream().filter(layer -> layer.active).map(layer -> layer.attributionString).collect(Collectors.joining(", "));
    }

    @Override
    public void beforeClientResponse(boolean initial) {
        super.beforeClientResponse(initial);
        setDescription(getDescription());
    }

    /** Null until the view has been set. */
    public Bounds getBounds() {
        return bounds;
    }

    /**
     * Runs the listeners at once on the server, with bounds of a fixed 800x600 pixel view, whereas
     * v-leaflet takes the size and bounds from the browser and fires move-end when the browser
     * reports the move.
     */
    private void moveEnd() {
        double size = 256 * Math.pow(2, zoomLevel);
        double x = (center.getLon() + 180) / 360 * size;
        double lat = Math.toRadians(center.getLat());
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
        bounds = new Bounds(
                new Point(latitude(y + VIEW_HEIGHT / 2, size), (x - VIEW_WIDTH / 2) / size * 360 - 180),
                new Point(latitude(y - VIEW_HEIGHT / 2, size), (x + VIEW_WIDTH / 2) / size * 360 - 180));
        setCaption("%.5f, %.5f, zoom %.0f".formatted(center.getLat(), center.getLon(), zoomLevel));
        LeafletMoveEndEvent event = new LeafletMoveEndEvent(this, center);
        new ArrayList<>(moveEndListeners).forEach(listener -> listener.onMoveEnd(event));
    }

    private static double latitude(double y, double size) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
    }
}
