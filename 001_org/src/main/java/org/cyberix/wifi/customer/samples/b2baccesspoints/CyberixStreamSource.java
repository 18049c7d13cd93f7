package org.cyberix.wifi.customer.samples.b2baccesspoints;

import com.vaadin.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Every getStream() call returns the same stream, so its bytes can be read only once.
 */
public class CyberixStreamSource implements StreamResource.StreamSource {
    private final InputStream stream;

    public CyberixStreamSource(byte[] imageBytes) {
        this.stream = new ByteArrayInputStream(imageBytes);
    }

    @Override
    public InputStream getStream() {
        return stream;
    }
}
