/*
 * Tab that shows a plain-text statistics report for a date range chosen in a LightDateWidget. The
 * reload button, also bound to Enter, and the tab's reload() both end in reloadAction.
 * reloadAction reads the period and fetches the text from the Bonnie or the NBI statistics
 * service, depending on DataStatisticParameters.isNbiSource(). It then appends how long the fetch
 * took in seconds and renders the result as HTML in a single label. reload() first restores the
 * last selected date range, so the query runs on that range. Failures arrive as CyberixException
 * and appear as an error notification, except those with code 304.
 */
package org.cyberix.wifi.customer.samples.statistic;

import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Date;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.HtmlTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;

public class TextStatisticPanel extends VerticalLayout implements ITab, ITabbedView {
    public static final String VIEW_NAME = "Textstatistic";
    public static final String ID = "Cyberix-Tab-Statistic-Common";
    private Label label;
    private LightDateWidget period;

    public TextStatisticPanel() {
        setId(ID);
        HorizontalLayout toolBar = new HorizontalLayout();
        period = new LightDateWidget();
        Button reload = LightUITools.createButton(Msg.getMessage("view.users.button.reload"));
        reload.setDescription(Msg.getMessage("view.msg.button.descr.reload"));
        reload.setClickShortcut(KeyCode.ENTER);
        reload.setId(DomId.BUTTON_RELOAD.getId());
        reload.setIcon(FontAwesome.REFRESH);
        // The intersection cast makes the lambda Serializable, so the listener can be serialized
        // together with the component that holds it.
        reload.addClickListener((Button.ClickListener & Serializable) clickEvent -> reloadAction());
        toolBar.addComponent(period);
        label = new Label("", ContentMode.HTML);
        label.setId(DomId.STATISTIC_COMMON_LABEL.getId());
        addComponent(toolBar);
        // The reload button sits in its own ButtonsLayout below the date toolbar, not inside the
        // toolbar.
        addComponent(new ButtonsLayout(reload));
        addComponent(label);
        setMargin(true);
    }

    @Override
    public void reload() {
        // Restoring the stored range before reloadAction makes the query below read those dates,
        // not whatever the widget held before.
        loadLastSelectedFilters();
        reloadAction();
    }

    public void reloadAction() {
        try {
            CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
            // A null pair means the widget gave no usable range; nothing is fetched and the label
            // keeps its previous text.
            if (pair == null) return;
            Date currFrom = pair.getParamOne();
            Date currTo = pair.getParamTwo();
            // Only the service call is timed; for example, 1534 ms elapsed is appended as 1.534
            // followed by the seconds unit text.
            long startTime = System.currentTimeMillis();
            String statistics;
            if(!DataStatisticParameters.isNbiSource()) {
                statistics = BonnieDataStatisticService.getInstance().getTextStatistic(currFrom, currTo);
            } else {
                statistics = NbiDataStatisticService.getInstance().getTextStatistic(currFrom, currTo);
            }
            long endTime = System.currentTimeMillis();
            StringBuilder result = new StringBuilder(statistics);
            result.append("\n")
                    .append(Msg.getMessage("view.stats.aggregated.executionTime"))
                    .append((double) (endTime - startTime) / 1000)
                    .append(Msg.getMessage("view.stats.aggregated.executionTime.timeUnit.sec"));
            // Теперь добавляем отступ в начале каждой строки текста
            String tabbedRes = HtmlTools.insertSpaces(result.toString());
            label.setValue(HtmlTools.textToHtml(tabbedRes));
        } catch (CyberixException e) {
            // Exceptions with code 304 are ignored: no notification is shown and the label is left
            // unchanged.
            if (e.getCode() == 304) {
                return;
            }
            String errorMsg;
            // Falling back to toString keeps the notification from being blank when the exception
            // carries no message.
            if (StringTools.isEmpty(e.getMessage())) {
                errorMsg = e.toString();
            } else {
                errorMsg = e.getMessage();
            }
            GuiTools.showErrorNotification(errorMsg);
        }
    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("view.textstatistic.name");
    }

    @Override
    public void loadControls() {
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.common;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_STATISTIC_COMMON;
    }

    @Override
    public void rewrite() {
    }

    @Override
    public void storeControls() {
    }

    /**
     * The date range is the only filter this tab restores.
     */
    private void loadLastSelectedFilters() {
        period.loadLastSelectedDateRange();
    }
}
