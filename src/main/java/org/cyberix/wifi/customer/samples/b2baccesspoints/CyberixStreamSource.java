package org.cyberix.wifi.customer.samples.b2baccesspoints;

import com.vaadin.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Every getStream() call returns a fresh stream over the same bytes, so they can be read again.
 */
public class CyberixStreamSource implements StreamResource.StreamSource {
    private final byte[] imageBytes;

    public CyberixStreamSource(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    @Override
    public InputStream getStream() {
        return new ByteArrayInputStream(imageBytes);
    }
}
