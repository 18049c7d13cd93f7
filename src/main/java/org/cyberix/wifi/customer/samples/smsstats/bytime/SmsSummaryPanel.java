/*
 * Dashboard panel that totals SMS outcomes over a list of SmsStatusItem rows for either the plain
 * or the real variant. It shows the totals as a pie chart, an HTML legend and a large total-sent
 * figure. createPanelContent builds the widgets, and redraw sums the chosen counters, fills the
 * widgets and redraws the pie. toPDFExport reuses the sums kept from the last redraw, so before
 * any redraw it reports zeros.
 */
package org.cyberix.wifi.customer.samples.smsstats.bytime;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.util.List;

import org.cyberix.ui.lang.sms.SmsOutLangLabel;
import org.cyberix.wifi.customer.samples.b2bradiususers.SummaryPanel;
import org.cyberix.wifi.customer.samples.smsstats.bytime.charts.DashboardSMSDataPanel;
import org.cyberix.wifi.customer.samples.smsstats.bytime.charts.SmsHelp;
import org.cyberix.wifi.customer.samples.smsstats.bytime.charts.SmsStatusTotalPieChart;
import org.cyberix.wifi.customer.samples.statistic.GraphicHintData;
import org.cyberix.wifi.customer.tools.PdfGenerationTools;

/**
 * Control class for Summary Chart (circular diagram)
 */
public class SmsSummaryPanel extends DashboardSMSDataPanel {
    private final HorizontalLayout statusCounts = new HorizontalLayout();
    private SummaryPanel totalSentCount;
    private Label notConfirmedLegendItem;
    private Label confirmedLegendItem;
    private Label failedLegendItem;

    private long confirmed;
    private long notConfirmed;
    private long failed;
    private long total;
    private boolean isReal;
    private SmsStatusTotalPieChart statusesTotalPieChart;

    /**
     * createPanelContent reads isReal for every caption and for the pie chart, so the flag is
     * assigned before init() in case initialisation builds the content.
     */
    public SmsSummaryPanel(boolean isReal) {
        super(SmsOutLangLabel.SUMMARY_CAPTION.getValue(isReal),
              new GraphicHintData(SmsHelp.msg(SmsHelp.SUMMARY, isReal, SmsHelp.NAME),
                                  SmsHelp.msg(SmsHelp.SUMMARY, isReal, SmsHelp.HELP),
                                  SmsHelp.msg(SmsHelp.SUMMARY, isReal, SmsHelp.HELP_MAIN)));
        this.isReal = isReal;
        init();
    }

    @Override
    public Component createPanelContent() {
        // The anonymous subclass styles the inner value label as h1 so that the total stands out.
        totalSentCount = new SummaryPanel(SmsOutLangLabel.TOTAL_SENT.getValue(isReal), null, 220f, 100f) {{
            valueLabel.setStyleName("h1");
        }};
        totalSentCount.setStyleName("borderless");
        totalSentCount.setWidthUndefined();

        notConfirmedLegendItem = new Label(SmsOutLangLabel.NOT_CONFIRMED.getValue(isReal));
        notConfirmedLegendItem.setContentMode(ContentMode.HTML);

        confirmedLegendItem = new Label(SmsOutLangLabel.CONFIRMED.getValue(isReal));
        confirmedLegendItem.setContentMode(ContentMode.HTML);

        failedLegendItem = new Label(SmsOutLangLabel.FAILED.getValue(isReal));
        failedLegendItem.setContentMode(ContentMode.HTML);

        statusesTotalPieChart = new SmsStatusTotalPieChart(isReal);

        // The legend labels are stacked vertically and placed between the pie and the total; the
        // row centres its children and has a fixed height of 310 pixels.
        VerticalLayout legendLayout = new VerticalLayout(notConfirmedLegendItem, confirmedLegendItem, failedLegendItem);
        statusCounts.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
        statusCounts.addComponents(statusesTotalPieChart, legendLayout, totalSentCount);
        statusCounts.setHeight(310, Sizeable.Unit.PIXELS);

        return statusCounts;
    }

    /**
     * Each status is summed over all rows, using the real or the plain getter as isReal selects;
     * an empty list gives zeros everywhere. For example, rows with confirmed 2 and 3, not
     * confirmed 1 and 0, and failed 0 and 4 give 5, 1 and 4, for a total of 10.
     */
    public void redraw(List<SmsStatusItem> data) {
        confirmed = data.stream()
                        .mapToLong(isReal ? SmsStatusItem::getRealConfirmed : SmsStatusItem::getConfirmed)
                        .sum();
        notConfirmed = data.stream()
                           .mapToLong(isReal ? SmsStatusItem::getRealNotConfirmed : SmsStatusItem::getNotConfirmed)
                           .sum();
        failed = data.stream()
                     .mapToLong(isReal ? SmsStatusItem::getRealFailed : SmsStatusItem::getFailed)
                     .sum();

        total = confirmed + notConfirmed + failed;

        totalSentCount.setValue(Long.toString(total));
        // The label held in notConfirmedLegendItem receives the confirmed sum, the confirmed
        // series label and the "sms-confirmed" style. The label held in confirmedLegendItem
        // receives the not-confirmed values, so what each label displays follows these arguments
        // rather than the field names.
        notConfirmedLegendItem.setValue(makeLegendCaptionHtml(confirmed, ChartSeriesInfo.getConfirmed(isReal).getLegendLabel()));
        notConfirmedLegendItem.addStyleName("sms-confirmed");

        confirmedLegendItem.setValue(makeLegendCaptionHtml(notConfirmed, ChartSeriesInfo.getNotConfirmed(isReal).getLegendLabel()));
        confirmedLegendItem.addStyleName("sms-not-confirmed");

        failedLegendItem.setValue(makeLegendCaptionHtml(failed, ChartSeriesInfo.getFailed(isReal).getLegendLabel()));
        failedLegendItem.addStyleName("sms-failed");

        // The pie receives the raw rows and computes its own slices from them.
        statusesTotalPieChart.redraw(data);
    }

    /**
     * Renders a circle icon, the value in bold, and then the message; the labels use
     * ContentMode.HTML, so the markup is rendered rather than shown as text.
     */
    private static String makeLegendCaptionHtml(long value, String message) {
        return "%s <b>%s</b> %s".formatted(FontAwesome.CIRCLE.getHtml(), value, message);
    }

    /**
     * Produces plain text for the PDF, e.g. "Failed: 4" for a failed count of 4.
     */
    private static String makeLegendCaptionPdf(long value, String message) {
        return String.join(": ", message, String.valueOf(value));
    }

    /**
     * Emits four 12-point text entries: the exported total, followed by not confirmed, confirmed
     * and failed, each paired with its own series label.
     */
    public String toPDFExport() {
        StringBuilder builder = new StringBuilder();
        builder.append(PdfGenerationTools.initTextWithFontSize(totalSentCount.toExport(), 12));
        builder.append(PdfGenerationTools.initTextWithFontSize(makeLegendCaptionPdf(notConfirmed, ChartSeriesInfo.getNotConfirmed(isReal).getLegendLabel()), 12));
        builder.append(PdfGenerationTools.initTextWithFontSize(makeLegendCaptionPdf(confirmed, ChartSeriesInfo.getConfirmed(isReal).getLegendLabel()), 12));
        builder.append(PdfGenerationTools.initTextWithFontSize(makeLegendCaptionPdf(failed, ChartSeriesInfo.getFailed(isReal).getLegendLabel()), 12));
        return builder.toString();
    }
}
