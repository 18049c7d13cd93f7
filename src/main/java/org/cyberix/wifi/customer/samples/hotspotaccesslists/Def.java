/*
 * Mutable holder for one number of a DEF list. It defines no equals or hashCode, so two rows with
 * the same number stay distinct.
 */
package org.cyberix.wifi.customer.samples.hotspotaccesslists;

/**
 * One editable row of a hotspot DEF list: a number. Rows are told apart by identity, so blank
 * rows can coexist while being edited.
 */
public class Def {

    private String number;

    public Def(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
