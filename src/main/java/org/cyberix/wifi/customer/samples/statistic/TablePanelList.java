/*
 * Stacks one TablePanel for each RadiusStatisticAction whose isGraph is true, in enum order, and
 * routes data updates and CSV export to them. The constructor fills both the layout and
 * panelsByAction from actionList. Both setters look a panel up by action and do nothing for
 * actions that have none. getCsvReport walks actionList in that same order, so the CSV sections
 * follow the on-screen order.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.vaadin.v7.ui.VerticalLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.radius.nbi.object.response.xsd.NbiRadiusStatisticItemArray;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.wifi.customer.proto.StatisticItemArray;

public class TablePanelList extends VerticalLayout implements ICsvFormatter {

    private Map<RadiusStatisticAction, TablePanel> panelsByAction = new HashMap<>();
    /**
     * This filtered list fixes both which panels exist and the order in which they are shown and
     * exported.
     */
    private List<RadiusStatisticAction> actionList = Stream.of(RadiusStatisticAction.values())
            .filter(RadiusStatisticAction::isGraph)
            .collect(Collectors.toList());

    public TablePanelList() {
        for (RadiusStatisticAction action : actionList) {
            TablePanel tp = new TablePanel(action);
            addComponent(tp);
            panelsByAction.put(action, tp);
        }
    }

    public void setValuesFromNbi(RadiusStatisticAction action, List<NbiRadiusStatisticItemArray> values, Set<String> columnNames) {
        TablePanel tablePanel = panelsByAction.get(action);
        // Actions that are not graphs have no panel, so updates for them are dropped without
        // error.
        if (tablePanel == null) return;
        tablePanel.setValuesFromNbi(values, columnNames);
    }

    public void setValues(RadiusStatisticAction action, List<StatisticItemArray> values, Set<String> columnNames) {
        TablePanel tablePanel = panelsByAction.get(action);
        if (tablePanel == null) return;
        tablePanel.setValues(values, columnNames);
    }

    @Override
    public StringBuilder getCsvReport() {
        StringBuilder sb = new StringBuilder();
        for (RadiusStatisticAction action : actionList) {
            TablePanel tp = panelsByAction.get(action);
            // Each section starts with a caption row padded with one ';' per grid column; for
            // example, a caption "Auth" over three columns gives "Auth;;;".
            sb.append(tp.getCaption());
            for (int i = 0; i < tp.getGrid().getColumns().size(); i++) {
                sb.append(';');
            }
            sb.append('\n');
            sb.append(tp.getCsvReport());
        }
        return sb;
    }


}
