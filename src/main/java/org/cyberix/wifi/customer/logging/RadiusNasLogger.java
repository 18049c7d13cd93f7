/*
 * Writes audit entries about RADIUS client records to the event log store and builds the text of
 * those entries. Every log overload ends in the single-message log method, which drops empty text
 * and otherwise stores the entry under the current user with OBJECT_TYPE as its type. The edit
 * overload passes two RadiusNas snapshots to getModifiedFields, which compares fields one by one.
 * Each differing field becomes a line from getSingleFldUpdateLine, and the lines are joined into
 * one bracketed string. When nothing differs, that string is empty, so no entry is written.
 */
package org.cyberix.wifi.customer.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.data.RadiusNas;
import org.cyberix.wifi.customer.samples.data.UserAccountAction;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Запись событий, связанных с клиентами RADIUS в БД, в таблицу eventlog
 */
@Component
public class RadiusNasLogger {
    /**
     * Type label stored with every entry this class writes.
     */
    public static final String OBJECT_TYPE = EventObjectType.RADIUS_CLIENTS.getName();
    private final EventLogStorage logStorage;

    private static RadiusNasLogger storage;

    /**
     * Looks the bean up in the Spring context, for callers that do not get it injected.
     */
    public static RadiusNasLogger getInstance() {
        return SpringApplicationContextProvider.getBean(RadiusNasLogger.class);
    }

    @Autowired
    public RadiusNasLogger(final EventLogStorage logStorage) {
        this.logStorage = logStorage;
    }

    /**
     * Запись единичного действия от имени текущего пользователя.
     * Пустое сообщение не записывается.
     */
    public void log(String objName, String objDomain, UserAccountAction action, String logMessage) {
        // An empty message means nothing to report, for example an edit where getModifiedFields
        // found no change, so no row is added.
        if (StringTools.isEmpty(logMessage))
            return;
        logStorage.addLog(CurrentUser.get(), OBJECT_TYPE, objName, objDomain, action.toString(), logMessage);
    }

    /**
     * A call with exactly one String after the action binds to the non-varargs overload above,
     * because Java prefers it over varargs, so it does not come here.
     */
    public void log(String objName, String objDomain, UserAccountAction action, String... params) {
        String parameters = Convert.concatObj(params);
        log(objName, objDomain, action, parameters);
    }

    public void log(String objName, String objDomain, UserAccountAction action, RadiusNas oldRadiusNas, RadiusNas newRadiusNas) {
        log(objName, objDomain, action, getModifiedFields(oldRadiusNas, newRadiusNas));
    }

    public void log(String objName, String objDomain, UserAccountAction action, RadiusNas radiusNas, String newIP) {
        // Builds one "IP" change line from the stored IP to newIP; if both are empty the line is
        // empty and nothing is logged.
        log(objName, objDomain, action, getSingleFldUpdateLine("IP", radiusNas.getIp(), newIP));
    }

    /**
     * Выясняет какие поля у радиус-клиентов были изменены и по каждому измененному полю
     * собирает отдельную строчку формата
     * Поле: "старое значение" -> "новое значение";
     * Строчки по всем измененным полям объединяются в одну строку в квадратных скобках.
     *
     * @param oldRadiusNas старые данные
     * @param newRadiusNas новые данные
     * @return строка с изменениями или пустая строка, если изменений нет
     */
    public static String getModifiedFields(RadiusNas oldRadiusNas, RadiusNas newRadiusNas) {
        List<String> result = new ArrayList<>();
        // Each built-in field is compared first, and a change line is built only when a difference
        // is reported.
        if (Tools.compareToWithNull(oldRadiusNas.getName(), newRadiusNas.getName()) != 0) {
            String singleFldUpdateLine = getSingleFldUpdateLine("Name", oldRadiusNas.getName(), newRadiusNas.getName());
            // getSingleFldUpdateLine returns an empty string when both values are null or empty,
            // and such lines are skipped.
            if (!singleFldUpdateLine.isEmpty())
                result.add(singleFldUpdateLine);
        }
        if (Tools.compareToWithNull(oldRadiusNas.getDomain(), newRadiusNas.getDomain()) != 0) {
            String singleFldUpdateLine = getSingleFldUpdateLine("Domain", oldRadiusNas.getDomain(), newRadiusNas.getDomain());
            if (!singleFldUpdateLine.isEmpty())
                result.add(singleFldUpdateLine);
        }
        if (Tools.compareToWithNull(oldRadiusNas.getEmsName(), newRadiusNas.getEmsName()) != 0) {
            String singleFldUpdateLine = getSingleFldUpdateLine("EMSName", oldRadiusNas.getEmsName(), newRadiusNas.getEmsName());
            if (!singleFldUpdateLine.isEmpty())
                result.add(singleFldUpdateLine);
        }
        if (Tools.compareToWithNull(oldRadiusNas.getDescr(), newRadiusNas.getDescr()) != 0) {
            String singleFldUpdateLine = getSingleFldUpdateLine("Description", oldRadiusNas.getDescr(), newRadiusNas.getDescr());
            if (!singleFldUpdateLine.isEmpty())
                result.add(singleFldUpdateLine);
        }
        if (Tools.compareToWithNull(oldRadiusNas.getIp(), newRadiusNas.getIp()) != 0) {
            String singleFldUpdateLine = getSingleFldUpdateLine("IP", oldRadiusNas.getIp(), newRadiusNas.getIp());
            if (!singleFldUpdateLine.isEmpty())
                result.add(singleFldUpdateLine);
        }
        // For the secret, only whether each side is empty is written, never the value. Old "abc"
        // and new "" gives Secret with the placeholder -> "". Two different non-empty secrets give
        // the placeholder on both sides, which still marks that a change happened.
        if (Tools.compareToWithNull(oldRadiusNas.getSecret(), newRadiusNas.getSecret()) != 0) {
            // сам секрет в журнал не пишется
            String oldSecret = StringTools.isEmpty(oldRadiusNas.getSecret()) ? "" : Tools.PWD_PLACEHOLDER;
            String newSecret = StringTools.isEmpty(newRadiusNas.getSecret()) ? "" : Tools.PWD_PLACEHOLDER;
            String singleFldUpdateLine = getSingleFldUpdateLine("Secret", oldSecret, newSecret);
            if (!singleFldUpdateLine.isEmpty())
                result.add(singleFldUpdateLine);
        }

        // дополнительные свойства из новых данных
        for (Map.Entry<String, String> entry : newRadiusNas.getProperties().entrySet()) {
            String oldValue = oldRadiusNas.getProperty(entry.getKey().toString());
            String newValue = entry.getValue().toString();
            if (Tools.compareToWithNull(oldValue, newValue) != 0) {
                result.add(getSingleFldUpdateLine(entry.getKey().toString(), oldValue, newValue));
            }
        }

        if (!result.isEmpty()) {
            // List.toString joins the lines as "[a, b]". Removing every comma then leaves "[Name:
            // "x" -> "y";  IP: ...]". Any comma inside a field value is removed too.
            String listToString = result.toString();
            listToString = listToString.replaceAll(",", "");
            return listToString;
        }
        // An empty result makes the logging overloads skip the entry.
        return "";
    }

    private static String getSingleFldUpdateLine(String fldName, String oldValue, String newValue) {
        if(oldValue==null)
            oldValue="";
        if(newValue==null)
            newValue="";
        if(oldValue.isEmpty() && newValue.isEmpty())
            return "";
        return fldName+": \""+oldValue+"\" -> \""+newValue+"\"; ";
    }

    /**
     * Short label with name and domain only; a null name or domain is appended as the text "null".
     */
    public static String getShortData(RadiusNas radiusNas) {
        StringBuilder result = new StringBuilder();
        result.append("[ RadiusNAS  : name = ");
        result.append(radiusNas.getName());
        result.append("; domain = ");
        result.append(radiusNas.getDomain());
        result.append("] ");
        return result.toString();
    }

    /**
     * Full dump of the record. EMSName and descr appear only when non-empty, while IP and secret
     * always appear.
     */
    public static String getRadiusNasData(RadiusNas radiusNas) {
        StringBuilder result  = new StringBuilder();
        result.append("[RadiusNas : name = ");
        result.append(radiusNas.getName());
        result.append("; domain = ");
        result.append(radiusNas.getDomain());
        if (radiusNas.getEmsName()!=null && !radiusNas.getEmsName().isEmpty()) {
            result.append("; EMSName = ");
            result.append(radiusNas.getEmsName());
        }
        if (radiusNas.getDescr()!=null && !radiusNas.getDescr().isEmpty()) {
            result.append("; descr = ");
            result.append(radiusNas.getDescr());
        }
        result.append("; IP = ");
        result.append(radiusNas.getIp());
        result.append("; secret = ");
        // A non-empty secret is shown as the placeholder; an empty or null one is written as it
        // stands.
        result.append(StringTools.isEmpty(radiusNas.getSecret()) ? radiusNas.getSecret() : Tools.PWD_PLACEHOLDER);
        // Extra properties appear only when their value is non-null and non-empty.
        for (Map.Entry<String, String> entry : radiusNas.getProperties().entrySet()) {
            if (entry.getValue()!=null && !entry.getValue().toString().isEmpty())
                result.append("; ").append(entry.getKey()).append(" = ").append(entry.getValue());
        }
        result.append("] ");
        return result.toString();
    }
}
