/*
 * Shows the collected notifications in a grid tab, with a reload button, a details dialog for the
 * selected row and CSV export. Columns come from NotificationField. Reload empties the grid and
 * refills it from NotificationCollector, turning each event into a row whose values follow the
 * same column order. The details button reads the selected row's id column and fetches the
 * original event back from the collector. The per-user grid layout is saved and restored through
 * UserProfileStorage under one fixed key.
 */
package org.cyberix.wifi.customer.samples.notification;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;
import com.vaadin.v7.ui.renderers.Renderer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.ui.DomId;
import org.cyberix.ui.ICsvFormatter;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tab.ITab;
import org.cyberix.wifi.customer.component.dialog.SimpleDialog;
import org.cyberix.wifi.customer.eventbus.events.ClientViewNotificationEvent;
import org.cyberix.wifi.customer.lightui.LightUITools;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.users.UserProfileStorage;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.HtmlTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.view.ITabbedView;

public class NotificationPanel extends VerticalLayout implements ITabbedView, ITab, ICsvFormatter {

    private final Grid grid;

    public NotificationPanel() {
        super();
        this.setId("notification");
        // Resolves every type's label and message before any row is built, so missing translation
        // keys are registered up front.
        NotificationType.initAllLabels();

        setMargin(true);
        setSpacing(true);

        setWidth(100, Sizeable.Unit.PERCENTAGE);
        setSizeFull();
        addStyleName("user-view");

        final HorizontalLayout secondRow = new HorizontalLayout();
        secondRow.setSpacing(true);
        secondRow.setMargin(new MarginInfo(true, false, false, false));
        secondRow.setDefaultComponentAlignment(Alignment.MIDDLE_LEFT);
        {
            // Reload refills the grid; rewrite does nothing in this class.
            final Button reloadButton = LightUITools.createReloadButton(() -> {
                reload();
                rewrite();
            });
            secondRow.addComponent(reloadButton);

            final Button moreButton = LightUITools.createButton("view.users.button.more");
            moreButton.setIcon(FontAwesome.LIST);
            moreButton.setId(DomId.BUTTON_MORE.getId());
            // The intersection cast makes the lambda Serializable, so the listener can be
            // serialized along with the session.
            moreButton.addClickListener((Button.ClickListener & Serializable) event -> showDetailsDialog());
            secondRow.addComponent(moreButton);
            secondRow.addComponent(ExportTools.createExportButton(this, getName()));
        }
        final VerticalLayout filteringPanel = new VerticalLayout();
        filteringPanel.setStyleName("my-layout");
        filteringPanel.addComponents(secondRow);
        addComponent(filteringPanel);

        grid = new Grid();
        grid.setId(DomId.PANEL_GRID.getId());

        for (final NotificationField item : NotificationField.values()) {
            try {
                // The column's property id is the constant name, which showDetailsDialog later
                // uses to read the id. The renderer is created after addColumn has already run, so
                // if creating it fails, the column stays in the grid without its renderer,
                // caption, ratio or width settings, and only the error is logged.
                final Grid.Column column = grid.addColumn(item.name(), item.getClasse())
                        .setRenderer((Renderer) item.getRenderer().newInstance())
                        .setHeaderCaption(item.getName())
                        .setExpandRatio(item.getRatio());
                column.setHidable(item.isHidable());
                // A width of 0 leaves the column unbounded.
                if (item.getMaxWeidth() > 0.) {
                    column.setMaximumWidth(item.getMaxWeidth());
                }
            } catch (final InstantiationException | IllegalAccessException ie) {
                Log.L.error("Error on create 'CoA LOG' grid", ie);
            }
        }
        grid.setSizeFull();
        grid.setColumnReorderingAllowed(false);
        grid.setEditorEnabled(false);
        // Single selection suits the details dialog, which reads exactly one selected row.
        grid.setSelectionMode(Grid.SelectionMode.SINGLE);
        addComponent(grid);
        setExpandRatio(grid, 1.0f);
    }

    @Override
    public StringBuilder getCsvReport() throws CyberixException {
        final StringBuilder sb = new StringBuilder(500);
        sb.append(StringTools.createCsvHeader((Collection) grid.getColumns().stream().map(
                Grid.Column::getHeaderCaption).collect(Collectors.toList()), ';'));
        sb.append('\n');
        ExportTools.exportGrid(grid, sb);
        return sb;
    }
    @Override
    public void reload() {
        try {
            // Emptying the grid first stops a reload from duplicating rows. Any failure is shown
            // to the user instead of being thrown.
            grid.getContainerDataSource().removeAllItems();
            NotificationCollector.getInstance().getItems(CurrentUser.get()).
                    forEach(n -> grid.addRow(createItem(n)));
            // A selection kept from before the refill would point at a removed row.
            grid.deselectAll();
        } catch (final Exception e) {
            GuiTools.showNotification(e);
        }
    }

    @Override
    public void rewrite() {
    }

    @Override
    public String getName() {
        return Msg.getMessage("notification");
    }

    @Override
    public String getCaption() {
        return Msg.getMessage("view.notification.name");
    }

    @Override
    public String getDescription() {
        return Msg.getMessage("view.notification.descr");
    }

    @Override
    public DomId getDomId() {
        return DomId.TAB_EVENTLOG_NOTIFICATION;
    }

    /**
     * addRow assigns values to columns by position, so this order must match NotificationField:
     * date, id, label, priority, message.
     */
    private Object[] createItem(final ClientViewNotificationEvent n) {
        return new Object[]{n.getDate(), n.getId(), n.getType().getLabel(), n.getType().getPriority(),
                getMsg(n)};
    }

    /** The type's message, formatted from the event's user name followed by its arguments. */
    private static String getMsg(final ClientViewNotificationEvent n) {
        // The user name fills %1$s. For example, SERVICE_USER_AUTH_FAILED with user "admin" and
        // args {"settings", "timeout"} gives "Service NBI user 'admin' not authenticated. Check
        // out settings, please. Error: timeout".
        return n.getType().getMsg(Stream.concat(Stream.of(n.getUsername()), Arrays.stream(n.getArgs())).toArray());
    }

    /**
     * Показываем подробности выбранного уведомления
     */
    private void showDetailsDialog() {
        try {
            // Every step that fails (no selection, no container item, an id that is not a Long, an
            // expired event) throws a MessageException, which the catch below shows as a
            // notification.
            final Object selected = grid.getSelectedRow();
            if (selected == null) {
                throw new MessageException("Selected item not found");
            }
            final Item item = grid.getContainerDataSource().getItem(selected);
            if (item == null) {
                throw new MessageException("Data item not found");
            }
            // The property id is the constant name used when the column was added.
            final Property property = item.getItemProperty(NotificationField.itemId.name());
            if (property == null || property.getValue() == null || !(property.getValue() instanceof Long)) {
                throw new MessageException("Item id not found");
            }
            final Long id = (Long) property.getValue();
            // The row may outlive its event, because the collector drops entries ten minutes after
            // storing them.
            final ClientViewNotificationEvent item1 = NotificationCollector.getInstance().getItem(id);
            if (item1 == null) {
                throw new MessageException("Can't load data from NotificationCollector by '_id=%s'", id);
            }
            // HTML mode is needed because printItem returns table markup.
            final Label label = new Label("", ContentMode.HTML);
            label.setId(DomId.EVENT_LOG_DIALOG_LABEL.getId());
            label.setValue(printItem(item1));
            final SimpleDialog dialog = new SimpleDialog<>(
                    Msg.getMessage("dialog.title"),
                    label);
            dialog.removeOkButton();
            dialog.show();
        } catch (final Exception e) {
            GuiTools.showNotification(e);
        }
    }

    private String printItem(final ClientViewNotificationEvent item) {
        // Only label, priority and message are shown; the table opened by HtmlTools is closed by
        // hand below.
        final StringBuilder sb = new StringBuilder(HtmlTools.makeTable("width=\"640\""));
        sb
                .append(HtmlTools.makeTableRow(NotificationField.label.getName(), item.getType().getLabel()))
                .append(HtmlTools.makeTableRow(NotificationField.priority.getName(), Integer.valueOf(item.getType().getPriority())))
                .append(HtmlTools.makeTableRow(NotificationField.message.getName(), getMsg(item)))
        ;
        sb.append("</table>");
        return sb.toString();
    }
    @Override
    public void loadControls() {
        // Loading and storing use the same key, so both address the same saved layout.
        UserProfileStorage.getInstance().loadGridControls("notificationTable", grid);
    }

    @Override
    public void storeControls() {
        UserProfileStorage.getInstance().storeGridControls("notificationTable", grid);
    }
}
