/*
 * Window widget that adds a footer below its contents and sizes itself from its content. After
 * layout the connector calls resizeAndCenter, resizeInMaximized or alignBottomRight. Each of these
 * reads the first child of contents as the scroll area and that element's first child as the
 * content, and returns without change when the content is missing.
 */
package org.cyberix.wifi.customer.client.samples.inherit;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ui.VWindow;

@SuppressWarnings("all")
public class SimpleDialogWidget extends VWindow {
  private Element footer;
  private Element footerWrapper;

  private static native void debug(String str) /*-{
    console.debug(str);
  }-*/;

  public void resizeAndCenter(int screenHeight,
                              int screenWidth,
                              int minHeight,
                              int minWidth,
                              int maxHeight,
                              int maxWidth) {

    // Relies on the scroll area being the first child of contents; constructDOM appends the footer
    // after whatever the base window built.
    Element scrollable = contents.getFirstChildElement();
    Element content = scrollable.getFirstChildElement();

    if (content == null) {
      return;
    }

    int headerH = header != null ? header.getClientHeight() : 0;
    int footerH = footer != null ? footer.getClientHeight() : 0;
    int contentH = content.getClientHeight();
    int decorationH = footerH + headerH;
    int minimalWindowH = Math.max(contentH, minHeight);
    // Body height is the larger of the content height and minHeight, capped by maxHeight (0 means
    // no cap) and by the screen minus header and footer. Example: header 30, footer 40, content
    // 500, minHeight 0, maxHeight 0 and screen 400 give min(330, 500) + 70 = 400, so the body is
    // 330 px and scrolls.
    int finalH = Math.min(
            screenHeight - decorationH,
            Math.min(minimalWindowH, maxHeight != 0 ? maxHeight : minimalWindowH)
    ) + decorationH;

    // Scrolling is turned on only when the final body height is below the needed height. The 20
    // px padding keeps the content clear of the scrollbar.
    if (finalH - decorationH >= minimalWindowH) {
      scrollable.getStyle().setOverflowY(Style.Overflow.HIDDEN);
      if (maxHeight != 0) {
        content.getStyle().clearPaddingRight();
      }
    } else {
      scrollable.getStyle().setOverflowY(Style.Overflow.SCROLL);
      if (maxHeight != 0) {
        content.getStyle().setPaddingRight(20, Style.Unit.PX);
      }
    }

    setHeight(finalH + "px");
    scrollable.getStyle().setHeight(finalH - decorationH, Style.Unit.PX);

    // Width is cleared before measuring so the content reports its natural width rather than the
    // one fixed on the last pass. The result is raised to at least minWidth, and then the content
    // fills 100% of it.
    content.getStyle().clearWidth();
    int contentW = content.getClientWidth();
    int finalW = Math.max(contentW, minWidth);

    setWidth(finalW + "px");
    scrollable.getStyle().setWidth(finalW, Style.Unit.PX);
    content.getStyle().setWidth(100, Style.Unit.PCT);

    // Left centers the rendered width. Top is the smaller of centering the rendered height and
    // centering finalH; for example, a screen of 800 and a finalH of 400 give at most 200.
    int left = screenWidth / 2 - getElement().getClientWidth() / 2;
    int top = Math.min(screenHeight / 2
            - getElement().getClientHeight() / 2,
            (screenHeight - finalH) / 2);
    setPopupPositionNoUpdate(left, top);
  }

  /**
   * Fills the given height and gives the scroll area whatever remains after header and footer, at
   * full width. The content size is not consulted.
   */
  public void resizeInMaximized(int windowHeight, int windowWidth) {
    Element scrollable = contents.getFirstChildElement();
    Element content = scrollable.getFirstChildElement();

    if (content == null) {
      return;
    }

    int headerH = header != null ? header.getClientHeight() : 0;
    int footerH = footer != null ? footer.getClientHeight() : 0;
    int decorationH = footerH + headerH;

    setHeight(windowHeight + "px");
    scrollable.getStyle().setWidth(100, Style.Unit.PCT);
    scrollable.getStyle().setHeight(windowHeight - decorationH, Style.Unit.PX);
  }

  public void alignBottomRight(int screenWidth, int screenHeight, int offsetY, int offsetX) {

    Element scrollable = contents.getFirstChildElement();
    Element content = scrollable.getFirstChildElement();

    if (content == null) {
      return;
    }

    // Offsets are gaps from the right and bottom edges. For example, a screen width of 1000, a
    // window width of 300 and an offsetX of 10 give a left of 690.
    int left = screenWidth - getElement().getClientWidth() - offsetX;
    int top = screenHeight - getElement().getClientHeight() - offsetY;
    setPopupPositionNoUpdate(left, top);
  }

  /**
   * The body is empty, so scroll events on the window do nothing here.
   */
  @Override
  public void onScroll(final ScrollEvent event) {
  }

  @Override
  protected void constructDOM() {
    super.constructDOM();

    // The footer is built once, with an inner wrapper that receives the buttons panel element in
    // moveToFooter. Hiding the footer hides the wrapper with it.
    footer = DOM.createDiv();
    footer.addClassName("footer-body");

    footerWrapper = DOM.createDiv();
    footerWrapper.setClassName("footer-wrapper");

    footer.appendChild(footerWrapper);
    contents.appendChild(footer);
  }

  /**
   * Routes every position update through setPopupPositionNoUpdate, the same call the sizing
   * methods use.
   */
  @Override
  public void setPopupPosition(int left, int top) {
    setPopupPositionNoUpdate(left, top);
  }

  public void moveToFooter(Widget widget) {
    footerWrapper.appendChild(widget.getElement());
  }

  public void hideFooter() {
    footer.getStyle().setDisplay(Style.Display.NONE);
  }

  public void showFooter() {
    footer.getStyle().clearDisplay();
  }
}
