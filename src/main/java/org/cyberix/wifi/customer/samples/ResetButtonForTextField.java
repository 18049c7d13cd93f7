/*
 * Server extension that attaches a reset button to a legacy text field; the static extend creates
 * a new instance and binds it to the field.
 */
package org.cyberix.wifi.customer.samples;

import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.AbstractExtension;
import com.vaadin.v7.ui.TextField;

@SuppressWarnings("all")
public class ResetButtonForTextField extends AbstractExtension {
  public static void extend(TextField field) {
    new ResetButtonForTextField().extend((AbstractClientConnector) field);
  }
}
