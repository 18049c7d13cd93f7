/*
 * Wraps LawInformationPanel as the single tab of a view built from the law tab type. The view
 * supplies the MENU_LAW_INFORMATION DOM id and no permission check, so every user who reaches it
 * sees the panel.
 */
package org.cyberix.wifi.customer.samples.views;

import org.cyberix.ui.DomId;
import org.cyberix.wifi.customer.samples.help.LawInformationPanel;
import org.cyberix.wifi.customer.samples.tabmanager.TabManType;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.view.TabbedView;

// Страничка с юридической информацией
public class LawInformationView extends TabbedView
            implements ITabbedView
{
    public LawInformationView() {
        super(TabManType.law.name(),
              TabManType.law.getLabel(),
              TabManType.law.getId());
        addTab(new LawInformationPanel());
    }

    @Override
    public DomId getDomId() {
        return DomId.MENU_LAW_INFORMATION;
    }

    @Override
    public String getName() {
        return TabManType.law.name();
    }
}
