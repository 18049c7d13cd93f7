/*
 * A JAXP URIResolver that serves "classpath:" references from this class's class loader. It
 * removes the prefix and one leading slash, looks up the resource, and returns a StreamSource with
 * the resource URL as its system id. A classpath reference that cannot be found throws instead of
 * returning null.
 */
package org.cyberix.wifi.customer.tools;

import java.io.IOException;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Lets FOP read "classpath:" URIs (fonts, images) from the application's classpath. Any other URI
 * gives null, so FOP resolves it the usual way.
 */
public class ClasspathUriResolver implements URIResolver {
    private static final String PREFIX = "classpath:";

    @Override
    public Source resolve(String href, String base) throws TransformerException {
        // Returning null lets the transformer's own resolution handle every other URI, and a null
        // href as well.
        if (href == null || !href.startsWith(PREFIX)) {
            return null;
        }
        // Both "classpath:/fonts/a.ttf" and "classpath:fonts/a.ttf" look up "fonts/a.ttf", because
        // class-loader names have no leading slash; base is not used.
        URL url = ClasspathUriResolver.class.getClassLoader().getResource(href.substring(PREFIX.length()).replaceFirst("^/", ""));
        if (url == null) {
            // Throwing here stops the default resolver from then trying to read the text as an
            // ordinary path.
            throw new TransformerException("Resource not found: " + href);
        }
        try {
            // The resource URL becomes the system id, so relative references inside the resource
            // resolve next to it.
            return new StreamSource(url.openStream(), url.toExternalForm());
        } catch (IOException e) {
            throw new TransformerException(e);
        }
    }
}
