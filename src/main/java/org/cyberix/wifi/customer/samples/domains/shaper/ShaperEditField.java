/*
 * Integer input field limited to the ShaperCons range, used for each shaper rate.
 */
package org.cyberix.wifi.customer.samples.domains.shaper;

import org.cyberix.wifi.customer.samples.crud.IntNumberField;

public class ShaperEditField extends IntNumberField {

    public ShaperEditField() {
        super(false);
        setMinValue(ShaperCons.MIN);
        setMaxValue(ShaperCons.MAX);
    }

}
