/*
 * Shows only problem access points: isProblemsOnly returns true, and the grid gets a redirect
 * helper, so domain cells act as links. The summary area has a single problem-count panel. After
 * each reload without domain loading, that panel's total is refreshed from the top panel's current
 * domain filter.
 */
package org.cyberix.wifi.customer.samples.b2baccesspoints;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.GridLayout;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.b2bradiususers.SummaryPanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;

public class B2BAccessPointsProblemTab extends B2BAccessPointsTab {

    public static final String TAB_NAME = "problemAccessPoints";

    private SummaryPanel problemCountPanel;

    public B2BAccessPointsProblemTab(B2BAccessPointRedirectHelper redirectHelper) {
        super();
        grid.setRedirectHelper(redirectHelper);
        setId(TabManId.b2bAccessPointsProblem.getId());
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_B2B_PROBLEM_ACCESS_POINTS;
    }

    @Override
    public String getName() {
        return TAB_NAME;
    }

    @Override
    protected GridLayout createSummaryPanel() {
        // A two-column, one-row layout of which only the first cell is filled here.
        GridLayout result = new GridLayout(2, 1);
        result.setSpacing(true);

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
        super.reloadWithoutLoadingDomain();
        // true is the same flag the regular tab passes for its problem-count panel.
        setTotalForPanel(topPanel.getDomainWidget().getArrayForNbiRequest(),
                problemCountPanel,
                true);
    }

    @Override
    protected String getCaptionMsgKey() {
        return "client.aplistproblem.view";
    }

    @Override
    protected boolean isProblemsOnly() {
        return true;
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.b2bAccessPointsProblem;
    }
}
