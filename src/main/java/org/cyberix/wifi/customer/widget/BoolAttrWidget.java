/*
 * An attribute widget for boolean values that only passes its arguments, including the
 * enable-checkbox choice, to AbstractAttrWidget.
 */
package org.cyberix.wifi.customer.widget;

import com.vaadin.v7.ui.AbstractField;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttr;

public class BoolAttrWidget extends AbstractAttrWidget {
    public BoolAttrWidget(NbiAuthAttr attr, AbstractField field,
            boolean useEnableCheckbox) {
        super(attr, field, useEnableCheckbox);
    }

}
