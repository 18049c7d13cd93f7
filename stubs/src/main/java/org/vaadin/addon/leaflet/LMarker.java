// Stand-in for the v-leaflet add-on (Leaflet maps for Vaadin), not served by any registry: a marker on a
// map, shown as one line of the map's list: its point and tooltip, with the popup on hover.
package org.vaadin.addon.leaflet;

import com.google.common.html.HtmlEscapers;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Label;

import org.vaadin.addon.leaflet.shared.Point;
import org.vaadin.addon.leaflet.shared.PopupState;
import org.vaadin.addon.leaflet.shared.TooltipState;

public class LMarker extends Label {

    private Point point;
    private String tooltip;
    private TooltipState tooltipState;
    private PopupState popupState;

    public LMarker() {
        super("", ContentMode.HTML);
    }

    public void setPoint(Point point) {
        this.point = point;
        update();
    }

    public Point getPoint() {
        return point;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
        update();
    }

    public void setTooltipState(TooltipState tooltipState) {
        // Stored but never read here, whereas v-leaflet sends it to the browser to style the
        // tooltip.
        this.tooltipState = tooltipState;
    }

    /** HTML shown when the pointer rests on the marker. */
    public void setPopup(String popup) {
        setDescription(popup, ContentMode.HTML);
    }

    public void setPopupState(PopupState popupState) {
        // Likewise only stored.
        this.popupState = popupState;
    }

    /** HTML of the marker's symbol. */
    protected String symbol() {
        return "&#9679;";
    }

    protected void update() {
        setValue(symbol() + " " + escape(point) + (tooltip == null ? "" : " &mdash; " + escape(tooltip)));
    }

    protected static String escape(Object text) {
        return HtmlEscapers.htmlEscaper().escape(String.valueOf(text));
    }
}
