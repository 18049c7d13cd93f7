/*
 * Reads an access-point list from an XML stream in one forward pass with a StAX event reader and
 * fills the given ListInfo with ApInfo objects. Each device start tag creates a new ApInfo and
 * adds it to the list at once. The field tags that follow are read through getText and stored on
 * that most recent object, so field order inside a device does not matter, but a field only lands
 * on the device opened before it. The text of a total element becomes the list's item size once
 * the stream ends.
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
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;

/**
 * Парсит XML-ответ и складывает данные в список.
 */
public class ApInfoXmlParser {

    /**
     * Парсит простой список AP.
     *
     * @param resultList - список, куда будет помещен результат.
     * @param in         - входной поток.
     * @throws CyberixException если что-то пошло не так.
     */

    public void parse(ListInfo<ApInfo> resultList, InputStream in) throws CyberixException {
        try {
            // Stays -2 when the stream has no total element, and setItemSize still runs after the
            // loop, so the list then gets -2 rather than the device count. A later total element
            // overwrites an earlier one.
            int totalSize = -2;
            // The device currently being filled. It is null until the first device tag, so field
            // tags that come before any device are dropped.
            ApInfo apInfo = null;

            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            try {
                // Empty values for both JAXP properties allow no protocol, so the reader does not
                // load external DTDs or schemas that the document refers to.
                inputFactory.setProperty("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
                inputFactory.setProperty("http://javax.xml.XMLConstants/property/accessExternalSchema", "");
            } catch (IllegalArgumentException ex) {
                // A factory that does not support these properties throws
                // IllegalArgumentException. The parse then goes on without the restriction, and
                // only a debug line is logged.
                Log.FILE.debug("Can't set XML constants to protect connection");
            }
            // Neither the reader nor the stream is closed here, so the caller keeps ownership of
            // in.
            XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();
                // Only start tags drive the switch. Text and end tags between them are skipped,
                // except the text that getText consumes right after a matched field tag.
                if (event.isStartElement()) {
                    StartElement startElement = event.asStartElement();
                    // Matching uses the local name only, so a namespace prefix is ignored. It is
                    // case-sensitive and ignores depth: any element with a listed name, even one
                    // nested deeper inside a device, overwrites the current field, and the last
                    // one wins.
                    String tagName = startElement.getName().getLocalPart();

                    switch (tagName) {
                        case "device":
                            // The object is added to the list before its fields are read, so it
                            // stays there even if the stream fails later inside this device.
                            apInfo = new ApInfo();
                            resultList.addItem(apInfo);
                            break;
                        case "total":
                            String total = getText(eventReader);
                            // Whenever a total tag is seen, this assignment replaces the -2 start
                            // value; -1 is given to Convert.getInt as its fallback.
                            totalSize = Convert.getInt(total, -1);
                            break;
                        case "name":
                            // For name, ip, mac and the cases below, the text is read before the
                            // null check, so it is consumed even when no device is open. For type,
                            // typeName and domain it is read only inside the check.
                            String name = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setName(name);
                            }
                            break;
                        case "type":
                            if (apInfo != null) {
                                apInfo.setType(getText(eventReader));
                            }
                            break;
                        case "typeName":
                            if (apInfo != null) {
                                apInfo.setTypeName(getText(eventReader));
                            }
                            break;
                        case "domain":
                            if (apInfo != null) {
                                apInfo.setDomain(getText(eventReader));
                            }
                            break;
                        case "ip":
                            String ip = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setIp(ip);
                            }
                            break;
                        case "mac":
                            String mac = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setMac(mac);
                            }
                            break;
                        case "state":
                            String state = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setState(state);
                            }
                            break;
                        case "fwVersion":
                            String fwVersion = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setFwVersion(fwVersion);
                            }
                            break;
                        case "initAddress":
                            String initAddress = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setInitAddress(initAddress);
                            }
                            break;
                        case "actNumber":
                            String actNumber = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setActNumber(actNumber);
                            }
                            break;
                        case "workTime":
                            // Counters and times such as workTime, users, recieved, transmitted,
                            // avgrate and sum are stored as the trimmed XML text without
                            // conversion, or as null for empty content.
                            String workTime = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setWorkTime(workTime);
                            }
                            break;
                        case "users":
                            String users = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setUsers(users);
                            }
                            break;
                        case "recieved":
                            String recieved = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setRecieved(recieved);
                            }
                            break;
                        case "transmitted":
                            String transmitted = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setTransmitted(transmitted);
                            }
                            break;
                        case "avgrate":
                            String avgrate = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setAvgrate(avgrate);
                            }
                            break;
                        case "sum":
                            String sum = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setSum(sum);
                            }
                            break;
                        case "date":
                            String date = getText(eventReader);
                            if (apInfo != null) {
                                apInfo.setDate(date);
                            }
                            break;
                        case "BrasService":
                            String brasService = getText(eventReader);
                            // Boolean.parseBoolean gives true only for the text true in any letter
                            // case. Null from an empty element, yes, 1 or anything else give
                            // false, so a BrasService tag always sets the flag and never leaves it
                            // unchanged.
                            boolean brasServiceb = Boolean.parseBoolean(brasService);
                            if (apInfo != null) {
                                apInfo.setBrasService(brasServiceb);
                            }
                            break;
                        // Unlisted tags, including the root and any wrapper elements, are ignored,
                        // and the loop passes over their text.
                        default:
                    }
                }
            }

            resultList.setItemSize(totalSize);
        } catch (CyberixException ex) {
            // Rethrown as is, so the text error raised by getText is not wrapped a second time in
            // the system error.
            throw ex;
        } catch (Exception e) {
            // Any other failure, such as malformed XML from the reader, is logged with its stack
            // trace and wrapped with the system error message. Devices added before the failure
            // stay in resultList, and setItemSize is not called.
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
            // Only the text right after the start tag is read, joining adjacent character events.
            // An empty element yields its end event, and nested markup yields a start event that
            // the main loop then never sees. Both give null.
            XMLEvent event = eventReader.nextEvent();
            if (event.isCharacters()) {
                Characters characters = event.asCharacters();
                if (characters != null) {
                    StringBuilder text = new StringBuilder(characters.getData());
                    while (eventReader.hasNext() && eventReader.peek().isCharacters()) {
                        text.append(eventReader.nextEvent().asCharacters().getData());
                    }
                    result = text.toString().trim();
                    // Whitespace-only content also becomes null, so setters receive null instead
                    // of an empty string.
                    if (result.length() == 0) {
                        result = null;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            // Failures while reading text are logged and wrapped with the text error key. parse
            // then rethrows them unchanged.
            Log.FILE.error("err %s", e);
            throw new CyberixException(e,
                    new Object[]{Msg.getMessage("view.td_info.xml_parser.error.text", new Object[]{e})});
        }
    }

}
