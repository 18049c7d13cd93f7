/*
 * A FileDownloader for a StreamResource whose file name is taken from a supplier on every download
 * request. handleConnectorRequest sets the name, lets FileDownloader stream the resource, and then
 * always enables the extended component again through the UI.
 */
package org.cyberix.wifi.customer.samples.pdfdownloader;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.SerializableSupplier;
import com.vaadin.server.StreamResource;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;

import java.io.IOException;

/**
 * Downloads a generated PDF when the extended button is clicked. Each download gets a fresh file
 * name, and the button (disabled on click while the PDF is made) is enabled again afterwards.
 */
public class PDFDownloader extends FileDownloader {

    private final StreamResource resource;
    private final SerializableSupplier<String> fileName;

    public PDFDownloader(StreamResource resource, SerializableSupplier<String> fileName) {
        super(resource);
        this.resource = resource;
        this.fileName = fileName;
    }

    @Override
    public boolean handleConnectorRequest(VaadinRequest request, VaadinResponse response, String path)
            throws IOException {
        // Set before the superclass writes the response, so every download uses the file name
        // supplied for that request.
        resource.setFilename(fileName.get());
        try {
            return super.handleConnectorRequest(request, response, path);
        } finally {
            final UI ui = getUI();
            if (ui != null && getParent() instanceof Component button) {
                // ui.access takes the session lock and queues the change for the client; the
                // button is re-enabled only when the extended parent is a Component.
                ui.access(() -> button.setEnabled(true));
            }
        }
    }
}
