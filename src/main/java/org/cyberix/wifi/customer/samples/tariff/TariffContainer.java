/*
 * Holds three tariff lists, one per TariffType, together with an integer hash, and
 * getTariffsByType picks the list that matches a given type.
 */
package org.cyberix.wifi.customer.samples.tariff;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiSingleTariffWithBrasAttrs;

public class TariffContainer {
    /**
     * Starts at 0 and is only stored and returned here.
     */
    private Integer hash = 0;
    private List<NbiSingleTariffWithBrasAttrs> enterpriseTariffs = new ArrayList<>();
    private List<NbiSingleTariffWithBrasAttrs> portalTariffs = new ArrayList<>();
    private List<NbiSingleTariffWithBrasAttrs> brasTariffs = new ArrayList<>();

    public TariffContainer() {
    }

    public Integer getHash() {
        return hash;
    }

    public void setHash(Integer hash) {
        this.hash = hash;
    }

    /**
     * The getters return the stored list itself, so changes made through it alter this container,
     * and the setters keep the caller's list reference.
     */
    public List<NbiSingleTariffWithBrasAttrs> getEnterpriseTariffs() {
        return enterpriseTariffs;
    }

    public void setEnterpriseTariffs(List<NbiSingleTariffWithBrasAttrs> enterpriseTariffs) {
        this.enterpriseTariffs = enterpriseTariffs;
    }

    public List<NbiSingleTariffWithBrasAttrs> getPortalTariffs() {
        return portalTariffs;
    }

    public void setPortalTariffs(List<NbiSingleTariffWithBrasAttrs> portalTariffs) {
        this.portalTariffs = portalTariffs;
    }

    public List<NbiSingleTariffWithBrasAttrs> getBrasTariffs() {
        return brasTariffs;
    }

    public void setBrasTariffs(List<NbiSingleTariffWithBrasAttrs> brasTariffs) {
        this.brasTariffs = brasTariffs;
    }

    /**
     * Enterprise maps to enterpriseTariffs, Hotspot to portalTariffs and Bras to brasTariffs. Any
     * other constant falls through to null, and a null type throws NullPointerException from the
     * switch.
     */
    public List<NbiSingleTariffWithBrasAttrs> getTariffsByType(TariffType type) {
        switch (type) {
        case Enterprise:
            return enterpriseTariffs;
        case Hotspot:
            return portalTariffs;
        case Bras:
            return brasTariffs;
        }
        return null;
    }

}
