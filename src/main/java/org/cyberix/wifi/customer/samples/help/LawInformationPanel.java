/*
 * Tab that shows one static HTML layout, whose name is Msg.getCurrent() followed by
 * "/LawInformationOrder". It reports its name, localized caption and DOM id to the tab framework.
 * reload only writes a log line, and the other lifecycle hooks are empty.
 */
package org.cyberix.wifi.customer.samples.help;

import com.vaadin.ui.CustomLayout;
import com.vaadin.v7.ui.VerticalLayout;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.view.ITabbedView;

public class LawInformationPanel
        extends VerticalLayout
        implements ITabbedView
            , ITab {
    public static final String VIEW_NAME = "LawInformation";
    public static final String ID = "LawID";

    public LawInformationPanel() {
        setId(ID);
        // The layout is created once in the constructor; no hook rebuilds it.
        final CustomLayout aboutContent = new CustomLayout(Msg.getCurrent() + "/LawInformationOrder");
        this.addComponent(aboutContent);
    }

    //region ITab members
    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("view.law.name");
    }

    @Override
    public void reload() {
        Log.L.info("--- Law information rewrite.");
    }

    @Override
    public void loadControls() { }

    @Override
    public void rewrite() { }

    @Override
    public void storeControls() { }
    //endregion

    @Override
    public DomId getDomId() {
        return DomId.TAB_HELP_LAW;
    }
}
