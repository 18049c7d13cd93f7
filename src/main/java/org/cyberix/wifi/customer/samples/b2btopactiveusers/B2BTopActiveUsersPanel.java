/*
 * Builds the top-active-users tab: a domain top bar, a toolbar with the date range and, for write
 * permission, group operations, then reload/clear/export buttons and the grid filling the rest.
 * Each filter change rebuilds currentFilter from a copy of the default filter plus the widget
 * values and hands it to grid.reload. Export runs a queued worker that pages through the service
 * with copies of currentFilter, capped at the count picked in the popup. Grid selections flow to
 * GroupOperationsBar, and users it processes flow back to the grid to be redrawn.
 */
package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import com.vaadin.ui.Button;
import com.vaadin.v7.ui.VerticalLayout;

import java.math.BigDecimal;
import java.time.temporal.ChronoUnit;
import java.util.List;

import javax.annotation.Nonnull;

import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.component.filter.FilterLayout;
import org.cyberix.wifi.customer.export.ExportQueue;
import org.cyberix.wifi.customer.export.api.ExportProgress;
import org.cyberix.wifi.customer.export.api.WorkerConfiguration;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.LightDateWidget;
import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.lightui.component.UITopBar;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;
import org.cyberix.wifi.customer.tools.CyberixPair;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;

public class B2BTopActiveUsersPanel extends VerticalLayout implements ITab, ITabbedView {
    private final String name;
    private final String caption;
    private final TabManId tabManId;
    private final User.Category[] userCategories;
    private final boolean isWritePermission;

    /**
     * Replaced, never changed in place, by updateCurrentFilter. The export callbacks read this
     * field on every call, so they use whatever filter is current at that moment.
     */
    private FetchFilter currentFilter;
    /**
     * Carries the panel's categories and serves as the template that each filter update copies.
     */
    private final FetchFilter defaultFetchFilter;

    private final LightDateWidget dateRangeFilter;
    private final LightDomainWidget domainFilter;

    private final B2BTopActiveUsersGrid grid;

    private final UITopBar topBar;
    private final GroupOperationsBar groupOperationsBar;
    private final FilterLayout toolbar;
    private final ExportCountPopup popup;

    public B2BTopActiveUsersPanel(TabManId tabManId,
                                  String name,
                                  String caption,
                                  boolean isWritePermission,
                                  User.Category... userCategories) {
        this.caption = caption;
        this.name = name;
        this.userCategories = userCategories;
        this.isWritePermission = isWritePermission;
        this.tabManId = tabManId;

        B2BTopActiveUsersService service = new B2BTopActiveUsersService();

        setId(tabManId.getId());
        setCaption(this.caption);

        setSizeFull();
        setMargin(true);

        defaultFetchFilter = new FetchFilter(10, 0, OrderBy.OCTETS_TOTAL, this.userCategories);
        currentFilter = defaultFetchFilter;
        dateRangeFilter = new LightDateWidget();

        grid = new B2BTopActiveUsersGrid(this.isWritePermission);

        groupOperationsBar = new GroupOperationsBar();
        // Selection goes to the bar, and users the bar processed come back to the grid to be
        // redrawn and deselected.
        grid.addUsersSelectListener(groupOperationsBar::preserveUsers);
        groupOperationsBar.setSuccessfullyProcessedListener(grid::refreshUsers);

        toolbar = new FilterLayout();
        toolbar.setHeight("64px");
        toolbar.setWidth(100, Unit.PERCENTAGE);

        toolbar.addComponents(dateRangeFilter);

        // Only with write permission is the group bar shown, placed first in the toolbar. Both
        // widths become undefined so they share the row.
        if (isWritePermission) {
            dateRangeFilter.setWidthUndefined();
            toolbar.addComponentAsFirst(groupOperationsBar);
            groupOperationsBar.setWidthUndefined();
        }

        popup = new ExportCountPopup();
        popup.setWidth(80, Unit.PIXELS);
        popup.setStyleName("export-count-popup");
        popup.setCountSelectedListener(count -> {
            // Built without a time unit; each call passes hours, matching the grid's average
            // columns.
            BigDecimalBytesToStringConverter bigDecConverter = new BigDecimalBytesToStringConverter();

            WorkerConfiguration<ActiveUserItem, B2BTopActiveUsersExportParams> workerConfig = new WorkerConfiguration<>(
                    getName(),
                    getCaption(),
                    () -> ExportTools.convertingMapFromGrid(grid.getGrid())
                            .addConverter(BigDecimal.class, v -> bigDecConverter.convert(v, ChronoUnit.HOURS), ""),
                    () -> currentFilter.forExport(),
                    (filterParams, pageNumber, pageSize) -> {
                        // A copy is needed because after grid.reload the grid holds this same
                        // object and overwrites its offset and count. Pages start at 1: page 3 of
                        // size 100 gives offset 200.
                        FetchFilter filter = new FetchFilter(currentFilter);
                        filter.setCount(pageSize);
                        filter.setOffset(pageSize * (pageNumber - 1));

                        try {
                            CyberixPair<Long, List<ActiveUserItem>> result = service.fetchUsers(filter);

                            // Reports the smaller of the picked count and the service total:
                            // picking 500 when 120 exist gives 120.
                            return new ExportProgress<>(result.getParamTwo(), Math.min(count.intValue(), result.getParamOne().longValue()));
                        } catch (Exception e) {
                            // Service failures are wrapped in CyberixException, because this
                            // callback passes them on unchecked.
                            throw new CyberixException(e);
                        }
                    });

            ExportQueue.get().runWorker(workerConfig.buildWorker());
        });

        topBar = new UITopBar(
                DomainType.service,
                DomainGroupID.SERVICE_STAT,
                false,
                true
        );

        topBar.setHeight(64, Unit.PIXELS);
        topBar.setWidth(100, Unit.PERCENTAGE);
        domainFilter = topBar.getDomainWidget();
        // Any domain change rebuilds the filter and reloads the grid.
        domainFilter.setChangeListener((domains, multiple) -> grid.reload(updateCurrentFilter()));

        addComponent(topBar);
        addComponent(toolbar);
        addComponent(createButtonsLayout(popup));
        addComponent(grid);

        // The grid takes all the height left over by the bars above it.
        setExpandRatio(grid, 1.0f);
    }

    @Nonnull
    protected FetchFilter updateCurrentFilter() {
        // Starting from the default each time means values from earlier filters, such as an old
        // date range, do not carry over.
        FetchFilter newFilter = new FetchFilter(defaultFetchFilter);
        dateRangeFilter.acceptRange(newFilter::setStartTime, newFilter::setEndTime);
        newFilter.setApDomain(domainFilter.getValueForNbiRequest());
        currentFilter = newFilter;
        return newFilter;
    }

    @Override
    public DomId getDomId() {
        return tabManId.getDomId();
    }

    @Override
    public void loadControls() {

    }

    @Override
    public void reload() {
        // Only restores the domain widget's last selection. The grid reloads here only if that
        // fires the change listener set in the constructor.
        topBar.getDomainWidget().selectLastDomains();
    }

    @Override
    public void rewrite() {

    }

    @Override
    public void storeControls() {

    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TabManId getTabManId() {
        return tabManId;
    }

    private ButtonsLayout createButtonsLayout(ExportCountPopup exportCountPopup) {
        // The widgets are cleared first so that the rebuilt filter reads their emptied values.
        Button clearButton = LightUITools.createClearButton(() -> {
            clearFilterComponents();
            grid.reload(updateCurrentFilter());
        });
        return new ButtonsLayout(LightUITools.createReloadButton(() -> grid.reload(updateCurrentFilter())), clearButton, exportCountPopup);
    }

    private void clearFilterComponents() {
        dateRangeFilter.clear();
        domainFilter.clear();
    }
}
