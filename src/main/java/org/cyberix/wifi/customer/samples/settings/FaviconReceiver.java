/*
 * Receives an uploaded icon and writes it over favicon.ico in the theme folder under the
 * application base directory, then shows a success notification. If the file cannot be opened, an
 * error notification is shown and no stream is returned.
 */
package org.cyberix.wifi.customer.samples.settings;

import com.vaadin.server.Page;
import com.vaadin.server.VaadinService;
import com.vaadin.ui.Notification;
import com.vaadin.v7.ui.Upload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.tools.GuiTools;

public class FaviconReceiver implements Upload.Receiver, Upload.SucceededListener,
   Upload.FailedListener {

  public OutputStream receiveUpload(String filename, String mimeType) {
    FileOutputStream fos = null;
    try {
      final String serverCurrPath = VaadinService.getCurrent().getBaseDirectory().getAbsolutePath();
      File file = new File(serverCurrPath + "/VAADIN/themes/wificustomertheme/favicon.ico");
      // Creates the theme folder when it does not exist yet, so opening the output stream does not
      // fail for that reason.
      file.getParentFile().mkdirs();
      fos = new FileOutputStream(file);
    } catch (final FileNotFoundException e) {
      new Notification(Msg.getMessage("upload.openfailed"),
         e.getMessage(),
         Notification.Type.ERROR_MESSAGE).show(Page.getCurrent());
      return null;
    }
    return fos;
  }

  @Override
  public void uploadSucceeded(Upload.SucceededEvent event) {
    GuiTools.showNotification(Msg.getMessage("upload.success", "favicon.ico"));
  }

  public void uploadFailed(Upload.FailedEvent event) {

  }

}
