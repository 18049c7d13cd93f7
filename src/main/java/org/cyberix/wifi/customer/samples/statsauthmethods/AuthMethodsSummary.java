/*
 * Shows totals of EAP method attempts over the whole period: a pie chart, a legend line per main
 * method type with its summed count, and a panel with the grand total. redraw sums each type
 * across all time items, updates the legend labels and the values map, recomputes the total and
 * passes the data on to the pie chart. toPDFExport reads the values and total stored by the last
 * redraw, so it reflects whatever was drawn most recently.
 */
package org.cyberix.wifi.customer.samples.statsauthmethods;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Panel;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.util.EnumMap;
import java.util.Set;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.b2bradiususers.SummaryPanel;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;

/**
 * Сводная панель по методам аутентификации EAP.
 */
public class AuthMethodsSummary extends Panel {
    private final HorizontalLayout rootLayout = new HorizontalLayout();
    private final CssLayout statusCounts = new CssLayout();
    // список с заголовками, которые будут обновляться
    private final EnumMap<EapMethodTypes, Label> legendItems = EapMethodTypes.getMainValuesWithLabel();
    // значения после обновления, также нужны для вызова PDF
    private final EnumMap<EapMethodTypes, Long> values = EapMethodTypes.getMainValuesWithLong();
    /**
     * Sum of all per-type values from the last redraw; it stays 0 until the first redraw.
     */
    private long total;

    private final AuthMethodsSummaryPieChart pieChart = new AuthMethodsSummaryPieChart();
    private final SummaryPanel totalPanel;

    private final int rootLayoutHeight = 400;

    /**
     * Конструктор.
     */
    public AuthMethodsSummary() {
        setCaption(Msg.getMessage("EapMethodTypes.Summary.caption"));
        addStyleName("light-caption-panel");

        totalPanel = new SummaryPanel(Msg.getMessage("EapMethodTypes.Summary.total"), null, 160f, 100f);
        totalPanel.getValueLabel().setStyleName("h1");
        totalPanel.setStyleName("borderless");
        totalPanel.setWidthUndefined();

        // Легенда с количеством по каждому типу.
        VerticalLayout detailsCounts = new VerticalLayout();
        // The legend column is 80 px shorter than the 400 px row, which makes it 320 px.
        detailsCounts.setHeight(rootLayoutHeight - 80, Sizeable.Unit.PIXELS);

        EapMethodTypes.getMainValuesList()
            .forEach(i -> {
                        // Each label starts with the plain caption and is stored in legendItems so
                        // that redraw can later replace its text with the count. Its style name is
                        // the enum constant name.
                        Label legendItem = new Label(i.getCaption());
                        legendItem.setContentMode(ContentMode.HTML);
                        legendItem.setStyleName(i.name());
                        detailsCounts.addComponent(legendItem);

                        // запоминаем заголовок для этого типа
                        legendItems.put(i, legendItem);
                    }
            );

        rootLayout.setSpacing(true);
        rootLayout.setHeight(rootLayoutHeight, Sizeable.Unit.PIXELS);
        statusCounts.addComponents(detailsCounts);
        rootLayout.addComponents(pieChart, statusCounts, totalPanel);
        rootLayout.setComponentAlignment(statusCounts, Alignment.MIDDLE_CENTER);
        rootLayout.setComponentAlignment(totalPanel, Alignment.MIDDLE_CENTER);

        VerticalLayout wrap = new VerticalLayout();
        wrap.addComponent(rootLayout);
        wrap.setComponentAlignment(rootLayout, Alignment.MIDDLE_CENTER);
        setContent(wrap);
    }

    public void redraw(Set<EapMethodTypesItem> data) {
        legendItems.entrySet()
            .forEach(item -> {
                // Counts are read as ints and summed as longs, so a type with 4, 0 and 7 across
                // three time items shows 11.
                long sum = data.stream().mapToLong(l -> item.getKey().getValue(l).intValue()).sum();
                item.getValue().setValue(makeLegendCaptionHtml(sum, item.getKey().getCaption()));
                values.put(item.getKey(), sum);
            });

        // Пересчитываем сумму
        total = values.values().stream().mapToLong(Number::longValue).sum();
        // The total is summed from the values map just refreshed, so it equals the sum of the
        // legend numbers.
        totalPanel.setValue(String.valueOf(total));

        pieChart.redraw(data);
    }

    private static String makeLegendCaptionHtml(long value, String message) {
        // Produces the circle icon HTML, then the count in bold, then the caption, for example the
        // icon followed by <b>11</b> and the caption.
        return "%s <b>%s</b> %s".formatted(FontAwesome.CIRCLE.getHtml(), value, message);
    }

    private static String makeLegendCaptionPdf(long value, String message) {
        // Plain text for the PDF with the caption first and then the count, joined as caption + ":
        // " + 11.
        return String.join(": ", message, String.valueOf(value));
    }

    public String toPDFExport() {
        StringBuilder b = new StringBuilder();

        // общая сумма
        b.append(PdfGenerationTools.initTextWithFontSize(
                makeLegendCaptionPdf(total, Msg.getMessage("EapMethodTypes.Summary.total")),
                12));

        legendItems.entrySet()
                .forEach(i -> b.append(PdfGenerationTools.initTextWithFontSize(
                        makeLegendCaptionPdf(values.get(i.getKey()), i.getKey().getCaption()),
                        12)));

        return b.toString();
    }
}
