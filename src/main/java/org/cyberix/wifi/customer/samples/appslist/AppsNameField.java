/*
 * A text field for an apps-list name, with the apps-list name hint attached.
 */
package org.cyberix.wifi.customer.samples.appslist;

import com.vaadin.v7.ui.TextField;

import org.cyberix.wifi.customer.component.field.Hint;

public class AppsNameField extends TextField {

    public AppsNameField() {
        Hint.appsListName().addTo(this);
    }
}
