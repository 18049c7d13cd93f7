/*
 * Controls the BRAS services view: it reads filters, paging and sort order from BrasServicePanel,
 * loads matching services through DataUserService and hands the result back to the panel. It also
 * deletes services and builds the notice text, reloads a single service, opens editing from a row
 * or from the URL fragment, and creates export workers. A login filter without wildcards is
 * wrapped in '%' in reloadData, getInfo and getExportWorker alike, so the list and an export match
 * names the same way.
 */
package org.cyberix.wifi.customer.samples.bras;

import com.vaadin.server.Page;

import java.util.Collection;
import java.util.Optional;

import org.cyberix.ui.IReloadItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.notification.NotifyUserDeleteEvent;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.users.DataUserService;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

/**
 * Class controll view.
 */
public class BrasServiceCrud implements IReloadItem<User>, ExportsAllData<BrasServiceExportWorker> {
    /**
     * View.
     */
    private final BrasServicePanel view;

    /**
     * Constructor.
     */
    public BrasServiceCrud(BrasServicePanel usersView) {
        // The panel this controller reads state from and writes results to.
        this.view = usersView;
    }

    /**
     * Delete some users.
     */
    public String deleteUser(Collection<User> users) throws CyberixException {
        StringBuilder notif = new StringBuilder(100);

        // Each service is deleted and its event posted before moving on, so if deleteBrasUser
        // throws, services earlier in the collection stay deleted and their events are already
        // sent.
        for (User user : users) {
            DataUserService.get().deleteBrasUser(user.getName(), user.getDomain());
            NotifyUserDeleteEvent notifyUserDeleteEvent = new NotifyUserDeleteEvent(user);
            StaticEventBus.getInstance().post(notifyUserDeleteEvent).asynchronously();

            // Up to five services are listed one per line as name/domain; above five only a count
            // line is written, so 7 services give "7", a space, the records message and a newline,
            // then the removed message.
            if (users.size() <= 5) {
                notif.append(user.getName())
                        .append("/")
                        .append(user.getDomain())
                        .append("\n");
            }
        }

        if (users.size() > 5) {
            notif.append(users.size())
                    .append(" ")
                    .append(Msg.getMessage("view.msg.records"))
                    .append("\n");
        }

        // More than one service gets the removed message; one or none get removedN.
        if (users.size() > 1) {
            notif.append(Msg.getMessage("view.msg.removed"));
        } else {
            notif.append(Msg.getMessage("view.msg.removedN"));
        }

        return notif.toString();
    }

    /**
     * Reload data.
     */
    public void reloadData() {
        Log.FILE.info("Start");

        ListInfo<User> usersInfo = null;
        try {
            String filterLogin = view.getLoginFilterText();
            // An empty filter becomes null, meaning no login filter; one without '%' or '?' is
            // wrapped, so "abc" becomes "%abc%" and matches anywhere, while "a%c" is sent as
            // typed.
            if (StringTools.isEmpty(filterLogin)) {
                filterLogin = null;
            } else {
                if (!filterLogin.contains("%") && !filterLogin.contains("?")) {
                    filterLogin = '%' + filterLogin + '%';
                }
            }

            String filterDomain = view.getDomainFilterText();

            // The tariff and block slots are logged as null; this view has no such filters.
            Log.FILE.info("- filterLogin = %s; filterDomain = %s; filterTariff = %s; block = %b",
                    filterLogin, filterDomain, null, null);

            int pageNumber = view.getPageNumber();
            int pageSize = view.getPageRowSize();

            Log.FILE.info("- pageNumber = %d; pageSize = %d", pageNumber, pageSize);

            String orderFieldName = view.getOrderFieldName();
            String orderType = view.getOrderType();

            Log.FILE.info("- orderFieldName = %s; orderType = %s", orderFieldName, orderType);

            usersInfo = DataUserService.get().getBrasUsers(filterLogin, filterDomain,
                     pageSize, pageNumber, orderFieldName, orderType);

            // Export is enabled only when the loaded page has items; on failure the button keeps
            // its state.
            view.getExportBtn().setEnabled(!usersInfo.getItems().isEmpty());
            Log.FILE.debug("load users = \n%s", DumpTools.printUsersInfo(usersInfo));
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            String errorMsg;
            if (StringTools.isEmpty(e.getMessage())) {
                errorMsg = e.toString();
            } else {
                errorMsg = e.getMessage();
            }
            GuiTools.showErrorNotification(errorMsg);
        } finally {
            // Runs on failure too, when usersInfo is still null, so the panel is always handed a
            // result.
            view.showUsers(usersInfo);
        }

        // Selection is cleared after every reload, whether the load succeeded or not.
        view.clearSelection();

        Log.FILE.info("Finish");
    }

    /**
     * Load the current page of services and return its items.
     */
    public Collection<User> getInfo() {
        // Starts from an empty ListInfo instead of null, so on failure both showUsers and the
        // return at the end use this object.
        ListInfo<User> usersInfo = new ListInfo<>();
        Log.FILE.info("Start");

        try {
            String filterLogin = view.getLoginFilterText();
            if (StringTools.isEmpty(filterLogin)) {
                filterLogin = null;
            } else {
                if (!filterLogin.contains("%") && !filterLogin.contains("?")) {
                    filterLogin = '%' + filterLogin + '%';
                }
            }

            String filterDomain = view.getDomainFilterText();

            Log.FILE.info("- filterLogin = %s; filterDomain = %s; filterTariff = %s; block = %b",
                    filterLogin, filterDomain, null, null);

            int pageNumber = view.getPageNumber();
            int pageSize = view.getPageRowSize();

            Log.FILE.info("- pageNumber = %d; pageSize = %d", pageNumber, pageSize);

            String orderFieldName = view.getOrderFieldName();
            String orderType = view.getOrderType();

            Log.FILE.info("- orderFieldName = %s; orderType = %s", orderFieldName, orderType);

            // Same query as reloadData; unlike reloadData it leaves the export button alone.
            usersInfo = DataUserService.get().getBrasUsers(filterLogin, filterDomain,
                     pageSize, pageNumber, orderFieldName, orderType);

            Log.FILE.debug("load users = \n%s", DumpTools.printUsersInfo(usersInfo));
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            String errorMsg;
            if (StringTools.isEmpty(e.getMessage())) {
                errorMsg = e.toString();
            } else {
                errorMsg = e.getMessage();
            }
            GuiTools.showErrorNotification(errorMsg);
        } finally {
            view.showUsers(usersInfo);
        }

        view.clearSelection();

        Log.FILE.info("Finish");

        // Returns the items of the page just shown.
        return usersInfo.getItems();

    }

    /**
     * Editing selected row.
     */
    public void rowSelected(User user) {
        Log.FILE.info("Start. selected user = %s;", user);
        // Opens editing for the chosen row; the URL fragment is not changed here.
        view.editBrasService(user);
    }

    /**
     * Get view.
     */
    public BrasServicePanel getView() {
        return view;
    }

    /**
     * New bras service.
     */
    public void newBrasService() {
        Log.FILE.info("Start.");
        // Clears any selection, sets the fragment to "new bras" and opens an empty editor by
        // passing null.
        view.clearSelection();
        setFragmentParameter("new bras");
        view.editBrasService(null);
    }

    /**
     * Set fragment parameter.
     */
    public void setFragmentParameter(String productId) {
        String fragmentParameter;
        // Null or empty gives an empty parameter, so the fragment ends with the view name and "/".
        if (productId == null || productId.isEmpty()) {
            fragmentParameter = "";
        } else {
            fragmentParameter = productId;
        }

        Page page = WiFiCustomerUI.get().getPage();
        // The fragment has the form "!" + view name + "/" + parameter; false keeps the change from
        // firing fragment-change listeners.
        page.setUriFragment(Convert.concatObj("!", view.getName(), "/",
                fragmentParameter), false);
    }

    /**
     * Переход по ссылке.
     *
     * @param enterParam - пользователь id
     * @throws CyberixException
     */
    public void enter(String enterParam) throws CyberixException {
        Log.FILE.debug("UserCrud.enter: Start. productId = '%s'", enterParam);
        // A null or empty parameter does nothing; "new" opens a blank editor, and any other value
        // is looked up as an ID and its row selected if found, with no action if not.
        if (enterParam != null && !enterParam.isEmpty()) {
            if (enterParam.equals("new")) {
                newBrasService();
            } else {
                User user = DataUserService.get().getUserById(enterParam);

                Log.FILE.debug("UserCrud.enter: Find user by ID (%s) = %s", enterParam, user);
                if (user != null) {
                    view.selectRow(user);
                }
            }
        }
    }

    /**
     * Cancel editing.
     */
    public void cancelBrasService() {
        // Empties the fragment parameter and clears selection, which ends editing.
        setFragmentParameter("");
        view.clearSelection();
    }

    @Override
    public User reloadItem(User service) throws NbiObjectNotFoundException {
        Log.FILE.info("Start");

        try {
            // Looks the service up by name and domain, asking for one row of page 1 with no sort
            // order.
            ListInfo<User> usersInfo = DataUserService.get().getBrasUsers(service.getName(), service.getDomain(), 1, 1, null, null);
            Log.FILE.debug("load users = \n%s", DumpTools.printUsersInfo(usersInfo));

            Optional<User> first = usersInfo.getItems().stream().findFirst();
            // No row means the service no longer exists; the exception is rethrown past the
            // general catch so the caller sees it.
            if(!first.isPresent()) {
                throw new NbiObjectNotFoundException(service);
            }

            return first.get();
        } catch (NbiObjectNotFoundException nonfe) {
            throw nonfe;
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            // Other failures are shown and the service passed in is returned unchanged, so the
            // caller keeps its old copy.
            GuiTools.showException(e);
            return service;
        }
    }

    @Override
    public BrasServiceExportWorker getExportWorker() {
        String filterLogin = view.getLoginFilterText();
        // Same filter rules as reloadData; the export parameters carry only name and domain, with
        // no page or sort settings.
        if (StringTools.isEmpty(filterLogin)) {
            filterLogin = null;
        } else {
            if (!filterLogin.contains("%") && !filterLogin.contains("?")) {
                filterLogin = '%' + filterLogin + '%';
            }
        }

        String filterDomain = view.getDomainFilterText();

        BrasServiceFilterParams brasFilterParams = new BrasServiceFilterParams();
        brasFilterParams.setName(filterLogin);
        brasFilterParams.setDomain(filterDomain);

        // Columns hidden in the grid are passed to the worker.
        return new BrasServiceExportWorker(brasFilterParams, ExportTools.getHiddenColumns(view.getGrid()));
    }

}
