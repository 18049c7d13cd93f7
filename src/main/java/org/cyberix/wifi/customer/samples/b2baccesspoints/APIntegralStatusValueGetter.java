/*
 * Turns an access point's numeric status into a grid cell: a FontAwesome circle icon written as
 * HTML, styled with a CSS class chosen by the status color, and carrying the status cause as a
 * hover title when one is present. A null status yields null instead of a styled value.
 */
package org.cyberix.wifi.customer.samples.b2baccesspoints;

import com.vaadin.server.FontAwesome;

import org.cyberix.radius.nbi.object.response.geo.list.xsd.NbiGeoApListItem;
import org.cyberix.wifi.customer.component.grid.descriptive.ColumnValueGetter;
import org.cyberix.wifi.customer.component.grid.styled.StyledValue;

public class APIntegralStatusValueGetter implements ColumnValueGetter<StyledValue<String>, NbiGeoApListItem> {
    @Override
    public StyledValue<String> getData(NbiGeoApListItem apInfo) {
        if (apInfo.getStatus() != null) {
            String style = null;
            // getFromCode returns null for a code outside 0..5, and a switch on null throws
            // NullPointerException; each of the six constants maps to its own grid-cell class.
            switch (APStatusCode.getFromCode(apInfo.getStatus())) {
                case GREEN -> style = "grid-cell-green";
                case YELLOW -> style = "grid-cell-yellow";
                case RED -> style = "grid-cell-red";
                case GRAY -> style = "grid-cell-gray";
                case PINK -> style = "grid-cell-pink";
                case ORANGE -> style = "grid-cell-orange";
            }
            String value;
            if (apInfo.getStatusCause() != null) {
                // The cause is escaped because it goes inside a double-quoted HTML attribute; %2$X
                // prints the codepoint as uppercase hex, so a codepoint of 0x41 would give the
                // numeric character entity &#x41;.
                value = "<span title=\"%1$s\" class=\"v-status-icon\" style=\"font-family: FontAwesome;\">&#x%2$X;</span>"
                        .formatted(escapeAttribute(apInfo.getStatusCause()), FontAwesome.CIRCLE.getCodepoint());
            } else {
                value = "<span class=\"v-status-icon\" style=\"font-family: FontAwesome;\">&#x%X;</span>"
                        .formatted(FontAwesome.CIRCLE.getCodepoint());
            }
            return new StyledValue<>(value, style);
        }
        return null;
    }

    /**
     * Works character by character, so an existing "&amp;" becomes "&amp;amp;". Both quote kinds
     * are escaped.
     */
    private static String escapeAttribute(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }
}
