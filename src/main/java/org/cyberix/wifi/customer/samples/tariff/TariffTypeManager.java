/*
 * Routes tariff dialog work by the current tariff type: PCRF goes to a TariffBrasManager, and
 * every other type goes to a TariffPortalManager. Both managers are created once in the
 * constructor and kept when setCurrentType switches the type. Each call therefore picks its target
 * from the type set at that moment. Set the type before opening, filling or validating a dialog.
 */
package org.cyberix.wifi.customer.samples.tariff;

import org.cyberix.wifi.customer.lightui.component.LightDomainWidget;
import org.cyberix.wifi.customer.samples.data.Tariff;

public class TariffTypeManager {
    private Tariff.Type currentType;

    /**
     * Only the bras manager receives the domain widget.
     */
    private final TariffBrasManager brasManager;
    private final TariffPortalManager portalManager;

    public TariffTypeManager(LightDomainWidget domainWidget, Tariff.Type tariffType) {
        this.currentType = tariffType;

        brasManager = new TariffBrasManager(domainWidget);
        portalManager = new TariffPortalManager();
    }

    public Tariff.Type getCurrentType() {
        return currentType;
    }

    /**
     * Only reassigns the field: later calls are redirected, and neither manager is cleared or
     * re-initialised here.
     */
    public void setCurrentType(Tariff.Type currentType) {
        this.currentType = currentType;
    }

    public TariffBrasManager getBrasManager() {
        return brasManager;
    }

    public TariffPortalManager getPortalManager() {
        return portalManager;
    }

    public String getCreateTariffTitle() {
        String result;

        // e.g. a PCRF tariff takes its title from the bras manager, and any other type takes it
        // from the portal manager.
        switch (currentType) {
            case PCRF:
                result = brasManager.getCreateTariffTitle();
                break;
            default:
                result = portalManager.getCreateTariffTitle();
        }
        return result;
    }

    public String getEditTariffTitle(String selectedTariffName) {
        String result;

        switch (currentType) {
            case PCRF:
                result = brasManager.getEditTariffTitle(selectedTariffName);

                break;
            default:
                result = portalManager.getEditTariffTitle(selectedTariffName);
        }
        return result;
    }

    public void clearEditDialog(){
        switch (currentType) {
            case PCRF:
                brasManager.clearEditDialog();
                break;
            default:
                portalManager.clearEditDialog();
        }
    }

    public void initEditDialog() {
        switch (currentType) {
            case PCRF:
                brasManager.initAddDialog();
                break;
            default:
                portalManager.initEditDialog();
        }
    }

    public void initAddDialog() {
        switch (currentType) {
            case PCRF:
                brasManager.initAddDialog();
                break;
            default:
                portalManager.initAddDialog();
        }
    }

    public void setValueFromObjectToGui(Tariff tariff) {
        switch (currentType) {
            case PCRF:
                brasManager.setValueFromObjectToGui(tariff);
                break;
            default:
                portalManager.setValueFromObjectToGui(tariff);
        }
    }

    /**
     * The caller owns the StringBuilder; only the manager for the current type receives it.
     */
    public void validateEditDialog(StringBuilder validateError) {
        switch (currentType) {
            case PCRF:
                brasManager.validateEditDialog(validateError);
                break;
            default:
                portalManager.validateEditDialog(validateError);
        }
    }
}
