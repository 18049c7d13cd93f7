/*
 * Shows a Vaadin v7 Grid of name/domain pairs in a modal dialog and reports the rows the user
 * picks to a DomainSsidChangeListener. The constructor sets up the grid once: its columns, a
 * filter header row, an ascending sort and the loader that supplies the data. Each call to show()
 * reloads the data, refills the shared container and builds a fresh SimpleDialog around the same
 * grid. In single-select mode, picking a row commits it and closes the dialog; multi-select mode
 * waits for the OK button. Load failures, including an empty list, appear as an error notification
 * instead of a dialog.
 */
package org.cyberix.wifi.customer.widget.ssid;

import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.filter.SimpleStringFilter;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.event.SelectionEvent;
import com.vaadin.server.FontAwesome;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.v7.shared.ui.grid.HeightMode;
import com.vaadin.ui.Button;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.ui.DomId;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.users.CyberixItemContainer;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * Modal window for SSID selection
 */
public class DomainSsidDialog {

    /**
     * The column ids must match property names of NbiNameDomain, because the bean container builds
     * one column per property and the column order, captions and filters all look them up by these
     * ids.
     */
    private static final String SSID_COLUMN = "name";
    private static final String DOMAIN_COLUMN = "domain";

    private String ssidTitle = "SSID";
    private String domainTitle = "Domain";

    private final SSIDLoader loader;

    private final Grid grid = new Grid();
    private final BeanItemContainer<NbiNameDomain> container;

    /**
     * May be null; every callback checks it before use, so the dialog still works without a
     * listener.
     */
    private DomainSsidChangeListener changeListener = null;

    /**
     * Holds the single-select listener attached by the last show(), so a later show() can detach
     * it first; otherwise one click would run several listeners, each closing an older dialog.
     */
    private SelectionEvent.SelectionListener selectionListener = null;

    /**
     * Read only inside show(), so setAllowClear must be called before show() to have an effect.
     */
    private boolean allowClear = true;

    /**
     * ssidType is used only by the default loader, which is built when loader is null.
     */
    public DomainSsidDialog(boolean multiSelect, DomainSsidChangeListener changeListener, SSIDLoader loader, NbiParameter ssidType) {

        container = new CyberixItemContainer<>(NbiNameDomain.class);

        grid.setContainerDataSource(container);
        grid.setColumnOrder(SSID_COLUMN, DOMAIN_COLUMN);
        grid.getColumn(SSID_COLUMN).setHeaderCaption(ssidTitle);
        grid.getColumn(DOMAIN_COLUMN).setHeaderCaption(domainTitle);

        grid.setId(DomId.SSID_DIALOG_GRID.getId());

        setMultiSelect(multiSelect);
        setColumnFiltering();

        grid.sort(SSID_COLUMN, SortDirection.ASCENDING);

        grid.setHeightMode(HeightMode.CSS);
        this.changeListener = changeListener;

        if (loader == null) {
            // The lambda runs the service call on every show(), not once here, so each opening
            // gets the current list.
            this.loader = () -> NbiDataSsidService.getInstance().getSSidDomainList(ssidType);

        } else {
            this.loader = loader;
        }
    }

    public void show() {
        Log.FILE.info("Domain: Start");

        try {
            UserInfo currentUser = CurrentUser.get();
            Log.FILE.info("Domain: currentUser = %s", currentUser);
            ListInfo<NbiNameDomain> domainsInfo = loader.loadSSID();

            Log.FILE.info("Domain: loadSSID domains = \n%s", DumpTools.printDomainsInfo(domainsInfo));

            // An empty list is thrown as an exception so the catch block below shows the message
            // instead of an empty dialog.
            if (domainsInfo.getItemSize() == 0) {
                throw new CyberixException(300,Msg.getMessage("view.widgets.ssiddomain.noSSIDS"));
            }

            Grid.Column c = grid.getColumn(SSID_COLUMN);
            c.setWidth(160);
            c.setMinimumWidth(160);

            if (selectionListener != null) {
                grid.removeSelectionListener(selectionListener);
                selectionListener = null;
            }

            fillGrid(domainsInfo.getItems());

            SimpleDialog dialog = new SimpleDialog<>(Msg.getMessage("view.widgets.ssiddomain.title"), grid);
            ((VerticalLayout) dialog.getContent()).setMargin(false);
            dialog.setCancelButtonName(Msg.getMessage("view.users.button.cancel"));
            dialog.getCancelButton().setId(DomId.SSID_DIALOG_CANCEL.getId());
            dialog.setMaxHeight(400);

            // Multi-select needs OK to confirm the ticked rows; single-select commits on the first
            // click, so its OK button is removed.
            if (isMultiSelect()) {
                dialog.setOkButtonName(Msg.getMessage("view.users.setting.column.yes"));
                dialog.getOkButton().setId(DomId.SSID_DIALOG_OK.getId());
            } else {
                dialog.removeOkButton();
            }

            if (allowClear) {
                Button clear = GuiTools.createButton("view.users.button.clear");
                clear.setIcon(FontAwesome.ERASER);
                clear.setId(DomId.SSID_DIALOG_CLEAR.getId());
                // The intersection cast makes the lambda Serializable, as Vaadin components may be
                // serialized with the session.
                clear.addClickListener((Button.ClickListener & Serializable) event -> {
                    // The selection is reset before the dialog closes, and the listener then
                    // receives an empty list.
                    grid.getSelectionModel().reset();
                    dialog.close();
                    if (changeListener != null) {
                        changeListener.domainSsidChanged(Collections.emptyList());
                    }
                });
                dialog.addButton(clear);
            }

            if (!isMultiSelect()) {
                selectionListener = (SelectionEvent.SelectionListener & Serializable)event ->{
                    actionOk();
                    dialog.close();
                };
                grid.addSelectionListener(selectionListener);
            }

            // Only OK calls actionOk. Cancel and other responses close without notifying the
            // change listener.
            dialog.setListener(responseType -> {
                Log.L.info("Close dialog: responseType = %s", responseType);
                if (responseType == SimpleDialog.ResponseType.OK) {
                    actionOk();
                }
                return true;
            });

            dialog.show();
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            String errorMsg;
            // Some exceptions have no message, such as a bare NullPointerException; toString()
            // then gives at least the class name.
            if (StringTools.isEmpty(e.getMessage())){
                errorMsg = e.toString();
            } else {
                errorMsg = e.getMessage();
            }
            GuiTools.showErrorNotification(errorMsg);
        }
    }

    @SuppressWarnings("unchecked")
    private void actionOk() {
        // If nothing is selected, the listener still receives this empty set; for example, OK
        // pressed with no rows ticked reports an empty collection.
        Collection<NbiNameDomain> selectedItems = Collections.emptySet();

        // Multi-select returns a collection of rows, while single-select returns one row or null,
        // so both shapes are handled below.
        Object selected = isMultiSelect() ? grid.getSelectedRows() : grid.getSelectedRow();
        if (selected != null) {
            if (selected instanceof Collection) {
                selectedItems = Tools.typedList((Collection) selected, NbiNameDomain.class);
            } else if (selected instanceof NbiNameDomain) {
                NbiNameDomain item = (NbiNameDomain) selected;
                selectedItems = Collections.singleton(item);
            }
        }
        if (changeListener != null) {
            changeListener.domainSsidChanged(selectedItems);
        }
    }

    private void fillGrid(Collection<NbiNameDomain> items) throws CyberixException {
        // The container is shared across show() calls, so old items are cleared first to avoid
        // duplicates.
        container.removeAllItems();

        container.addAll(items);
        // The grid is sized to the item count, for example 12 rows for 12 items, while the dialog
        // caps its height at 400.
        grid.setHeightByRows(container.size());
    }

    public boolean isMultiSelect() {
        // The mode is not stored in a field; it is read back from the grid's current selection
        // model.
        return grid.getSelectionModel() instanceof Grid.MultiSelectionModel;
    }

    public void setMultiSelect(boolean multiSelect) {
        grid.setSelectionMode(multiSelect ? Grid.SelectionMode.MULTI : Grid.SelectionMode.SINGLE);
    }

    public void setAllowClear(boolean allowClear) {
        this.allowClear = allowClear;
    }

    private void setColumnFiltering() {
        // Adds a second header row that holds one filter text field under each column caption.
        Grid.HeaderRow filteringHeader = grid.appendHeaderRow();

        TextField filter = getColumnFilter(SSID_COLUMN);
        filteringHeader.getCell(SSID_COLUMN).setComponent(filter);
        filteringHeader.getCell(SSID_COLUMN).setStyleName("filter-header");

        filter = getColumnFilter(DOMAIN_COLUMN);
        filteringHeader.getCell(DOMAIN_COLUMN).setComponent(filter);
        filteringHeader.getCell(DOMAIN_COLUMN).setStyleName("filter-header");
    }

    private TextField getColumnFilter(Object columnId) {
        TextField filter = new TextField();
        filter.setWidth("100%");
        filter.addStyleName("tiny");
        filter.setInputPrompt("Filter");
        filter.addTextChangeListener(new FieldEvents.TextChangeListener() {
            // Remembers this field's current filter, so each keystroke replaces only that filter;
            // the other column's filter stays, and the container applies both.
            SimpleStringFilter f = null;

            @Override
            public void textChange(FieldEvents.TextChangeEvent event) {
                Container.Filterable f = container;
                if (this.f != null) {
                    f.removeContainerFilter(this.f);
                }

                // The filter is case-insensitive and matches anywhere in the value, not just the
                // start; for example, "lab" matches "MyLab".
                this.f = new SimpleStringFilter(columnId, event.getText(), true, false);

                f.addContainerFilter(this.f);
                // Any open row editor is cancelled because the filtered rows it may refer to have
                // changed.
                grid.cancelEditor();
            }
        });
        return filter;
    }

}
