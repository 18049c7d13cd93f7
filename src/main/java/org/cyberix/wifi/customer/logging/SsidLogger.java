/*
 * Writes SSID events to the event log storage, either with a given message or with a text listing
 * how an old SSID differs from a new one. The diff compares name, description, portal
 * authorisation and the extra parameters matched by name. Empty messages are dropped, so an update
 * that changes nothing leaves no log entry.
 */
package org.cyberix.wifi.customer.logging;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.samples.wirelessnetwork.NbiSsidExtends;
import org.cyberix.wifi.customer.tools.StringTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Взаимодействие с логгером SSID
 */
@Component
public class SsidLogger {
    public static final String OBJECT_TYPE = EventObjectType.SSID.getName();

    private final EventLogStorage logStorage;


    public static SsidLogger getInstance() {
        return SpringApplicationContextProvider.getBean(SsidLogger.class);
    }

    @Autowired
    public SsidLogger(EventLogStorage logStorage) {
        this.logStorage = logStorage;
    }

    /**
     * Returns without logging when the message is empty. This is how an unchanged SSID ends up
     * with no entry.
     */
    public void log(String objName, String objDomain, UserAccountAction action, String logMessage) {
        if (StringTools.isEmpty(logMessage)) {
            return;
        }
        logStorage.addLog(CurrentUser.get(), OBJECT_TYPE, objName, objDomain, action.toString(), logMessage);

    }

    public void log(String objName, String objDomain, UserAccountAction action,
                    NbiSsidExtends oldSsid, NbiSsidExtends newSsid) {
        log(objName, objDomain, action, getModifiedFields(oldSsid, newSsid));
    }

    /**
     * Формируем строку указывающую на изменения по сравнению со старым SSID
     */
    private static String getModifiedFields(NbiSsidExtends oldSsid, NbiSsidExtends newSsid) {
        List<String> result = new ArrayList<>();

        if (Tools.compareToWithNull(oldSsid.getName(), newSsid.getName()) != 0) {
            result.add(getSingleFldUpdateLine("Name", oldSsid.getName(), newSsid.getName()));
        }
        if (Tools.compareToWithNull(oldSsid.getDescr(), newSsid.getDescr()) != 0) {
            result.add(getSingleFldUpdateLine("Description", oldSsid.getDescr(), newSsid.getDescr()));
        }
        if (Tools.compareToWithNull(oldSsid.isPortalAuth(), newSsid.isPortalAuth()) != 0) {
            result.add(getSingleFldUpdateLine("Portal Authorization",
                    Boolean.toString(oldSsid.isPortalAuth()), Boolean.toString(newSsid.isPortalAuth())));
        }

        // Each old parameter is compared with every new parameter of the same name. A parameter
        // present on only one side produces no line, and duplicate names can produce several
        // lines.
        List<NbiParameter> newParameters = newSsid.getAttr();
        for (NbiParameter oldParameter : oldSsid.getAttr()) {
            for (NbiParameter newParameter : newParameters) {
                if (oldParameter.getName().equals(newParameter.getName())
                        && Tools.compareToWithNull(oldParameter.getValue(), newParameter.getValue()) != 0) {
                    result.add(getSingleFldUpdateLine(oldParameter.getName(), oldParameter.getValue(), newParameter.getValue()));
                }
            }
        }

        // The joined form is the List's toString, such as "[Name: "a" -> "b", Description: "x" ->
        // "y"]", or an empty string when nothing changed.
        if (!result.isEmpty()) {
            return result.toString();
        }
        return "";
    }

    /**
     * Генерится строка указывающая на изменения конкретного поля
     */
    private static String getSingleFldUpdateLine(String fldName, String oldValue, String newValue) {

        // Both values of WPA_Key are masked, so the log only shows that the key changed and never
        // its content.
        if ("WPA_Key".equals(fldName)) {
            return fldName + ": \"********\" -> \"********\"";
        }
        return fldName + ": \"" + oldValue + "\" -> \"" + newValue + "\"";
    }

}
