/*
 * Vaadin file downloader that serves an in-memory byte array under a name taken from a
 * FileInfoProvider. The StreamResource is built once when the downloader is constructed, but its
 * stream source lambda runs on each download request, posting a DownloadReportEvent for the
 * current user and returning a stream over the bytes.
 */
package org.cyberix.wifi.customer.export.ui;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.StreamResource;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

import org.apache.logging.log4j.Logger;
import org.cyberix.wifi.customer.eventbus.StaticEventBus;
import org.cyberix.wifi.customer.eventbus.events.DownloadReportEvent;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;

public class ExportDownloader extends FileDownloader {
  private static final Logger LOG = Log.EXPORT;
  private static final String DOWNLOAD_REPORT_MESSAGE = "User download report";

  public ExportDownloader(FileInfoProvider provider, byte[] file) {
    super(getStreamResource(provider, file));
  }

  private static StreamResource getStreamResource(FileInfoProvider provider, byte[] file) {
    String fileName = provider.getFileName();
    // A null name, as ExportsPanel's provider returns when the selection is not exactly one row,
    // falls back to unknown.csv.
    if (fileName == null) {
      fileName = "unknown.csv";
    }
    // The intersection cast makes the lambda Serializable, so it can be stored with the resource
    // when Vaadin serializes the session.
    return new StreamResource((StreamResource.StreamSource & Serializable)
        () -> getStreamSource(provider, file),
      fileName);
  }

  private static ByteArrayInputStream getStreamSource(FileInfoProvider provider, byte[] file) {
    try (ByteArrayInputStream bais = new ByteArrayInputStream(file)) {
      // The event is posted asynchronously before the stream is returned, so it fires once per
      // download request rather than once per downloader.
      StaticEventBus.getInstance().post(new DownloadReportEvent(DOWNLOAD_REPORT_MESSAGE, provider,
        CurrentUser.get())).asynchronously();
      LOG.debug("Open download stream");
      return bais;
    } catch (IOException e) {
      LOG.error("Failed download stream");
    }
    return null;
  }

  @Override
  public boolean handleConnectorRequest(VaadinRequest request, VaadinResponse response, String path)
      throws IOException {
    LOG.debug("handleConnectorRequest");
    return super.handleConnectorRequest(request, response, path);
  }

  public interface FileInfoProvider {
    String getId();

    String getFileName();

    void onError();

    void onEmptySelection();
  }
}
