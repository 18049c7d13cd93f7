/*
 * Shows a feedback prompt as a modal dialog with a text and a button that opens the given link in
 * a new browser tab. Clicking the button marks feedback as left for the current login, unless test
 * mode is on, and closes the window. Any other close goes through close(). A mandatory window is
 * not closed the first time: it becomes a non-modal, non-closable window parked at the bottom
 * right. Otherwise the current time is stored as the suspend time, again skipped in test mode. The
 * click listener and close() share the linkBtnClicked, minimized, testMode and mandatory flags, so
 * setTestMode and setMandatory take effect for any click or close that happens after them.
 */
package org.cyberix.wifi.customer.samples.feedback;

import com.vaadin.server.BrowserWindowOpener;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Date;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.feedback.FeedbackRepository;
import org.cyberix.wifi.customer.samples.inherit.SimpleDialogComponent;

public class FeedbackNotificationWindow extends SimpleDialogComponent {
  private final Label mainNotificationText = new Label();
  private final Button linkBtn = new Button();
  private boolean mandatory = false;
  private boolean testMode = false;
  /**
   * Set by the click listener just before it calls close(), so close() goes straight to the real
   * close and skips both minimizing and the suspend-time write.
   */
  private boolean linkBtnClicked = false;
  /**
   * Looked up from the Spring context when the window is built; it serves both the feedback-left
   * flag and the suspend-time update.
   */
  private FeedbackRepository feedbackManager =
      SpringApplicationContextProvider.getBean(FeedbackRepository.class);
  /**
   * Becomes true on the first close of a mandatory window and is never reset, so the second close
   * takes the normal path.
   */
  private boolean minimized = false;

  public FeedbackNotificationWindow(String headerCaption, String mainText, String link) {
    VerticalLayout msgLayout = new VerticalLayout();
    msgLayout.setMargin(true);
    msgLayout.setSpacing(true);

    // TODO use msg
    mainNotificationText.setValue(mainText);

    linkBtn.setCaption(Msg.getMessage("feedback.greeting.go"));
    linkBtn.setIcon(FontAwesome.LINK);
    linkBtn.setId("feedback-notification-window-link-button");

    // The opener makes the browser open the link in a new window on the client side, while the
    // server-side click listener below does the bookkeeping.
    BrowserWindowOpener newTabOpenner = new BrowserWindowOpener(link);
    newTabOpenner.extend(linkBtn);
    linkBtn.addClickListener(
        (Button.ClickListener & Serializable)
            e -> {
              // Для режима тестирования, записывать настройки в базу запрещено

              if (!testMode) {
                try {
                  // A failure here is only logged; the listener still sets the flag and closes the
                  // window.
                  feedbackManager.updateFeedbackLeftFlag(
                      CurrentUser.get().getLogin(), true); // Не отображать если перешли по ссылке
                } catch (CyberixException e1) {
                  Log.L.error("Failed to update feedback data: " + e1);
                }
              }
              linkBtnClicked = true;
              close();
            });

    msgLayout.addComponents(mainNotificationText);
    setContent(msgLayout);
    addFooter(linkBtn);

    setCaption(headerCaption);
    setModal(true);
    setResizable(false);
    setDraggable(false);
    setHeightUndefined();
    setWidthUndefined();
  }

  /**
   * Установить окно в режим тестирования (данные обратной связи в базу записываться не будут)
   *
   * @param testMode Флаг тестового режима
   */
  public void setTestMode(boolean testMode) {
    this.testMode = testMode;
  }

  public boolean isMandatory() {
    return mandatory;
  }

  public void setMandatory(boolean mandatory) {
    this.mandatory = mandatory;
  }

  /**
   * Subtracts the window size from the UI size to get the top-left corner. For example, a UI 1280
   * by 800 and a window 400 by 200 give x 880 and y 600.
   */
  public void setPositionToBottomRight() {
    this.setPositionX((int) (UI.getCurrent().getWidth() - this.getWidth()));
    this.setPositionY((int) (UI.getCurrent().getHeight() - this.getHeight()));
  }

  @Override
  public void close() {
    // Three cases. If the link was clicked, the window really closes. If it is mandatory and not
    // yet minimized, it is minimized instead of closed. In every other case the suspend time is
    // written and the window closes.
    if (!linkBtnClicked)
      if (mandatory && !minimized) {

        minimized = true;
        setModal(false);
        // Removes the window's close control so the minimized prompt stays on screen.
        setClosable(false);
        setPositionToBottomRight();
        Log.L.debug("Set feedback window minimized");
      } else {

        // Для режима тестирования, записывать настройки в базу запрещено
        if (!testMode) {
          try {
            // Stamps the current moment as the suspend time for this login. This happens on a
            // plain close of a non-mandatory window or on the second close of a mandatory one.
            feedbackManager.updateFeedbackSuspendTime(CurrentUser.get().getLogin(), new Date());
          } catch (CyberixException e1) {
            Log.L.error("Failed to update feedback data: " + e1);
          }
        }
        super.close();
      }
    else // close window
    super.close();
  }
}
