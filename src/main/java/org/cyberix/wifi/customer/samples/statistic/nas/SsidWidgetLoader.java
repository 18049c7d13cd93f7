/*
 * Supplies the SSID dropdown on the NAS statistics page with one shared list, which reload refills
 * from the statistics service for the selected domains. The widget reads the list through
 * loadSSID, and reload keeps the earlier selection if it is still offered.
 */
package org.cyberix.wifi.customer.samples.statistic.nas;

import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.IReload;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.tools.DomainTools;
import org.cyberix.wifi.customer.tools.GuiTools;
import org.cyberix.wifi.customer.widget.DomainWidget;
import org.cyberix.wifi.customer.widget.ssid.DomainSsidWidget;
import org.cyberix.wifi.customer.widget.ssid.SSIDLoader;

/**
 * Class for loading SSID dropbox in Nas stats page
 *
 */
class SsidWidgetLoader implements SSIDLoader, IReload {

    /**
     * Created once and returned by every loadSSID call, so reload changes what the widget sees
     * without handing out a new object.
     */
    private final ListInfo<NbiNameDomain> values;
    private DomainWidget domainWidget;
    private DomainSsidWidget ssidWidget;

    SsidWidgetLoader(DomainWidget domainWidget, DomainSsidWidget ssidWidget) {
        this.values = new ListInfo<>();
        this.domainWidget = domainWidget;
        this.ssidWidget = ssidWidget;
    }

    @Override
    public ListInfo<NbiNameDomain> loadSSID() {
        return values;
    }

    @Override
    public void reload() {
        // Read before the list is cleared so the previous selection can be restored afterwards.
        NbiNameDomain oldValue = (NbiNameDomain) ssidWidget.getValue();
        // Clearing first means no domain, a null or empty result, or a service error leaves an
        // empty list rather than stale entries.
        this.values.getItems().clear();
        if (!domainWidget.getValue().isEmpty()) {
            try {
                String fullDomain = DomainTools.getDomainsAsStr(domainWidget.getValue());

                List<NbiNameDomain> data = NbiDataStatisticService.getInstance().getSSIDList(
                        fullDomain);
                if (data != null && !data.isEmpty())
                    values.setItems(data);
                // If the previous selection is still offered, it stays selected.
                // The match depends on NbiNameDomain equality.
                if (oldValue != null && values.getItems().contains(oldValue))
                    ssidWidget.setValue(oldValue);
            } catch (CyberixException exception) {
                // On failure the list stays empty.
                GuiTools.showErrorNotification(exception.getMessage());
            }
        }
    }
}
