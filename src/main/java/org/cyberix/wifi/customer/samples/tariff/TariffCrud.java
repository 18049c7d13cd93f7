/*
 * Connects the tariff panel to TariffDataService and TariffsCache. Navigation state lives in the
 * URI fragment "!Tariff/<id>", which enter reads back to open a new form or select a row.
 * addTariff and editTariff first build the NbiAttr list from the view's Bras or portal manager and
 * set the tariff type. They then call the server and write an audit entry through TariffLogger.
 * Server failures are logged, shown to the user and turned into a false or fallback result, not
 * thrown.
 */
package org.cyberix.wifi.customer.samples.tariff;

import com.vaadin.server.Page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.jradius.packet.attribute.RadiusAttribute;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.IReloadItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.lang.SystemLangLabel;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.component.CyberixCrud;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.ExportsAllData;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.logging.TariffLogger;
import org.cyberix.wifi.customer.samples.data.Tariff;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.ExportTools;
import org.cyberix.wifi.customer.tools.GuiTools;

public class TariffCrud implements CyberixCrud<Tariff>, IReloadItem<Tariff>, ExportsAllData<TariffExportWorker> {

    /**
     * All UI reads (filters, paging, tariff type, managers) and UI updates go through this panel.
     */
    private final TariffPanel view;
    private final TariffLogger logger = TariffLogger.getInstance();

    public TariffCrud(TariffPanel usersView) {
        view = usersView;
    }

    /**
     * Resets the fragment to "!Tariff/", then clears the selection and closes the editor by
     * passing null.
     */
    @Override
    public void cancelItem() {
        setFragmentParameter("");
        view.clearSelection();
        view.editItem(null);
    }

    /**
     * Null and empty both produce "!Tariff/", while "new" produces "!Tariff/new". The false
     * argument sets the fragment without firing a fragment-change event.
     */
    public void setFragmentParameter(String productId) {

        String fragmentParameter;

        if (productId == null || productId.isEmpty()) {
            fragmentParameter = "";
        } else {
            fragmentParameter = productId;
        }

        Page page = WiFiCustomerUI.get().getPage();
        page.setUriFragment("!Tariff/" + fragmentParameter, false);
    }

    @Override
    public void enter(String enterParam) throws CyberixException {
        Log.FILE.debug("ClientCrud.enter: Start. productId = '%s'", enterParam);

        if (enterParam != null && !enterParam.isEmpty()) {
            if (enterParam.equals("new")) {
                newItem();
            } else {
                Tariff tariff = TariffDataService.getInstance().getItemById(enterParam);
                Log.FILE.info("ClientCrud.enter: Find tariff by ID (%s) = %s", enterParam, tariff);

                if (tariff != null) {
                    view.selectRow(tariff);
                }
            }
        }
    }

    /**
     * Processes each tariff independently: the server delete, the cache removal and the audit log
     * run in that order. An exception at any step records its message and moves on to the next
     * tariff, so an empty result means every tariff succeeded.
     */
    public Collection<String> deleteTariffs(Collection<Tariff> tariffs) {

        ArrayList<String> errors = new ArrayList<>(tariffs.size());
        for (Tariff tariff : tariffs) {
            try {
                TariffDataService.getInstance().deleteItem(tariff);
                // Runs only after the server delete returns, so a failed server call leaves the
                // cache unchanged.
                TariffsCache.get().delete(tariff);
                logger.log(view.getTariffType(), tariff.getName(), tariff.getDomain(), UserAccountAction.DELETE, TariffLogger.getShortData(tariff));
            } catch (Exception e) {
                Log.FILE.error("Error while delete " + tariff.getName(), e);
                errors.add(e.getMessage());

            }

        }
        return errors;
    }

    /**
     * PCRF tariffs get two marker attributes and type Bras. Other types get their type from
     * Cyberix-Tariff-Portal-Only. Errors building attributes propagate. A failed server call is
     * shown to the user and returns false.
     */
    public boolean addTariff(Tariff newTariff) throws CyberixException {
        boolean res = false;

        // The panel's type, not anything stored on the tariff, decides which manager builds the
        // attributes.
        Tariff.Type tariffType = view.getTariffType();

        switch (tariffType) {
        case PCRF:
            List<NbiAttr> attrList = view.getTariffTypeManager().getBrasManager().createAttrList();

            // Operator code 11 is used for both marker attributes, and the same pair is added
            // again in editTariff.
            NbiAttr bras = new NbiAttr();
            bras.setName("Cyberix-Tariff-Bras");
            bras.setOper(RadiusAttribute.Operator.operatorToString(11));
            bras.setValue("true");
            attrList.add(bras);

            NbiAttr portal = new NbiAttr();
            portal.setName("Cyberix-Tariff-Portal-Only");
            portal.setOper(RadiusAttribute.Operator.operatorToString(11));
            portal.setValue("false");
            attrList.add(portal);

            newTariff.setAttributes(attrList);
            newTariff.setType(TariffType.Bras);
            break;
        default:
            // Passing null builds the list without an existing tariff as its base, whereas
            // editTariff passes the old tariff.
            List<NbiAttr> attrs = view.getTariffTypeManager().getPortalManager().createAttrList(null);
            // This adjustment runs before the type is derived, so the type is read from the
            // adjusted list.
            view.getTariffTypeManager().getPortalManager().changeMbAndMinute(attrs);

            newTariff.setAttributes(attrs);
            newTariff.setType(getPortalTariffTypeByAttrList(attrs));
            break;
        }

        try {
            TariffDataService.getInstance().addTariff(newTariff);
            // The audit entry is written and true returned only after the server accepts the
            // tariff.
            logger.log(tariffType, newTariff.getName(), newTariff.getDomain(), UserAccountAction.CREATE, TariffLogger.getData(newTariff, tariffType));
            res = true;
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
        }

        return res;
    }

    /**
     * Builds the attributes the same way as addTariff, then sends the edit keyed by the old code.
     * Errors while building attributes propagate, and a failed server call is shown to the user
     * and returns false.
     */
    public boolean editTariff(Tariff newTariff, Tariff oldTariff) throws CyberixException {
        boolean res = false;

        Tariff.Type tariffType = view.getTariffType();
        List<NbiAttr> removeAttrList = new ArrayList<>();
        List<NbiAttr> attrList = null;
        switch (tariffType) {
        case PCRF:
            attrList = view.getTariffTypeManager().getBrasManager().createAttrList();
            removeAttrList = view.getTariffTypeManager().getBrasManager().createRemoveAttrList();
            NbiAttr bras = new NbiAttr();
            bras.setName("Cyberix-Tariff-Bras");
            bras.setOper(RadiusAttribute.Operator.operatorToString(11));
            bras.setValue("true");
            attrList.add(bras);

            NbiAttr portal = new NbiAttr();
            portal.setName("Cyberix-Tariff-Portal-Only");
            portal.setOper(RadiusAttribute.Operator.operatorToString(11));
            portal.setValue("false");
            attrList.add(portal);

            newTariff.setAttributes(attrList);
            newTariff.setType(TariffType.Bras);

            // For PCRF the list sent to the server holds the manager's removal entries followed by
            // the new attributes and both markers.
            removeAttrList.addAll(attrList);
            break;
        default:
            attrList = view.getTariffTypeManager().getPortalManager().createAttrList(oldTariff);
            view.getTariffTypeManager().getPortalManager().addEmptyScenarioAttrs(attrList);
            view.getTariffTypeManager().getPortalManager().changeMbAndMinute(attrList);
            newTariff.setAttributes(attrList);
            newTariff.setType(getPortalTariffTypeByAttrList(attrList));
            break;

        }

        try {
            Collection<NbiAttr> attrOldList = null;
            switch (tariffType) {
            case PCRF:
                // Reads the cached attributes before the edit, so the logger can compare the old
                // values with the new ones.
                attrOldList = TariffsCache.get().getTariff(oldTariff.getCode()).getAttributes();
                // For PCRF the old name and code are sent back unchanged, so only the domain,
                // description and attributes change.
                TariffDataService.getInstance().editTariff(oldTariff.getCode(),
                        oldTariff.getName(),
                        oldTariff.getCode(),
                        newTariff.getDomain(),
                        newTariff.getDescr(),
                        removeAttrList
                );

                // Puts the pre-edit cached attributes back on oldTariff, so getModifiedFields
                // compares them against newTariff's new list.
                oldTariff.setAttributes(attrOldList);
                logger.log(Tariff.Type.PCRF, oldTariff.getName(), oldTariff.getDomain(), UserAccountAction.EDIT, TariffLogger.getModifiedFields(oldTariff, newTariff, Tariff.Type.PCRF));
                break;
            default:
                // Non-PCRF edits may change both name and code, since the call is keyed by the old
                // code. The attributes are passed as a new list copy.
                TariffDataService.getInstance().editTariff(oldTariff.getCode(),
                        newTariff.getName(),
                        newTariff.getCode(),
                        newTariff.getDomain(),
                        newTariff.getDescr(),
                        new ArrayList<>(newTariff.getAttributes())
                );

                // Every non-PCRF panel type is logged as Portal.
                logger.log(Tariff.Type.Portal, oldTariff.getName(), oldTariff.getDomain(), UserAccountAction.EDIT, TariffLogger.getModifiedFields(oldTariff, newTariff, Tariff.Type.Portal));
                break;
            }
            res = true;
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
        }
        return res;
    }

    @Override
    public void newItem() {
        Log.FILE.info("Start.");
        // The selection is cleared before the form opens, so no row stays highlighted while a
        // blank Tariff is edited.
        view.clearSelection();
        setFragmentParameter("new");
        view.editItem(new Tariff());

    }

    @Override
    public void rowSelected(Tariff tariff) {
        Log.FILE.info("Start. selected Tariff = %s;", tariff);
        view.editItem(tariff);
    }

    @Override
    public void reloadData() {
        Log.FILE.info("Start");

        ListInfo<Tariff> tariffsInfo = null;

        try {
            // The domain filter is sent as a one-element list, and the page number and size come
            // from the view's current paging.
            String searchText = getView().getNameFilterText();

            List<String> filterDomain = new ArrayList<>();
            filterDomain.add(getView().getDomainFilterText());
            int pageNumber = getView().getPageNumber();
            int pageSize = getView().getPageRowSize();

            String orderBy = getView().getOrderFieldName();
            String orderType = getView().getOrderType();

            tariffsInfo = TariffDataService.getInstance().getTariffListWithAttr(searchText, filterDomain, pageSize, pageNumber, view.getTariffType(), orderBy, orderType);

            // Export is enabled only when the current page holds at least one item.
            view.getExportBtn().setEnabled(tariffsInfo.getItems().size() != 0);
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
        } finally {
            // Runs even after a failure, in which case the view receives null.
            getView().showItems(tariffsInfo);
        }

        Log.FILE.info("Finish");
    }

    public TariffPanel getView() {
        return view;
    }

    @Override
    public void rowCopy(Tariff obj) {
        GuiTools.showErrorNotification(SystemLangLabel.NotImplementedYet.getName());
    }

    @Override
    public Tariff reloadItem(Tariff tariff) throws NbiObjectNotFoundException {
        Log.FILE.info("Start");

        try {
            Tariff tariffInfo = TariffDataService.getInstance().getSingleTariffWithAttr(tariff.getCode());
            Optional<Tariff> first = Optional.ofNullable(tariffInfo);
            if (!first.isPresent()) {
                throw new NbiObjectNotFoundException(tariff);
            }

            return first.get();
        } catch (NbiObjectNotFoundException nonfe) {
            throw nonfe;
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
        }

        return tariff;
    }

    @Override
    public TariffExportWorker getExportWorker() {
        // Copies the type name, name filter and domain filter from the view. No page number or
        // size is set, and grid columns hidden by the user are handed to the worker.
        final TariffFilterParams params = new TariffFilterParams();
        params.setType(getView().getTariffType().name());
        params.setName(getView().getNameFilterText());
        params.setDomain(getView().getDomainFilterText());
        return new TariffExportWorker(params, ExportTools.getHiddenColumns(getView().getGrid()), getView().getTariffType());
    }

    /**
     * Updates only the local cache, without a server call.
     */
    public void addTariffLocal(Tariff tariff) {
        TariffsCache.get().add(tariff);
    }

    /**
     * Updates only the local cache, without a server call.
     */
    public void editTariffLocal(Tariff tariff) {
        TariffsCache.get().edit(tariff);
    }

    /**
     * Only the exact value "true" gives Hotspot, and any other result gives Enterprise.
     */
    private TariffType getPortalTariffTypeByAttrList(List<NbiAttr> attrList) {
        String portal = Tools.getAttrValueByName(attrList, "Cyberix-Tariff-Portal-Only");
        if ("true".equals(portal)) {
            return TariffType.Hotspot;
        } else {
            return TariffType.Enterprise;
        }
    }
}
