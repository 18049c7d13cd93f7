/*
 * Builds a paged grid of CoA log records fetched from the PCRF RADIUS API, filtered by NAS IP,
 * command and queued-date range. The constructor wires together the filters, buttons, grid and
 * page widget. The reload button, the clear button, page changes and items-per-page changes all go
 * through reload(), which reads the three filters, stores them as the current CoaFilter, requests
 * one page and refills the grid. The export button reads that stored filter lazily. The details
 * button fetches the selected row again by id and shows it as an HTML table in a dialog.
 */
package org.cyberix.wifi.customer.samples.pcrf.coa;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.server.SystemError;
import com.vaadin.ui.Button;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;
import com.vaadin.v7.ui.renderers.Renderer;

import java.io.Serializable;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.cyberix.softwlc.pcrf.client.model.CoALog;
import org.cyberix.softwlc.pcrf.client.model.CoALogReply;
import org.cyberix.softwlc.pcrf.common.cisco.CoaCmd;
import org.cyberix.softwlc.pcrf.common.cisco.CoaType;
import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.lang.PcrfLangLabel;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.pcrf.PcrfNbiPort;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.HtmlTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.daterange.DateRangePredefinedValue;
import org.cyberix.wifi.customer.widget.daterange.DateRangeValue;
import org.cyberix.wifi.customer.widget.daterange.DateRangeWidgetConfig;

/**
 * Acts as a tab view: the ITab and ITabbedView members return the pcrfCoaLog identifiers, and
 * ICsvFormatter exports the grid as it is shown.
 */
public class CoaLogPanel extends VerticalLayout implements ITabbedView, ITab, ICsvFormatter {

    private final Grid grid = new Grid();

    private final VaadinPageWidget pageWidget;

    private final TextField nasFilter;
    private final ComboBox commandFilter;
    private final LightDateWidget queueFilter;

    /**
     * Filter from the last reload that got past the date check; it is null until then, and the
     * export button reads it through a supplier so the export follows what is on screen.
     */
    private CoaFilter filter;

    public CoaLogPanel() {
        setId(TabManId.pcrfCoaLog.getId());
        setMargin(true);
        setSpacing(true);
        setWidth(100, Sizeable.Unit.PERCENTAGE);
        setSizeFull();
        addStyleName("user-view");

        nasFilter = new TextField();
        nasFilter.setInputPrompt(CoaLogField.nas_ip.getName());
        nasFilter.setId(DomId.FILTER_IP.getId());
        // Checks on each keystroke but only marks the field with an error; reload() still sends
        // the text unchanged.
        nasFilter.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            nasFilter.setComponentError(null);
            String inputIP = event.getText();
            if (inputIP.isEmpty()) {
                nasFilter.setComponentError(null);
            } else {
                if (!inputIP.matches("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){1,3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?){0,1}|(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$")) {
                    nasFilter.setComponentError(new SystemError(Msg.getMessage("view.filter.ip.validate")));
                }
            }
        });

        commandFilter = new ComboBox();
        commandFilter.addStyleName("light-ui-combobox");
        commandFilter.setWidth("300px");
        commandFilter.setId(DomId.FILTER_COA_CMD.getId());
        commandFilter.setNullSelectionAllowed(true);
        // ALL is the null-selection item, so picking it makes getValue() return null and reload()
        // sends no command filter.
        commandFilter.setNullSelectionItemId("ALL");
        commandFilter.setItemCaption("ALL", Msg.getMessage("view.pcrf.coa.all.command"));
        commandFilter.addItem("ALL");
        // Starts at 1 for the ALL row and grows by one per CoaCmd, so the dropdown page shows
        // every option without paging.
        int pageLength = 1;
        for(final CoaCmd cmd : CoaCmd.values()) {
            pageLength++;
            commandFilter.addItem(cmd);
            commandFilter.setItemCaption(cmd, cmd.getDescr(Msg.getCurrent()));
        }
        commandFilter.setPageLength(pageLength);

        // The range starts on the hours8 preset; setCheckDatePeriod(false) leaves the span between
        // start and end unchecked.
        final DateRangeWidgetConfig configLA = new DateRangeWidgetConfig(
                new DateRangeValue(DateRangePredefinedValue.hours8)
        );
        configLA.setStartDateDomId(DomId.FILTER_DATE_START.getId());
        configLA.setEndDateDomId(DomId.FILTER_DATE_END.getId());
        configLA.setCheckDatePeriod(false);
        // A LinkedHashSet iterates in insertion order, so the presets keep the order they are
        // added in.
        final Set<DateRangePredefinedValue> predefinedValueSet = new LinkedHashSet<>() {{
            add(DateRangePredefinedValue.hours8);
            add(DateRangePredefinedValue.today);
            add(DateRangePredefinedValue.yesterday);
            add(DateRangePredefinedValue.last7Days);
            add(DateRangePredefinedValue.thisMonth);
            add(DateRangePredefinedValue.freePeriod);
        }};
        configLA.setPredefinedValues(predefinedValueSet);
        queueFilter = new LightDateWidget(configLA);

        Button reloadButton = LightUITools.createReloadButton(() -> {
            reload();
            rewrite();
        });
        // Empties all three filters before reloading, so the query is rebuilt from the cleared
        // widgets.
        Button clearButton = LightUITools.createClearButton(() -> {
            nasFilter.clear();
            commandFilter.clear();
            queueFilter.clear();
            reload();
            rewrite();
        });

        // Both suppliers are read when the export runs, not now, so the export uses the filter and
        // hidden columns current at that moment.
        Button exportButton = ExportTools.createExportButton2(
                new CoaLogExporter(()->filter, ()->ExportTools.getHiddenColumns(grid))
        );

        FilterLayout filterLayout = new FilterLayout();
        filterLayout.addComponent(nasFilter);
        filterLayout.addComponent(commandFilter);
        filterLayout.addComponent(queueFilter);

        VerticalLayout filteringPanel = new VerticalLayout();
        filteringPanel.setStyleName("my-layout");

        ButtonsLayout buttonPanel = new ButtonsLayout();
        buttonPanel.addComponent(reloadButton);
        buttonPanel.addComponent(clearButton);
        buttonPanel.addComponent(exportButton);
        buttonPanel.addComponent(LightUITools.createDivider(30));
        final Button moreButton = LightUITools.createButton("view.users.button.more");
        moreButton.setIcon(FontAwesome.LIST);
        moreButton.setId(DomId.BUTTON_MORE.getId());
        buttonPanel.addComponent(moreButton);

        addComponent(GuiTools.createTopBar(filterLayout, buttonPanel));

        grid.setId(DomId.PANEL_GRID.getId());
        // Adds one column per CoaLogField in declaration order, using the constant's name as the
        // property id; showDetailsDialog looks up that id through CoaLogField.id.name(). The
        // renderer is created by reflection from its class, and if that fails the error is logged
        // and construction goes on.
        for(CoaLogField field : CoaLogField.values()) {
            try {
                grid.addColumn(field.name(), field.getClasse())
                        .setRenderer((Renderer<Object>) field.getRenderer().newInstance())
                        .setHeaderCaption(field.getName())
                        .setExpandRatio(field.getRatio())
                        .setHidable(field.isHidable());
            } catch(InstantiationException | IllegalAccessException ie) {
                Log.L.error("Error on create 'CoA LOG' grid", ie);
            }
        }
        grid.setSizeFull();
        grid.setColumnReorderingAllowed(false);
        grid.setEditorEnabled(false);
        grid.setSelectionMode(Grid.SelectionMode.SINGLE);

        addComponent(buttonPanel);
        addComponent(grid);

        moreButton.addClickListener((Button.ClickListener & Serializable) event -> showDetailsDialog());

        // Page changes call reload directly; reload reads the page length and offset back from
        // this widget.
        pageWidget = new VaadinPageWidget((Runnable) this::reload);
        addComponent(pageWidget);

        setExpandRatio(grid, 1);

        // A new page size needs a new request, so the grid is reloaded.
        pageWidget.getItemsPerPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
            reload();
            rewrite();
        });
    }

    /**
     * Values are positional: addRow gives them to the columns in the order the constructor added
     * them from CoaLogField.values(), so this order must match that enum's order.
     */
    private Object[] createItem(CoALog coaLog) {
        return new Object[] {
                coaLog.getId(),
                coaLog.getNodeId(),
                coaLog.getSubCommand(),
                coaLog.getNasIp(),
                coaLog.getQueuedDate(),
                coaLog.getCompleteDate(),
                CoaLogField.validateAndGetStatus(coaLog)
        };
    }

    /**
     * Renders one record as an HTML table with the common fields, then the CoA type, then rows
     * that depend on the subcommand. A null or unknown type is shown as PERSONAL. A subcommand
     * that is not a CoaCmd name is logged and only the earlier rows are returned. CoaCmd values
     * not listed in the switch add no extra rows.
     */
    private String printCoaLog(CoALog log) {
        StringBuilder sb = new StringBuilder("<table>");
        sb.append(HtmlTools.makeTableRow(CoaLogField.id.getName(), log.getId()));
        sb.append(HtmlTools.makeTableRow(CoaLogField.node_ip.getName(), log.getNodeId()));
        sb.append(HtmlTools.makeTableRow(CoaLogField.command.getName(), log.getSubCommand()));
        sb.append(HtmlTools.makeTableRow(CoaLogField.status.getName(), CoaLogField.validateAndGetStatus(log)));
        sb.append(HtmlTools.makeTableRow(CoaLogField.nas_ip.getName(), log.getNasIp()));
        sb.append(HtmlTools.makeTableRow(CoaLogField.queued_date.getName(), log.getQueuedDate()));
        sb.append(HtmlTools.makeTableRow(CoaLogField.complete_date.getName(), log.getCompleteDate()));
        CoaType type = CoaType.PERSONAL;
        try {
            if(log.getCoaType() != null) type = CoaType.valueOf(log.getCoaType());
        } catch(IllegalArgumentException ie) {
            Log.L.error("Error while get CoA type", ie);
            type = CoaType.PERSONAL;
        }
        sb.append(HtmlTools.makeTableRow(PcrfLangLabel.coaLogType.getName(), type.name()));

        try {
            CoaCmd coaCmd = CoaCmd.valueOf(log.getSubCommand());
            switch(coaCmd) {
                case filtersReauth:
                    sb.append(HtmlTools.makeTableRow(PcrfLangLabel.coaLogFilterID.getName(), log.getFilterId()));
                    break;
                case servicesReauth:
                    sb.append(HtmlTools.makeTableRow(PcrfLangLabel.coaLogVrf.getName(), log.getVrf()));
                    sb.append(HtmlTools.makeTableRow(PcrfLangLabel.coaLogSession.getName(), log.getSession()));
                    // A null service name, like a null service list below, is shown as an empty
                    // cell.
                    sb.append(HtmlTools.makeTableRow(PcrfLangLabel.coaLogServiceName.getName(), log.getServiceName() != null ? log.getServiceName() : ""));
                    break;
                case dataTunnelCreate:
                    sb.append(HtmlTools.makeTableRow(PcrfLangLabel.coaLogApIp.getName(), log.getApIp()));
                    break;
                case domainUpdate:
                    sb.append(HtmlTools.makeTableRow(PcrfLangLabel.coaLogAvPairs.getName(), HtmlTools.makeList(log.getAvpair())));
                    break;
                case disconnect:
                    sb.append(HtmlTools.makeTableRow(PcrfLangLabel.coaLogVrf.getName(), log.getVrf()));
                    sb.append(HtmlTools.makeTableRow(PcrfLangLabel.coaLogSession.getName(), log.getSession()));
                    break;
                case activateService:
                case deactivateService:
                    sb.append(HtmlTools.makeTableRow(PcrfLangLabel.coaLogVrf.getName(), log.getVrf()));
                    sb.append(HtmlTools.makeTableRow(PcrfLangLabel.coaLogSession.getName(), log.getSession()));
                    sb.append(HtmlTools.makeTableRow(PcrfLangLabel.coaLogServiceLIst.getName(), log.getServiceList() != null ? log.getServiceList() : ""));
                    break;
                case dataTunnelUpLocation:
                    sb.append(HtmlTools.makeTableRow(PcrfLangLabel.coaLogApIp.getName(), log.getApIp()));
                    sb.append(HtmlTools.makeTableRow(PcrfLangLabel.coaLogAvPairs.getName(), HtmlTools.makeList(log.getAvpair())));
                    break;
            }
        } catch(IllegalArgumentException ie) {
            Log.L.error("Error while print CoA parameters", ie);
        }
        sb.append("</table>");
        return sb.toString();
    }

    /**
     * The grid holds only summary columns, so the record is fetched again by its id, with every
     * other query argument null, and the first element of the reply is shown. Each failure becomes
     * a notification instead of a dialog, including the MessageExceptions thrown here for a
     * missing selection, item, id or empty reply.
     */
    private void showDetailsDialog() {
        try {
            Object selected = grid.getSelectedRow();
            if (selected == null) {
                throw new MessageException("Selected item not found");
            }
            Item item = grid.getContainerDataSource().getItem(selected);
            if (item == null) throw new MessageException("Data item not found");
            Property property = item.getItemProperty(CoaLogField.id.name());
            if (property == null || property.getValue() == null) {
                throw new MessageException("item id not found");
            }
            String id = property.getValue().toString();
            CoALogReply reply = PcrfNbiPort.get().getRadiusApi().getCoaLog(null, null, null, null, null, null, id);
            if (reply == null || reply.getData() == null || reply.getData().isEmpty()) {
                throw new MessageException("Can't load data from PCRF by id=%s", id);
            }
            Label label = new Label("", ContentMode.HTML);
            label.setId(DomId.EVENT_LOG_DIALOG_LABEL.getId());
            label.setValue(printCoaLog(reply.getData().get(0)));
            SimpleDialog<Object> dialog = new SimpleDialog<>(Msg.getMessage("dialog.title"), label);
            dialog.removeOkButton();
            dialog.show();
        } catch (Exception e) {
            GuiTools.showNotification(e);
        }
    }

    /**
     * Formats the date in the JVM default zone as an ISO date-time with its offset; a null date
     * gives null, and reload passes that as an open bound to the API call.
     */
    private String getOffsetTimeForm(Date date) {
        return date != null ? DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(ZonedDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault())) : null;
    }

    /**
     * Saves under the same key that loadControls reads, so both must keep using pcrfCoALogTable.
     */
    @Override
    public void storeControls() {
        UserProfileStorage.getInstance().storeGridControls("pcrfCoALogTable", grid);
    }

    @Override
    public void loadControls() {
        UserProfileStorage.getInstance().loadGridControls("pcrfCoALogTable", grid);
        Log.L.info("From Profile: Finish set from Profile.");
    }

    /**
     * The header is the column captions joined with ';' and ended by a newline;
     * ExportTools.exportGrid then appends the rows.
     */
    @Override
    public StringBuilder getCsvReport() {
        StringBuilder sb = new StringBuilder(500);
        sb.append(StringTools.createCsvHeader((Collection) grid.getColumns().stream().map(Grid.Column::getHeaderCaption).collect(Collectors.toList()), ';')).append('\n');
        ExportTools.exportGrid(grid, sb);
        return sb;
    }

    /**
     * Any value other than a CoaCmd, including null from ALL, means no command filter.
     */
    @Override
    public void reload() {
        try {
            Object obj = commandFilter.getValue();
            String coaCmd = null;
            if(obj instanceof CoaCmd) {
                CoaCmd cmd = (CoaCmd) obj;
                coaCmd = cmd.toString();
            }

            String nasIp = (String) nasFilter.getValue();

            CyberixPair<Date,Date> pair = queueFilter.updateAndGetDatesPair();
            // With no date pair the method returns before it touches the stored filter or the
            // grid.
            if(pair == null) return;
            String queueStart = getOffsetTimeForm(pair.getParamOne());
            String queueEnd = getOffsetTimeForm(pair.getParamTwo());

            // Stored before the request, so the export uses these values even if the request then
            // fails.
            filter = new CoaFilter(
                    nasIp,
                    coaCmd,
                    queueStart,
                    queueEnd
            );

            CoALogReply reply = PcrfNbiPort.get().getRadiusApi().getCoaLog(
                    nasIp, coaCmd, queueStart, queueEnd,
                    pageWidget.getPageLength(),
                    pageWidget.getOffset(),
                    null
            );

            // Clearing first means a null or empty data list leaves an empty grid; deselecting
            // drops any selection that pointed at a removed row.
            grid.getContainerDataSource().removeAllItems();
            if(reply != null && reply.getData() != null && !reply.getData().isEmpty()) {
                reply.getData().forEach(subnet -> grid.addRow(createItem(subnet)));
            }
            grid.deselectAll();
            assert reply != null;
            // The reply's total, not the size of this page, is given to the page widget as its row
            // count before it redraws.
            pageWidget.setRowCount(reply.getTotal().longValue());
            pageWidget.rewrite();
        } catch(Exception e) {
            // Any failure is shown as a notification and is not passed on to the caller.
            GuiTools.showNotification(e);
        }
    }

    @Override
    public void rewrite() {

    }

    @Override
    public String getName() {
        return TabManId.pcrfCoaLog.name();
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.pcrfCoaLog;
    }

    @Override
    public String getCaption() {
        return TabManId.pcrfCoaLog.getLabel();
    }

    @Override
    public String getDescription() {
        return TabManId.pcrfCoaLog.getDescr();
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_PCRF_COA_LOG;
    }
}
