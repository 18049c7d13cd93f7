/*
 * Shows BRAS services in a paginated, sortable grid with a name filter and a domain filter, and
 * creates or edits one service at a time in a lazily built locking dialog. BrasServiceCrud
 * (viewLogic) fetches pages, reloads and deletes services, and calls back showUsers plus the
 * filter, page and sort getters. On OK, the dialog's form fields and filter table are turned into
 * a list of RADIUS attributes, mostly "subscriber:key=value" Cisco-AVPair values.
 * editExistingService parses those same values back into the fields. The two directions depend on
 * each other, so the save order and the parse rules must change together.
 */
package org.cyberix.wifi.customer.samples.bras;

import com.vaadin.data.HasValue;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.server.SystemError;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.window.WindowMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.jradius.packet.attribute.RadiusAttribute;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.Cons;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.LanguageTools;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.LockingDialog;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.field.Hint;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.crud.MultiUnitField;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.hintbutton.HintButtonForTextField;
import org.cyberix.wifi.customer.samples.pcrf.PCRFScenarioCache;
import org.cyberix.wifi.customer.samples.services.BrasServicesCache;
import org.cyberix.wifi.customer.samples.tabmanager.TabManD;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.samples.tabmanager.TabRepository;
import org.cyberix.wifi.customer.samples.tariff.Scenario;
import org.cyberix.wifi.customer.samples.tariff.TariffsCache;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.samples.users.UserItemSorter;
import org.cyberix.wifi.customer.table.SimpleTableView;
import org.cyberix.wifi.customer.tools.Cache;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.Locker;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.confirmationdlg.DeleteDialog;
import org.cyberix.wifi.customer.widget.cron.CronExpressionWidget;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

/**
 * BRAS service logic and tab content representation
 *
 */
public class BrasServicePanel extends SimpleTableView<User> implements ITabbedView {
    /**
     * Prefix combined with each grid column's property id through LanguageTools to build the
     * message key for that column's header caption.
     */
    private static final String BRAS_SERVICE = "bras.service";

    /**
     * Controller for loading pages, reloading one service, deleting, export and navigation; it is
     * handed this panel so it can call showUsers and read the filter, page and sort values back.
     */
    private final BrasServiceCrud viewLogic = new BrasServiceCrud(this);

    /** Tab action buttons */
    private Button deleteButton;
    private Button createButton;
    private Button editButton;

    /** Button Export */
    private Button exportBtn;

    /** Button  Add new filter */
    private Button addfilter;

    /** Button  Delete  filter */
    private Button delFilter;

    /** Widget to paginate data */
    private final VaadinPageWidget pageWidget;

    /** Filter by service name */
    private final TextField filterLoginField;
    /** Sorting of grid items */
    private final UserItemSorter itemSorter;
    /** Selection of domain in the filter */
    private final LightDomainWidget domainField;
    /**
     * Domain selector inside the edit dialog, separate from domainField, which filters the grid;
     * its string value is the domain sent on save and is what the apps tab reads through its
     * supplier.
     */
    private LightDomainWidget domainWidget;
    private TextField brasNameField;
    private TextField trafficClass;
    private TextField acctInterimInterval;
    private TextField priority;
    private TextField filterDefaultRedirectUrl;
    private TextField filterRedirectUrl;
    private TextField brasPasswordField;
    private CronExpressionWidget quotaCron;
    /**
     * Vaadin 8 combo box of filter names, fed lazily by FiltersListProvider, unlike the v7 combo
     * boxes declared beside it.
     */
    private ComboBox<String> filterId;
    private MultiUnitField quotaTime;
    private MultiUnitField quotaVolume;
    private com.vaadin.v7.ui.ComboBox flowStatus;
    private com.vaadin.v7.ui.ComboBox filterDefaultAction;
    private com.vaadin.v7.ui.ComboBox filterAction;

    /** Maximum number of filters */
    private final int maxNumberFilters = 4;
    /**
     * Table of filters chosen for the service, with three String columns whose property ids are
     * the localized captions, so every read must use the same Msg keys; item ids are Integers
     * starting at 1 and can have gaps.
     */
    private Table brasTextArea;

    /**
     * Attribute list of the service being edited; reassigned when the dialog opens and again when
     * OK is pressed, so no state survives from one dialog session to the next.
     */
    private LinkedList<NbiAttr> listOfAttr;
    /**
     * Filters parsed from the edited service or collected from the table on OK, rebuilt from
     * scratch each time.
     */
    private LinkedList<CiscoFilter> listOfFilters;

    /**
     * Cleared before each Add click and set only when addFilterMethod really inserts a row; the
     * click handler clears the redirect URL only in that case, so a rejected duplicate keeps what
     * the user typed.
     */
    private boolean flagAdd;
    /** Name of selected service */
    private String clickedUserId = "";

    /**
     * Snapshot of the edited service's name, domain and attributes taken in editExistingService,
     * built as a new User rather than kept as the reloaded object.
     */
    private User oldUser;

    /** Maximum value of priority parameter */
    private final long maxPriorityValue = 4294967295L;

    /**
     * Built on the first editBrasService call and reused for every later create or edit, so its
     * fields are cleared rather than recreated between openings.
     */
    private LockingDialog<User> brasDialog = null;

    /**
     * Apps list tab of the dialog; null when the apps list tab is missing or not readable, and
     * every use goes through a null check or Optional.
     */
    private BrasServiceAppsSelectTab appsSelectTab = null;

    /**
     * Constructor
     */
    public BrasServicePanel() {
        // root component style
        setId(getTabManId().getId());
        // Component id comes from getTabManId, so it always matches the service tab.
        setSizeFull();
        addStyleName("user-view");

        // The page widget gets reload as its callback, so paging controls fetch a fresh page
        // through viewLogic.
        pageWidget = new VaadinPageWidget(this::reload);
        pageWidget.getCurrentPageTextField()
               .addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                   reload();
                   rewrite();
               });

        // ////////////// filter field ///////////////////////////////
        filterLoginField = new TextField();
        filterLoginField.setInputPrompt(Msg.getMessage("bras.service.name"));
        filterLoginField.setId(DomId.FILTER_USERNAME.getId());

        // Grid filter restricted to service domains of the service management group.
        domainField = new LightDomainWidget(true, true, false,
                                      DomainType.service, DomainGroupID.SERVICE_MANAGEMENT);
        domainField.setId(DomId.FILTER_DOMAIN.getId());

        // ////////////// data table /////////////////////////////////////////
        itemSorter = new UserItemSorter(this::reload, Tools.createSimpleBrasFieldMap());

        grid = new BrasGrid(itemSorter);
        grid.getColumns().forEach(column -> {
            // Header caption key is built from the prefix and the column's property id, so a new
            // column needs a matching message key.
            final String languageKey = LanguageTools.getLanguageKey(BRAS_SERVICE,
                    column.getPropertyId().toString());
            column.setHeaderCaption(Msg.getMessage(languageKey));
        });

        grid.addSelectionListener((SelectionEvent.SelectionListener & Serializable) event -> {
            // The clicked name is recorded only for a single selection; applyRights still runs for
            // any selection change so the edit and delete buttons follow the row count.
            List<User> selected = Tools.typedList(grid.getSelectedRows(), User.class);
            if (selected.size() == 1) {
                this.clickedUserId =  selected.get(0).getName();
            }
            applyRights();
        });
        grid.addItemClickListener((ItemClickEvent.ItemClickListener & Serializable) itemClickEvent -> {
            // A click records the row's name even when the selection itself does not change.
            this.clickedUserId = ((User) itemClickEvent.getItemId()).getName();
        });

        AbstractOrderedLayout topLayout = createTopBar(filterLoginField, domainField);
        // The filter bar goes above the grid and the page widget goes below it in one tab layout.
        addComponent(GuiTools.createGridTabLayout(topLayout, grid, pageWidget));

        Log.FILE.debug("BrasServicePanel:: Finish.");

        pageWidget.getItemsPerPageTextField()
                .addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
                    reload();
                    rewrite();
                });
    }

    /**
     * Initialization of dialog field.
     * --- name
     */
    private void initNameOfService() {
        brasNameField = GuiTools.createSimpleTextItem(Msg.getMessage("bras.service.name"), "", 255, "name");
        brasNameField.setRequired(true);
        brasNameField.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_NAME.getId());
        // The hint advertises the same 1–64 alphanumeric rule that validate enforces with
        // nameRegex.
        Hint.alphanumeric().length(1, 64).addTo(brasNameField);

        //Password
        brasPasswordField = GuiTools.createSimpleTextItem(Msg.getMessage("authentication.password.name"), "", 255, "password");
        // Every name change is copied into the password field, so the password always equals the
        // service name.
        brasNameField.addValueChangeListener((Property.ValueChangeListener & Serializable) event ->
                brasPasswordField.setValue(brasNameField.getValue()));
    }

    /**
     * Initialization of dialog field.
     * --- domain
     */
    private void initDomainField() {
        // Domain selector built from the attribute definition named "Cyberix-Domain" in the cache.
        domainWidget = GuiTools.createAttrDomainBrasItem(Cache.getAttrByName("Cyberix-Domain"));
        domainWidget.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_DOMAIN.getId());
        domainWidget.setWidth(100, Unit.PERCENTAGE);
    }

    /** Initialization of dialog fields for bras user **/
    private void initClassTraffic() {
        //Traffic Class
        trafficClass = GuiTools.createSimpleTextItem(Msg.getMessage("bras.service.trafficClass"), "", 255, "traffic");
        Hint.hintTrafficClass().addTo(trafficClass);
        trafficClass.setRequired(true);
        trafficClass.setSizeFull();
        trafficClass.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_TRAFFIC_CLASS.getId());
    }

    /**
     *  Initialization of dialog fields for bras user
     *  Is used to check the availability of traffic by time.
     *
     */
    private void initTimeQuote() {
        quotaTime = new BrasServiceUnitField(Msg.getMessage("bras.service.quotaTime"), TimeQuotaUnit.values());
        // The hint lists the time units, and it attaches to the inner number field, not to the
        // composite field.
        Hint.multiUnit(TimeQuotaUnit.values()).addTo(quotaTime.getNumberField());
        quotaTime.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_QUOTA_TIME.getId());
    }

    /**
     *  Initialization of dialog fields for bras user
     *  Is used to check the availability of traffic by traffic.
     *
     */
    private void initTrafficQuota() {
        quotaVolume = new BrasServiceUnitField(Msg.getMessage("bras.service.quotaVolume"), TrafficQuotaUnit.values());
        // Same setup as quotaTime, but with traffic units.
        Hint.multiUnit(TrafficQuotaUnit.values()).addTo(quotaVolume.getNumberField());
        quotaVolume.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_QUOTA_TRAFFIC.getId());
    }

    /** Initialization of dialog fields for bras user **/
    private void initIntervalAccounting() {
        //acctInterimInterval
        acctInterimInterval = GuiTools.createSimpleTextItem(Msg.getMessage("bras.service.accountingSendInterval"), "",
                255, "acctInterim");
        acctInterimInterval.setRequired(true);
        acctInterimInterval.setWidth("100%");
        acctInterimInterval.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_INTERIM_INTERVAL.getId());

        // The minimum of 60 matches the lower bound that acctInterimRegex accepts in validate.
        final int acctInterimIntervalMin = 60;
        new HintButtonForTextField().naturalMore(acctInterimIntervalMin).addTo(acctInterimInterval);
    }

    /** Initialization of dialog fields for bras user **/
    private void initPriority() {
        //priority
        priority = GuiTools.createSimpleTextItem(Msg.getMessage("bras.service.priority"), "", 255, "priority");

        priority.setRequired(true);
        priority.setWidth("100%");
        priority.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_PRIORITY.getId());
        // The hint shows the same 0 to maxPriorityValue range that checkPriorityValueRange checks.
        new Hint()
                .valueRange(0, maxPriorityValue)
                .addTo(priority);
    }

    /** Initialization */
    private void initFlowStatus() {
        //flow status
        List<FlowStatus> types =
                Stream.of(org.cyberix.wifi.customer.samples.bras.FlowStatus.values()).collect(Collectors.toList());
        // Offers every FlowStatus constant and defaults to enabled; null is allowed, and
        // saveBrasUser omits the flow-status attribute when nothing is selected.
        flowStatus = new com.vaadin.v7.ui.ComboBox(Msg.getMessage("bras.service.flowStatus"), types);

        flowStatus.setWidth("100%");
        flowStatus.setValue(FlowStatus.enabled);
        flowStatus.setNullSelectionAllowed(true);
        flowStatus.setSizeFull();
        flowStatus.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_FLOW_STATUS.getId());
    }

    private void initCronField() {
        // Cron widget for the quota reset schedule; its value, when present, is saved as
        // subscriber:quota-reset.
        quotaCron = new CronExpressionWidget();
        quotaCron.setEnabled(true);
        quotaCron.setCaption(Msg.getMessage("bras.service.quotaCron"));
        quotaCron.setSizeFull();
        quotaCron.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_CRON.getId());
    }

    private void initFilterDefaultAction() {
        filterDefaultAction = GuiTools.createComboBoxItem(Msg.getMessage("bras.service.defaultAction"), "filterDefAct");
        filterDefaultAction.setWidth(200, Unit.PIXELS);
        filterDefaultAction.setRequired(true);
        // These three literal values are also compared as strings in validate and saveBrasUser,
        // especially "redirect".
        filterDefaultAction.addItems("permit", "deny", "redirect");
        filterDefaultAction.setValue("permit");
        filterDefaultAction.setNullSelectionAllowed(false);
        filterDefaultAction.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_DEFAULT_ACTION.getId());

        // The default redirect URL field is shown only while the selected default action is the
        // redirect action, and it is hidden for any other value.
        filterDefaultAction.addValueChangeListener((Property.ValueChangeListener & Serializable) event ->
        filterDefaultRedirectUrl.setVisible(Actions.redirect.getId().equals(filterDefaultAction.getValue().toString()))
        );
    }

    private void initFilterDefaultRedirectUrl() {
        filterDefaultRedirectUrl = GuiTools.createSimpleTextItem(Msg.getMessage("bras.service.cisco.defaulturl"),
                "", 255, "filterDefRedAct");
        // Hidden until the default action becomes redirect, because only then is its value
        // required and saved.
        filterDefaultRedirectUrl.setVisible(false);
        filterDefaultRedirectUrl.setWidth("100%");
        filterDefaultRedirectUrl.setRequired(true);
    }

    /** Dialog creation **/
    private LockingDialog createDialog() {
        VerticalLayout vertPanelLeft = new VerticalLayout();
        // The left column has a fixed 260px width for the scalar fields; the right column holds
        // the filters/apps tab sheet.
        vertPanelLeft.setWidth("260px");
        VerticalLayout vertPanelRight = new VerticalLayout();

        HorizontalLayout commonPanel = new HorizontalLayout();
        commonPanel.setSpacing(true);
        commonPanel.setMargin(true);
        commonPanel.addComponent(vertPanelLeft);
        commonPanel.addComponent(vertPanelRight);

        brasTextArea = new Table(Msg.getMessage("bras.service.chosen.filter"));
        brasTextArea.addContainerProperty(Msg.getMessage("bras.service.cisco.name"), String.class, null);
        brasTextArea.addContainerProperty(Msg.getMessage("bras.service.cisco.action"), String.class, null);
        brasTextArea.addContainerProperty(Msg.getMessage("bras.service.cisco.url"), String.class, null);
        brasTextArea.setSizeFull();
        // A page length of 4 equals maxNumberFilters, so every allowed filter row is visible
        // without scrolling.
        brasTextArea.setPageLength(4);
        brasTextArea.setEnabled(true);
        brasTextArea.setSelectable(true);
        brasTextArea.setImmediate(true);
        brasTextArea.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_FILTER_TABLE.getId());

        // Each init call creates its field before it is added, so the call order here is the
        // top-to-bottom order of the left column.
        initNameOfService();
        vertPanelLeft.addComponent(brasNameField);

        initDomainField();
        vertPanelLeft.addComponent(domainWidget);

        initClassTraffic();
        vertPanelLeft.addComponent(trafficClass);

        initTimeQuote();
        vertPanelLeft.addComponent(quotaTime);

        initTrafficQuota();
        vertPanelLeft.addComponent(quotaVolume);

        initCronField();
        vertPanelLeft.addComponent(quotaCron);

        initIntervalAccounting();
        vertPanelLeft.addComponent(acctInterimInterval);

        initPriority();
        vertPanelLeft.addComponent(priority);

        initFlowStatus();
        vertPanelLeft.addComponent(flowStatus);

        //filterDefaultRedirectUrl
        initFilterDefaultRedirectUrl();

        // filterDefAction
        initFilterDefaultAction();

        //account:filter
        Label filterLabel = new Label(Msg.getMessage("bras.service.cisco.filter"));
        filterLabel.setWidth("100%");

        filterAction = GuiTools.createComboBoxItem(Msg.getMessage("bras.service.cisco.action"), "filterAct");
        filterAction.setWidth(200, Unit.PIXELS);
        // Offers every Actions value; permit is preselected and null is not allowed, so
        // validateFilter's null check is a fallback.
        filterAction.addItems(Actions.getValues());
        filterAction.setNullSelectionAllowed(false);
        filterAction.setValue(Actions.permit.getId());
        filterAction.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_FILTER_ACTION.getId());

        //Cisco
        int filterCount = 10;
        // One provider object serves as both fetch and count callback for
        // DataProvider.fromFilteringCallbacks, so names load on demand as the user types.
        FiltersListProvider filtersProvider = new FiltersListProvider(null, filterCount);
        filterId = new ComboBox<>(Msg.getMessage("bras.service.cisco.name"));
        filterId.setDataProvider(DataProvider.fromFilteringCallbacks(filtersProvider, filtersProvider));
        filterId.setWidth(200, Unit.PIXELS);
        filterId.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_FILTER_NAME.getId());

        filterRedirectUrl = GuiTools.createSimpleTextItem(Msg.getMessage("bras.service.cisco.url"), "", 255, "filterRedURL");
        filterRedirectUrl.setWidth("100%");
        filterRedirectUrl.setVisible(false);

        filterAction.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            // Old filter errors are cleared on each action change; the URL field is shown only for
            // redirect and without, and it is emptied in every case.
            clearFilterComponentErrors();
            if (filterAction.getValue().toString().equals(Actions.redirect.getId()) ||
                   filterAction.getValue().toString().equals(Actions.without.getId())) {
                filterRedirectUrl.setVisible(true);
                filterRedirectUrl.clear();
            } else {
                filterRedirectUrl.setVisible(false);
            }
            filterRedirectUrl.clear();
        });

        addfilter = new Button();
        addfilter.addStyleName("primary");
        addfilter.setIcon(FontAwesome.PLUS_CIRCLE);
        addfilter.setCaption(Msg.getMessage("view.domain.actions.add"));
        addfilter.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_FILTER_ADD.getId());

        addfilter.addClickListener((Button.ClickListener & Serializable) event -> {
            // The handler resets flagAdd, collects problems in a buffer and tries to add only when
            // the buffer stays empty.
            flagAdd = false;

            StringBuilder validErrorMsg = new StringBuilder(128);
            validateFilter(validErrorMsg);
            if (validErrorMsg.length() == 0) {
                addFilterMethod();
                if (flagAdd) {
                    filterRedirectUrl.clear();
                }
            }
        });

        filterId.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) event -> {
            // A non-empty name clears its error and re-enables Add only while the table has room;
            // once 4 rows exist, Add stays disabled whatever is typed.
            if ((event.getValue() != null) && (!event.getValue().isEmpty()) && (brasTextArea.size() < maxNumberFilters)) {
                filterId.setComponentError(null);
                addfilter.setEnabled(true);
            }
            if (brasTextArea.size() >= maxNumberFilters) {
                addfilter.setEnabled(false);
            }
        });

        filterRedirectUrl.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            // Typing into the URL clears its error under the same room condition; a full table
            // also disables Add here.
            if ((event != null) && (!event.getText().isEmpty()) && (brasTextArea.size() < maxNumberFilters)) {
                filterRedirectUrl.setComponentError(null);
            }
            if (brasTextArea.size() >= maxNumberFilters) {
                addfilter.setEnabled(false);
            }
        });

        delFilter  = new Button();
        // Starts disabled, and only the table's value listener enables it once a row is selected.
        delFilter.setEnabled(true);
        delFilter.addStyleName("primary");
        delFilter.setIcon(FontAwesome.MINUS_CIRCLE);
        delFilter.setCaption(Msg.getMessage("view.domain.actions.delete"));
        delFilter.setEnabled(false);
        delFilter.setId(DomId.EDIT_BRAS_SERVICE_DIALOG_FILTER_DELETE.getId());

        delFilter.addClickListener((Button.ClickListener & Serializable) event -> {
            // Removes the selected row, then empties the URL field.
            delFilterMethod();
            filterRedirectUrl.clear();
        });

        brasTextArea.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
            // Delete follows whether a row is selected; Add is rechecked against the row limit.
            delFilter.setEnabled(brasTextArea.getValue() != null);
            addfilter.setEnabled(brasTextArea.size() < maxNumberFilters);
        });

        // Adding or removing rows rechecks the limit, e.g. deleting the fourth row re-enables Add.
        brasTextArea.addItemSetChangeListener((Container.ItemSetChangeListener & Serializable) event ->
                addfilter.setEnabled(brasTextArea.size() < maxNumberFilters)
        );

        HorizontalLayout filterButtons = new HorizontalLayout(addfilter, delFilter);
        filterButtons.setSpacing(true);

        HorizontalLayout newFilterIdAndEditButtons = new HorizontalLayout();
        newFilterIdAndEditButtons.setWidth(100,Unit.PERCENTAGE);
        newFilterIdAndEditButtons.setSpacing(true);
        newFilterIdAndEditButtons.addComponents(filterId, filterButtons);
        newFilterIdAndEditButtons.setComponentAlignment(filterButtons, Alignment.TOP_RIGHT);

        HorizontalLayout newFilterActionInputs = new HorizontalLayout();
        newFilterActionInputs.setWidth(100,Unit.PERCENTAGE);
        newFilterActionInputs.setSpacing(true);
        newFilterActionInputs.addComponents(filterAction, filterRedirectUrl);
        newFilterActionInputs.setExpandRatio(filterRedirectUrl,.7f);

        HorizontalLayout defaultFilterActionInputs = new HorizontalLayout();
        defaultFilterActionInputs.setWidth(100,Unit.PERCENTAGE);
        defaultFilterActionInputs.setSpacing(true);
        defaultFilterActionInputs.addComponents(filterDefaultAction, filterDefaultRedirectUrl);
        defaultFilterActionInputs.setExpandRatio(filterDefaultRedirectUrl,.7f);

        VerticalLayout filtersLayout = new VerticalLayout();
        filtersLayout.setCaption(Msg.getMessage("bras.service.filtersTab.caption"));
        filtersLayout.setMargin(new MarginInfo(true, false, false, false));
        filtersLayout.setSizeFull();
        // Filter tab order: default action and URL, a rule, the new-filter name and buttons, the
        // action and URL inputs, then the table.
        filtersLayout.addComponents(defaultFilterActionInputs, new Label("<hr />", ContentMode.HTML),
                                   newFilterIdAndEditButtons, newFilterActionInputs,
                                   brasTextArea);

        // The apps tab is offered only when the apps list tab is present and the current user may
        // read it.
        final TabManD tab = TabRepository.getInstance().get(TabManId.appsList);
        if (tab != null && tab.isExist() &&
                CurrentUser.get().isRead(TabManId.appsList)) {
            // The supplier reads the dialog's domain at call time, so the apps tab always works
            // with the current selection.
            appsSelectTab = new BrasServiceAppsSelectTab(() -> domainWidget.getStringValue());
        } else {
            appsSelectTab = null;
        }

        TabSheet filterAndAppsTabSheet = new TabSheet();
        // Width is given in ex units, so it grows with the font size.
        filterAndAppsTabSheet.setWidth(70, Unit.EX);
        filterAndAppsTabSheet.addComponent(filtersLayout);
        // The apps tab is added only when it was created above.
        Optional.ofNullable(appsSelectTab).ifPresent(filterAndAppsTabSheet::addComponent);

        vertPanelRight.addComponent(filterAndAppsTabSheet);

        // The empty caption is replaced by editNewService or editExistingService before each
        // showing; the dialog is tied to the service tab for locking.
        brasDialog = new LockingDialog<>("", commonPanel, TabManId.service);
        brasDialog.setResizable(true);
        brasDialog.setDraggable(true);
        brasDialog.setResizeLazy(true);

        String bOk = Msg.getMessage("view.users.setting.column.yes");
        String bCancel = Msg.getMessage("view.users.button.cancel");
        brasDialog.setOkButtonName(bOk);
        brasDialog.setCancelButtonName(bCancel);
        brasDialog.getOkButton().setId(DomId.EDIT_BRAS_SERVICE_DIALOG_CONFIRM.getId());
        brasDialog.getCancelButton().setId(DomId.EDIT_BRAS_SERVICE_DIALOG_CANCEL.getId());


        // Returning true closes the dialog. A validation failure or an CyberixException from saving
        // keeps it open, so the user can correct the input.
        brasDialog.setListener(responseType -> {
            Log.L.debug("Close dialog: responseType = " + responseType);
            boolean needClose = true;
            // Only OK validates and saves; any other response leaves needClose true and closes the
            // dialog.
            if (responseType == SimpleDialog.ResponseType.OK) {
                try {
                    StringBuilder validErrorMsg = new StringBuilder(128);
                    validate(validErrorMsg);
                    if (validErrorMsg.length() == 0) {

                        // Fresh lists for this save, so attributes from the opened service are not
                        // appended twice.
                        listOfFilters = new LinkedList<>();
                        listOfAttr = new LinkedList<>();

                        int tableSize = brasTextArea.size();
                        int index = 1;

                        // item ids may have gaps after deletions, so walk until all items are found
                        for (int i = 1; i <= tableSize; ) {

                            // With item ids 1, 2 and 5 and size 3, index walks 1 through 5; i
                            // reaches 4 at id 5 and the loop stops, so missing ids are skipped.
                            if (brasTextArea.getItem(index) != null) {
                                CiscoFilter attr = new CiscoFilter();

                                // The URL cell is always a String here, because addFilterMethod
                                // stores "" when the URL field is hidden.
                                attr.setId(brasTextArea.getItem(index).getItemProperty(Msg.getMessage("bras.service.cisco.name")).getValue().toString());
                                attr.setAction(brasTextArea.getItem(index).getItemProperty(Msg.getMessage("bras.service.cisco.action")).getValue().toString());
                                attr.setUrl(brasTextArea.getItem(index).getItemProperty(Msg.getMessage("bras.service.cisco.url")).getValue().toString());
                                listOfFilters.add(attr);
                                i++;
                            }
                            index++;
                        }
                        // A null apps list tells saveBrasUser to write no apps attributes at all.
                        List<String> apps = Optional.ofNullable(appsSelectTab)
                                .map(BrasServiceAppsSelectTab::getValues)
                                .orElse(null);
                        // The dialog object is null when creating, which sends saveBrasUser down
                        // the new-service path.
                        saveBrasUser(listOfFilters, apps, listOfAttr, brasDialog.getObject());
                        // The grid is refreshed so a created or renamed service shows up
                        // immediately.
                        reload();
                    } else {
                        needClose = false;
                    }
                } catch (CyberixException e) {
                    GuiTools.showErrorNotification(e.getMessage());
                    // A server error is shown as a notification and the dialog stays open with the
                    // user's input.
                    needClose = false;
                }
            }
            return needClose;
        });

        return brasDialog;
    }

    /**
     * Validates filter.
     * @param validErrorMsg collects the validation error messages
     */
    private void validateFilter(StringBuilder validErrorMsg) {
        // Old errors are cleared first so only current problems are marked; messages are appended
        // without separators because callers only check whether the buffer is empty.
        clearFilterComponentErrors();
        if (filterAction.getValue() == null) {
            String str = Msg.getMessage("bras.service.cisco.filter.action.error");
            validErrorMsg.append(str);
            filterAction.setComponentError(new SystemError(str));
        }
        if ((filterId.getValue() == null) || (filterId.getValue().isEmpty())) {
            String str = Msg.getMessage("bras.service.cisco.filter.name.error");
            validErrorMsg.append(str);

            filterId.setComponentError(new SystemError(str));
        }
        // The URL is required only while visible, that is for the redirect and without actions.
        if ((filterRedirectUrl.isVisible()) && (filterRedirectUrl.isEmpty())) {
            String str = Msg.getMessage("bras.service.cisco.filter.error.url");
            validErrorMsg.append(str);

            filterRedirectUrl.setComponentError(new SystemError(str));
        }
    }

    private void clearFilterComponentErrors() {
        filterId.setComponentError(null);
        filterAction.setComponentError(null);
        filterRedirectUrl.setComponentError(null);
    }

    /** Cleared components */
    private void clearComponentErrors() {
        brasNameField.setComponentError(null);
        domainWidget.setComponentError(null);
        trafficClass.setComponentError(null);
        quotaVolume.setComponentError(null);
        quotaTime.setComponentError(null);
        quotaCron.setComponentError(null);
        acctInterimInterval.setComponentError(null);
        filterDefaultAction.setComponentError(null);
        filterDefaultRedirectUrl.setComponentError(null);
        filterId.setComponentError(null);
        filterRedirectUrl.setComponentError(null);
        priority.setComponentError(null);

        Optional.ofNullable(appsSelectTab).ifPresent(BrasServiceAppsSelectTab::clearComponentErrors);
    }

    /**
     * Check value of priority parameter.
     * @param priority string containing param value
     * @return true if the value is in range
     */
    private Boolean checkPriorityValueRange(String priority) {
        // Empty input gives false without parsing. Non-numeric text, or a number outside the long
        // range, throws NumberFormatException, which validate turns into a MessageException.
        // Example: "4294967295" is true and "4294967296" is false.
        return !priority.isEmpty() && Long.parseLong(priority) >= 0 && Long.parseLong(priority) <= maxPriorityValue;
    }

    /** Validation of dialog information. **/
    private void validate(StringBuilder validErrorMsg) throws CyberixException {
        Log.FILE.debug("User Passwords validate:");
        // All field errors are cleared before checking, so a field fixed since the last attempt
        // loses its mark.
        clearComponentErrors();

        // Accepts 60 and up without leading zeros. The first alternative covers numbers starting
        // with 6–9 and having at least two digits, the second covers three or more digits. So "59"
        // and "060" fail, while "60" and "100" pass.
        String acctInterimRegex = "[6-9]\\d{1}\\d*|[1-9]\\d\\d\\d*";
        // Traffic class allows 1–31 letters, digits, hyphens or underscores.
        String trafficClassRegex = "[a-zA-Z0-9\\-\\_]{1,31}";
        String nameRegex = "[a-zA-Z0-9]{1,64}";

        try {
            // String.matches tests the whole value, so "abc!" fails even though it starts with
            // valid characters.
            if (!brasNameField.getValue().matches(nameRegex)) {
                String str = Msg.getMessage("view.pcrf_services.error.name");
                validErrorMsg.append("\nNAME error = ");
                validErrorMsg.append(str);
                brasNameField.setComponentError(new SystemError(str));
            }

            if ((domainWidget.getValue() == null) || (domainWidget.getValue().isEmpty())) {
                String str = Msg.getMessage("view.users.error.enter.domain");
                validErrorMsg.append("\nDOMAIN AND SSID error = ");
                validErrorMsg.append(str);
                domainWidget.setComponentError(new SystemError(str));
            }

            // Besides the regex, the exact values "a", "al" and "all" are rejected in any letter
            // case; longer values such as "all_users" still pass.
            if (!trafficClass.getValue().matches(trafficClassRegex) ||
                    (trafficClass.getValue().equalsIgnoreCase("a")) ||
                    (trafficClass.getValue().equalsIgnoreCase("al")) ||
                    (trafficClass.getValue().equalsIgnoreCase("all"))) {
                String str = Msg.getMessage("view.users.error.value.wide");
                str += ",";
                str += Msg.getMessage("view.pcrf_services.traffic_class.error.value");
                validErrorMsg.append("\nTRAFFIC CLASS error = ");
                validErrorMsg.append(str);
                trafficClass.setComponentError(new SystemError(str));
            }

            try {
                // Unit fields validate themselves; only the exception message is collected, with
                // no component error set here.
                quotaTime.validate();
            } catch (Validator.InvalidValueException ive) {
                validErrorMsg.append("\nQUOTA TIME error = ");
                validErrorMsg.append(ive.getMessage());
            }

            try {
                quotaVolume.validate();
            } catch (Validator.InvalidValueException ive) {
                validErrorMsg.append("\nQUOTA VOLUME error = ");
                validErrorMsg.append(ive.getMessage());
            }

            if (!acctInterimInterval.getValue().matches(acctInterimRegex)) {
                String str = Msg.getMessage("view.users.error.value.onlynumber")
                        + Msg.getMessage("view.users.error.value.more_60");

                validErrorMsg.append("\n ACCT INTERIM INTERVAL error = ");
                validErrorMsg.append(str);
                acctInterimInterval.setComponentError(new SystemError(str));
            }

            // A value out of range or empty sets the priority error with the bounds 0 and
            // maxPriorityValue in the message.
            if (!checkPriorityValueRange(priority.getValue())) {
                String str = Msg.getMessage("bras.service.cisco.priority.error",
                        Integer.toString(0),
                        Long.toString(maxPriorityValue));
                validErrorMsg.append("\n PRIORITY error = ");
                validErrorMsg.append(str);
                priority.setComponentError(new SystemError(str));
            }

            if (filterDefaultAction.getValue() == null) {
                String str = Msg.getMessage("view.users.error.mandatory");
                validErrorMsg.append("\n FILTER DEFAULT ACTION error = ");
                validErrorMsg.append(str);
                filterDefaultAction.setComponentError(new SystemError(str));
            }

            // With redirect as the default action, an empty default URL is an error.
            if (filterDefaultAction.getValue().equals("redirect")) {
                if (filterDefaultRedirectUrl.getValue().isEmpty()) {
                    String str = Msg.getMessage("text.data.cannot_empty");
                    validErrorMsg.append("\n FILTER DEFAULT REDIRECT URL error = ");
                    validErrorMsg.append(str);
                    filterDefaultRedirectUrl.setComponentError(new SystemError(str));
                }
            }
        } catch (Exception e) {
            // Any unexpected exception, such as a failed priority parse, is logged and rethrown as
            // MessageException with its message, so the buffer's partial content is never used.
            Log.FILE.warn("error in validating = " + e);
            throw new MessageException(e.getMessage());
        }
    }

    /**
     * Builds one attribute, converting the numeric operator code to its text with jradius's
     * Operator.operatorToString.
     */
    private NbiAttr createAttr(String name, int oper, String value) {
        NbiAttr attr = new NbiAttr();
        attr.setName(name);
        attr.setOper(RadiusAttribute.Operator.operatorToString(oper));
        attr.setValue(value);
        return attr;
    }

    private String attrValue(String prefix, String value) {
        // Joins the key and value with "=", e.g. ("subscriber:precedence", "10") gives
        // "subscriber:precedence=10".
        String result = prefix;
        result += "=";
        result += value;
        return result;
    }

    /** Save info **/
    private void saveBrasUser(List<CiscoFilter> listOfFilters, List<String> listOfApps, List<NbiAttr> listOfAttr, User user) throws CyberixException {
        // Appends attributes to the given list in a fixed order and then creates or updates the
        // service. editExistingService reads them back by substring, so a filter's URL attribute
        // must follow its action attribute.
        NbiAttr tmp;
        String value;
        //acct-interim-interval
        tmp = createAttr("Acct-Interim-Interval", 11, acctInterimInterval.getValue());
        listOfAttr.add(tmp);

        //priority = subscriber:precedence
        value = attrValue("subscriber:precedence", priority.getValue());
        tmp = createAttr("Cisco-AVPair", 8, value);
        listOfAttr.add(tmp);

        //flowStatus = subscriber:flow-status
        if (!flowStatus.isEmpty()) {
            value = attrValue("subscriber:flow-status", ((FlowStatus)flowStatus.getValue()).getId());
            tmp = createAttr("Cisco-AVPair", 8, value);
            listOfAttr.add(tmp);
        }

        //trafficClass  = subscriber:traffic-class
        value = attrValue("subscriber:traffic-class", trafficClass.getValue());
        tmp = createAttr("Cisco-AVPair", 8, value);
        listOfAttr.add(tmp);

        //quotaTime  = subscriber:quota-time
        if (quotaTime.getStringValue() != null) {
            value = attrValue("subscriber:quota-time", quotaTime.getStringValue());
            tmp = createAttr("Cisco-AVPair", 8, value);
            listOfAttr.add(tmp);
        }

        //quotaVolume  = subscriber:quota-volume
        if (quotaVolume.getStringValue() != null) {
            value = attrValue("subscriber:quota-volume", quotaVolume.getStringValue());
            tmp = createAttr("Cisco-AVPair", 8, value);
            listOfAttr.add(tmp);
        }

        //quotaCron  =subscriber:quota-reset
        if (quotaCron.getValue() != null) {
            value = attrValue("subscriber:quota-reset", quotaCron.getValue());
            tmp = createAttr("Cisco-AVPair", 8, value);
            listOfAttr.add(tmp);
        }

        //filterDefAction = subscriber:filter-default-action
        value = attrValue("subscriber:filter-default-action", filterDefaultAction.getValue().toString());
        tmp = createAttr("Cisco-AVPair", 8, value);
        listOfAttr.add(tmp);

        //filterDefaultRedirectUrl  = subscriber:filter-default-redirect-url
        if (filterDefaultAction.getValue().equals("redirect")) {
            if (!filterDefaultRedirectUrl.getValue().isEmpty()) {
                value = attrValue("subscriber:filter-default-redirect-url", filterDefaultRedirectUrl.getValue());
                tmp = createAttr("Cisco-AVPair", 8, value);
                listOfAttr.add(tmp);
            }
        }
        //filters with their actions and redirect urls
        for (CiscoFilter l : listOfFilters) {
            tmp  = new NbiAttr();
            tmp.setName("Cisco-AVPair");
            tmp.setOper(RadiusAttribute.Operator.operatorToString(8));
            StringBuilder sb = new StringBuilder(512);
            sb.append("subscriber:filter-id").append("=").append(l.getFilterId()).append(";");
            sb.append("subscriber:filter-action").append("=").append(l.getAction());
            tmp.setValue(sb.toString());
            listOfAttr.add(tmp);

            if (!l.getUrl().isEmpty()) {
                tmp = new NbiAttr();
                tmp.setName("Cisco-AVPair");
                tmp.setOper(RadiusAttribute.Operator.operatorToString(8));
                sb = new StringBuilder(512);
                sb.append("subscriber:filter-id").append("=").append(l.getFilterId()).append(";");
                sb.append("subscriber:filter-redirect-url").append("=").append(l.getUrl());
                tmp.setValue(sb.toString());
                listOfAttr.add(tmp);
            }
        }
        // Each selected apps list becomes "subscriber:apps-id=NAME;subscriber:apps-action=deny",
        // so every chosen list is denied.
        if (listOfApps != null) {
            for (String appsListName : listOfApps) {
                final NbiAttr attr = new NbiAttr();
                attr.setName("Cisco-AVPair");
                attr.setOper(RadiusAttribute.Operator.operatorToString(8));
                attr.setValue("subscriber:apps-id".concat("=").concat(appsListName).concat(";")
                        .concat("subscriber:apps-action=deny"));
                listOfAttr.add(attr);
            }
        }

        if (isNewService(user)) {
            // Only new services get a REMOTE_ADDR attribute with the client IP before being added
            // under the entered name and domain.
            tmp = Tools.createAttr("REMOTE_ADDR", ":=", GuiTools.getIpAddress());
            listOfAttr.add(tmp);

            DataUserService.get().addNewBrasUser(brasNameField.getValue(), domainWidget.getStringValue(), listOfAttr);

            user = new User(User.Category.service);
            user.setName(brasNameField.getValue());
            user.setDomain(domainWidget.getStringValue());
        } else {
            // An edit passes both the old domain and attribute list and the new ones, so the
            // domain can change in the same call.
            DataUserService.get().editBrasUser(brasNameField.getValue(), user.getDomain(), domainWidget.getStringValue(),
                    user.getAttrList(), listOfAttr);
        }

        user.setAttr(listOfAttr);
    }

    /** Add filter to table if no filter with the same name exists **/
    private void addFilterMethod() {
        // Scans the existing rows for a duplicate name and stops with a component error, leaving
        // flagAdd false. After the scan, index is one past the last occupied id, and the new row
        // gets index + 1: ids 1, 2, 3 give id 5, and an empty table gives id 2.
        int tableSize = brasTextArea.size();
        int index = 1;

        for (int i = 1; i <= tableSize; ) {
            if (brasTextArea.getItem(index) != null) {
                i++;
                if (brasTextArea.getItem(index).getItemProperty(Msg.getMessage("bras.service.cisco.name")).getValue().toString().equals(filterId.getValue())) {
                    String str = Msg.getMessage("bras.service.cisco.filter.error.name");
                    filterId.setComponentError(new SystemError(str));
                    return;
                }
            }
            index++;
        }

        // A hidden URL is forced to "", so an old value is never stored and save writes no URL
        // attribute for this row.
        if (!filterRedirectUrl.isVisible()) {
            filterRedirectUrl.setValue("");
        }
        // Cell order matches the column order: name, action, URL.
        brasTextArea.addItem(new Object[]{filterId.getValue(), filterAction.getValue(), filterRedirectUrl.getValue()}, index + 1);

        // Width follows the browser window, e.g. 1300 wide gives "400.0" normally and "1040.0"
        // when the dialog is maximized.
        if (brasDialog != null && !brasDialog.getWindowMode().equals(WindowMode.MAXIMIZED)) {
            float pageWidth = (float) (Page.getCurrent().getBrowserWindowWidth() / 3.25);
            brasTextArea.setWidth(String.valueOf(pageWidth));
        } else {
            float pageWidth = (float) (Page.getCurrent().getBrowserWindowWidth() / 1.25);
            brasTextArea.setWidth(String.valueOf(pageWidth));
        }
        // Marks a successful insert for the Add click handler.
        flagAdd = true;
    }

    /** Delete filter from table**/
    private void delFilterMethod() {
        // The table's value is the selected item id; with nothing selected, nothing is removed,
        // but the width is still recalculated.
        Object index = brasTextArea.getValue();
        if (index != null) {
            brasTextArea.removeItem(index);

        }
        // Reached only from the dialog's delete button, so brasDialog already exists here.
        if (!brasDialog.getWindowMode().equals(WindowMode.MAXIMIZED)) {
            float pageWidth = (float) (Page.getCurrent().getBrowserWindowWidth() / 3.25);
            brasTextArea.setWidth(String.valueOf(pageWidth));
        } else {
            float pageWidth = (float) (Page.getCurrent().getBrowserWindowWidth() / 1.25);
            brasTextArea.setWidth(String.valueOf(pageWidth));
        }
    }

    /**
     * Create tab bar with filter components - fields, comboBoxes.
     * Bottom panel contains buttons to create and control keys
     *
     * @param filterField service name filter
     * @param filterDomainField domain filter
     *
     * @return component with tab content
     */
    private VerticalLayout createTopBar(TextField filterField, LightDomainWidget filterDomainField) {

        FilterLayout widgetPanel = new FilterLayout();
        // Each filter field is registered with dropPaginationOnValueChanged before it is placed in
        // the filter layout.
        dropPaginationOnValueChanged(filterField);
        widgetPanel.addComponent(filterField);
        dropPaginationOnValueChanged(filterDomainField);
        widgetPanel.addComponent(filterDomainField);

        // ///////////// buttons //////////////////////
        exportBtn = LightUITools.createExportButton(viewLogic);
        // Enabled based on the grid content at build time, when the grid is still empty.
        exportBtn.setEnabled(grid.getContainer().getItemIds().size() != 0);

        Button clearButton = LightUITools.createClearButton(() -> {
            // Clearing cancels the current service action in viewLogic, resets both filters, then
            // reloads and rewrites.
            viewLogic.cancelBrasService();

            filterLoginField.setValue("");
            filterDomainField.setValue(null);
            reload();
            rewrite();
        });

        Button reloadButton = LightUITools.createReloadButton(() -> {
            reload();
            rewrite();
        });

        ButtonsLayout buttonPanel = new ButtonsLayout();
        buttonPanel.addComponent(reloadButton);
        buttonPanel.addComponent(clearButton);
        buttonPanel.addComponent(exportBtn);
        buttonPanel.addComponent(LightUITools.createDivider(30));

        createButton = LightUITools.createButton(Msg.getMessage("view.client.button.add"));
        createButton.setIcon(FontAwesome.PLUS_CIRCLE);
        createButton.setId(DomId.BUTTON_ADD.getId());
        createButton.setDescription(Msg.getMessage("view.msg.button.descr.addservice"));
        // Creation goes through viewLogic, which ends in editBrasService with no service.
        createButton.addClickListener((Button.ClickListener & Serializable) event -> viewLogic.newBrasService());
        buttonPanel.addComponent(createButton);

        editButton = LightUITools.createButton(Msg.getMessage("view.users.button.edit"));
        editButton.setDescription(Msg.getMessage("view.msg.button.descr.editservice"));
        editButton.setIcon(FontAwesome.EDIT);
        editButton.setId(DomId.BUTTON_EDIT.getId());
        editButton.setEnabled(false);
        // Enter triggers edit, which still requires exactly one selected row.
        editButton.setClickShortcut(KeyCode.ENTER);
        editButton.addClickListener((Button.ClickListener & Serializable) event -> {
            // Zero or several selected rows show the same error; only a single row is passed to
            // viewLogic.
            List<User> selected = Tools.typedList(grid.getSelectedRows(), User.class);
            if (selected.isEmpty()) {
                GuiTools.showErrorNotification(Msg.getMessage("view.users.button.edit.error"));
            } else if (selected.size() == 1) {
                User user = selected.get(0);
                viewLogic.rowSelected(user);
            } else {
                GuiTools.showErrorNotification(Msg.getMessage("view.users.button.edit.error"));
            }
        });
        buttonPanel.addComponent(editButton);

        deleteButton = LightUITools.createButton(Msg.getMessage("view.users.button.delete"));
        deleteButton.setIcon(FontAwesome.MINUS_CIRCLE);
        deleteButton.setId(DomId.BUTTON_DELETE.getId());
        deleteButton.setDescription(Msg.getMessage("view.msg.button.descr.deleteservice"));
        deleteButton.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
                // Deleting runs only if Locker finds none of the selected services locked for the
                // service tab. reload runs right after the confirmation opens, and the confirmed
                // delete reloads again.
                Collection<User> selected = Tools.typedList(grid.getSelectedRows(), User.class);
                Locker.doIfNotLocked(TabManId.service, () -> {
                   deleteUser(selected);
                   reload();
                }, selected);
        });
        buttonPanel.addComponent(deleteButton);

        return GuiTools.createTopBar(widgetPanel, buttonPanel);
    }

    @Override
    public void reload() {
        // Refreshes the domain choices before fetching, then lets dropPaginationIfNecessary adjust
        // the page and call viewLogic.reloadData.
        domainField.selectLastDomains();
        dropPaginationIfNecessary(pageWidget, viewLogic::reloadData);
    }

    /**
     * Show dialog to edit or create service.
     *
     * @param userInfo existing service or null if it's a new service
     */
    void editBrasService(User userInfo) {
        // Receives null for a new service and an existing User for an edit.
        Log.FILE.debug("Start. user = " + userInfo);
        try {
            if (brasDialog == null) {
                // Built once; later calls reuse the same components.
                createDialog();
            }

            // components must be cleared to remove the previous state of visual components.
            clearDialogComponents();

            // Re-enabled every time, because a previous edit may have locked the domain.
            domainWidget.setEnabled(true);

            if (userInfo != null) {
                // Rereads the service from the server; if it is gone, the
                // NbiObjectNotFoundException branch stops the dialog from opening.
                userInfo = reloadService(userInfo);

                // Edit existing service
                editExistingService(userInfo);
                // The domain cannot change while any BRAS tariff references this service.
                if (checkUseService(userInfo)) {
                    domainWidget.setEnabled(false);
                }
            } else {
                editNewService();
            }

            // Stores the service, or null for a new one, for the OK listener to pass to
            // saveBrasUser.
            brasDialog.setObject(userInfo);
            // Errors are cleared after the fields are filled, so the dialog opens without marks
            // from an earlier session.
            clearComponentErrors();
            clearFilterComponentErrors();
            brasDialog.show();
        } catch (NbiObjectNotFoundException nonfe) {
            // Reports the missing object through the dialog instead of opening it.
            brasDialog.stopOpeningAndShowObjectNotFoundError();
        } catch (Exception e) {
            GuiTools.showNotification(e);
        }
    }

    /**
     * Check if the service is used in any tariffs.
     * @param userInfo selected service
     * @return true if the service is used
     *         false otherwise
     */
    private boolean checkUseService(User userInfo) {
        // A null service can't be referenced, so it counts as unused.
        if (userInfo == null) {
            return false;
        }

        String serviceName = userInfo.getName();
        // Checks every tariff of the BRAS category, each against the service list of its own
        // domain.
        List<Tariff> list = TariffsCache.get().getListByUserCategory(User.Category.bras);
        for (Tariff tariff: list) {
            List<String> services = BrasServicesCache.getServicesList(tariff.getDomain());
            Map<String, Scenario> scenarios =  new LinkedHashMap<>();
            for (Scenario s :PCRFScenarioCache.getScenariosList(tariff.getDomain())) {
                scenarios.put(s.getName(), s);
            }

            List<String> tariffServices = new ArrayList<>();
            for (NbiAttr attr: tariff.getAttributes()) {
                if (attr.getName().equals("Cisco-Account-Info")) {
                    // The first character of each Cisco-Account-Info value is dropped and the rest
                    // is taken as a service name, kept only if the tariff domain lists that
                    // service.
                    String scname = attr.getValue().substring(1);
                    if (services.contains(scname)) {
                        tariffServices.add(scname);
                    }
                }
            }
            for (String sn: tariffServices) {
                if  (serviceName.equals(sn)) {
                    // Returns on the first tariff that names this service.
                    return true;
                }
            }
        }
        return false;
    }

    /** Reread service from the server */
    private User reloadService(User service) throws NbiObjectNotFoundException {
        // Delegates to viewLogic; throws NbiObjectNotFoundException when the server no longer has
        // the service.
        service = viewLogic.reloadItem(service);
        return service;
    }

    /** Prepare dialog for creating service*/
    private void editNewService() {
        //Create service
        listOfAttr = new LinkedList<>();
        listOfFilters = new LinkedList<>();
        brasDialog.setCaption(Msg.getMessage("view.service.bras.create.title"));
        brasNameField.setEnabled(true);
        flowStatus.setValue(FlowStatus.enabled);
        filterAction.setValue(Actions.permit.getId());
        Optional.ofNullable(appsSelectTab).ifPresent(BrasServiceAppsSelectTab::clear);
    }

    /** Prepare dialog for editing exist service*/
    private void editExistingService(User userInfo) {
        // Flow status starts empty, so it stays empty unless the service carries a flow-status
        // attribute.
        flowStatus.setValue(null);
        brasDialog.setCaption(Msg.getMessage("view.client.edit.title", userInfo.getName()));
        // The name is locked because it identifies the service being edited.
        brasNameField.setEnabled(false);
        brasNameField.setValue(userInfo.getName());

        oldUser = new User(User.Category.service);
        oldUser.setName(userInfo.getName());
        oldUser.setDomain(userInfo.getDomain());
        oldUser.setAttr(userInfo.getAttrList());

        //set info
        listOfAttr = new LinkedList<>();
        // Copies the attribute list so that parsing works on its own list.
        listOfAttr.addAll(userInfo.getAttrList());

        listOfFilters = new LinkedList<>();
        CiscoFilter cf = null;
        // Each Cisco-AVPair value is sorted by substring tests, and the first matching branch
        // wins; most values keep the text after the first "=", e.g.
        // "subscriber:traffic-class=gold" gives "gold".
        for (NbiAttr l : listOfAttr) {
            if (l.getName().equals("Cisco-AVPair")) {
                String valueAttr = l.getValue();

                if (valueAttr.contains("subscriber:traffic-class")) {
                    trafficClass.setValue(valueAttr.substring(valueAttr.indexOf('=') + 1));
                } else if (valueAttr.contains("subscriber:quota-time")) {
                    String times = valueAttr.substring(valueAttr.indexOf('=') + 1);
                    if (!times.isEmpty()) {
                        try {
                            // Quota values are parsed as long; text that doesn't parse is logged
                            // and the field keeps its cleared value, and an empty value sets it to
                            // null.
                            quotaTime.setValue(Long.parseLong(times));
                        } catch (Exception e) {
                            String msg = "Error while set quota from '%s'".formatted(valueAttr);
                            Log.L.warn(msg, e);
                        }
                    } else {
                        quotaTime.setValue(null);
                    }
                } else if (valueAttr.contains("subscriber:quota-volume")) {
                    String traffics = valueAttr.substring(valueAttr.indexOf('=') + 1);
                    if (!traffics.isEmpty()) {
                        try {
                            quotaVolume.setValue(Long.parseLong(traffics));
                        } catch (Exception e) {
                            String msg = "Error while set quota from '%s'".formatted(valueAttr);
                            Log.L.warn(msg, e);
                        }
                    } else {
                        quotaVolume.setValue(null);
                    }
                } else if (valueAttr.contains("subscriber:filter-default-action")) {
                    filterDefaultAction.setValue(valueAttr.substring(valueAttr.indexOf('=') + 1));
                } else if (valueAttr.contains("subscriber:filter-default-redirect-url")) {
                    filterDefaultRedirectUrl.setValue(valueAttr.substring(valueAttr.indexOf('=') + 1));
                } else if (valueAttr.contains("subscriber:filter-id") && valueAttr.contains("subscriber:filter-action")) {
                    cf = new CiscoFilter();
                    cf.setId(valueAttr.substring(valueAttr.indexOf('=') + 1, valueAttr.indexOf(';')));
                    cf.setAction(valueAttr.substring(valueAttr.lastIndexOf('=') + 1));
                    // Redirect and without filters are held in cf until their URL value arrives;
                    // others are added at once with an empty URL.
                    if (cf.getAction().equals(Actions.redirect.getId()) ||
                            cf.getAction().equals(Actions.without.getId())) {
                        // added together with its redirect URL attribute
                    } else {
                        cf.setUrl("");
                        listOfFilters.add(cf);
                    }
                } else if (valueAttr.contains("subscriber:filter-id") &&
                        valueAttr.contains("subscriber:filter-redirect-url")) {
                    // The URL value completes the most recently parsed filter; without a preceding
                    // action value, it is ignored.
                    if (cf != null) {
                        cf.setUrl(valueAttr.substring(valueAttr.lastIndexOf('=') + 1));
                        listOfFilters.add(cf);
                    }
                } else if (valueAttr.contains("subscriber:flow-status")) {
                    String tmp = valueAttr.substring(valueAttr.indexOf('=') + 1);
                    flowStatus.setValue(FlowStatus.getNameByValue(tmp));
                } else if (valueAttr.contains("subscriber:precedence")) {
                    priority.setValue(valueAttr.substring(valueAttr.indexOf('=') + 1));
                } else if (valueAttr.contains("subscriber:quota-reset")) {
                    quotaCron.setValue(valueAttr.substring(valueAttr.indexOf('=') + 1));
                } else if (appsSelectTab != null && valueAttr.contains("subscriber:apps-id")) {
                    // The apps list name is group 1 of the shared pattern; a value that doesn't
                    // match is logged and skipped.
                    final Matcher valueMatcher = Cons.SUBSCRIBER_APPS_ID_VALUE_PATTERN.matcher(valueAttr);
                    if (valueMatcher.find()) {
                        appsSelectTab.addValue(valueMatcher.group(1));
                    } else {
                        Log.FILE.error("Cant find value in Cisco-AVPair. Value : " + valueAttr);
                    }
                }
            } else if (l.getName().equals("Acct-Interim-Interval")) {
                // The interim interval is a separate attribute, not a Cisco-AVPair value.
                acctInterimInterval.setValue(l.getValue());
            }
        }

        //setFilters
        int index = 1;

        for (CiscoFilter l : listOfFilters) {
            brasTextArea.addItem(new Object[]{l.getFilterId(), l.getAction(), l.getUrl()}, index);
            index++;
        }

        // Copies the name again, because the listener may not fire when the name is unchanged.
        brasPasswordField.setValue(brasNameField.getValue());

        // The widget takes a collection, so the single stored domain is wrapped as a one-element
        // set.
        this.domainWidget.setValue(Collections.singleton(new Domain(userInfo.getDomain())));
    }

    /**
     * Check if service is new
     * @param userInfo service from the list
     * @return - true if service is new
     *         - false if service is not new
     */
    private boolean isNewService(User userInfo) {
        // Only a null User marks creation; the dialog stores null for new services.
        return (userInfo == null);
    }

    /** Clear all components of dialog **/
    private void clearDialogComponents() {
        domainWidget.clear();
        // Clearing the name also clears the password through the name listener; the explicit reset
        // covers the case where the listener doesn't fire.
        brasNameField.setValue("");
        brasPasswordField.setValue("");
        trafficClass.setValue("");
        quotaTime.setValue(null);
        quotaVolume.setValue(null);
        // The cron widget is reset to its no-schedule display.
        quotaCron.displayAbsentCron();
        acctInterimInterval.setValue("");
        brasTextArea.removeAllItems();
        // Resetting to "permit" also hides the default URL field through the default action
        // listener.
        filterDefaultAction.setValue("permit");
        filterDefaultRedirectUrl.setValue("");
        priority.setValue("");
        Optional.ofNullable(appsSelectTab).ifPresent(BrasServiceAppsSelectTab::clear);
        filterId.clear();
    }

    @Override
    public TabManId getTabManId() {
        return TabManId.service;
    }

    /**
     * Updates the "disabled" attribute for the components on the tab, depending on the selection and user's rights.
     */
    @Override
    protected void applyRights() {
        // Create needs write rights; edit also needs exactly one selected row, delete at least
        // one.
        UserInfo userInfo = CurrentUser.get();
        Collection<?> selected = grid.getSelectedRows();
        final boolean isWrite = userInfo.isWrite(getTabManId());
        // The buttons stay null until createTopBar has run, so each one is checked first.
        if (createButton != null) {
            createButton.setEnabled(isWrite);
        }
        if (editButton != null) {
            editButton.setEnabled(isWrite && selected != null && selected.size() == 1);
        }
        if (deleteButton != null) {
            deleteButton.setEnabled(isWrite && selected != null && selected.size() > 0);
        }
    }

    /**
     * Update tab with new data and parameters
     */
    @Override
    public void rewrite() {
        super.rewrite();
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        try {
            // Passes the navigation parameters to viewLogic; a failure is logged and shown, and
            // navigation is not aborted.
            viewLogic.enter(event.getParameters());
        } catch (Exception e) {
            Log.L.warn("Error: " + e);
            GuiTools.showErrorNotification(e.getMessage());
        }
    }

    /**
     * Show all found services and paginate solution
     *
     * @param usersInfo list of service properties.
     *     If null, an empty list is shown.
     */
    public void showUsers(ListInfo<User> usersInfo) {
        Collection<User> list;
        long size;
        // A null result is shown as an empty grid with a row count of 0.
        if (usersInfo == null) {
            list = new ArrayList<>();
            size = 0;
        } else {
            list = usersInfo.getItems();
            size = usersInfo.getItemSize();
        }

        Log.FILE.debug("showServices = \n%s", DumpTools.printCollection(list));

        grid.setItems(list);
        // The selection is cleared because the previous rows are gone, which also refreshes the
        // button states through the selection listener.
        clearSelection();

        // Total size, not the page size, goes to the page widget so it can compute the number of
        // pages.
        pageWidget.setRowCount(size);
        pageWidget.rewrite();
    }

    /**
     * @return current page number
     */
    public int getPageNumber() {
        return pageWidget.getCurrentPage();
    }

    /**
     * @return number of rows on the page
     */
    public int getPageRowSize() {
        return pageWidget.getPageLength();
    }

    /**
     * @return selected domain filter, with a leading dot if nested domains are enabled, or null
     */
    public String getDomainFilterText() {
        Collection<Domain> domains = domainField.getValue();
        // Only the first selected domain is used; with nested domains enabled, "corp" becomes
        // ".corp".
        if (domains.isEmpty()) {
            return null;
        }
        String domain = domains.iterator().next().getName();
        return domainField.isNestedDomainsEnabled() ? "." + domain : domain;
    }

    public String getOrderFieldName() {
        return itemSorter.getOrderFieldName();
    }

    public String getOrderType() {
        return itemSorter.getOrderType();
    }

    /**
     * Delete specified user from confirmation dialog
     */
    public void deleteUser(User user) {
        Collection<User> list = new ArrayList<>();
        // Wraps a single service so both entry points share one confirmation flow.
        list.add(user);
        deleteUser(list);
    }

    /**
     * Delete selected user from confirmation dialog
     *
     * @param users list of users
     */
    public void deleteUser(Collection<User> users) {
        // An empty selection opens no dialog.
        if (users.isEmpty()) {
            return;
        }
        String dTitle = Msg.getMessage("view.service.delete.confirm.title");
        String bOk = Msg.getMessage("view.users.button.delete.yes");
        String bCancel = Msg.getMessage("view.users.button.cancel");
        String dMessage;
        // Several services get a count in the message; one service gets its name.
        if (users.size() > 1) {
            dMessage = Msg.getMessage("view.service.delete.list.confirm.message", users.size());
        } else {
            User user = users.iterator().next();
            dMessage = Msg.getMessage("view.service.delete.confirm.message", user.getName());
        }

        DeleteDialog<User> deleteDialog = GuiTools.createDeleteDialog(dTitle, dMessage, bOk,
            Msg.getMessage("view.msg.button.descr.deleterow"), bCancel, () -> {

                try {
                    // On confirmation, viewLogic deletes and returns the message to show, then the
                    // selection and URL fragment are cleared and the grid reloads; errors are
                    // shown and logged.
                    String msg = viewLogic.deleteUser(users);
                    showSaveNotification(msg);
                    clearSelection();
                    viewLogic.setFragmentParameter("");
                    reload();
                } catch (Exception e) {
                    GuiTools.showNotification(e.getMessage(), Notification.Type.ERROR_MESSAGE);
                    Log.L.warn("Delete users " + users + " error : " + e.getMessage(), e);
                }
            });
        // Shows the confirmation for the service tab together with the services concerned.
        deleteDialog.show(TabManId.service, users);
    }

    /**
     * @return filter for services
     */
    public String getLoginFilterText() {
        return filterLoginField.getValue();
    }

    public String getTableName() {
        return grid.getName();
    }

    /**
     * Return name of listener
     * @return url of the service category
     */
    @Override
    public String getName() {
        // The service category's URL serves as this view's name.
        return User.Category.service.getUrl();
    }

    /**
     * Return name of Caption
     * @return caption of the service category
     */
    @Override
    public String getCaption() {
        return Msg.getMessage(User.Category.service.getCaptionKey());
    }

    public Button getExportBtn() {
        return exportBtn;
    }

    /**
     * @return DOM id of the tab
     */
    @Override
    public DomId getDomId() {
        // Fixed DOM id of this tab.
        return DomId.TAB_WIFI_USERS_BRAS_SERVICES;
    }
}
