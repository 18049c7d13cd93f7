/*
 * Vertical layout holding one chart panel per RadiusStatisticAction flagged as a graph, created in
 * enum order with that action's caption, legend, byte and second flags. setData routes a data map
 * to the matching panel, and rewrite redraws all panels; a panel shows nothing until it has data.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.vaadin.v7.ui.VerticalLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cyberix.ui.IRewrite;

/**
 * List of graphic panels, one per graph statistic action.
 *
 */
public class GraphicPanelList extends VerticalLayout implements IRewrite {

    /**
     * The LinkedHashMap keeps panels in the order they were added to the layout.
     */
    private LinkedHashMap<RadiusStatisticAction, GraphicPanel> panelList;

    public GraphicPanelList(StatsParamsPanel statPanel) {
        super();

        panelList = new LinkedHashMap<>();
        for (RadiusStatisticAction action : RadiusStatisticAction.values())
        {
            if (action.isGraph())
            {
                TimeGraphicPanel gp = new TimeGraphicPanel(action.getCaption(), statPanel, action.isShowLegend(), null);
                gp.setShowBytes(action.isShowBytes());
                gp.setShowSeconds(action.isShowSeconds());
                gp.getChart().setWidth("100%");

                addComponent(gp);
                panelList.put(action, gp);
            }
        }
    }

    public void setData(RadiusStatisticAction action, Map<String, Map<Long, Double>> d) {
        GraphicPanel panel = panelList.get(action);
        // Actions that are not graphs have no panel, so their data is dropped silently.
        if (panel == null)
            return;
        panel.setData(d);
    }

    public Map<RadiusStatisticAction, GraphicPanel> getPanelList() {
        return panelList;
    }

    @Override
    public void rewrite() {
        for (GraphicPanel panel : panelList.values())
            panel.rewrite();
    }
}
