/*
 * Reads a licence XML file into a Passport by streaming StAX events. parse opens the file and
 * hands the stream to read. read walks every start element, takes the text directly after it via
 * getText, and maps the element's local name to a Passport setter through the LicProps enum.
 * Unknown element names are logged and skipped, so parsing carries on past them. After the whole
 * document is read, createDate, expireDate and author must all have non-blank text, or the result
 * is rejected; other failures at each level are logged and rewrapped as CyberixException.
 */
package org.cyberix.wifi.customer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.objects.Passport;

public class LicParser {

    /**
     * Element local names recognised in a licence; the constant names must match the tags exactly,
     * case included, because lookup uses valueOf. licence has no switch case, so a licence element
     * is accepted but sets nothing.
     */
    private enum LicProps {
        author,
        expireDate,
        createDate,
        company,
        companyId,
        licenceId,
        comment,
        licence,
        etokenSerial,
        version,
        maxUsers
    }

    /**
     * A null file gives null, not an error. CyberixException passes through unchanged, and any other
     * failure is logged and wrapped in one.
     */
    public Passport parse(File xmlFile) throws CyberixException {
        if (xmlFile == null) {
            return null;
        }

        Log.LIC.debug(() -> "LicParser.read: Start. xmlFile = '" + xmlFile + "'");
        // try-with-resources closes the stream on every path, including when read throws.
        try (InputStream in = new FileInputStream(xmlFile)) {
            Passport result = read(in);
            Log.LIC.debug(() -> "LicParser.read: Finish. fileName = '" + xmlFile + "'");
            return result;
        } catch (CyberixException ex) {
            throw ex;
        } catch (Exception e) {
            Log.LIC.error("error. FILE = " + xmlFile, e);
            throw new CyberixException(e, "Parse FILE '", xmlFile, "' error: ", e);
        }
    }

    /**
     * Builds one Passport from the stream. When a tag repeats, the later text overwrites the
     * earlier one, because each match simply calls the setter again.
     */
    private Passport read(InputStream in) throws CyberixException {
        Passport result = new Passport();
        LicProps prop;
        String tagName;
        String str;

        try {
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // An empty string allows no protocol for fetching external DTDs and schemas. A factory
            // that doesn't recognise these properties throws IllegalArgumentException; that is
            // logged and parsing proceeds without them.
            try {
                inputFactory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                inputFactory.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            } catch (IllegalArgumentException ignored) {
                Log.FILE.debug("Can't set XML constants to protect connection");
            }
            XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();
                if (event.isStartElement()) {
                    StartElement startElement = event.asStartElement();
                    // Only the local part is used, so a prefixed tag such as lic:author still maps
                    // to author.
                    tagName = startElement.getName().getLocalPart();
                    // getText consumes the event after the start tag: for <author> admin </author>
                    // it returns "admin", and for <comment/> or whitespace-only content it returns
                    // null.
                    str = getText(eventReader, tagName);
                    Log.LIC.debug("Licence parser: %s = %s", tagName, str);
                    try {
                        // valueOf throws IllegalArgumentException for a name outside LicProps,
                        // which the catch below turns into a log line.
                        prop = LicProps.valueOf(tagName);
                        switch (prop) {
                        case version:
                            result.setVersion(str);
                            break;
                        case author:
                            result.setUserName(str);
                            break;
                        case company:
                            result.setCompanyName(str);
                            break;
                        case licenceId:
                            result.setLicenceId(str);
                            break;
                        case companyId:
                            result.setCompanyId(str);
                            break;
                        case createDate:
                            result.setLicenceDate(str);
                            break;
                        case expireDate:
                            result.setExpireDate(str);
                            break;
                        case comment:
                            result.setDescr(str);
                            break;
                        case etokenSerial:
                            result.setEtokenSerial(str);
                            break;
                        case maxUsers:
                            result.setMaxUser(str);
                            break;
                        }
                    } catch (Exception e) {
                        // Catches failures from both the enum lookup and the setters; either way
                        // only this element is skipped and the loop goes on.
                        Log.LIC.error("Unknown prop '%s'", tagName);
                    }
                }
            }

            // Checked only after the whole stream is read, so the required tags may appear in any
            // order. A tag that is present but blank still fails here, because getText gives null
            // for blank text.
            if ((result.getLicenceDate() == null) || (result.getExpireDate() == null)
                    || (result.getUserName() == null)) {
                throw new MessageException("Invalid params for creating Passport.");
            }

            return result;
        } catch (CyberixException ex) {
            throw ex;
        } catch (Exception e) {
            Log.LIC.error("error", e);
            throw new CyberixException(e, "Failed to parse licence FILE: \n", e);
        }
    }


    /**
     * Returns the trimmed text of the single event after a start tag, or null when that event is
     * not character data or is empty after trimming. A reader failure is wrapped with the tag name
     * for context.
     */
    private String getText(XMLEventReader eventReader, String tagName) throws CyberixException {
        String result = null;
        try {
            XMLEvent event = eventReader.nextEvent();
            if (event.isCharacters()) {
                Characters characters = event.asCharacters();
                if (characters != null) {
                    result = characters.getData().trim();
                    if (result.length() == 0) {
                        result = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.LIC.error("err %s", e);
            throw new CyberixException(e, "Failed licence parser to get text from tag: ", tagName);
        }
        return result;
    }

}
