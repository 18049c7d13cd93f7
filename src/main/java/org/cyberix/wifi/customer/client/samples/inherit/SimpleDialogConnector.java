/*
 * Client-side connector that pairs the server dialog component with SimpleDialogWidget and
 * SimpleDialogState, and sizes and places the window after every layout pass. Centered windows are
 * resized and centered within the page body, or stretched to fill it when maximized. Other windows
 * are pinned to the bottom-right corner using the state's offsets. State-change handlers move the
 * server-supplied buttons panel into the widget footer and show or hide the footer.
 */
package org.cyberix.wifi.customer.client.samples.inherit;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.client.ui.window.WindowConnector;
import com.vaadin.shared.ui.Connect;
import com.vaadin.shared.ui.window.WindowMode;

import org.cyberix.wifi.customer.samples.inherit.SimpleDialogComponent;

@SuppressWarnings("all")
@Connect(SimpleDialogComponent.class)
public class SimpleDialogConnector extends WindowConnector {

  private static native void debug(String str) /*-{
    console.debug(str);
  }-*/;

  @Override
  public void postLayout() {
    // The parent layout runs first, so the sizing below starts from the window as the base
    // connector left it and is applied last.
    super.postLayout();
    if (getState().centered) {
      if (getState().windowMode != WindowMode.MAXIMIZED) {
        // Body client height and width bound the window, and the state's min and max sizes are
        // passed through; a maxHeight of 0 means no cap.
        getWidget().resizeAndCenter(RootPanel.getBodyElement().getClientHeight(),
                RootPanel.getBodyElement().getClientWidth(),
                getState().minHeight, getState().minWidth,
                getState().maxHeight, getState().maxWidth);
      } else {
        getWidget().resizeInMaximized(RootPanel.getBodyElement().getClientHeight(),
                RootPanel.getBodyElement().getClientWidth());
      }
    } else {
      // Width comes before height and offsetY before offsetX, matching the parameter order of
      // alignBottomRight.
      getWidget().alignBottomRight(RootPanel.getBodyElement().getClientWidth(),
              RootPanel.getBodyElement().getClientHeight(), getState().offsetY, getState().offsetX);
    }
  }

  @Override
  protected Widget createWidget() {
    return GWT.create(SimpleDialogWidget.class);
  }

  @Override
  public SimpleDialogWidget getWidget() {
    return (SimpleDialogWidget) super.getWidget();
  }

  @Override
  public SimpleDialogState getState() {
    return (SimpleDialogState) super.getState();
  }

  @OnStateChange(value = "buttonsPanelConnector")
  void buttonsPanelConnector() {
    // The shared Connector is cast to ComponentConnector, so the buttons panel must be a
    // component. A null reference only logs to the browser console and leaves the footer
    // untouched.
    ComponentConnector c = (ComponentConnector) getState().buttonsPanelConnector;
    if (c != null) {
      getWidget().moveToFooter(c.getWidget());
    } else {
      debug("buttonsPanelConnector is null");
    }
  }

  @OnStateChange(value = "footerVisibility")
  void footerVisibility() {
    // footerVisibility defaults to true in the state, so the footer shows unless the server turns
    // it off.
    if (getState().footerVisibility) {
      getWidget().showFooter();
    } else {
      getWidget().hideFooter();
    }
  }
}
