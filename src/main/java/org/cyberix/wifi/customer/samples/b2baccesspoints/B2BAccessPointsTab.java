/*
 * Shows access points in a grid that can be filtered by domain, AP/ESR type, OTT mode and
 * free-text search, with a summary panel above it that each subclass supplies. The constructor
 * builds the top bar, the summary panel and the grid, then wires listeners that copy each filter
 * value into the grid and start a reload. Domain changes refresh the grid directly, while type and
 * OTT changes go through reload(), which works through the top panel's domain widget. As a
 * navigator view, enter() reads URL parameters, asks the map storage for a common domain and
 * applies it together with the type and OTT filters. Export and the summary totals read the same
 * widget state.
 */
package org.cyberix.wifi.customer.samples.b2baccesspoints;

import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.Position;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Image;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.AbstractTextField;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.cyberix.radius.nbi.object.ems.aplist.xsd.NbiDomainFilter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.filter.ButtonsLayout;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.lightui.component.UITopBar;
import org.cyberix.wifi.customer.samples.b2baccesspoints.export.B2BAccessPointsExportWorker;
import org.cyberix.wifi.customer.samples.b2bradiususers.SummaryPanel;
import org.cyberix.wifi.customer.samples.b2bradiususers.export.B2BAccessPointFilterExportParams;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.domains.DomainType;
import org.cyberix.wifi.customer.samples.maps.ApEsrTypeId;
import org.cyberix.wifi.customer.samples.maps.ApMapStorage;
import org.cyberix.wifi.customer.samples.maps.OttMod;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.view.ITabbedView;
import org.cyberix.wifi.customer.widget.domains.DomainGroupID;
import org.vaadin.addon.leaflet.shared.Bounds;

public abstract class B2BAccessPointsTab extends VerticalLayout
        implements ITabbedView, ITab, ExportsAllData<B2BAccessPointsExportWorker>, View {

    protected final UITopBar topPanel;
    protected B2BAccessPointsGrid grid;
    protected TextField searchField;
    protected ComboBox apEsrWidget;
    protected ComboBox ottWidget;
    private Label foundRecordsCountLabel;

    public B2BAccessPointsTab() {
        addStyleName("user-view");

        // The combo boxes must exist before the top bar is built because they are added into it
        // right after.
        apEsrWidget = LightUITools.createLightUIComboBox(ApEsrTypeId.getValues(), DomId.FILTER_AP_ESR.getId());
        ottWidget = LightUITools.createLightUIComboBox(OttMod.values(), DomId.FILTER_ESR_OTT.getId());

        topPanel = new UITopBar(DomainType.ap, DomainGroupID.AP_STAT, true, true);
        topPanel.setHeightUndefined();

        topPanel.addComponent(apEsrWidget);
        topPanel.addComponent(ottWidget);

        addComponent(topPanel);

        addComponent(LightUITools.createHeightDivider(35));

        final Component summaryPanel = createSummaryPanel();
        addComponent(summaryPanel);
        setComponentAlignment(summaryPanel, Alignment.MIDDLE_CENTER);

        addComponent(LightUITools.createHeightDivider(15));

        setMargin(true);
        setSizeFull();
        // createTable assigns grid, so it has to run before the listener registrations and initial
        // setter calls below, all of which dereference grid.
        Component table = createTable();
        addComponent(table);
        setExpandRatio(table, 1);

        // A domain change only pushes the new domain array into the grid and refreshes it,
        // bypassing reload().
        topPanel.getDomainWidget().addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            grid.setDomains(topPanel.getDomainWidget().getArrayForNbiRequest(), false);
            reloadWithoutLoadingDomain();
        });

        // Initial sync so the grid starts with the widget's current domains before any change
        // event fires; the two setter calls further down do the same for type and OTT mode.
        grid.setDomains(topPanel.getDomainWidget().getArrayForNbiRequest(), false);

        // The value is cast straight to ApEsrTypeId, so the combo must only hold ApEsrTypeId
        // values. Deselecting after the reload drops focus from the combo.
        apEsrWidget.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            grid.setType((ApEsrTypeId) apEsrWidget.getValue());
            reload();
            GuiTools.deselectComponent(apEsrWidget);
        });

        grid.setType((ApEsrTypeId) apEsrWidget.getValue());

        ottWidget.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            grid.setOttMod((OttMod) ottWidget.getValue());
            reload();
            GuiTools.deselectComponent(ottWidget);
        });

        grid.setOttMod((OttMod) ottWidget.getValue());
    }

    protected abstract GridLayout createSummaryPanel();


    /**
     * The component returned by createTablePanel is the grid itself, so the expand ratio set on
     * grid makes it take all remaining height under the header.
     */
    private Component createTable() {
        VerticalLayout vl = new VerticalLayout();
        vl.addComponent(createTableHeader());
        Component table = createTablePanel();
        vl.addComponent(table);

        table.setSizeFull();
        vl.setSpacing(true);
        vl.setSizeFull();
        vl.setExpandRatio(grid, 1);

        addComponent(vl);
        return vl;
    }

    /**
     * The label is shown only while the search field has text, using the grid's current container
     * size. For example, a search matching 3 rows shows the message with 3, and clearing the
     * search hides the label.
     */
    private void updateFoundRecordsCount() {
        if (!searchField.isEmpty()) {
            foundRecordsCountLabel
                    .setValue(Msg.getMessage("component.lightui.lazygrid.search.notification", grid.getContainerSize()));
            foundRecordsCountLabel.setVisible(true);
        } else {
            foundRecordsCountLabel.setVisible(false);
        }
    }

    private Component createTablePanel() {
        // isProblemsOnly() is called here during the superclass constructor, so a subclass
        // implementation must not rely on its own instance fields, which are not yet initialised
        // at that point.
        grid = new B2BAccessPointsGrid(isProblemsOnly());
        grid.addStyleName("ap-table");
        // Each filter result is reported twice: a 2-second notification at the bottom centre
        // showing the count, and the persistent label refreshed from the grid size.
        grid.setFilterEventListener(count -> {
            Notification notification = new Notification(Msg.getMessage("component.lightui.lazygrid.search.notification",
                    count));
            notification.setPosition(Position.BOTTOM_CENTER);
            notification.setDelayMsec(2000);
            notification.show(Page.getCurrent());
            updateFoundRecordsCount();
        });

        grid.setSizeFull();
        // Index 12 assumes the grid's column order; this caps the thirteenth column at 320 pixels.
        grid.getColumns().get(12).setMaximumWidth(320);
        return grid;
    }

    private Component createTableHeader() {
        HorizontalLayout result = new HorizontalLayout();
        HorizontalLayout searchPanel = new HorizontalLayout();

        searchField = new TextField();
        searchField.setInputPrompt(Msg.getMessage("view.lightui.users.search"));
        searchField.setTextChangeTimeout(1);
        searchField.setTextChangeEventMode(AbstractTextField.TextChangeEventMode.LAZY);
        // Filtering happens on value change, casting the value to String and passing it to
        // grid.setFilter; the grid then reports the match count through the filter listener
        // registered in createTablePanel.
        searchField.addValueChangeListener(
                (Property.ValueChangeListener & Serializable) event -> grid.setFilter((String) event.getProperty()
                        .getValue()));
        searchField.setWidth(250, Sizeable.Unit.PIXELS);


        // The label starts hidden and is toggled only by updateFoundRecordsCount.
        foundRecordsCountLabel = new Label();
        foundRecordsCountLabel.setStyleName("small");
        searchPanel.addComponent(foundRecordsCountLabel);
        searchPanel.setComponentAlignment(foundRecordsCountLabel, Alignment.MIDDLE_LEFT);
        foundRecordsCountLabel.setVisible(false);
        searchPanel.addComponent(LightUITools.createDivider(8));

        final Image img = new Image();
        img.setSource(new ThemeResource("img/search.png"));
        searchPanel.addComponent(img);
        searchPanel.setComponentAlignment(img, Alignment.MIDDLE_CENTER);
        searchPanel.addComponent(LightUITools.createDivider(2));
        searchPanel.addComponent(searchField);


        result.addComponent(createButtonsLayout());
        result.addComponent(searchPanel);
        result.setComponentAlignment(searchPanel, Alignment.MIDDLE_RIGHT);
        result.setExpandRatio(searchPanel, 1);
        result.setSpacing(true);

        result.setSizeFull();
        result.setHeightUndefined();

        return result;
    }

    @Override
    public void loadControls() {
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // Parameters are parsed as a UTF-8 query string. An empty list returns early and leaves
        // every filter unchanged, and unknown names are skipped.
        final String parameters = event.getParameters();
        String domain = null;
        ApEsrTypeId type = null;
        int ott = 0;
        // Nothing in the URL sets this; setCommonDomain turns it on locally when the domain starts
        // with a dot.
        boolean nestedIncluded = false;

        Bounds bounds = null;
        int latd = 0;
        int lond = 0;
        int range = 0;
        int available = 0;

        final List<NameValuePair> params = URLEncodedUtils.parse(parameters, StandardCharsets.UTF_8);

        if (params.isEmpty()) {
            return;
        }

        for (NameValuePair param : params) {
            switch (param.getName()) {
                case "bounds":
                    bounds = new Bounds(param.getValue());
                    break;
                // "group" must be two comma-separated integers: "12,34" gives latd 12 and lond 34.
                // Malformed numbers or an unknown type name throw out of this method, since only
                // CyberixException is caught below.
                case "group":
                    String[] split = param.getValue()
                            .split(",");
                    latd = Integer.parseInt(split[0]);
                    lond = Integer.parseInt(split[1]);
                    break;
                case "range":
                    range = Integer.parseInt(param.getValue());
                    break;
                case "available":
                    available = Integer.parseInt(param.getValue());
                    break;
                case "domain":
                    domain = param.getValue();
                    break;
                case "type":
                    type = ApEsrTypeId.valueOf(param.getValue());
                    break;
                case "ott":
                    ott = Integer.parseInt(param.getValue());
                    break;
                default:
                    break;
            }
        }

        final String commonDomain;
        try {
            // The storage response is reversed before use: a response of "cba." becomes ".abc",
            // which setCommonDomain then turns into domain "abc" with nesting on.
            commonDomain = StringUtils.reverse(ApMapStorage.getInstance()
                    .getGeoApObjectCommonDomain(bounds, latd, lond, range, type, domain, available, ott)
                    .getResponse());
        } catch (CyberixException e) {
            // On a storage error the exception is shown and no filter is changed.
            GuiTools.showException(e);
            return;
        }
        // The domain is applied first, then OTT and type. Setting a combo to a different value
        // fires its listener, which reloads. A missing ott parameter stays 0, passed to
        // OttMod.getById, and a missing type falls back to ALL.
        setCommonDomain(commonDomain, nestedIncluded);
        ottWidget.setValue(OttMod.getById(ott));
        apEsrWidget.setValue(type != null ? type : ApEsrTypeId.ALL);
    }

    private void setCommonDomain(final String commonDomain, boolean nestedIncluded) {
        // Blank covers null, empty and whitespace-only input.
        if (StringUtils.isBlank(commonDomain)) {
            // Если домен не задан, убираем фильтрацию
            topPanel.getDomainWidget().setValue(null);
            return;
        }

        // Очищаем домен от избыточной части
        String string = commonDomain;
        // A leading dot is stripped and forces nesting on, whatever value the caller passed in.
        if (string.startsWith(".")) {
            string = string.substring(1);
            nestedIncluded = true;
        }
        topPanel.getDomainWidget().setValue(Collections.singletonList(new Domain(string)), nestedIncluded);
    }

    /**
     * Delegates to the domain widget and does not touch the grid directly, unlike
     * reloadWithoutLoadingDomain.
     */
    @Override
    public void reload() {
        topPanel.getDomainWidget().selectLastDomains();
    }

    public void reloadWithoutLoadingDomain() {
        // The null check covers calls made before createTablePanel has assigned grid; the count
        // label is refreshed either way.
        if (grid != null) {
            grid.forceReload();
        }
        updateFoundRecordsCount();
    }

    @Override
    public void rewrite() {
    }

    @Override
    public void storeControls() {
    }

    protected abstract String getCaptionMsgKey();

    /**
     * The count uses the current type and OTT combo values together with the given domain filter.
     * A negative result is shown as "N/a", so -1 displays "N/a" while 0 displays "0".
     */
    protected void setTotalForPanel(NbiDomainFilter[] filter, SummaryPanel panel, boolean problemOnly) {
        B2BAPService service = B2BAPService.getInstance();
        Long value = service.getAPsCount(filter,
                (ApEsrTypeId) apEsrWidget.getValue(),
                (OttMod) ottWidget.getValue(),
                problemOnly);
        if (value >= 0) {
            panel.setValue(String.valueOf(value));
        } else {
            panel.setValue("N/a");
        }
    }

    @Override
    public final String getCaption() {
        return Msg.getMessage(getCaptionMsgKey());
    }

    /**
     * The worker receives a snapshot of the current filters: search text and domain for the
     * parameter object, localized type and OTT names for display, the raw enum values and domain
     * array for querying, and the grid's hidden columns.
     */
    @Override
    public B2BAccessPointsExportWorker getExportWorker() {
        final ApEsrTypeId apEsrTypeId = (ApEsrTypeId) apEsrWidget.getValue();
        final OttMod ottMod = (OttMod) ottWidget.getValue();

        B2BAccessPointFilterExportParams params = new B2BAccessPointFilterExportParams();
        params.setFilter((String) searchField.getValue());
        params.setDomain(topPanel.getDomainWidget().getValueForNbiRequest());
        params.setAPType(apEsrTypeId.getLocalizedName());
        params.setAPOttType(ottMod.getLocalizedName());

        return new B2BAccessPointsExportWorker(
                params,
                ExportTools.getHiddenColumns(grid),
                getName(),
                getCaptionMsgKey(),
                isProblemsOnly(),
                apEsrTypeId,
                ottMod,
                topPanel.getDomainWidget().getArrayForNbiRequest());
    }

    public UITopBar getTopPanel() {
        return topPanel;
    }

    public ComboBox getApEsrWidget() {
        return apEsrWidget;
    }

    protected abstract boolean isProblemsOnly();

    private ButtonsLayout createButtonsLayout() {
        final ButtonsLayout buttonsLayout = new ButtonsLayout();

        // Clearing resets every filter to its default and then reloads.
        final Button clearButton = LightUITools.createClearButton(() -> {
            clearFilterComponents();
            reload();
        });

        // The export button receives this tab as its ExportsAllData source, which leads to
        // getExportWorker.
        buttonsLayout.addComponent(LightUITools.createReloadButton(this::reload));
        buttonsLayout.addComponent(clearButton);
        buttonsLayout.addComponent(LightUITools.createExportButton(this));

        return buttonsLayout;
    }

    private void clearFilterComponents() {
        // Combo values are reset with select; switching to a different value fires their
        // listeners, which reload as well.
        topPanel.getDomainWidget().clear();
        searchField.clear();
        apEsrWidget.select(ApEsrTypeId.ALL);
        ottWidget.select(OttMod.All);
    }
}
