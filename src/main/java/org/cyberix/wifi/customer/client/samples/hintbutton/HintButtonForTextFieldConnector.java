/*
 * Client connector of the hint extension. extend builds the "?" div. Each attach inserts it after
 * the field and binds its native handlers. A click runs showHint, which reads HintButtonState anew
 * every time, so the popup always shows the caption, hint and tooltip last sent by the server.
 */
package org.cyberix.wifi.customer.client.samples.hintbutton;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.client.ui.VOverlay;
import com.vaadin.shared.ui.Connect;

import org.cyberix.wifi.customer.samples.hintbutton.HintButtonForTextField;

/**
 * Adds a "?" button beside a field; a click shows the hint in a popup below the button, and a
 * click on the popup (or outside it) closes it.
 */
@Connect(HintButtonForTextField.class)
public class HintButtonForTextFieldConnector extends AbstractExtensionConnector
        implements AttachEvent.Handler {
  private static final String BUTTON = "hintbuttonfortextfield-button";
  private static final String POPUP = "hintbuttonfortextfield-popup";
  /**
   * The extended component's widget: the button is placed after its element, and it owns each
   * popup.
   */
  private Widget field;
  private Element button;

  @Override
  protected void extend(ServerConnector target) {
    field = ((ComponentConnector) target).getWidget();
    button = DOM.createDiv();
    button.addClassName(BUTTON);
    button.setInnerText("?");
    field.addAttachHandler(this);
  }

  @Override
  public HintButtonState getState() {
    return (HintButtonState) super.getState();
  }

  /**
   * Plain DOM handlers. A click calls showHint, and stopPropagation keeps the click away from the
   * button's ancestors. Returning false from mousedown cancels its default action, so pressing the
   * button does not move focus or select text.
   */
  public native void addShowListener(Element button) /*-{
      var connector = this;
      button.onclick = function (ev) {
          connector.@org.cyberix.wifi.customer.client.samples.hintbutton.HintButtonForTextFieldConnector::showHint()();
          ev.stopPropagation();
      };
      button.onmousedown = function () {
          return false;
      };
  }-*/;

  public void showHint() {
    // The true argument makes the overlay auto-hide, so a click outside it also closes it; each
    // click on the button builds a new overlay.
    final VOverlay popup = new VOverlay(true);
    popup.setOwner(field);
    popup.addStyleName(POPUP);
    final HintButtonState state = getState();
    final StringBuilder html = new StringBuilder();
    // The caption is optional; when present it becomes a bold first line above the hint.
    if (state.caption != null) {
      // Caption and hint are joined as HTML, not text, so markup in them is rendered.
      html.append("<b>").append(state.caption).append("</b><br>");
    }
    // A null hint gives an empty body, so a caption alone still shows.
    html.append(state.hint == null ? "" : state.hint);
    final HTML content = new HTML(html.toString());
    content.addClickHandler(event -> popup.hide());
    if (state.clickToCloseTooltip != null) {
      content.setTitle(state.clickToCloseTooltip);
    }
    popup.setWidget(content);
    // The popup's top-left corner sits under the button's bottom-left corner, in page coordinates.
    popup.setPopupPosition(button.getAbsoluteLeft(), button.getAbsoluteBottom());
    popup.show();
  }

  @Override
  public void onAttachOrDetach(AttachEvent event) {
    if (event.isAttached()) {
      Element element = field.getElement();
      // Runs on every attach. Assigning onclick and onmousedown again replaces the earlier
      // handlers, so they never pile up.
      element.getParentElement().insertAfter(button, element);
      addShowListener(button);
    }
  }
}
