/*
 * Draws the pie as one SVG string inside an HTML label that fills a CSS layout. Each setChartData
 * call rebuilds the whole SVG. A click on the layout reaches a MouseUpListener.
 */
package org.cyberix.wifi.customer.lightui.component;

import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Label;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

/**
 * Small pie chart drawn as inline SVG. Chart data maps a CSS colour to the size of its slice; the
 * slices follow the map's order clockwise from the top.
 */
public class LightPieChart extends CustomComponent {

    private final CssLayout layout = new CssLayout();
    private final Label svg = new Label("", ContentMode.HTML);

    public LightPieChart() {
        svg.setSizeFull();
        layout.setSizeFull();
        layout.addComponent(svg);
        setCompositionRoot(layout);
    }

    public void setChartData(Map<String, Long> values) {
        // Null values count as 0 in the total as well as in the slices.
        long total = values.values().stream().mapToLong(v -> v == null ? 0 : v).sum();
        StringBuilder sb = new StringBuilder(
                "<svg viewBox=\"-1 -1 2 2\" width=\"100%\" height=\"100%\" xmlns=\"http://www.w3.org/2000/svg\">");
        double start = 0;
        for (Map.Entry<String, Long> entry : values.entrySet()) {
            long value = entry.getValue() == null ? 0 : entry.getValue();
            if (value <= 0) {
                continue;
            }
            // A slice equal to the total would begin and end at the same point, which an arc can't
            // draw, so a full circle is drawn instead; for example, {red:5, blue:0} gives one red
            // circle.
            if (value == total) {
                sb.append("<circle r=\"1\" fill=\"%s\"/>".formatted(entry.getKey()));
                break;
            }
            // The angle grows by the slice's share of 2π; for example, values 1 and 3 end at π/2
            // and 2π. Points are (sin, -cos), so angle 0 is the top and angles run clockwise.
            double end = start + 2 * Math.PI * value / total;
            // The large-arc flag is 1 for slices over half the pie, or SVG would draw the short
            // arc. Locale.ROOT keeps a decimal point in every number.
            sb.append(String.format(Locale.ROOT, "<path d=\"M0,0 L%.4f,%.4f A1,1 0 %d,1 %.4f,%.4f Z\" fill=\"%s\"/>",
                    Math.sin(start), -Math.cos(start), end - start > Math.PI ? 1 : 0,
                    Math.sin(end), -Math.cos(end), entry.getKey()));
            start = end;
        }
        svg.setValue(sb.append("</svg>").toString());
    }

    public void addMouseUpListener(MouseUpListener listener) {
        // Fires on any layout click, whatever the slice, and passes on no position or button.
        layout.addLayoutClickListener(event -> listener.mouseUp());
    }

    /**
     * Called when the mouse button is released over the chart.
     */
    public interface MouseUpListener extends Serializable {
        void mouseUp();
    }
}
