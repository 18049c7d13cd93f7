/*
 * Wraps DomainTreeDataService for the domain tree view. Each remote operation logs its start and
 * end, shows errors to the user and returns a success flag instead of throwing. Successful create,
 * edit and delete calls are also written to the DomainLogger audit log. The package-private Local
 * methods apply the same change to the FullDomainsCached tree and then call reload, which pushes
 * the cached list into the view.
 */
package org.cyberix.wifi.customer.samples.domains;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiDomain;
import org.cyberix.ui.IReloadItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.DomainLogger;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.tools.GuiTools;

public class DomainTreeCrud implements IReloadItem<Domain> {
    private final DomainLogger logger = SpringApplicationContextProvider.getBean(DomainLogger.class);
    private final DomainTreePanel view;

    public DomainTreeCrud(DomainTreePanel view) {
        this.view = view;
    }

    public DomainTreePanel getView() {
        return view;
    }

    public void init() throws CyberixException {
    }

    /**
     * showDomains runs in finally, so on a failure the view gets the empty ListInfo created above
     * after the error is shown.
     */
    public void reload() {
        ListInfo<Domain> domainsInfo = new ListInfo<>();
        try {
            Log.FILE.info("reload. Start");
            domainsInfo = DomainTreeDataService.getInstance().getDomainsFromCachedTree();
            Log.FILE.info("load domains size = %s", domainsInfo.getItems().size());
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
            return;
        } finally {
            view.showDomains(domainsInfo);
            Log.FILE.info("reload. End");
        }
    }

    /**
     * res is set before the audit log call, so if logging throws after the service succeeded, the
     * catch still returns true. Takes the parent's full name, the new own name, a description and
     * the property map built by the dialog.
     */
    public boolean addNewDomain(String parent, String name, String description, Map<String, String> params) {
        boolean res = false;
        try {
            Log.FILE.info("addNewDomain. Start");
            DomainTreeDataService.getInstance().addDomain(parent, name, description, params);
            res = true;
            logger.log(parent, Action.CREATE, parent, name, description, params);
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
            return res;
        } finally {
            Log.FILE.info("addNewDomain. End");
        }
        return res;
    }

    /**
     * Same pattern as addNewDomain; currName is the domain's own name, not the dotted full name.
     */
    public boolean editDomain(String parent, String currName, String description, Map<String, String> params) {
        boolean res = false;
        try {
            Log.FILE.info("editDomain. Start");
            DomainTreeDataService.getInstance().editDomain(parent, currName, description, params);
            res = true;
            logger.log(parent, Action.EDIT, parent, currName, description, params);
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
            return res;
        } finally {
            Log.FILE.info("editDomain. End");
        }
        return res;
    }

    /**
     * Takes the domain's full name; the cached tree is left alone here and is updated by
     * deleteDomainLocal.
     */
    public boolean deleteDomain(String name) {
        boolean res = false;
        try {
            Log.FILE.info("deleteDomain. Start");
            DomainTreeDataService.getInstance().deleteDomain(name);
            res = true;
            logger.log(name, Action.DELETE);
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
            return res;
        } finally {
            Log.FILE.info("deleteDomain. End");
        }
        return res;
    }

    /**
     * Fetches the current state of one domain by full name. A null answer raises
     * NbiObjectNotFoundException. Exceptions caught by the handler are shown, and the passed
     * domain is returned unchanged.
     */
    @Override
    public Domain reloadItem(Domain domain) throws NbiObjectNotFoundException {
        try {
            Log.FILE.info("reloadItem. Start");
            NbiDomain domainsInfo = DomainTreeDataService.getInstance().getDomain(domain.getName());
            if (domainsInfo == null) {
                throw new NbiObjectNotFoundException(domain);
            }
            Log.FILE.info("load domains = \n%s", domainsInfo.getName());
            return new Domain(domainsInfo);
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
            return domain;
        }
    }

    /**
     * Local methods change only the cached tree, after which reload redraws the view from it. The
     * dialog calls them only after the matching remote call succeeded.
     */
    void deleteDomainLocal(Domain domain) {
        FullDomainsCached.get().delete(domain);
        reload();
    }

    void addNewDomainLocal(String parent, String name, String description, Map<String, String> params) {
        // Rebuilds the dotted full name with the own name first: wifi under corp gives wifi.corp,
        // and a blank parent leaves just the name. Of the params, only domain_type goes into the
        // cached Domain.
        String domainName = !StringUtils.isBlank(parent) ? name + "." + parent : name;
        Domain domain = new Domain(domainName, description, params.get(DomainProperty.domain_type.name()));
        FullDomainsCached.get().add(domain);
        reload();
    }

    void editDomainLocal(String parent, String name, String description, Map<String, String> params) {
        // Same name rule as addNewDomainLocal; edit receives a fresh Domain carrying the new
        // description and type.
        String domainName = !org.apache.commons.lang3.StringUtils.isBlank(parent) ? name + "." + parent : name;
        Domain domain = new Domain(domainName, description, params.get(DomainProperty.domain_type.name()));
        FullDomainsCached.get().edit(domain);
        reload();
    }
}
