/*
 * Exception carrying two texts built separately: a plain log message and HTML for an error
 * notification. Callers assemble it with Builder. Log-only parts go to the message, UI parts go to
 * the HTML, and separator keeps the pieces apart. delegate routes any throwable: this type logs
 * itself and shows its notification, and anything else is logged to file and shown by its message.
 */
package org.cyberix.wifi.customer.tools;

import com.vaadin.server.Page;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.Log;

/**
 * Тип эксепшена, который нужно конкретным образом отобразить юзеру
 * использование:
 * <p>
 * try {
 * doSomething();
 * } catch (AccessException ex) {
 * DisplayableException.delegate(ex);
 * }
 */
public final class DisplayableException extends CyberixException {

  private String summary;
  /**
   * HTML shown as the notification body; set only by build.
   */
  private String notificationContent;

  /**
   * Always uses code 301, with the builder's log text as the message.
   */
  private DisplayableException(String message, Throwable cause) {
    super(301, message, cause);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static void delegate(Throwable e) {
    if (e instanceof DisplayableException exception) {
      exception.logAndShow();
    } else {
      Log.FILE.error(e.getMessage(), e);
      GuiTools.showErrorNotification(e.getMessage());
    }
  }

  public void logAndShow() {
    log();
    show();
  }

  /**
   * Runs inside UI.access, so a current UI is required; the content is rendered as HTML, not plain
   * text.
   */
  public void show() {
    UI.getCurrent().access(() -> {
      Notification notification = new Notification(Msg.getMessage("Notification.operationNotProcessed"), notificationContent, Notification.Type.ERROR_MESSAGE);
      notification.setStyleName("closable tray error");
      notification.setHtmlContentAllowed(true);
      notification.show(Page.getCurrent());
    });
  }

  public void log() {
    Log.L.error(getMessage(), this);
  }

  public static class Builder {

    private StringBuilder html = new StringBuilder();
    private StringBuilder log = new StringBuilder();
    private Throwable cause;
    private String summary;

    /**
     * Appends to the log text only, with no separator, so it belongs first.
     */
    public Builder summary(String messageSummary) {
      this.log.append(messageSummary);
      return this;
    }

    public Builder uiDescription(String description) {
      html.append(description);
      return this;
    }

    /**
     * A null response is recorded in both texts instead of throwing. For example, code 5 with
     * detail "x" logs as Response code: '5', Detail: 'x'.
     */
    public Builder nbiResponse(NbiResponse response) {
      separator();
      if (response != null) {
        html.append(response.getDetail());
        log.append("Response code: '%s', Detail: '%s'".formatted(response.getCode(), String.valueOf(response.getDetail())));
      } else {
        html.append("Response is null");
        log.append("Response is null");
      }
      return this;
    }

    /**
     * Log only; for example ("u1", "d1") logs Username : 'u1@d1'.
     */
    public Builder username(String username, String domain) {
      separator();
      log.append("Username : '").append(username).append('@').append(domain).append("'");
      return this;
    }

    /**
     * Log only; a null value is appended as "null".
     */
    public Builder object(String name, Object value) {
      separator();
      log.append(name).append(" : ").append(value);
      return this;
    }

    public Builder cause(Throwable cause) {
      this.cause = cause;
      return this;
    }

    /**
     * Unlike cause, this also appends the cause's message to the HTML, with no separator added
     * first.
     */
    public Builder displayCause(Throwable cause) {
      this.cause = cause;
      if (cause != null && cause.getMessage() != null) {
        html.append(cause.getMessage());
      }
      return this;
    }

    /**
     * Adds a space to the log unless the log is empty or already ends with a space. Adds <br> to
     * the HTML unless it already ends with one, so even empty HTML gains a leading <br>.
     */
    private void separator() {
      if (log.length() > 0 && log.charAt(log.length() - 1) != ' ') {
        log.append(' ');
      }
      if (!html.toString().endsWith("<br>")) {
        html.append("<br>");
      }
    }

    /**
     * Each call creates a new exception from the current buffers, and the builder can keep
     * appending afterwards.
     */
    public DisplayableException build() {
      DisplayableException ex = new DisplayableException(log.toString(), cause);
      ex.summary = summary;
      ex.notificationContent = html.toString();
      return ex;
    }

  }

}
