// Stand-in for the v-leaflet add-on (Leaflet maps for Vaadin), not served by any registry: a circle
// marker, whose dot in the map's list takes its colour and opacity.
package org.vaadin.addon.leaflet;

public class LCircleMarker extends LMarker {

    private double radius;
    private String color = "#3388ff";
    private double opacity = 1;

    /** Radius in pixels. */
    public void setRadius(double radius) {
        // Only stored and never drawn here, whereas Leaflet sizes the circle by it.
        this.radius = radius;
    }

    public void setColor(String color) {
        this.color = color;
        update();
    }

    public void setOpacity(double opacity) {
        this.opacity = opacity;
        update();
    }

    @Override
    protected String symbol() {
        return "<span style='color:%s;opacity:%s'>&#9679;</span>".formatted(escape(color), opacity);
    }
}
