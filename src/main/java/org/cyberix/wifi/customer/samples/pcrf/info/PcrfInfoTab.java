/*
 * Shows a PCRF session statistics table in a tab that is filled only on demand. The constructor
 * builds a reload button and an HTML label. Each call to reload, including a click on that button,
 * rebuilds the label from the superuser BRAS session statistics. The load, store and rewrite hooks
 * are empty, so the label text is the only state kept between reloads.
 */
package org.cyberix.wifi.customer.samples.pcrf.info;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;

import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusItemGraphSingle;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.PcrfLangLabel;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.HtmlTools;
import org.cyberix.wifi.customer.view.ITabbedView;

/**
 * PCRF Info tab; shows sessions statistics by session type.
 */
public class PcrfInfoTab extends VerticalLayout implements ITabbedView, ITab {

    /**
     * Информация о PCRF (HTML).
     */
    private final Label pcrfInfo;

    public static final String ID = "Cyberix-Tab-Pcrf-Info";

    public PcrfInfoTab() {
        setMargin(true);
        setId(ID);

        // control panel
        HorizontalLayout x = new HorizontalLayout();
        x.setStyleName("my-layout");
        x.setSpacing(true);
        x.setDefaultComponentAlignment(Alignment.MIDDLE_LEFT);
        {
            Button reload = LightUITools
                    .createButton(SystemLangLabel.ReloadT.getName(), SystemLangLabel.ReloadD.getName(), FontAwesome.REFRESH);
            // The intersection cast makes the lambda serializable, so the listener can be
            // serialized along with the Vaadin component.
            reload.addListener((Component.Listener & Serializable) e -> reload());
            x.addComponent(reload);
        } // control panel
        addComponent(x);

        VerticalLayout vl = new VerticalLayout();
        // Until the first reload, the label shows only this localized text, rendered as HTML.
        pcrfInfo = new Label(PcrfLangLabel.CoaExecutorStatus.getName(), ContentMode.HTML);
        vl.addComponent(pcrfInfo);
        addComponent(vl);
        // Gives the info area all the space left below the button row.
        setExpandRatio(vl, 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadControls() {
        // does nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void storeControls() {
        // does nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rewrite() {
        // does nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCaption() {
        return TabManId.pcrfInfo.getLabel();
    }

    @Override
    public String getName() {
        return TabManId.pcrfInfo.name();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reload() {
        try {
            // The heading comes from a localized key built from this class and
            // "sessionStatistics"; if the lookup yields null, the English fallback is used.
            String key = Msg.getMessage(LanguageTools.getClassItemKeyLabel(this.getClass(), "sessionStatistics"));
            StringBuilder sb = new StringBuilder(key != null ? key : "Sessions statistic");
            sb.append('\n');
            sb.append("<table>");

            NbiRadiusItemGraphArray rs = NbiDataStatisticService.getInstance().getSuperuserBrasSessionsStat();

            // Each statistic item becomes one label/value table row, in the order the service
            // returns the items.
            for (NbiRadiusItemGraphSingle i : rs.getItem()) {
                try {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PcrfSessTypes constant, so that item is logged and skipped while the other
                    // rows still render. A null name throws NullPointerException instead, which
                    // reaches the outer catch and leaves the label unchanged.
                    NbiDataStatisticService.PcrfSessTypes t = NbiDataStatisticService.PcrfSessTypes.valueOf(i.getName());
                    sb.append(HtmlTools.makeTableRow(t.getLabel(), i.getValue()));
                }
                catch (IllegalArgumentException ie) {
                    Log.NBI.error(ie);
                }
            }

            sb.append("</table>");

            // The whole text (heading, newline and table) goes through textToHtml once before
            // being shown.
            pcrfInfo.setValue(HtmlTools.textToHtml(sb.toString()));

        }
        catch (Exception e) {
            // Any failure, including the service call, keeps the previous label text and is both
            // logged and shown as a notification.
            Log.FILE.error("Error while retrieving information about PCRF", e);
            GuiTools.showNotification(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TabManId getTabManId() {
        return TabManId.pcrfInfo;
    }

    /**
     * Return view ID.
     */
    @Override
    public DomId getDomId() {
        return DomId.TAB_PCRF_PCRF_INFO;
    }

} // class PcrfInfoTab
