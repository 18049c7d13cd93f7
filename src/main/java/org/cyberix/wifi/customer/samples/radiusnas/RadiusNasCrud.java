/*
 * Connects the NAS list panel to RadiusNasDataService: saves, IP changes and deletes go to the
 * service, are written to the audit log through RadiusNasLogger, and then refresh the panel. After
 * a save or IP change the code shows a notification, clears the grid selection, resets the URI
 * fragment and calls reloadGrid, in that order. reloadGrid reads paging, sorting and filter text
 * from the panel, keeps a RadiusNasFilterParams snapshot for getFilter, fetches one page and
 * always hands the result, which may be null, to the panel. reloadItem refetches a single record
 * by IP and domain.
 */
package org.cyberix.wifi.customer.samples.radiusnas;

import com.vaadin.server.Page;

import java.util.Collection;
import java.util.Optional;

import org.cyberix.ui.IReloadItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.RadiusNasLogger;
import org.cyberix.wifi.customer.samples.data.RadiusNas;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.tools.DumpTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

public class RadiusNasCrud implements IReloadItem<RadiusNas> {

    /**
     * Panel that supplies filter, paging and sort input and receives results, notifications and
     * selection changes; it is set once in the constructor and never replaced.
     */
    private RadiusNasPanel view;

    /**
     * Filter snapshot from the most recent reloadGrid; null until a reload gets as far as building
     * it, and it keeps its old value if reading the panel fails first.
     */
    private RadiusNasFilterParams filter;

    /**
     * @return the filter
     */
    public RadiusNasFilterParams getFilter() {
        return filter;
    }

    private RadiusNasLogger logger = RadiusNasLogger.getInstance();

    /**
     * @param usersView Users View.
     */
    RadiusNasCrud(RadiusNasPanel usersView) {
        this.view = usersView;

    }

    public void init() throws CyberixException {

    }

    /**
     * Update URI fragment.
     */
    public void setFragmentParameter(String productId) {
        // Null and empty both give an empty fragment; for a view named V and the id "new" the
        // fragment becomes "!V/new", and false tells Vaadin not to fire fragment-change events.
        String fragmentParameter;
        if (productId != null && !productId.isEmpty()) {
            fragmentParameter = productId;
        } else {
            fragmentParameter = "";
        }
        Page page = WiFiCustomerUI.get().getPage();
        page.setUriFragment("!" + getView().getName() + "/" + fragmentParameter, false);
    }

    void saveRadiusNasIp(RadiusNas radiusNas, String newIp) throws CyberixException {
        // The server is keyed by the old IP; if the call throws, nothing is logged, shown or
        // reloaded, and the exception reaches the caller.
        RadiusNasDataService.getInstance().updateNasIp(radiusNas.getIp(), newIp);
        // Audit key joins name and domain with "||", the same form that deleteUser and
        // saveRadiusNas use.
        String id = radiusNas.getName() + "||" + radiusNas.getDomain();
        logger.log(id, radiusNas.getDomain(), UserAccountAction.CHANGE_IP, radiusNas, newIp);
        view.showSaveNotification(
                radiusNas.getName() + "/" + radiusNas.getIp() + " " + Msg.getMessage("view.msg.updated"));
        view.clearSelection();
        setFragmentParameter("");
        reloadGrid();
    }

    void saveRadiusNas(RadiusNas oldRadiusNas, RadiusNas radiusNas) throws CyberixException {
        Log.FILE.info("RadiusNasCrud.saveUser: Start. user = %s", radiusNas);
        // An empty id on the old record marks a create rather than an edit, so getId must not
        // return null.
        boolean newUser = oldRadiusNas.getId().isEmpty();
        String id = radiusNas.getName() + "||" + radiusNas.getDomain();

        if (newUser) {
            RadiusNasDataService.getInstance().addNas(radiusNas);
            logger.log(id, radiusNas.getDomain(), UserAccountAction.CREATE, RadiusNasLogger.getRadiusNasData(radiusNas));
        } else {
            Log.FILE.info("RadiusNasCrud.saveUser: oldUser = %s; newUser = %s", oldRadiusNas, radiusNas);
            RadiusNasDataService.getInstance().updateNas(radiusNas);
            logger.log(id, radiusNas.getDomain(), UserAccountAction.EDIT, oldRadiusNas, radiusNas);
        }
        String str;
        if (newUser) {
            str = Msg.getMessage("view.msg.added");
        } else {
            str = Msg.getMessage("view.msg.updated");
        }
        view.showSaveNotification(radiusNas.getName() + "/" + radiusNas.getIp() + " " + str);
        view.clearSelection();
        setFragmentParameter("");
        reloadGrid();
    }

    /**
     * Deletes one record at a time by IP; if a delete throws, the loop stops and the records
     * already removed stay removed. Returns the notification text instead of showing it and does
     * not reload the grid.
     */
    public String deleteUser(Collection<RadiusNas> radiusNas) throws CyberixException {
        StringBuilder notif = new StringBuilder(100);
        for (RadiusNas u : radiusNas) {
            RadiusNasDataService.getInstance().deleteNas(u.getIp());

            logger.log(u.getName() + "||" + u.getDomain(), u.getDomain(), UserAccountAction.DELETE,
                    RadiusNasLogger.getShortData(u));
            // With up to five records each is listed as name/ip; with seven records the text is
            // instead "7 <records>" followed by the removed message.
            if (radiusNas.size() <= 5) {
                notif.append(u.getName()).append("/").append(u.getIp()).append("\n");
            }
        }
        if (radiusNas.size() > 5) {
            notif.append(radiusNas.size()).append(" ").append(Msg.getMessage("view.msg.records")).append("\n");
        }
        notif.append(Msg.getMessage("view.msg.removed"));

        return notif.toString();
    }

    public void newUser() {
        Log.FILE.info("Start.");
        view.clearSelection();
        // Sets the "new" fragment and passes null so the panel opens a blank editor.
        setFragmentParameter("new");
        view.editRadiusNas(null);
    }

    /**
     * 
     * @param user user
     */
    public void rowSelected(RadiusNas user) {
        Log.FILE.info("Start. selected RadiusNas = %s;", user);
        view.editRadiusNas(user);
    }

    /**
     * 
     * @param user user
     */
    void rowSelectedReplaceAp(RadiusNas user) {
        Log.FILE.info("Start. selected RadiusNas = %s;", user);
        view.replaceAp(user);
    }

    void cancelUser() {
        setFragmentParameter("");
        view.clearSelection();
    }

    public void reloadGrid() {
        Log.FILE.info("Start");
        // Stays null if anything fails before the fetch completes, and the finally block passes
        // that null to the panel.
        ListInfo<RadiusNas> usersInfo = null;
        try {
            int pageNumber = view.getPageNumber();
            int pageSize = view.getPageRowSize();
            String filterLogin = view.getLoginFilterText();
            // Blank login, IP and description filters become null so the server ignores them; the
            // domain text is passed on exactly as read.
            if (StringTools.isEmpty(filterLogin)) {
                filterLogin = null;
            }
            String filterDomain = view.getDomainFilterText();
            String filterIp = view.getIpFilterText();
            if (StringTools.isEmpty(filterIp)) {
                filterIp = null;
            }

            String filterDescr = view.getDescrFilterText();
            if (StringTools.isEmpty(filterDescr)) {
                filterDescr = null;
            }

            Log.FILE.info("- pageNumber = %d; pageSize = %d; login = %s; ip = %s; descr = %s; domain = %s;",
                    pageNumber, pageSize, filterLogin, filterIp, filterDescr, filterDomain);
            String orderFieldName = view.getOrderFieldName();
            String orderType = view.getOrderType();

            Log.FILE.info("- orderFieldName = %s; orderType = %s", orderFieldName, orderType);

            // Stored before the fetch, so getFilter reflects the requested filter even when the
            // fetch then fails.
            filter = new RadiusNasFilterParams(filterIp, filterDescr, filterLogin, filterDomain, orderFieldName,
                    orderType);

            usersInfo = RadiusNasDataService.getInstance().getRadiusNas(pageSize, pageNumber, orderFieldName, orderType,
                    filterIp, filterDomain, filterDescr, filterLogin);

            Log.FILE.debug("load users = \n%s", DumpTools.printUsersInfo(usersInfo));
            // Export is enabled only when the current page has at least one row.
            if (usersInfo.getItems().size() == 0) {
                view.getExportBtn().setEnabled(false);
            } else {
                view.getExportBtn().setEnabled(true);
            }
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            // Falls back to toString when the message is null or empty, so the notification is
            // never blank.
            String errorMsg;
            if (StringTools.isEmpty(e.getMessage())) {
                errorMsg = e.toString();
            } else {
                errorMsg = e.getMessage();
            }

            GuiTools.showErrorNotification(errorMsg);
        } finally {
            view.showRadiusNas(usersInfo);
        }
        Log.FILE.info("Finish");
    }

    /**
     * @return the view
     */
    public RadiusNasPanel getView() {
        return view;
    }

    @Override
    public RadiusNas reloadItem(RadiusNas radiusNas) throws NbiObjectNotFoundException {
        try {
            ListInfo<RadiusNas> usersInfo = RadiusNasDataService.getInstance().getRadiusNas(1, 1, null, null,
                    radiusNas.getIp(), radiusNas.getDomain(), null, null);
            Log.FILE.debug("load users = \n%s", DumpTools.printUsersInfo(usersInfo));
            Optional<RadiusNas> first = usersInfo.getItems().stream().findFirst();
            if (!first.isPresent()) {
                throw new NbiObjectNotFoundException(radiusNas);
            }
            return first.get();
        } catch (NbiObjectNotFoundException nonfe) {
            throw nonfe;
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
        }
        return radiusNas;
    }
}
