/*
 * Reads the radio interfaces of an access point from an XML stream with a StAX event reader and
 * adds one ApRadioInfo per radio element to the given ListInfo. It makes the same single forward
 * pass as ApInfoXmlParser: a radio start tag opens a new object, later field tags fill that object
 * through getText, and tags before the first radio are dropped. Unlike that parser, it reads no
 * total element and takes the item size from the list's own item count once the stream ends.
 */
package org.cyberix.wifi.customer.samples.apinfo;

import java.io.InputStream;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;

/**
 * Holds no fields. Each parse call builds its own factory and reader, so one instance can serve
 * repeated calls.
 */
public class ApRadioInfoXmlParser {
    /**
     * Adds items to resultList, then sets its item size. Throws CyberixException on unreadable XML
     * or a failed text read.
     */
    public void parse(ListInfo<ApRadioInfo> resultList, InputStream in) throws CyberixException {
        try {
            // The radio currently being filled. It is null until the first radio tag, so field
            // tags before it are dropped.
            ApRadioInfo apInfo = null;

            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            try {
                // Empty values for both properties keep the reader from loading external DTDs or
                // schemas. If the factory rejects them, parsing continues with only a debug log.
                inputFactory.setProperty("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
                inputFactory.setProperty("http://javax.xml.XMLConstants/property/accessExternalSchema", "");
            } catch (IllegalArgumentException ex) {
                Log.FILE.debug("Can't set XML constants to protect connection");
            }
            XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();
                if (event.isStartElement()) {
                    StartElement startElement = event.asStartElement();
                    // Local names are compared case-sensitively. Status, Mode, ChannelBandwidth,
                    // WDS and TxPower must arrive capitalized, while index, channel and frequency
                    // must be lower case, so a lower-case status element falls to default and is
                    // ignored.
                    String tagName = startElement.getName().getLocalPart();

                    switch (tagName) {
                        case "radio":
                            apInfo = new ApRadioInfo();
                            resultList.addItem(apInfo);
                            break;
                        case "index":
                            // The index text is stored as the radio's name, since ApRadioInfo has
                            // no index field. It is read before the null check, as are TxPower,
                            // channel and frequency, while Status, Mode, ChannelBandwidth and WDS
                            // are read only when a radio is open.
                            String index = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setName(index);
                            }
                            break;
                        case "Status":
                            if (apInfo != null) {
                                apInfo.setStatus(getText(eventReader));
                            }
                            break;
                        case "Mode":
                            if (apInfo != null) {
                                apInfo.setMode(getText(eventReader));
                            }
                            break;
                        case "ChannelBandwidth":
                            if (apInfo != null) {
                                apInfo.setChannelBandwidth(getText(eventReader));
                            }
                            break;
                        case "WDS":
                            if (apInfo != null) {
                                apInfo.setWds(getText(eventReader));
                            }
                            break;
                        case "TxPower":
                            String txPower = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setTxPower(txPower);
                            }
                            break;
                        case "channel":
                            String channel = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setChannel(channel);
                            }
                            break;
                        case "frequency":
                            String frequency = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setFrequency(frequency);
                            }
                            break;
                        // Unlisted tags are skipped, and the main loop passes over their text.
                        default:
                    }
                }
            }

            // Item size is taken from the list's item count after parsing, not from any element in
            // the stream.
            resultList.setItemSize(resultList.getItems().size());
        } catch (CyberixException ex) {
            // A CyberixException from getText passes through unchanged. Other exceptions below are
            // logged and wrapped with the system error key, which leaves radios already added in
            // the list and the item size unset.
            throw ex;
        } catch (Exception e) {
            Log.FILE.error("error", e);
            throw new CyberixException(e,
                    new Object[]{Msg.getMessage("view.td_info.xml_parser.error.system", new Object[]{e})});
        }
    }

    /**
     * Получает следующие символы.
     *
     * @param eventReader - парсер.
     * @return текст.
     * @throws CyberixException если что-то пошло не так.
     */
    private String getText(XMLEventReader eventReader) throws CyberixException {
        String result = null;
        try {
            XMLEvent event = eventReader.nextEvent();
            if (event.isCharacters()) {
                Characters characters = event.asCharacters();
                if (characters != null) {
                    // Reads the text after the start tag, joining adjacent character events. Empty,
                    // whitespace-only or non-text content gives null.
                    StringBuilder text = new StringBuilder(characters.getData());
                    while (eventReader.hasNext() && eventReader.peek().isCharacters()) {
                        text.append(eventReader.nextEvent().asCharacters().getData());
                    }
                    // Trimming removes surrounding whitespace, so text of a space, 36 and a space
                    // gives 36. Afterwards the reader's next event is the non-text event that
                    // follows, which the main loop skips.
                    result = text.toString().trim();
                    if (result.length() == 0) {
                        result = null;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            // Wrapped with the text error key. parse rethrows it unchanged.
            Log.FILE.error("err %s", e);
            throw new CyberixException(e,
                    new Object[]{Msg.getMessage("view.td_info.xml_parser.error.text", new Object[]{e})});
        }
    }
}
