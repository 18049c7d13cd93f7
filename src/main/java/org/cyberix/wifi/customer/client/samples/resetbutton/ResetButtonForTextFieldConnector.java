/*
 * Client connector that places a clear button after a VTextField when the field is attached. A
 * click on the button runs reset, which empties the widget, sends the change to the server and
 * returns focus to the field.
 */
package org.cyberix.wifi.customer.client.samples.resetbutton;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.DOM;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.shared.ui.Connect;
import com.vaadin.v7.client.ui.VTextField;

import org.cyberix.wifi.customer.samples.ResetButtonForTextField;

/**
 * Adds a button beside a text field that empties it and sends the change to the server.
 */
@SuppressWarnings("all")
@Connect(ResetButtonForTextField.class)
public class ResetButtonForTextFieldConnector extends AbstractExtensionConnector
        implements AttachEvent.Handler {
  private static final String BUTTON = "resetbuttonfortextfield-button";
  private VTextField textField;
  private Element button;

  @Override
  protected void extend(ServerConnector target) {
    // The cast limits this extension to the legacy text field widget; any other widget fails here
    // with a ClassCastException.
    textField = (VTextField) ((ComponentConnector) target).getWidget();
    button = DOM.createDiv();
    button.addClassName(BUTTON);
    button.setInnerHTML("&#x2715;");
    textField.addAttachHandler(this);
  }

  /**
   * A click runs reset and is stopped there, so it does not reach the field's ancestors.
   */
  public native void addResetListener(Element button) /*-{
      var connector = this;
      button.onclick = function (ev) {
          connector.@org.cyberix.wifi.customer.client.samples.resetbutton.ResetButtonForTextFieldConnector::reset()();
          ev.stopPropagation();
      };
  }-*/;

  public void reset() {
    textField.setValue("");
    // setValue changes only the browser side; valueChange sends the empty value, or the server
    // would keep the old text.
    textField.valueChange(false);
    // Focus goes back to the field so the user can type at once.
    textField.getElement().focus();
  }

  @Override
  public void onAttachOrDetach(AttachEvent event) {
    if (event.isAttached()) {
      Element field = textField.getElement();
      field.getParentElement().insertAfter(button, field);
      // Rebound on each attach; assigning onclick replaces the earlier handler, so one click never
      // runs reset twice.
      addResetListener(button);
    }
  }
}
