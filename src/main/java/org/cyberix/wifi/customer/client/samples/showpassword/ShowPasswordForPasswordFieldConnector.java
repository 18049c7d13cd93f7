/*
 * Client extension that puts a toggle button next to a password field and switches the input
 * between hidden and plain text. extend records the field, forces its type to password and builds
 * the button. The button is inserted beside the field and wired to clicks only once the field is
 * attached. Each click flips the type and the glyph.
 */
package org.cyberix.wifi.customer.client.samples.showpassword;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.DOM;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.shared.ui.Connect;
import com.vaadin.v7.client.ui.VPasswordField;

import org.cyberix.wifi.customer.samples.showpassword.ShowPasswordForPasswordField;

@SuppressWarnings("all")
@Connect(ShowPasswordForPasswordField.class)
public class ShowPasswordForPasswordFieldConnector extends AbstractExtensionConnector
        implements AttachEvent.Handler {
  private VPasswordField passwordField;
  /**
   * Built in extend but placed in the DOM only from onAttach, because placing it needs the field's
   * parent element.
   */
  private transient Element button = null;
  private static final String BUTTON = "showpasswordfrompasswordfield-button";
  private static final String FONT_AWESOME = "FontAwesome";
  private static final String FA_EYE_CODE = "&#xf06e";
  private static final String FA_SLASH_EYE_CODE = "&#xf070";

  @Override
  protected void extend(ServerConnector serverConnector) {
    modifyTargetField((ComponentConnector) serverConnector);
    passwordField.getElement().setPropertyString("type", "password");
    createButton();
  }

  private void createButton() {
    button = DOM.createDiv();
    button.addClassName(BUTTON);
    button.addClassName(FONT_AWESOME);
    // Starts with the glyph for the hidden state, matching the password type set in extend.
    button.setInnerHTML(FA_SLASH_EYE_CODE);
  }

  private void modifyTargetField(ComponentConnector target) {
    passwordField = (VPasswordField) target.getWidget();
    passwordField.addAttachHandler(this);
  }

  /**
   * Clicks call visibilityChange and stop the event from reaching ancestors. Returning false from
   * mousedown and contextmenu cancels the browser's default actions for those events on the
   * button.
   */
  public native void addChangePasswordVisibilityListener(Element button) /*-{
      var intentionalChange = this;
      button.onclick = function (ev) {
          intentionalChange.@org.cyberix.wifi.customer.client.samples.showpassword.ShowPasswordForPasswordFieldConnector::visibilityChange()();
          ev.stopPropagation();
      };

      button.onmousedown = function () {
          return false;
      };
      button.oncontextmenu = function () {
          return false;
      };
  }-*/;

  public void visibilityChange() {
    updatePasswordVisibility();
    // Focus returns to the field after each toggle.
    passwordField.getElement().focus();
  }

  private void updatePasswordVisibility() {
    // Any type other than exactly password, including text, flips back to password.
    if (passwordField.getElement().getPropertyString("type").equals("password")) {
      button.setInnerHTML(FA_EYE_CODE);
      passwordField.getElement().setPropertyString("type", "text");
    } else {
      button.setInnerHTML(FA_SLASH_EYE_CODE);
      passwordField.getElement().setPropertyString("type", "password");
    }
  }

  @Override
  public void onAttachOrDetach(AttachEvent event) {
    // Detach events are ignored.
    if (event.isAttached()) {
      onAttach();
    }
  }

  private void onAttach() {
    Element textFieldElement = passwordField.getElement();
    // The field must have a parent at this point. Inserting the same button element on a later
    // attach moves it rather than duplicating it.
    textFieldElement.getParentElement().insertAfter(button, textFieldElement);
    addChangePasswordVisibilityListener(button);
  }
}
