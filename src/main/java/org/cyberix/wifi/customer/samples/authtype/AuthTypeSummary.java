/*
 * Shows totals over the whole retrieved period: a pie chart, one legend line per AuthTypes
 * constant with its summed count, and a panel with the grand total. redraw recomputes the per-type
 * sums and the total from the data set and passes the same set to the pie chart. toPDFExport
 * writes those stored sums as plain text lines, so it reflects the most recent redraw.
 */
package org.cyberix.wifi.customer.samples.authtype;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.themes.ValoTheme;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Set;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.b2bradiususers.SummaryPanel;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;

public class AuthTypeSummary extends Panel {

    private final HorizontalLayout rootLayout = new HorizontalLayout();

    private final CssLayout statusCounts = new CssLayout();

    /**
     * EnumMaps iterate in declaration order, so the legend labels, the sums and the PDF lines all
     * follow the order of AuthTypes.values().
     */
    private EnumMap<AuthTypes, Label> legendItems = new EnumMap<>(AuthTypes.class);
    private EnumMap<AuthTypes, Long> values = new EnumMap<>(AuthTypes.class);

    /**
     * Sum of all per-type sums from the last redraw, shown in totalPanel and written first in the
     * PDF.
     */
    private long total;

    private AuthTypeSummaryPieChart pieChart = new AuthTypeSummaryPieChart();
    private SummaryPanel totalPanel;

    public AuthTypeSummary() {
        super();
        setCaption(Msg.getMessage("AuthTypes.Summary.caption"));
        addStyleName("light-caption-panel");

        totalPanel = new SummaryPanel(
                Msg.getMessage("AuthTypes.Summary.total"),
                null, 160f, 100f) {
            {
                // This instance initializer runs after SummaryPanel's constructor, so valueLabel
                // already exists when its style is replaced.
                valueLabel.setStyleName(ValoTheme.LABEL_H1);
            }
        };
        totalPanel.setStyleName("borderless");
        totalPanel.setWidthUndefined();

        VerticalLayout detailsCounts = new VerticalLayout();
        Arrays.stream(AuthTypes.values()).forEach(i -> {
            Label legendItem = new Label(i.getCaption());
            // HTML mode is needed because the legend text carries the icon markup and a bold count
            // from makeLegendCaptionHtml.
            legendItem.setContentMode(ContentMode.HTML);
            // Each label gets a style named after its enum constant, so the stylesheet can target
            // each type separately.
            legendItem.setStyleName(i.name());
            detailsCounts.addComponent(legendItem);
            legendItems.put(i, legendItem);
        });

        rootLayout.setSpacing(true);
        rootLayout.setHeight(310, Unit.PIXELS);
        statusCounts.addComponents(detailsCounts);
        rootLayout.addComponents(pieChart, statusCounts, totalPanel);
        rootLayout.setComponentAlignment(statusCounts, Alignment.MIDDLE_CENTER);
        rootLayout.setComponentAlignment(totalPanel, Alignment.MIDDLE_CENTER);
        VerticalLayout wrap = new VerticalLayout();
        wrap.addComponent(rootLayout);
        wrap.setComponentAlignment(rootLayout, Alignment.MIDDLE_CENTER);
        setContent(wrap);
    }

    public void redraw(Set<AuthTypeItem> data) {
        legendItems.entrySet().forEach(e -> {
            // Sums this type's count over every time point; values of 3 and 5 give 8, and an empty
            // set gives 0.
            final long sum = data.stream().mapToLong(l -> e.getKey().getValue(l)).sum();
            e.getValue().setValue(makeLegendCaptionHtml(sum, e.getKey().getCaption()));
            values.put(e.getKey(), sum);
        });
        // Adds up the per-type sums, so sums of 8 and 2 give a total of 10.
        total = values.values().stream().mapToLong(Long::longValue).sum();
        totalPanel.setValue(String.valueOf(total));

        pieChart.redraw(data);
    }

    private static String makeLegendCaptionHtml(final long value, final String message) {
        return String.format("%s <b>%s</b> %s", FontAwesome.CIRCLE.getHtml(), value, message);
    }

    private static String makeLegendCaptionPdf(final long value, final String message) {
        return String.join(": ", message, String.valueOf(value));
    }

    public String toPDFExport() {
        // Expects redraw to have run so that values holds an entry for every type. The total line
        // comes first, followed by one line per type in enum order.
        StringBuilder b = new StringBuilder();
        b.append(PdfGenerationTools.initTextWithFontSize(
                makeLegendCaptionPdf(total, Msg.getMessage("AuthTypes.Summary.total")), 12));
        legendItems.entrySet().forEach(i ->
                b.append(PdfGenerationTools.initTextWithFontSize(
                        makeLegendCaptionPdf(values.get(i.getKey()), i.getKey().getCaption()), 12)));
        return b.toString();
    }
}
