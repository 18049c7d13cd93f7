/*
 * Lists access points, and optionally their SSIDs as child rows, in a paged hierarchical grid
 * driven by a filter bar. reloadAction gathers the domain, text filters, checkboxes, page and sort
 * order into one ApService query, then feeds the returned rows to the grid manager and the total
 * count to the pager. The SSID columns are forced hidden while "show SSIDs" is off, and their
 * previous hidden/hidable flags are kept in ssidColumnsSavedState so they can be put back. Export
 * reuses the same filter values. The pager and sorter both call back into reloadCache.
 */
package org.cyberix.wifi.customer.samples.apinfo2;

import com.vaadin.v7.data.Property;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.server.SystemError;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.Field;
import com.vaadin.ui.Grid;
import com.vaadin.ui.GridLayout;
import com.vaadin.v7.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.cache.CachedPanel;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.component.grid.descriptive.StringColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.StyledColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.descriptive.TableColumnDescriptor;
import org.cyberix.wifi.customer.component.grid.hierarchical.HierarchicalGridManager;
import org.cyberix.wifi.customer.component.grid.hierarchical.StylableHierarchicalGrid;
import org.cyberix.wifi.customer.component.grid.styled.StyledValue;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.apinfo.ApFilter;
import org.cyberix.wifi.customer.samples.apinfo.ApService;
import org.cyberix.wifi.customer.samples.apinfo2.export.ApInfoExportFilterParams;
import org.cyberix.wifi.customer.samples.apinfo2.export.ApInfoExportWorker;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.statistic.nas.HierarchicalGrid;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

@SuppressWarnings({"cast", "unchecked", "rawtypes"})
public class ApInfoPanel extends CachedPanel implements ExportsAllData<ApInfoExportWorker> {

    public static final String VIEW_NAME = "ApInfoExt";
    public final static String ID = "Cyberix-Tab-Statistic-ApInfo";

    // The same id is used by the column descriptor and by the converter attached in the
    // constructor, so the two must stay equal.
    private static final String WORK_TIME_COLUMN = "workTime";

    private HierarchicalGrid table;

    // Applied to the access-point cells of rows that are SSID records, greying them out beneath
    // their parent row.
    private static final String CELL_STYLE_GREY = "grid-cell-gray";

    private HierarchicalGridManager<ApInfoExt> gridManager;

    private final ApInfoExtGridSorter itemSorter;
    private final VaadinPageWidget pageWidget;

    private DomainWidget domainFilter;
    private TextField nameFilter;
    private TextField ipFilter;
    private TextField macFilter;
    private TextField versionFilter;
    private TextField devTypeFilter;
    private CheckBox showSSIDsCheckBox;
    private CheckBox problemOnlyCheckBox;

    // These ids must match the SSID descriptors in COLUMNS, because each one is looked up with
    // table.getColumn when saving, hiding or restoring.
    private static final List<String> SSID_COLUMNS = Arrays.asList(
            "ssidName",
            "ssidDomain",
            "vapState",
            "ssidSecurity",
            "ssidFreq",
            "ssidPortal",
            "ssidPortalTariffs"
    );

    // Stays null until the first save, and restore does nothing while it is null. A save replaces
    // it, and a restore does not clear it, so the same state can be restored more than once.
    private Map<String, ColumnSavedState> ssidColumnsSavedState;

    // The first sixteen descriptors wrap their value in a StyledValue that is grey for SSID
    // records. The seven SSID descriptors give plain strings. The work-time cell carries null
    // unless the access point is available, so the converter shows an empty cell.
    private static final List<TableColumnDescriptor<?, ApInfoExt>> COLUMNS = Arrays.asList(
            new StyledColumnDescriptor<>("name", "view.td_info.column.name",
                    d -> new StyledValue<>(d.getApName(), d.isSsidRecord() ? CELL_STYLE_GREY : null), true, false),
            new StyledColumnDescriptor<>("domain", "view.td_info.column.domain",
                    d -> new StyledValue<>(d.getApDomain(), d.isSsidRecord() ? CELL_STYLE_GREY : null), true, true),
            new StyledColumnDescriptor<>("mac", "view.td_info.column.mac",
                    d -> new StyledValue<>(d.getApMac(), d.isSsidRecord() ? CELL_STYLE_GREY : null), true, true),
            new StyledColumnDescriptor<>("typeName", "view.td_info.column.typeName",
                    d -> new StyledValue<>(d.getType(), d.isSsidRecord() ? CELL_STYLE_GREY : null), false, true),
            new StyledColumnDescriptor<>("ip", "view.td_info.column.ip",
                    d -> new StyledValue<>(d.getIp(), d.isSsidRecord() ? CELL_STYLE_GREY : null), true, true),
            new StyledColumnDescriptor<>("fwVersion", "view.td_info.column.fwVersion",
                    d -> new StyledValue<>(d.getFwVersion(), d.isSsidRecord() ? CELL_STYLE_GREY : null), true, true),
            new StyledColumnDescriptor<>("state", "view.td_info.column.state",
                    d -> new StyledValue<>(d.getState(), d.isSsidRecord() ? CELL_STYLE_GREY : null), false, true),
            new StyledColumnDescriptor<>(WORK_TIME_COLUMN, "view.td_info.column.workTime",
                    d -> new StyledValue<>(
                            d.getAvailability() == ApAvailability.available ? d.getWorkTime() : null,
                            d.isSsidRecord() ? CELL_STYLE_GREY : null
                    ), true, true),
            new StyledColumnDescriptor<>("fullName", "view.td_info.column.fullName",
                    d -> new StyledValue<>(d.getFullName(), d.isSsidRecord() ? CELL_STYLE_GREY : null), false, true),
            new StyledColumnDescriptor<>("actNumber", "view.td_info.column.actNumber",
                    d -> new StyledValue<>(d.getActNumber(), d.isSsidRecord() ? CELL_STYLE_GREY : null), false, true),
            new StyledColumnDescriptor<>("city", "view.td_info.column.city",
                    d -> new StyledValue<>(d.getCity(), d.isSsidRecord() ? CELL_STYLE_GREY : null), false, true),
            new StyledColumnDescriptor<>("street", "view.td_info.column.street",
                    d -> new StyledValue<>(d.getStreet(), d.isSsidRecord() ? CELL_STYLE_GREY : null), false, true),
            new StyledColumnDescriptor<>("house", "view.td_info.column.house",
                    d -> new StyledValue<>(d.getHouse(), d.isSsidRecord() ? CELL_STYLE_GREY : null), false, true),
            new StyledColumnDescriptor<>("building", "view.td_info.column.building",
                    d -> new StyledValue<>(d.getBuilding(), d.isSsidRecord() ? CELL_STYLE_GREY : null), false, true),
            new StyledColumnDescriptor<>("floor", "view.td_info.column.floor",
                    d -> new StyledValue<>(d.getFloor(), d.isSsidRecord() ? CELL_STYLE_GREY : null), false, true),
            new StyledColumnDescriptor<>("office", "view.td_info.column.office",
                    d -> new StyledValue<>(d.getOffice(), d.isSsidRecord() ? CELL_STYLE_GREY : null), false, true),

            new StringColumnDescriptor<>("ssidName", "view.td_info.column.ssidName", d -> d.getSsidName(), false, false),
            new StringColumnDescriptor<>("ssidDomain", "view.td_info.column.ssidDomain", d -> d.getSsidDomain(), false, true),
            new StringColumnDescriptor<>("vapState", "view.td_info.column.vapState",
                    d -> {
                        // A null VAP flag gives an empty cell, true gives "up" and false gives
                        // "down".
                        if (d.getVapUp() != null) {
                            return d.getVapUp() ? "up": "down";
                        }
                        return "";
                    }, false, true),
            new StringColumnDescriptor<>("ssidSecurity", "view.td_info.column.ssidSecurity", d -> d.getSsidSecurity(), false, true),
            new StringColumnDescriptor<>("ssidFreq", "view.td_info.column.ssidFreq",
                    d -> StringTools.isEmpty(d.getSsidFreq()) ? "" : d.getSsidFreq() + Msg.getMessage("common.ghz"), false, true),
            new StringColumnDescriptor<>("ssidPortal", "view.td_info.column.ssidPortal", d -> d.getSsidPortal(), false, true),
            new StringColumnDescriptor<>("ssidPortalTariffs", "view.td_info.column.ssidPortalTariffs", d -> d.getSsidPortalTariffs(), false, true)
    );

    // The pager and the sorter are created before the grid because the grid manager needs the
    // sorter. The default sort is name ascending. The work-time converter can only be set once the
    // manager has created the columns.
    public ApInfoPanel() {
        setId(ID);
        setSizeFull();
        addStyleName("user-view");

        pageWidget = new VaadinPageWidget(this::reloadCache);
        itemSorter = new ApInfoExtGridSorter(this::reloadCache);
        itemSorter.init("name", "ASC");

        table = new StylableHierarchicalGrid();
        table.setSelectionMode(Grid.SelectionMode.NONE);
        table.setStyleName("ap-table", true);
        table.setSizeFull();
        gridManager = new HierarchicalGridManager<>(COLUMNS, table, itemSorter);
        table.getColumn(WORK_TIME_COLUMN).setConverter(new ApWorktimeConverter());
        itemSorter.activate();

        // createTopBar creates every filter field and both checkboxes, and loadControls,
        // getFilters and reloadAction all read them afterwards.
        addComponent(GuiTools.createGridTabLayout(createTopBar(), table, pageWidget));

        Log.FILE.debug("ApInfoPanel:: Finish.");
    }

    @Override
    public void loadControls() {
        // Loads the stored grid settings first. If SSIDs are off, it then captures the SSID column
        // flags that were just loaded before forcing them hidden, so the user's own choices
        // survive until restore.
        if (table != null) {
            UserProfileStorage.getInstance().loadGridControls("apInfoExt", table);
            if (!showSSIDsCheckBox.getValue()) {
                saveSsidColumnsState();
                hideSsidColumns();
            }
        }
    }

    @Override
    public void rewrite() {
    }

    @Override
    public void storeControls() {
        if (table != null) {
            // Puts the SSID columns back to their saved flags before persisting, so the profile
            // stores the user's settings rather than the forced-hidden state.
            restoreSsidColumnsState();
            UserProfileStorage.getInstance().storeGridControls("apInfoExt", table);
        }
    }

    private VerticalLayout createTopBar() {

        FilterLayout filterPanel = new FilterLayout(false);

        // domain selector
        domainFilter = new DomainWidget(true, DomainType.ap, DomainGroupID.AP_STAT);
        domainFilter.setId(DomId.FILTER_DOMAIN.getId());
        filterPanel.addComponent(domainFilter);

        // Five columns by three rows. Row 0 holds name, divider, IP, divider and MAC. Row 1 holds
        // a height divider. Row 2 holds version, divider and device type.
        final GridLayout gl = new GridLayout(5, 3);

        nameFilter = new TextField();
        nameFilter.setInputPrompt(Msg.getMessage("view.td_info.column.name"));
        nameFilter.setId(DomId.FILTER_NAME.getId());
        gl.addComponent(nameFilter, 0, 0);
        gl.addComponent(LightUITools.createDivider(2), 1, 0);

        ipFilter = new TextField();
        ipFilter.setInputPrompt(Msg.getMessage("view.td_info.column.ip"));
        ipFilter.setId(DomId.FILTER_IP.getId());
        gl.addComponent(ipFilter, 2, 0);
        // Marks the field while typing. The pattern accepts partial IPv4 input, so "192.168." or
        // "10" pass while "256" is flagged. The mark is only visual, since getFilters reads the
        // raw value either way.
        ipFilter.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            ipFilter.setComponentError(null);
            String inputIP = event.getText();
            if (inputIP.isEmpty()) {
                ipFilter.setComponentError(null);
            } else if (!inputIP.matches("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){1,3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?){0,1}|(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$")) {
                ipFilter.setComponentError(new SystemError(Msg.getMessage("view.filter.ip.validate")));
            }
        });

        gl.addComponent(LightUITools.createDivider(2), 3, 0);

        macFilter = new TextField();
        macFilter.setInputPrompt(Msg.getMessage("view.filter.mac.inputpromt"));
        macFilter.addStyleName("inputpromt-textfield-mac");
        macFilter.setId(DomId.FILTER_MAC.getId());
        gl.addComponent(macFilter, 4, 0);
        // Accepts partial MAC input: "AA:BB:" and "A" pass, as does a full "AA:BB:CC:DD:EE:FF"
        // (five colon groups plus up to two digits). "AAA" is flagged.
        macFilter.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            macFilter.setComponentError(null);
            String inputMAC = event.getText();
            if (inputMAC.isEmpty()) {
                macFilter.setComponentError(null);
            } else if (!inputMAC.matches("^([\\dA-Fa-f]{2}:){1,5}[\\dA-Fa-f]{0,2}|[\\dA-Fa-f]{1,2}$")) {
                macFilter.setComponentError(new SystemError(Msg.getMessage("view.filter.mac.validate")));
            }
        });

        gl.addComponent(LightUITools.createHeightDivider(2), 0, 1);

        versionFilter = new TextField();
        versionFilter.setInputPrompt(Msg.getMessage("view.td_info.column.fwVersion"));
        versionFilter.setId(DomId.FILTER_VERSION.getId());
        gl.addComponent(versionFilter, 0, 2);
        gl.addComponent(LightUITools.createDivider(2), 1, 2);

        devTypeFilter = new TextField();
        devTypeFilter.setInputPrompt(Msg.getMessage("view.accesslist.type.label"));
        devTypeFilter.setId(DomId.FILTER_DEVTYPE.getId());
        gl.addComponent(devTypeFilter, 2, 2);

        filterPanel.addComponent(gl);

        VerticalLayout vl = new VerticalLayout();
        vl.setMargin(new MarginInfo(false, true, false, true));
        
        showSSIDsCheckBox = new CheckBox(Msg.getMessage("view.td_info.checkbox.showSSIDs"));
        // Saving must come before hiding so the captured flags are the pre-hide ones. The reload
        // then passes the new checkbox value, so the query also switches whether SSID rows are
        // returned.
        showSSIDsCheckBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            Boolean newValue = (Boolean) event.getProperty().getValue();
            if (!newValue) {
                saveSsidColumnsState();
                hideSsidColumns();
            } else {
                restoreSsidColumnsState();
            }
            reloadAction();
        });
        
        problemOnlyCheckBox = new CheckBox(Msg.getMessage("view.td_info.checkbox.problemOnly"));
        // Changing the problem-only flag only re-queries, because it maps to the onlyProblems
        // filter.
        problemOnlyCheckBox.addValueChangeListener((Property.ValueChangeListener & Serializable) value -> reloadAction());
        vl.addComponent(problemOnlyCheckBox);
        
        vl.addComponent(showSSIDsCheckBox);
        vl.setWidthUndefined();
        filterPanel.addComponent(vl);

        final Button reloadButton = GuiTools.createReloadButton(this::reloadAction);
        filterPanel.addComponent(reloadButton);

        // Only text fields inside the GridLayout and Field components placed directly in the
        // filter panel are cleared. The checkboxes sit inside the VerticalLayout, so this loop
        // never reaches them.
        final Button clearButton = GuiTools.createClearButton(() -> {
            for (Component component : filterPanel) {
                if (component instanceof GridLayout) {
                    for (Component textField : ((GridLayout) component)) {
                        if (textField instanceof TextField) {
                            ((TextField) textField).clear();
                        }
                    }
                } else if (component instanceof Field) {
                    ((Field) component).clear();
                }
            }
            reloadAction();
        });
        filterPanel.addComponent(clearButton);

        final Button exportAllButton = ExportTools.createExportButton2(this);
        final ButtonsLayout buttonsPanel = new ButtonsLayout();
        buttonsPanel.addComponent(exportAllButton);

        return GuiTools.createTopBar(filterPanel, buttonsPanel);
    }

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("view.td_info.title");
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.ap;
    }

    // Blank values are left out and the rest are trimmed, so "  ap1 " becomes "ap1". onlyProblems
    // is always present as "true" or "false", because a Boolean's text is never blank.
    public Map<ApFilter, String> getFilters() {
        final Map<ApFilter, String> filters = new HashMap<>();
        final BiConsumer<ApFilter, String> putFilter = (key, value) -> {
            if (!StringUtils.isBlank(value)) {
                filters.put(key, value.trim());
            }
        };

        putFilter.accept(ApFilter.name, nameFilter.getValue());
        putFilter.accept(ApFilter.ip, ipFilter.getValue());
        putFilter.accept(ApFilter.mac, macFilter.getValue());
        putFilter.accept(ApFilter.version, versionFilter.getValue());
        putFilter.accept(ApFilter.onlyProblems, problemOnlyCheckBox.getValue().toString());
        putFilter.accept(ApFilter.typeName, devTypeFilter.getValue());

        return filters;
    }

    public int getPageNumber() {
        return pageWidget.getCurrentPage();
    }

    public int getPageRowSize() {
        return pageWidget.getPageLength();
    }

    public String getOrderFieldName() {
        return itemSorter.getOrderFieldName();
    }

    public String getOrderType() {
        return itemSorter.getOrderType();
    }

    // Uses only the first selected domain. When nested domains are enabled, a "." is prefixed, so
    // "office" becomes ".office". Returns null when nothing is selected.
    public String getDomainFilter() {
        Collection<Domain> domains = domainFilter.getValue();
        if (domains.isEmpty()) {
            return null;
        }
        final String domainStr = domains.iterator().next().getName();
        return domainFilter.isNestedDomainsEnabled() ? "." + domainStr : domainStr;
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_STATISTIC_AP_INFO;
    }

    // Reselects the last domains before querying, so the reload uses them rather than whatever is
    // currently selected.
    @Override
    public void reloadCache() {
        loadLastSelectedFilters();
        reloadAction();
    }

    private void reloadAction() {
        // The first element of the pair is the total row count for the pager, and the second is
        // the current page of rows. The SSID checkbox value decides whether SSID records are
        // included.
        CyberixPair<Integer, List<ApInfoExt>> reqResult = ApService.getInstance()
                .getApInfoListExtended(getDomainFilter(), getFilters(), getPageRowSize(), getPageNumber(),
                        getOrderFieldName(), showSSIDsCheckBox.getValue(), getOrderType());
        gridManager.setData(reqResult.getParamTwo());
        pageWidget.setRowCount(reqResult.getParamOne());
        pageWidget.rewrite();
        // Runs after setData so the parent/child links reflect the rows just loaded.
        table.copyParenthoods();
        table.focus();
    }

    // Builds the export parameters from the same getFilters map, so a blank filter arrives as
    // null. The grid's hidden columns are passed along, including the SSID columns while they are
    // forced hidden.
    @Override
    public ApInfoExportWorker getExportWorker() {
        Map<ApFilter, String> filters = getFilters();
        ApInfoExportFilterParams params = new ApInfoExportFilterParams();
        params.setName(filters.get(ApFilter.name));
        params.setIp(filters.get(ApFilter.ip));
        params.setMac(filters.get(ApFilter.mac));
        params.setVersion(filters.get(ApFilter.version));
        params.setTypeName(filters.get(ApFilter.typeName));

        params.setDomain(getDomainFilter());
        params.setProblemOnly(filters.get(ApFilter.onlyProblems));
        params.setShowSSIDs(showSSIDsCheckBox.getValue());

        return new ApInfoExportWorker(params, ExportTools.getHiddenColumns(table));
    }

    private void saveSsidColumnsState() {
        // A new map is created on every call, keyed by column id, holding each SSID column's
        // current hidden and hidable flags.
        ssidColumnsSavedState = new TreeMap<>();
        SSID_COLUMNS.forEach(col -> {
            Grid.Column gridColumn = table.getColumn(col);
            ssidColumnsSavedState.put(col, new ColumnSavedState(gridColumn.isHidden(), gridColumn.isHidable()));
        });
    }

    private void hideSsidColumns() {
        SSID_COLUMNS.forEach(col -> {
            Grid.Column gridColumn = table.getColumn(col);
            gridColumn.setHidden(true);
            // Turning hidable off keeps the user from revealing these columns through the grid's
            // column menu while SSIDs are off.
            gridColumn.setHidable(false);
        });
    }

    // Reapplies each saved hidable flag before its hidden flag for every column in the map.
    private void restoreSsidColumnsState() {
        if (ssidColumnsSavedState != null) {
            ssidColumnsSavedState.forEach((colId, columnSavedState) -> {
                Grid.Column column = table.getColumn(colId);
                column.setHidable(columnSavedState.isHidable());
                column.setHidden(columnSavedState.isHidden());
            });
        }
    }

    // An immutable pair of a column's hidden and hidable flags, captured by saveSsidColumnsState.
    private class ColumnSavedState {
        
        private final boolean hidden;
        private final boolean hidable;

        ColumnSavedState(boolean hidden, boolean hidable) {
            this.hidable = hidable;
            this.hidden = hidden;
        }

        public boolean isHidden() {
            return hidden;
        }

        public boolean isHidable() {
            return hidable;
        }
    }

    // Only the domain widget has a remembered selection, and the text fields keep their current
    // values.
    private void loadLastSelectedFilters() {
        domainFilter.selectLastDomains();
    }

}
