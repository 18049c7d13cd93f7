/*
 * Builds a single group-operations menu whose items block, unblock or temporarily block, through
 * B2BTopActiveUsersService, the users last handed in by preserveUsers. The GlobalConfiguration
 * flags are read once in the constructor and decide which items exist. The whole bar is hidden
 * when no item exists and disabled while the selection is empty. Each command walks the current
 * selection in order and collects the users handled before any exception. It then always passes
 * that list to the listener from setSuccessfullyProcessedListener, so that listener must be set
 * before any item is clicked.
 */
package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.MenuBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.tools.DisplayableException;
import org.cyberix.wifi.customer.tools.GuiTools;

public class GroupOperationsBar extends CustomComponent {

    private final MenuBar groupOperations;
    private final MenuBar.MenuItem groupOpsItem;
    private MenuBar.MenuItem blockSelected;
    private MenuBar.MenuItem unblockSelected;
    private MenuBar.MenuItem temporarilyBlock;

    /**
     * Starts empty so the bar is disabled until preserveUsers supplies users; it is then replaced
     * by the caller's list rather than copied.
     */
    private List<ActiveUserItem> currentSelected = new ArrayList<>();
    private B2BTopActiveUsersService service = new B2BTopActiveUsersService();
    /**
     * Receives only the users processed before the first failure, so a caller can update just the
     * rows that really changed.
     */
    private Consumer<List<ActiveUserItem>> susscessfullyProcessedListener;

    public GroupOperationsBar() {
        groupOperations = new MenuBar();
        groupOpsItem = groupOperations.addItem(Msg.getMessage("b2bTopActiveUsers.groupOperations"), FontAwesome.GROUP, null);

        if (GlobalConfiguration.isDeactivationFlagEditable()) {
            // The intersection cast makes the lambda Serializable as well as a MenuBar.Command,
            // like every command and listener in these components.
            blockSelected = groupOpsItem.addItem(Msg.getMessage("b2bTopActiveUsers.deactivateAll"), null, (MenuBar.Command & Serializable) i -> {
                List<ActiveUserItem> successfully = new ArrayList<>();
                try {
                    // Stops at the first failing user: with three selected and the second failing,
                    // only the first is in the list, no success notification is shown and the
                    // error goes to DisplayableException.
                    for (ActiveUserItem user : currentSelected) {
                        service.deactivateAndDisconnectUser(user.getUsername(), user.getDomain());
                        successfully.add(user);
                    }
                    GuiTools.showNotification(Msg.getMessage("b2bTopActiveUsers.operationOk"));
                } catch (Exception e) {
                    DisplayableException.delegate(e);
                }
                // Runs after both success and failure, so the listener also sees partial results.
                susscessfullyProcessedListener.accept(successfully);
            });
        }

        // Offered when either flag is editable, so an unblock item exists whenever a block or
        // temporary-block item does.
        if (GlobalConfiguration.isDeactivationFlagEditable() || GlobalConfiguration.isDeactivationUntilEditable()) {
            unblockSelected = groupOpsItem.addItem(Msg.getMessage("b2bTopActiveUsers.activateAll"), null, (MenuBar.Command & Serializable) i -> {
                List<ActiveUserItem> successfully = new ArrayList<>();
                try {
                    for (ActiveUserItem user : currentSelected) {
                        service.activateUser(user.getUsername(), user.getDomain());
                        successfully.add(user);
                    }
                    GuiTools.showNotification(Msg.getMessage("b2bTopActiveUsers.operationOk"));
                } catch (Exception e) {
                    DisplayableException.delegate(e);
                }
                susscessfullyProcessedListener.accept(successfully);
            });
        }

        if (GlobalConfiguration.isDeactivationUntilEditable()) {

            temporarilyBlock = groupOpsItem.addItem(Msg.getMessage("b2bTopActiveUsers.tempBlock"), null, (MenuBar.Command & Serializable) i -> {
                // Nothing happens to users on click; the dialog calls back with the chosen
                // Instant, and currentSelected is read only at that later moment.
                getUI().addWindow(new TemporaryDeactivatingDialog(
                        time -> {
                            List<ActiveUserItem> successfully = new ArrayList<>();
                            try {
                                for (ActiveUserItem user : currentSelected) {
                                    service.deactivateUserTemporarilyAndDisconnect(user.getUsername(), user.getDomain(), time);
                                    successfully.add(user);
                                }
                                GuiTools.showNotification(Msg.getMessage("b2bTopActiveUsers.operationOk"));
                            } catch (Exception e) {
                                DisplayableException.delegate(e);
                            }
                            susscessfullyProcessedListener.accept(successfully);
                        })
                );
            });
        }

        // False only when both configuration flags are off and no item was created.
        groupOperations.setVisible(blockSelected!=null||unblockSelected!=null||temporarilyBlock!=null);
        updateAvailability();
        setCompositionRoot(groupOperations);
    }

    /**
     * Enabled for one or more selected users, disabled for zero.
     */
    protected void updateAvailability() {
        groupOperations.setEnabled(currentSelected.size() > 0);
    }

    /**
     * The list must not be null, since updateAvailability reads its size; later changes the caller
     * makes to it are seen by the commands.
     */
    public void preserveUsers(List<ActiveUserItem> users) {
        this.currentSelected = users;
        updateAvailability();
    }

    public void setSuccessfullyProcessedListener(Consumer<List<ActiveUserItem>> listener) {
        this.susscessfullyProcessedListener = listener;
    }
}
