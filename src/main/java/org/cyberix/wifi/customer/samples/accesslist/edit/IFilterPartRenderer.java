package org.cyberix.wifi.customer.samples.accesslist.edit;

import com.google.common.html.HtmlEscapers;
import com.vaadin.v7.ui.renderers.HtmlRenderer;

import elemental.json.JsonValue;

import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.samples.settings.Setting;

/**
 * Renders a cell value as a link to one part of a filter on the PCRF NBI service.
 */
public abstract class IFilterPartRenderer extends HtmlRenderer {
    private final String basic;
    private final String part;

    public IFilterPartRenderer(String part) {
        // The base URL is read once at construction. A later settings change needs a new renderer.
        this.basic = App.getInstance().getSettings().get(Setting.PCRF_NBI_URL);
        this.part = part;
    }

    @Override
    public JsonValue encode(String value) {
        String url = String.format("%s/filters/FILE/%s?bras=false;content=%s", basic, value, part);
        // Both the URL and the link text are HTML-escaped before being placed in the markup.
        String html = "<a class=\"v-link\" href=\"" + HtmlEscapers.htmlEscaper().escape(url) + "\">"
                + HtmlEscapers.htmlEscaper().escape(part) + "</a>";
        return super.encode(html);
    }
}
