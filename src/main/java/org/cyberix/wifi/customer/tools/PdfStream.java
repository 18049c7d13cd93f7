/*
 * Renders an XSL-FO string into PDF bytes with Apache FOP as a Vaadin stream source. Every
 * getStream call builds a new FopFactory from fopPath, feeds the content through an identity JAXP
 * transform into FOP's SAX handler and returns the finished PDF from memory. On parse, IO or
 * transform failure it logs the error and the full FO text, then returns null, which callers test
 * for.
 */
package org.cyberix.wifi.customer.tools;

import com.vaadin.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.cyberix.wifi.customer.logging.Log;
import org.xml.sax.SAXException;

public class PdfStream implements StreamResource.StreamSource {
	private static final long SERIAL_VERSION_UID = 6580720404794033932L;

	private final String content;
	private final String fopPath;

	public PdfStream(String content, String fopPath) {
		this.content = content;
		this.fopPath = fopPath;
	}

	@Override
	public InputStream getStream() {
		try {
			final FopFactory fopFactory = FopFactory.newInstance();
			// Lax validation lets FOP accept FO that breaks strict schema rules instead of
			// failing.
			fopFactory.setStrictValidation(false);
			fopFactory.setUserConfig(fopPath);
			fopFactory.setURIResolver(new ClasspathUriResolver());
			FOUserAgent userAgent = getFOUserAgent(fopFactory);
			try (ByteArrayOutputStream fopOut = new ByteArrayOutputStream()) {
				final Fop fop = fopFactory.newFop("application/pdf", userAgent, fopOut);
				final TransformerFactory factory = TransformerFactory.newInstance();
				try {
					// Blocks external DTD and stylesheet access; factories that do not support
					// these attributes throw IllegalArgumentException, and the transform then goes
					// ahead without them.
					factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
					factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
				} catch (IllegalArgumentException e) {
					Log.FILE.debug("Can't set XML constants to protect connection");
				}
				try (ByteArrayInputStream foStream =
						 new ByteArrayInputStream(content.getBytes(StringTools.UTF8))) {
					// With no stylesheet the transformer is an identity copy, passing the parsed
					// FO events straight to FOP.
					final Transformer transformer = factory.newTransformer();
					final Source src = new StreamSource(foStream);
					final Result res = new SAXResult(fop.getDefaultHandler());
					transformer.transform(src, res);
				}
				// The PDF is complete once transform returns, and its bytes are copied into a new
				// array-backed stream.
				return new ByteArrayInputStream(fopOut.toByteArray());
			}
		} catch (SAXException e) {
			Log.L.error("SAXException during getStream : ", e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.L.error("IOException during getStream : ", e);
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			Log.L.error("TransformerConfigurationException during getStream : ", e);
			e.printStackTrace();
		} catch (TransformerException e) {
			Log.L.error("TransformerException during getStream : ", e);
			e.printStackTrace();
		}
		Log.L.error("Check doc syntax: %s", content);
		return null;
	}

	/**
	 * Sets the producer, stamps the current time as the creation date and targets 300 dpi.
	 */
	private FOUserAgent getFOUserAgent(FopFactory factory) {
		FOUserAgent userAgent = factory.newFOUserAgent();
		userAgent.setProducer("Acme Vendor");
		userAgent.setCreationDate(new Date());
		userAgent.setTargetResolution(300);
		return userAgent;
	}
}
