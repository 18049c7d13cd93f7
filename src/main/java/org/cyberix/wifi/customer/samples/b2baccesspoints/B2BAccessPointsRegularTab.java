/*
 * Shows all access points: isProblemsOnly returns false, and no redirect helper is set, so domain
 * cells stay plain. The summary area holds a total-count panel and a problem-count panel, both
 * built in createSummaryPanel. After each reload without domain loading, setTotals refreshes both
 * panels from the top panel's current domain filter.
 */
package org.cyberix.wifi.customer.samples.b2baccesspoints;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.GridLayout;

import org.cyberix.radius.nbi.object.ems.aplist.xsd.NbiDomainFilter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.b2bradiususers.SummaryPanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;

public class B2BAccessPointsRegularTab extends B2BAccessPointsTab {

    public static final String TAB_NAME = "accessPoints";

    /**
     * Both panels are assigned only in createSummaryPanel, and setTotals passes them on as they
     * are.
     */
    private SummaryPanel totalCountPanel;
    private SummaryPanel problemCountPanel;

    public B2BAccessPointsRegularTab() {
        super();
        setId(TabManId.b2bAccessPointsRegular.getId());
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_ACCESS_POINTS;
    }

    @Override
    public String getName() {
        return TAB_NAME;
    }

    @Override
    protected GridLayout createSummaryPanel() {
        GridLayout result = new GridLayout(2, 1);
        result.setSpacing(true);

        totalCountPanel = new SummaryPanel(
                Msg.getMessage("client.aplist.widget.totalCount"),
                new ThemeResource("img/ic_network_wifi_green_18dp.png"),
                170f,
                70f);
        result.addComponent(totalCountPanel);

        problemCountPanel = new SummaryPanel(
                Msg.getMessage("client.aplist.widget.problemCount"),
                new ThemeResource("img/ic_portable_wifi_off_red_18dp.png"),
                170f,
                70f);
        result.addComponent(problemCountPanel);

        return result;
    }

    @Override
    public void reloadWithoutLoadingDomain() {
        // The grid reload in the superclass runs first, and the summary totals follow.
        super.reloadWithoutLoadingDomain();
        setTotals();
    }

    /**
     * Reads the domain filter once and uses it for both panels, so both counts cover the same
     * domains. true goes with the problem count and false with the total count.
     */
    private void setTotals() {
        NbiDomainFilter[] domainFilter = topPanel.getDomainWidget().getArrayForNbiRequest();
        setTotalForPanel(domainFilter, problemCountPanel, true);
        setTotalForPanel(domainFilter, totalCountPanel, false);
    }

    @Override
    protected String getCaptionMsgKey() {
        return "client.aplist.view";
    }

    @Override
    protected boolean isProblemsOnly() {
        return false;
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bAccessPointsRegular;
    }
}
