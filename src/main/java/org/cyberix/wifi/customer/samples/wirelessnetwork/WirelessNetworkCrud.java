/*
 * Connects the wireless network panel to WirelessNetworkDataService. It reloads the SSID grid from
 * the panel's filter, paging and sort inputs, refreshes one SSID, fetches pages for export and
 * updates the URI fragment. reloadGrid stores the filter it builds, so getFilter returns the
 * filter of the last reload, or null before the first. Most errors are logged and shown rather
 * than thrown. The exceptions are NbiObjectNotFoundException from reloadItem and anything from
 * exportPortion, which catches nothing.
 */
package org.cyberix.wifi.customer.samples.wirelessnetwork;

import com.vaadin.server.Page;

import java.util.ArrayList;
import java.util.Optional;

import org.cyberix.radius.nbi.object.response.xsd.NbiSsid;
import org.cyberix.ui.IReloadItem;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.NbiObjectNotFoundException;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.WiFiCustomerUI;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.export.api.ExportProgress;
import org.cyberix.wifi.customer.export.api.PortionExportFunction;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.domains.DomainTreeDataService;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.tools.StringTools;

public class WirelessNetworkCrud implements IReloadItem<NbiSsid>, PortionExportFunction<NbiSsidExtends, WirelessNetworkFilterParams> {

    private final WirelessNetworkPanel view;
    private WirelessNetworkFilterParams filter;

    public WirelessNetworkFilterParams getFilter() {
        return filter;
    }

    public WirelessNetworkCrud(WirelessNetworkPanel usersView) {
        this.view = usersView;
    }

    /**
     * Sets the fragment to !<view name>/<productId>; a null or empty id leaves the part after the
     * slash empty. The false argument keeps Vaadin from firing fragment-change listeners for this
     * change.
     */
    public void setFragmentParameter(final String productId) {
        final String fragmentParameter;
        if (productId != null && !productId.isEmpty()) {
            fragmentParameter = productId;
        } else {
            fragmentParameter = "";
        }
        Page page = WiFiCustomerUI.get().getPage();
        page.setUriFragment(
                Convert.concatObj("!",
                        view.getName(),
                        "/",
                        fragmentParameter), false);
    }

    public void reloadGrid() {
        Log.FILE.info("Start");
        ListInfo<NbiSsidExtends> ssidInfo = null;
        try {
            String filterLogin = view.getLoginFilterText();
            if (StringTools.isEmpty(filterLogin)) {
                filterLogin = null;
            } else if (!filterLogin.contains("%") && !filterLogin.contains("?")) {
                filterLogin = "%" + filterLogin + "%";
            }
            final String filterDomain = view.getDomainFilterText();
            final int pageNumber = view.getPageNumber();
            final int pageSize  = view.getPageRowSize();
            final String orderFieldName = view.getOrderFieldName();
            final String orderType = view.getOrderType();
            // The filter is stored before the data call, so it stays set for export even if the
            // request then fails.
            this.filter = new WirelessNetworkFilterParams(filterLogin, filterDomain, "", "");
            ssidInfo = WirelessNetworkDataService.getInstance().getSsidLinkListByDomain(filterLogin, filterDomain, pageSize, pageNumber, orderFieldName, orderType);
            // Export is enabled only when the server reports at least one item.
            if (ssidInfo.getItemSize() == 0L) {
                view.getExportButton().setEnabled(false);
            } else {
                view.getExportButton().setEnabled(true);
            }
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
            // Runs even after a failure, and then hands the view a null result.
            view.showSSIDs(ssidInfo);
        }
        // Reset the selection of a non-empty grid after reloading
        if (view.getGrid().getContainer() != null && view.getGrid().getContainer().size() != 0) {
            view.getGrid().getSelectionModel().reset();
        }
        Log.FILE.info("Finish");

    }

    /**
     * When the lookup fails, the error is logged and shown and null is returned.
     */
    public String getDomainTimezone(String domain) {
        try {
            return DomainTreeDataService.getInstance().getDomainTimezone(domain);
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
        }
        return null;
    }

    @Override
    public NbiSsid reloadItem(NbiSsid ssid) throws NbiObjectNotFoundException {
        Log.FILE.info("Start");
        Log.FILE.info("Reload SSID: %s", ssid);
        try {
            // Asks for page 1 with size 1 and no sort, passing the SSID name unchanged as the name
            // filter, so only the first match is used.
            ListInfo<NbiSsidExtends> ssidInfo = WirelessNetworkDataService.getInstance().getSsidLinkListByDomain(ssid.getName(), ssid.getDomain(), 1, 1, null, null);
            Log.FILE.info("Response : %s", ssidInfo);
            Optional<NbiSsidExtends> first = ssidInfo.getItems().stream().findFirst();
            if (!first.isPresent()) {
                throw new NbiObjectNotFoundException(ssid);
            }
            return first.get();
        } catch (NbiObjectNotFoundException nonfe) {
            throw nonfe;
        } catch (Exception e) {
            Log.FILE.error("Error", e);
            GuiTools.showException(e);
        }
        return ssid;
    }

    @Override
    public ExportProgress<NbiSsidExtends> exportPortion(WirelessNetworkFilterParams filterParams, int pageNumber, int pageSize) throws CyberixException {
        ListInfo<NbiSsidExtends> listInfo = WirelessNetworkDataService.getInstance().getSsidLinkListByDomain(filterParams.getName(), filterParams.getDomain(), pageSize, pageNumber,
                filterParams.getOrderField(), filterParams.getOrderType());
        // The page items are copied into a new list and paired with the server's total item count,
        // which serves as the export total.
        return new ExportProgress<>(new ArrayList<>(listInfo.getItems()), listInfo.getItemSize());
    }

}
