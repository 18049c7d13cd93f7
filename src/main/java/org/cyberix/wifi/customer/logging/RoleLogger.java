package org.cyberix.wifi.customer.logging;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.wifi.customer.samples.admin.Role;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Запись событий, связанных с ролями и привилегиями пользователей, в БД, в таблицу eventlog
 */
@Component
public class RoleLogger {
    private final EventLogStorage logStorage;

    @Autowired
    public RoleLogger(final EventLogStorage logStorage) {
        this.logStorage = logStorage;
    }

    /**
     * Запись единичного действия от имени текущего пользователя.
     * Пустое сообщение не записывается.
     */
    public void log(String objName, String objDomain, Action action, String logMessage, String objectType) {
        if (StringTools.isEmpty(logMessage))
            return;
        logStorage.addLog(CurrentUser.get(), objectType, objName, objDomain, action.toString(), logMessage);
    }

    /**
     * Same as the overload above, but records the given user instead of the current one.
     */
    public void log(UserInfo userInfo, String objName, String objDomain, Action action, String logMessage, String objectType) {
        if (StringTools.isEmpty(logMessage))
            return;
        logStorage.addLog(userInfo, objectType, objName, objDomain, action.toString(), logMessage);
    }


    public void log(String objName, String objDomain, Action action, List<NbiAttr> oldAttrList, List<NbiAttr> newAttrList, String oldRole, String newRole, String objectType) {
        log(objName, objDomain, action, printAttrList(oldAttrList, newAttrList, oldRole, newRole), objectType);
    }

    public void log(String objName, String objDomain, Action action, List<NbiAttr> newAttrList, String newRole, String objectType) {
        // Passing null as the old list lists only the new values, and the role line is never
        // added.
        log(objName, objDomain, action, printAttrList(null, newAttrList, null, newRole), objectType);
    }

    /**
     * Записывает список атрибутов (старых и новых), каждый с номером {@link #printIndex(int)}.
     * Если old==null, то выводятся только значения новых атрибутов.
     * Значение Cleartext-Password скрывается символами {@link Tools#PWD_PLACEHOLDER}
     *
     * @param old    листинг старых атрибутов, null - если записываем исключительно новые
     * @param newList листинг новых атрибутов
     * @param oldRole увязанная роль раньше
     * @param newRole текущая роль
     * @return строки формата Attr: "oldValue" -> "newValue"; для изменённых атрибутов
     */
    public String printAttrList(Collection<NbiAttr> old, List<NbiAttr> newList, String oldRole, String newRole) {
        StringBuilder result = new StringBuilder(512);
        boolean oldExist = old != null;
        // Null and empty lists give non-empty markers, so an entry is still written.
        if (newList == null)
            return "\tNull";
        if (newList.isEmpty())
            return "\tEmpty";
        int ic = 1;
        TreeSet<String> newDomains = new TreeSet<>();
        NbiAttr oldAttr;
        // Attributes whose value is unchanged are skipped. Cyberix-Domain can occur more than once,
        // so its values are gathered into a set and compared after the loop.
        for (NbiAttr newAttr : newList) {
            oldAttr = null;
            if (oldExist) {
                oldAttr = Tools.getAttrByName(old, newAttr.getName());
                if (oldAttr != null) {
                    // Only reached when old also has Cyberix-Domain. Otherwise the attribute is
                    // reported through the per-attribute path below.
                    if (oldAttr.getName().equals("Cyberix-Domain")) {
                        newDomains.add(newAttr.getValue());
                        continue;
                    }
                    if (oldAttr.getValue().equals(newAttr.getValue())) {
                        continue;
                    }
                }
            }
            boolean password = newAttr.getName().equals("Cleartext-Password");
            result.append(printIndex(ic));
            ic++;
            if (oldExist) {
                String oldValue = "";
                if (oldAttr != null) {
                    oldValue = password ? Tools.PWD_PLACEHOLDER : oldAttr.getValue();
                } else {
                    // A numeric attribute that is new is shown as changed from "0". A non-numeric
                    // one is shown as changed from "".
                    if (StringTools.isDigit(newAttr.getValue())) {
                        oldValue = "0";
                    }
                }
                String newValue = password ? Tools.PWD_PLACEHOLDER : newAttr.getValue();
                result.append(Tools.getSingleFldUpdateLine(newAttr.getName(), oldValue, newValue));
            } else {
                // With no old list, only the value is printed, still numbered.
                result.append(password ? Tools.PWD_PLACEHOLDER : newAttr.getValue());
            }
            result.append("<br/>");
        }

        if (oldExist) {
            if (!newDomains.isEmpty()) {
                // TreeSet equality ignores order and duplicates. Both sets print as "[x, y]".
                TreeSet<String> oldDomains = Tools.getAttrValueSetByName(old, "Cyberix-Domain");
                if (!newDomains.equals(oldDomains)) {
                    result.append(printIndex(ic))
                            .append(Tools.getSingleFldUpdateLine("Cyberix-Domain", oldDomains.toString(), newDomains.toString()))
                            .append("<br/>");
                    ic++;
                }
            }
        }

        if (oldExist) {
            for (NbiAttr obj : old) {
                NbiAttr newAttr = Tools.getAttrByName(newList, obj.getName());
                if (newAttr == null && StringTools.isDigit(obj.getValue())) {// удалённый числовой атрибут выводится как сброшенный в 0
                    result.append(printIndex(ic))
                            .append(Tools.getSingleFldUpdateLine(obj.getName(), obj.getName().equals("Cleartext-Password") ? Tools.PWD_PLACEHOLDER : obj.getValue(), "0"))
                            .append("<br/>");
                    ic++;
                }
            }
        }

        // The role line comes last and has no "<br/>". A null oldRole never produces it, but a
        // null newRole counts as a change.
        if (oldRole != null && !oldRole.equals(newRole)) {
            result.append(printIndex(ic))
                    .append(Tools.getSingleFldUpdateLine("role", oldRole, newRole));
        }

        return result.toString();
    }/*printAttrList*/

    /**
     * Example: 3 gives "\t3) ". The numbering runs on through all sections of printAttrList.
     */
    public static String printIndex(int ic) {
        return "\t" + ic + ") ";
    }

    public static String getShortData(Role role) {
        StringBuilder result = new StringBuilder();
        result.append("[Role : name = ");
        result.append(role.getName());
        result.append("] ");
        return result.toString();
    }

    public String getShortData(String user) {
        StringBuilder result = new StringBuilder();
        result.append("[System user : login = ");
        result.append(user);
        result.append("] ");
        return result.toString();
    }
}
