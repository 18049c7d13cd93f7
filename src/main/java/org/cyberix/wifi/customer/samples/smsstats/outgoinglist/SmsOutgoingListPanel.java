/*
 * Tab that lets a user filter outgoing SMS by domain, aggregated status and date range, and shows
 * the result in a lazy grid with reload, clear and export buttons. Each filter widget's change
 * listener copies its current value into the grid and then forces a reload, so the grid queries
 * with the latest filters. The constructor copies all three filters into the grid once, before
 * anything is loaded. The export worker is built from the same widgets that the grid's filters
 * come from.
 */
package org.cyberix.wifi.customer.samples.smsstats.outgoinglist;

import com.vaadin.server.Page;
import com.vaadin.shared.Position;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.data.Property;

import java.io.Serializable;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.lightui.component.UITopBar;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

public class SmsOutgoingListPanel extends VerticalLayout
        implements ITabbedView, ITab, ExportsAllData<SmsOutgoingExportWorker> {

    public static final String ID = "Cyberix-Tab-SMS-Outgoing";

    private final SmsOutgoingListGrid grid;
    protected final UITopBar topPanel;
    private final SmsStatusFilterField statusSelector;
    private final LightDateWidget dateRangeWidget;


    public SmsOutgoingListPanel() {
        super();

        this.setId(ID);

        grid = new SmsOutgoingListGrid();

        statusSelector = new SmsStatusFilterField();

        // Null means show all, so the grid gets no status set. Otherwise it gets the whole group
        // set; for example, sent filters on SENT and DELIVERED.
        statusSelector.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            AggregatedSmsStatus selectedStatus = statusSelector.getValue();

            if (selectedStatus == null) {
                grid.setReqStatus(null);
            } else {
                grid.setReqStatus(selectedStatus.getActualStatuses());
            }

            reloadAction();
        });

        dateRangeWidget = new LightDateWidget();

        dateRangeWidget.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            grid.setDates(dateRangeWidget.updateAndGetDatesPair());
            reloadAction();
        });

        // The status selector and date widget are passed into the top bar alongside the top bar's
        // own domain widget.
        topPanel = new UITopBar(DomainType.service, DomainGroupID.SERVICE_STAT, false, true,
                statusSelector, dateRangeWidget);
        topPanel.setHeightUndefined();

        topPanel.getDomainWidget().addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            processChangeDomain();
            reloadAction();
        });

        addComponent(topPanel);
        addComponent(LightUITools.createHeightDivider(35));
        addComponent(createButtonsLayout());

        setMargin(true);
        setSizeFull();

        addComponent(grid);
        grid.setSizeFull();
        setExpandRatio(grid, 1.0F);

        // Seeds domain, status and dates into the grid directly, because the listeners above fire
        // only on later value changes.
        processChangeDomain();

        {
            AggregatedSmsStatus selectedStatus = statusSelector.getValue();

            if (selectedStatus == null) {
                grid.setReqStatus(null);
            } else {
                grid.setReqStatus(selectedStatus.getActualStatuses());
            }
        }

        grid.setDates(dateRangeWidget.updateAndGetDatesPair());
    }


    @Override
    public DomId getDomId() {
        return DomId.TAB_SMS_OUTGOING;
    }

    @Override
    public void loadControls() {
        // do nothing
    }

    @Override
    public void reload() {
        // Reload only asks the domain widget to reselect its last domains; it does not call
        // reloadAction itself.
        loadLastSelectedFilters();
    }

    public void reloadAction() {
        // Failures are logged and shown as a four-second error notification at the bottom of the
        // page instead of propagating.
        if (grid != null) {
            try {
                grid.forceReload();
            } catch (Exception e) {
                Log.L.error("Unable to get outgoing SMS list", e);

                Notification not = new Notification(Msg.getMessage("generic.datareq.error") + e.toString(),
                        Notification.Type.ERROR_MESSAGE);
                not.setPosition(Position.BOTTOM_CENTER);
                not.setDelayMsec(4000);
                not.show(Page.getCurrent());
            }
        }
    }

    @Override
    public void rewrite() {
        // do nothing
    }

    @Override
    public void storeControls() {
        // do nothing
    }

    @Override
    public String getName() {
        return "smsOutgoingList";
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.smsOutgoing;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("smsstats.outgoing.panel.caption");
    }


    private void processChangeDomain() {
        // Takes the name of the first selected domain. getSelectedDomainWidget substitutes a fresh
        // default widget when nothing is selected.
        String reqDomain = getSelectedDomainWidget().getValue().iterator().next().getName();
        grid.setReqDomain(reqDomain, getSelectedDomainWidget().isNestedDomainsEnabled());
    }

    private LightDomainWidget getSelectedDomainWidget() {
        // When the panel's own domain widget has no selection, a new UITopBar built with the same
        // arguments supplies a default domain widget. The extra status field and date widget are
        // created only for that constructor call.
        if (topPanel.getDomainWidget().getValue().iterator().hasNext()) {
            return topPanel.getDomainWidget();
        } else {
            return new UITopBar(DomainType.service, DomainGroupID.SERVICE_STAT, false, true,
                    new SmsStatusFilterField(), new LightDateWidget()).getDomainWidget();
        }
    }

    @Override
    public SmsOutgoingExportWorker getExportWorker() {
        SmsOutgoingExportParams params = new SmsOutgoingExportParams();

        // Reads the widgets directly rather than the grid's fields, and applies the same rule as
        // the listener: a null status means all.
        params.setDomain(getSelectedDomainWidget().getValue().iterator().next().getName());
        params.setNestedDomains(getSelectedDomainWidget().isNestedDomainsEnabled());

        AggregatedSmsStatus statusSelectorValue = statusSelector.getValue();

        if (statusSelectorValue == null) {
            params.setStatus(null);
        } else {
            params.setStatus(statusSelectorValue.getActualStatuses());
        }

        params.setDateFrom(dateRangeWidget.updateAndGetDatesPair().getParamOne());
        // updateAndGetDatesPair is called once for each end of the range.
        params.setDateTo(dateRangeWidget.updateAndGetDatesPair().getParamTwo());

        // No fields are excluded; the name and the caption key label the export.
        return new SmsOutgoingExportWorker(params, null, getName(), "smsstats.outgoing.panel.caption");
    }

    private void loadLastSelectedFilters() {
        topPanel.getDomainWidget().selectLastDomains();
    }

    private ButtonsLayout createButtonsLayout() {
        final ButtonsLayout buttonsLayout = new ButtonsLayout();
        buttonsLayout.addComponent(LightUITools.createReloadButton(this::reload));
        // If a status was selected, clearing it to null fires its listener, which also reloads, so
        // one click can reload the grid more than once.
        final Button clearButton = LightUITools.createClearButton(() -> {
            clearFilterComponents();
            reloadAction();
            rewrite();
        });
        buttonsLayout.addComponent(clearButton);
        buttonsLayout.addComponent(LightUITools.createExportButton(this));

        return buttonsLayout;
    }

    private void clearFilterComponents() {
        statusSelector.setValue(null);
        dateRangeWidget.clear();
        topPanel.getDomainWidget().clear();
    }
}
