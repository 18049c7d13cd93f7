/*
 * Shows per-account traffic and session-time totals for a chosen service domain, with username,
 * domain and date-range filters, paging, server-side sorting and export. Reload, clear and cache
 * reloads end in reloadAction. reloadAction queries either BonnieDataStatisticService or
 * AcctDataService, depending on DataStatisticParameters, then loads the rows into the AcctGrid and
 * the total count into the page widget. Nothing is queried while no domain is selected; a
 * placeholder label is shown instead and export is disabled.
 */
package org.cyberix.wifi.customer.samples.acct;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.cache.CachedTableView;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.statistic.BonnieDataStatisticService;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.widget.VaadinPageWidget;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

public class AcctPanelProfile extends CachedTableView<CCAcct> implements ExportsAllData<AcctProfileExportWorker>{

	public static final String VIEW_NAME = "radiusAcctProfile";

	public static final String ID = "Cyberix-Tab-Statistic-Session";

	/** User name filter. */
	private TextField userName;
	/** Domain filter. */
	private LightDomainWidget domain;

	/** Items of number control. */
	private VaadinPageWidget pageWidget;

	/** ItemSorter. */
	private AcctItemSorter itemSorter;

	private final VerticalLayout barAndGridLayout;

	private final Component placeholder;

	/** Calendar filter. */
	private LightDateWidget period;

	/** Export button. */
	private Button exportButton;

	public AcctPanelProfile(boolean isDialog) {
		setSizeFull();
		addStyleName("user-view");
		setId(ID);

		pageWidget = new VaadinPageWidget(this::reloadIgnoreCache);
		// A change of page, like a change of page size below, triggers reload followed by rewrite.
		pageWidget.getCurrentPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
			reload();
			rewrite();
		});

		// The sorter's callback reloads the view, so a header click on the grid leads to a new
		// server query with the mapped order.
		itemSorter = new AcctItemSorter(this::reload);
		grid = new AcctGrid(itemSorter);

		grid.setName(VIEW_NAME);
		grid.setColumnOrder("username", "domain",
				"inputOctets", "outputOctets", "sessionTime");

		barAndGridLayout = new VerticalLayout();
		// createTopBar also creates the filter fields and the export button, so it must run before
		// anything reads userName, domain, period or exportButton.
		barAndGridLayout.addComponent(createTopBar());
		barAndGridLayout.addComponent(grid);
		placeholder = new Label(Msg.getMessage("view.acct.placeholder.text"));
		placeholder.setSizeUndefined();
		barAndGridLayout.addComponent(placeholder);
		barAndGridLayout.setComponentAlignment(placeholder, Alignment.MIDDLE_CENTER);
		barAndGridLayout.addComponent(pageWidget);
		barAndGridLayout.setMargin(true);
		barAndGridLayout.setSpacing(true);

		// Outside a dialog the layout fills the view; in a dialog it keeps its natural size.
		if (!isDialog) {
			barAndGridLayout.setSizeFull();
		}
		// Grid and placeholder share the free space, and setComponentsVisibility keeps only one of
		// them visible.
		barAndGridLayout.setExpandRatio(grid, 1.0f);
		barAndGridLayout.setExpandRatio(placeholder, 1.0f);
		barAndGridLayout.setStyleName("user-main-layout");
		addComponent(barAndGridLayout);
		pageWidget.getItemsPerPageTextField().addValueChangeListener((Property.ValueChangeListener & Serializable) e -> {
			reload();
			rewrite();
		});
	}

	private void setComponentsVisibility() {
		// The grid and the export button depend on a domain being selected; without one, the
		// placeholder takes the grid's place.
		boolean showGrid = !domain.getValue().isEmpty();
		grid.setVisible(showGrid);
		exportButton.setEnabled(showGrid);
		placeholder.setVisible(!showGrid);
	}

	public FilterLayout createFilterBar() {
		FilterLayout layout = new FilterLayout();
		userName = new TextField();
		userName.setInputPrompt(Msg.getMessage("view.acct.username"));
		userName.setWidth("165px");
		userName.setMaxLength(64);
		userName.setId(DomId.FILTER_USERNAME.getId());
		layout.addComponent(userName);

		domain = new LightDomainWidget(false, true, false, DomainType.service, DomainGroupID.SERVICE_STAT);
		domain.setId(DomId.FILTER_DOMAIN.getId());
		layout.addComponent(domain);

		period = new LightDateWidget();
		layout.addComponent(period);

		return layout;
	}

	@Override
	public void rewrite() {
		super.rewrite();
	}

	@Override
	public void reloadCache() {
		// Restores the last date range and domains before querying, so a cache reload uses the
		// earlier selection.
		loadLastSelectedFilters();
		reloadAction();
	}

	private void reloadAction() {
		try {
			if (!domain.getValue().isEmpty()) {
				int pageNumber = getPageNumber();
				int pageSize = getPageRowSize();
				Log.FILE.info("- pageNumber = %d; pageSize = %d", pageNumber, pageSize);
				String orderFieldName = getOrderFieldName();
				String orderType = getOrderType();
				Log.FILE.info("- orderFieldName = %s; orderType = %s", orderFieldName, orderType);
				CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
				// A null date pair skips the query and leaves the grid's current rows in place.
				if (pair != null) {
					Date fromDate = pair.getParamOne();
					Date toDate = pair.getParamTwo();
					// The username is wrapped in percent signs for a contains match, so "bob"
					// becomes "%bob%"; an empty field sends null, which means no user filter.
					String reqUserName = userName.isEmpty() ? null : "%" + userName.getValue() + "%";
					// With nested domains enabled, the first character of the widget's string is
					// dropped before it is sent.
					String reqDomain = domain.isNestedDomainsEnabled() ? domain.getStringValue().substring(1) : domain.getStringValue();
					CyberixPair<List<CCAcct>, Long> result;
					// DataStatisticParameters decides the source; both services take the same
					// arguments and return rows paired with a total count.
					if (!DataStatisticParameters.isNbiSource()) {
						result = BonnieDataStatisticService.getInstance().getTotalAccountsStatistics(reqUserName, reqDomain, fromDate, toDate, pageSize, pageNumber, orderFieldName, orderType);
					} else {
						result = AcctDataService.getInstance().getTotalAccountsStatistics(reqUserName, reqDomain, fromDate, toDate, pageSize, pageNumber, orderFieldName, orderType);
					}
					((AcctGrid) grid).setItemsForProfile(result.getParamOne());
					pageWidget.setRowCount(result.getParamTwo());
					pageWidget.rewrite();
				}
			}
		} catch (Exception e) {
			Log.DB.error(e.getMessage(), e);
			Log.FILE.error("Error", e);
			GuiTools.showErrorNotification(e.getMessage());
		}
		setComponentsVisibility();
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

	@Override
	public String getName() {
		return VIEW_NAME;
	}

	@Override
	public String getCaption() {
		return Msg.getMessage("view.acct.name.profile");
	}

	@Override
	public TabManId getTabManId() {
		return TabManId.session;
	}

	public VerticalLayout getLayout() {
		return barAndGridLayout;
	}

	public void setUserName(String userNameValue) {
		userName.setValue(userNameValue);
	}

	@Override
	public void enter(ViewChangeListener.ViewChangeEvent event) {
		String param =  event.getParameters();
		// A non-empty view parameter becomes the username filter and is loaded at once; with no
		// parameter the current state is kept.
		if (!StringTools.isEmpty(param)) {
			setUserName(param);
			rewrite();
			reload();
		}
	}

	public VerticalLayout createTopBar() {
		return GuiTools.createTopBar(createFilterBar(), createButtonsLayout());
	}

	/**
	 *  create button's layout.
	 */
	public ButtonsLayout createButtonsLayout() {
		ButtonsLayout buttonsLayout = new ButtonsLayout();
		Button reloadButton = LightUITools.createReloadButton(() -> { reloadAction(); rewrite();});
		// Clearing resets all filters and empties the grid. Because the domain is then empty,
		// reloadAction runs no query and shows the placeholder.
		Button clearButton = LightUITools.createClearButton(() -> {
			userName.clear();
			domain.setValue(null);
			period.clear();
			((AcctGrid) grid).setItemsForProfile(null);
			reloadAction();
			rewrite();
		});
		exportButton = LightUITools.createExportButton(this);

		buttonsLayout.addComponent(reloadButton);
		buttonsLayout.addComponent(clearButton);
		buttonsLayout.addComponent(exportButton);

		return buttonsLayout;
	}

	/**
	 *  get current dom_Id (TAB_NAME).
	 */
	@Override
	public DomId getDomId() {
		return DomId.TAB_STATISTIC_SESSION;
	}

	@Override
	public AcctProfileExportWorker getExportWorker() {
		// No worker is made without a domain. Otherwise the export uses the same user pattern,
		// domain form, dates and sort as reloadAction, plus the grid's hidden columns.
		if (domain.getValue().isEmpty()) {
			return null;
		}
		String orderFieldName = getOrderFieldName();
		String orderType = getOrderType();
		CyberixPair<Date, Date> pair = period.updateAndGetDatesPair();
		Date fromDate = pair.getParamOne();
		Date toDate = pair.getParamTwo();
		String reqUserName = userName.isEmpty() ? null : "%" + userName.getValue() + "%";
		String reqDomain = domain.isNestedDomainsEnabled() ? domain.getStringValue().substring(1) : domain.getStringValue();
		AcctProfileFilterParams params = new AcctProfileFilterParams();
		params.setUsername(reqUserName);
		params.setDomain(reqDomain);
		params.setSortOrder(orderType);
		params.setOrderFieldName(orderFieldName);
		params.setStart(fromDate);
		params.setEnd(toDate);

		return new AcctProfileExportWorker(params, ExportTools.getHiddenColumns(grid));
	}

	private void loadLastSelectedFilters() {
		period.loadLastSelectedDateRange();
		domain.selectLastDomains();
	}
}
