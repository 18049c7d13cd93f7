/*
 * Client connector for the server extension on a password field. extend builds a hidden warning
 * div. Each time the field is attached, the div is placed right after it. Every key release then
 * shows or hides the div from the browser's CapsLock modifier state.
 */
package org.cyberix.wifi.customer.client.samples.capslockwarning;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.shared.ui.Connect;

import org.cyberix.wifi.customer.samples.capslockwarning.CapsLockWarningForPasswordField;

/**
 * Shows a warning beside a password field while CapsLock is on.
 */
@Connect(CapsLockWarningForPasswordField.class)
public class CapsLockWarningForPasswordFieldConnector extends AbstractExtensionConnector
        implements AttachEvent.Handler, KeyUpHandler {
  private static final String WARNING = "capslockwarning";
  /**
   * The widget of the extended component, kept for both the attach and the key handlers.
   */
  private Widget passwordField;
  private Element warning;

  @Override
  protected void extend(ServerConnector target) {
    passwordField = ((ComponentConnector) target).getWidget();
    warning = DOM.createDiv();
    warning.addClassName(WARNING);
    warning.setInnerText("Caps Lock");
    // Hidden at first, because the CapsLock state is unknown until the first key is released.
    warning.getStyle().setProperty("display", "none");
    passwordField.addAttachHandler(this);
    passwordField.addDomHandler(this, KeyUpEvent.getType());
  }

  @Override
  public void onAttachOrDetach(AttachEvent event) {
    if (event.isAttached()) {
      Element field = passwordField.getElement();
      // Inserted only on attach, because the field has no parent element before it is in the page;
      // the same div is reused on every attach.
      field.getParentElement().insertAfter(warning, field);
    }
  }

  @Override
  public void onKeyUp(KeyUpEvent event) {
    // An empty display value falls back to the stylesheet's setting, so the class name decides how
    // the shown warning looks.
    warning.getStyle().setProperty("display", isCapsLockOn(event.getNativeEvent()) ? "" : "none");
  }

  /**
   * Browsers without getModifierState give false here, so the warning stays hidden; the double
   * negation turns the result into a strict boolean.
   */
  private static native boolean isCapsLockOn(Object event) /*-{
      return !!(event.getModifierState && event.getModifierState("CapsLock"));
  }-*/;
}
