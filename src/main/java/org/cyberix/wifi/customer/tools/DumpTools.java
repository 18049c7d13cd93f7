package org.cyberix.wifi.customer.tools;

import com.vaadin.v7.ui.Field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttr;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRolePrio;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUser;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttrArray;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.radius.nbi.object.response.xsd.NbiNas;
import org.cyberix.radius.nbi.object.response.xsd.NbiSingleTariff;
import org.cyberix.radius.nbi.object.tariff.xsd.NbiTariffAttr;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.samples.admin.RolePrio;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.data.Action;

/**
 * Вспомогательный класс для вывода объектов системы в строку для протоколирования.
 */
public final class DumpTools {
    /**
     * Only static helpers live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private DumpTools() {
    }

    /**
     * Получить строку из массива через наперёд заданный разделитель
     *
     * @param array     массив для разбора.
     * @param ch        разделитель.
     * @return полученная строка.
     */
    public static String listArray(byte[] array, char ch) {
        // A null array and a zero-length array both give an empty string, not a marker like the
        // "Null" or "Empty" used elsewhere in this class.
        String result = "";
        if (null == array || array.length == 0)
            return result;
        // The capacity is only a starting size. A byte can take up to four characters, plus the
        // separator and a space, so the builder may grow.
        StringBuilder sb = new StringBuilder(array.length * 2);
        for (byte b : array) {
            // Bytes are appended as signed decimal numbers, so values above 127 come out negative;
            // for example, 0xFF prints as -1.
            sb.append(b);
            sb.append(ch);
            sb.append(" ");
        }
        result = sb.toString();
        // Every element is followed by the separator and a space, so the last two characters are
        // cut off. For {1, 2} with ',' the builder holds "1, 2, " and the result is "1, 2".
        result = result.substring(0, result.length() - 2);

        return result;
    }

    /**
     * Получить строку StackTraceElement текущего потока для протоколирования в log.
     *
     * @return полученный StringBuilder.
     */
    public static StringBuilder printCurrentStackTrace() {
        // For the current thread the array typically starts with the frames of getStackTrace and
        // of this method, ahead of the caller's frames.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StringBuilder message = new StringBuilder(128);
        // The JVM may return a zero-length array when it has no stack information. In that case an
        // empty builder is returned, without the trailing blank line.
        if (stackTraceElements.length > 0) {

            for (StackTraceElement trace_ : stackTraceElements) {
                // Each frame goes on its own tab-indented line, so a multi-line log entry stays
                // readable.
                message.append('\t');
                message.append(trace_);
                message.append('\n');
            }
            message.append('\n');
        }
        return message;
    }

    /**
     * Each field goes on its own line, and date is written before domain whatever the parameter
     * order. Null arguments are printed as "null".
     */
    public static String printEventLogMessage(Action a, String msg, String l, String dom, String date) {
        StringBuilder result = new StringBuilder(512);
        result.append("eventlog [ ");
        result.append("\n Action = ");
        result.append(a);
        result.append("\n message = ");
        result.append(msg);
        result.append("\n login = ");
        result.append(l);
        result.append("\n date = ");
        result.append(date);
        result.append("\n domain = ");
        result.append(dom);
        result.append("\n]");
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса Collection для протоколирования в log.
     *
     * @param collection переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printCollection(Collection collection) {
        StringBuilder result = new StringBuilder(512);
        result.append("Collection [ ");
        // Null and empty collections get distinct markers, so the log shows which case occurred.
        if (null == collection) result.append("\n\tNull");
        else if (collection.isEmpty()) result.append("\n\tEmpty");
        else {
            // Numbering starts at 1 here, as in printMap, printUserList and printNbiAuthAttrMap;
            // the NBI list printers and the array printers start at 0.
            int ic = 1;
            for (Object obj : collection) {
                result.append("\n\t- ");
                result.append(ic);
                result.append("). ");
                // Each element is written through its own toString.
                result.append(obj);
                ic++;
            }
        }
        result.append("\n]");
        return result.toString();
    }

    /**
     * Узкоспециальное обращение к методам пакета. Приведение к удобному для пользователя формату.
     *
     * @param collection переданная коллекция Collection.
     * @return полученная строка.
     */
    public static String printCollectionCSVForFormat(Collection collection) {
        // There is no header and no null check, so the collection must not be null. Each element
        // becomes "role/priority " followed by a space, the last one included; a role "admin" with
        // priority 1 gives "admin/1 ".
        StringBuilder result = new StringBuilder(512);
        for (Object l : collection) {
            if (l instanceof RolePrio) {
                RolePrio rolePrio = (RolePrio) l;
                result.append(rolePrio.getRoleName());
            }
            result.append("/");
            // Every element must be a RolePrio, because the priority is read through a cast that
            // is not guarded by the instanceof check above.
            result.append(((RolePrio) l).getPriority());
            result.append(" ");
        }
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса Map для протоколирования в log.
     *
     * @param map_ переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printMap(Map<? extends Object, ? extends Object> map_) {
        StringBuilder result = new StringBuilder(512);
        result.append("Map [ ");
        if (null == map_) result.append("\n\tNull");
        else if (map_.isEmpty()) result.append("\n\tEmpty");
        else {
            int ic = 1;
            // Entries come out in the map's own iteration order, so the same content may be listed
            // in a different order for different map types.
            for (Map.Entry<? extends Object, ? extends Object> entry : map_.entrySet()) {

                result.append("\n\t- ");
                result.append(ic);
                result.append("). ");
                result.append(entry.getKey());
                result.append(" = ");
                result.append(entry.getValue());
                ic++;
            }
        }
        result.append("\n]");
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса Collection для протоколирования в log.
     *
     * @param collection переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printNbiTariffAttrList(Collection<NbiTariffAttr> collection) {
        StringBuilder result = new StringBuilder(512);
        result.append("Collection_NbiTariffAttr [ ");
        // Null and empty inputs get separate markers, and in both cases the closing bracket is
        // still written.
        if (null == collection) result.append("\n\tNull");
        else if (collection.isEmpty()) result.append("\n\tEmpty");
        else {
            int ic = 0;
            for (NbiTariffAttr obj : collection) {
                result.append("\n\t- ");
                result.append(ic);
                result.append("). ");
                // The element printer returns a StringBuilder, which is appended as a
                // CharSequence, so its content is copied into this result.
                result.append(DumpTools.printNbiTariffAttr(obj));
                ic++;
            }
        }
        result.append("\n]");
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса NbiTariffAttr для протоколирования в log.
     *
     * @param ta переданный объект для разбора.
     * @return полученная строка.
     */
    public static StringBuilder printNbiTariffAttr(NbiTariffAttr ta) {
        // ta must not be null, since there is no null marker here. Null fields inside it print as
        // "null".
        StringBuilder result = new StringBuilder(64);
        result.append("[ NbiTariffAttr : name = ");
        result.append(ta.getName());
        result.append("; type = ");
        result.append(ta.getType());
        result.append("; objType = ");
        result.append(ta.getObjType());
        result.append("; label = ");
        result.append(ta.getLabel());
        result.append("; descr = ");
        result.append(ta.getDescr());
        result.append("; operator = ");
        result.append(ta.getOps());
        // canWrite and scenario are booleans and print as true or false.
        result.append("; canWrite = ");
        result.append(ta.isCanWrite());
        result.append("; scenario = ");
        result.append(ta.isScenario());
        result.append("; group = ");
        result.append(ta.getGroup());
        result.append("; valueRegexp = ");
        result.append(ta.getValueRegexp());
        result.append(" ]");
        return result;
    }

    /**
     * Получить строку текущего объекта класса Collection для протоколирования в log.
     *
     * @param list переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printAttrList(Collection<NbiAttr> list) {
        StringBuilder result = new StringBuilder(512);
        result.append("Collection_NbiAttr [ ");
        if (null == list) result.append("\n\tNull");
        else if (list.isEmpty()) result.append("\n\tEmpty");
        else {
            int ic = 0;
            for (NbiAttr obj : list) {
                if ("Cleartext-Password".equals(obj.getName())) {
                    continue;
                }
                result.append("\n\t- ");
                result.append(ic);
                result.append("). ");
                // Each attribute goes after its 0-based index in the compact name-operator-value
                // form of printNbiAttr.
                result.append(printNbiAttr(obj));
                ic++;
            }
        }
        result.append("\n]");
        return result.toString();

    }

    /**
     * Получить строку текущего объекта класса NbiAttr для протоколирования в log.
     *
     * @param attr переданный объект для разбора.
     * @return полученная строка.
     */
    public static StringBuilder printNbiAttr(NbiAttr attr) {
        StringBuilder result = new StringBuilder(64);

        // Name, operator and value are joined with no separators. A name "Session-Timeout",
        // operator ":=" and value "3600" give "Session-Timeout:=3600". attr must not be null.
        result.append(attr.getName());
        result.append(attr.getOper());
        result.append(attr.getValue());
        return result;
    }

    /**
     * Получить строку текущего объекта класса Collection для протоколирования в log.
     * Атрибут Cleartext-Password пропускается.
     *
     * @param array переданный объект для разбора.
     * @return полученная строка.
     */
    public static StringBuilder printNbiAttrArray(Collection<NbiAttr> array) {
        // There is no header and no null check: the collection must not be null, and neither may
        // any attribute's name, since equals is called on it.
        StringBuilder result = new StringBuilder(512);

        for (NbiAttr l : array) {
            // Cleartext-Password is left out so that password values do not reach the log. The
            // match is exact and case-sensitive.
            if (l.getName().equals("Cleartext-Password")) {
                continue;
            }


            result.append(l.getName());
            result.append(l.getOper());
            result.append(l.getValue());
            // Each attribute is followed by a single space, the last one included.
            result.append(" ");
        }
        return result;
    }

    /**
     * Получить строку текущего объекта класса Array для протоколирования в log.
     *
     * @param arrays переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printArray(Object[] arrays) {
        StringBuilder result = new StringBuilder(512);
        result.append("Array [ ");
        if (null == arrays) result.append("\n\tNull");
        else if (arrays.length == 0) result.append("\n\tEmpty");
        else {
            int ic = 0;
            for (Object obj : arrays) {
                result.append("\n\t- ");
                result.append(ic);
                result.append("). ");
                result.append(obj);
                ic++;
            }
        }
        result.append("\n]");
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса Array с разделителями для протоколирования в log.
     *
     * @param arrays переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printArrayAsString(Object[] arrays) {
        StringBuilder result = new StringBuilder(512);
        // These markers are bare words without a bracketed header, so the result can sit inside a
        // longer log line.
        if (null == arrays) result.append("Null");
        else if (arrays.length == 0) result.append("Empty");
        else {
            int ic = 0;
            for (Object obj : arrays) {
                // The separator goes before every element except the first, so there is no
                // trailing "; ". For {"a", "b"} the result is "a; b".
                if (ic > 0) result.append("; ");
                result.append(obj);
                ic++;
            }
        }
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса BooleanArray для протоколирования в log.
     *
     * @param arrays переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printBooleanArray(boolean[] arrays) {
        StringBuilder result = new StringBuilder(512);
        result.append("BooleanArray [ ");
        if (null == arrays) result.append("\n\tNull");
        else if (arrays.length == 0) result.append("\n\tEmpty");
        else {
            int ic = 0;
            for (boolean obj : arrays) {
                result.append("\n\t- ");
                result.append(ic);
                result.append("). ");
                result.append(obj);
                ic++;
            }
        }
        result.append("\n]");
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса BooleanArray с разделителями для протоколирования в log.
     *
     * @param arrays переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printBooleanArrayAsString(boolean[] arrays) {
        StringBuilder result = new StringBuilder(512);
        if (null == arrays) result.append("Null");
        else if (arrays.length == 0) result.append("Empty");
        else {
            int ic = 0;
            for (boolean obj : arrays) {
                // This uses the same separator rule as printArrayAsString: {true, false} gives
                // "true; false".
                if (ic > 0) result.append("; ");
                result.append(obj);
                ic++;
            }
        }
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса Field для протоколирования в log.
     *
     * @param field переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printField(Field field) {
        StringBuilder result = new StringBuilder(512);
        result.append("[ Field : ");
        // A null field still gets the closing bracket, giving "[ Field : Null ]".
        if (null == field) result.append("Null");
        else {
            result.append("RequiredError=");
            result.append(field.getRequiredError());
            result.append("; Caption=");
            result.append(field.getCaption());
            result.append("; ConnectorId=");
            result.append(field.getConnectorId());
            result.append("; Description=");
            result.append(field.getDescription());
            result.append("; Id=");
            result.append(field.getId());
            result.append("; PrimaryStyleName=");
            result.append(field.getPrimaryStyleName());
            result.append("; StyleName=");
            result.append(field.getStyleName());
            result.append("; TabIndex=");
            result.append(field.getTabIndex());
            result.append("; Value=");
            // The value is printed through its own toString, so whatever the field currently holds
            // goes into the log as is.
            result.append(field.getValue());
        }
        result.append(" ]");
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса NbiAuthUser для протоколирования в log.
     *
     * @param authUser переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printNbiAuthUser(NbiAuthUser authUser) {
        StringBuilder result = new StringBuilder(512);
        result.append("[ NbiAuthUser : ");
        if (null == authUser) result.append("\n Null");
        else {
            result.append("\n user=");
            result.append(authUser.getUser());
            result.append("\n check=");
            // check, common and reply use the multi-line printNbiArray form, where a null array
            // prints as a Null marker inside brackets.
            result.append(printNbiArray(authUser.getCheck()));
            result.append("\n common=");
            result.append(printNbiArray(authUser.getCommon()));
            result.append("\n reply=");
            result.append(printNbiArray(authUser.getReply()));
            result.append("\n roles=");
            // Roles are printed through the toString of whatever getRolePrioArray returns, not
            // through one of the helpers here.
            result.append(authUser.getRolePrioArray());
        }
        result.append("\n]");
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса Collection для протоколирования в log.
     *
     * @param collection переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printNbiNasList(Collection<NbiNas> collection) {
        StringBuilder result = new StringBuilder(512);
        result.append("Collection_NbiNas [ ");
        if (null == collection) result.append("\n\tNull");
        else if (collection.isEmpty()) result.append("\n\tEmpty");
        else {
            int ic = 0;
            for (NbiNas nbiNas : collection) {
                result.append("\n\t- ");
                result.append(ic);
                result.append("). ");
                // Each NAS takes several lines after its index. Fields that are null print as
                // "null".
                result.append("\n name = ");
                result.append(nbiNas.getName());
                result.append("\n emsName = ");
                result.append(nbiNas.getEmsName());
                result.append("\n descr = ");
                result.append(nbiNas.getDescr());
                result.append("\n domain = ");
                result.append(nbiNas.getDomain());
                result.append("\n ip = ");
                result.append(nbiNas.getIp());
                result.append("\n mac = ");
                result.append(nbiNas.getMac());
                result.append("\n id = ");
                result.append(nbiNas.getId());
                ic++;
            }
        }
        result.append("\n]");
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса Collection для протоколирования в log.
     *
     * @param collection переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printNbiSingleTariffList(Collection<NbiSingleTariff> collection) {
        StringBuilder result = new StringBuilder(512);
        result.append("Collection_NbiSingleTariff [ ");
        if (null == collection) result.append("\n\tNull");
        else if (collection.isEmpty()) result.append("\n\tEmpty");
        else {
            int ic = 0;
            for (NbiSingleTariff tariff : collection) {
                result.append("\n\t- ");
                result.append(ic);
                result.append("). ");
                result.append("\n name = ");
                result.append(tariff.getTariffName());
                result.append("\n date = ");
                result.append(tariff.getCreateDate());
                result.append("\n code = ");
                result.append(tariff.getTariffCode());
                result.append("\n descr = ");
                result.append(tariff.getTariffDescr());
                result.append("\n domain = ");
                result.append(tariff.getTariffDomain());
                result.append("\n   - check = ");
                // The single-line printNbiArrayStr form keeps each attribute set on the line of
                // its label, with every entry ending in "; ".
                result.append(DumpTools.printNbiArrayStr(tariff.getCheck()));
                result.append("\n   - groupcheck = ");
                result.append(DumpTools.printNbiArrayStr(tariff.getGroupcheck()));
                result.append("\n   - reply = ");
                result.append(DumpTools.printNbiArrayStr(tariff.getReply()));
                result.append("\n   - groupreply = ");
                result.append(DumpTools.printNbiArrayStr(tariff.getGroupreply()));
                result.append("\n   - portal = ");
                result.append(DumpTools.printNbiArrayStr(tariff.getPortal()));
                ic++;
            }
        }
        result.append("\n]");
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса Collection для протоколирования в log.
     *
     * @param collection переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printNbiAuthUserList(Collection<NbiAuthUser> collection) {
        StringBuilder result = new StringBuilder(512);
        result.append("Collection_NbiAuthUser [ ");
        if (null == collection) result.append("\n\tNull");
        else if (collection.isEmpty()) result.append("\n\tEmpty");
        else {
            int ic = 0;
            for (NbiAuthUser authUser : collection) {
                result.append("\n\t- ");
                result.append(ic);
                result.append("). ");
                result.append("\n user = ");
                result.append(authUser.getUser());
                result.append("\n   - check = ");
                // This uses the same single-line form as the tariff list. The multi-line form is
                // used by printNbiAuthUser for a single user.
                result.append(DumpTools.printNbiArrayStr(authUser.getCheck()));
                result.append("\n   - common = ");
                result.append(DumpTools.printNbiArrayStr(authUser.getCommon()));
                result.append("\n   - reply = ");
                result.append(DumpTools.printNbiArrayStr(authUser.getReply()));
                ic++;
            }
        }
        result.append("\n]");
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса Collection для протоколирования в log.
     *
     * @param collection переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printNbiAuthRolePrioList(Collection<NbiAuthRolePrio> collection) {
        StringBuilder result = new StringBuilder(512);
        result.append("Collection_NbiAuthRolePrio [ ");
        if (null == collection) result.append("\n\tNull");
        else if (collection.isEmpty()) result.append("\n\tEmpty");
        else {
            int ic = 0;
            for (NbiAuthRolePrio rolePrio : collection) {
                result.append("\n\t- ");
                result.append(ic);
                // Role and priority share one line after the 0-based index.
                result.append("). role = ");
                result.append(rolePrio.getRole());
                result.append("; priority = ");
                result.append(rolePrio.getPriority());
                ic++;
            }
        }
        result.append("\n]");
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса Map для протоколирования в log.
     *
     * @param collection переданный объект для разбора.
     * @return полученная строка.
     */
    public static StringBuilder printNbiAuthAttrMap(Map<String, List<NbiAuthAttr>> collection) {
        StringBuilder result = new StringBuilder(512);
        result.append("Map_NbiAuthAttr [");
        if (null == collection) result.append("\n\tNull");
        else if (collection.isEmpty()) result.append("\n\tEmpty");
        else {
            for (Map.Entry<String, List<NbiAuthAttr>> entry : collection.entrySet()) {
                result.append("\n  ");
                result.append(entry.getKey());
                // Numbering restarts at 1 for each key. The list stored under a key must not be
                // null, because it is iterated directly.
                int ic = 1;
                for (NbiAuthAttr authUser : entry.getValue()) {
                    result.append("\n\t- ");
                    result.append(ic);
                    result.append("). ");
                    result.append(" name = ");
                    result.append(authUser.getName());
                    result.append("; type = ");
                    result.append(authUser.getType());
                    result.append("; editable = ");
                    result.append(authUser.getEditable());
                    result.append("; exist = ");
                    result.append(authUser.getExist());
                    result.append("; descr = ");
                    result.append(authUser.getDescription());
                    result.append("; label = ");
                    result.append(authUser.getLabel());
                    result.append("; regexp = ");
                    result.append(authUser.getRegex());
                    result.append("; operator = ");
                    result.append(authUser.getOperator());
                    ic++;
                }
            }
        }
        result.append("\n]");
        return result;
    }

    /**
     * Получить строку текущего объекта класса Collection для протоколирования в log.
     *
     * @param collection переданный объект для разбора.
     * @return полученная строка.
     */
    public static StringBuilder printUserList(Collection<UserInfo> collection) {
        StringBuilder result = new StringBuilder(128);
        result.append("SystemUser [ ");
        if (null == collection) result.append("\n\tNull");
        else if (collection.isEmpty()) result.append("\n\tEmpty");
        else {
            int ic = 1;
            for (UserInfo userInfo : collection) {
                result.append("\n\t- ");
                result.append(ic);
                result.append("). name = ");
                // Only the login and the domains string are printed for each user.
                result.append(userInfo.getLogin());
                result.append("; domain = ");
                result.append(userInfo.getDomainsStr());
                ic++;
            }
        }
        result.append("\n]");
        return result;
    }

    /**
     * Получить строку текущего объекта класса NbiAuthAttr для протоколирования в log.
     *
     * @param nbiAuthAttr переданный объект для разбора.
     * @return полученная строка.
     */
    public static StringBuilder printNbiAuthAttr(NbiAuthAttr nbiAuthAttr) {
        StringBuilder result = new StringBuilder(128);
        result.append("[ NbiAuthAttr : ");
        // A null attribute gives "[ NbiAuthAttr :  Null ]", with the closing bracket still added.
        if (null == nbiAuthAttr) result.append(" Null");
        else {
            result.append(" name = ");
            result.append(nbiAuthAttr.getName());
            result.append("; type = ");
            result.append(nbiAuthAttr.getType());
            result.append("; exist = ");
            result.append(nbiAuthAttr.getExist());
            result.append("; editable = ");
            result.append(nbiAuthAttr.getEditable());
            result.append("; descr = ");
            result.append(nbiAuthAttr.getDescription());
            result.append("; regexp = ");
            result.append(nbiAuthAttr.getRegex());
            result.append("; operator = ");
            result.append(nbiAuthAttr.getOperator());
        }
        result.append(" ]");
        return result;
    }

    /**
     * Получить строку текущего объекта класса NbiSingleTariff для протоколирования в log.
     *
     * @param tariff переданный объект для разбора.
     * @return полученная строка.
     */
    public static StringBuilder printTariff(NbiSingleTariff tariff) {
        StringBuilder result = new StringBuilder(512);
        result.append("[ NbiSingleTariff : ");
        if (null == tariff) result.append("\n Null");
        else {
            result.append("\n Code = ");
            result.append(tariff.getTariffCode());
            result.append("\n Name = ");
            result.append(tariff.getTariffName());
            result.append("\n Descr = ");
            result.append(tariff.getTariffDescr());
            result.append("\n Domain = ");
            result.append(tariff.getTariffDomain());
            result.append("\n Users = ");
            // Users and CreateDate are printed through their own toString.
            result.append(tariff.getUsers());
            result.append("\n Deactivated = ");
            result.append(tariff.isDeactivated());
            result.append("\n CreateDate = ");
            result.append(tariff.getCreateDate());
            result.append("\n Check_Params = ");
            // The five attribute sets use the multi-line printNbiArray form, each under its own
            // label.
            result.append(DumpTools.printNbiArray(tariff.getCheck()));
            result.append("\n Reply_Params = ");
            result.append(DumpTools.printNbiArray(tariff.getReply()));
            result.append("\n Groupcheck_Params = ");
            result.append(DumpTools.printNbiArray(tariff.getGroupcheck()));
            result.append("\n Groupreply_Params = ");
            result.append(DumpTools.printNbiArray(tariff.getGroupreply()));
            result.append("\n Portal_Params = ");
            result.append(DumpTools.printNbiArray(tariff.getPortal()));
        }
        result.append("\n]");
        return result;
    }

    /**
     * Получить строку текущего объекта класса NbiAttrArray для протоколирования в log.
     *
     * @param array переданный объект для разбора.
     * @return полученная строка.
     */
    private static StringBuilder printNbiArray(NbiAttrArray array) {
        StringBuilder result = new StringBuilder(512);
        result.append("[ NbiAttrArray : ");
        if (null == array) result.append("\n Null");
        else {
            // The list returned by getAttr is iterated directly. Each attribute except
            // Cleartext-Password goes on its own line as name, operator and value with no separators.
            for (NbiAttr attr : array.getAttr()) {
                if ("Cleartext-Password".equals(attr.getName())) {
                    continue;
                }
                result.append("\n - ");
                result.append(attr.getName());
                result.append(attr.getOper());
                result.append(attr.getValue());
            }
        }
        result.append("\n]");
        return result;
    }

    /**
     * Получить строку текущего объекта класса NbiAttrArray для протоколирования в log.
     *
     * @param a_nbiAttr переданный массив для разбора.
     * @return полученная строка.
     */
    private static StringBuilder printNbiArrayStr(NbiAttrArray a_nbiAttr) {
        StringBuilder result = new StringBuilder(512);
        if (null == a_nbiAttr) result.append("Null");
        else {
            // This gives the same content as printNbiArray but on one line, with each attribute
            // followed by "; ", the last one included. A set holding Session-Timeout := 3600 gives
            // "Session-Timeout:=3600; ". A null set gives a bare "Null".
            for (NbiAttr attr : a_nbiAttr.getAttr()) {
                String nameS = attr.getName();
                if ("Cleartext-Password".equals(nameS)) {
                    continue;
                }
                String valueS = attr.getValue();
                result.append(nameS);
                result.append(attr.getOper());
                result.append(valueS);
                result.append("; ");
            }
        }
        return result;
    }

    /**
     * Получить строку текущего пользовательского массива для протоколирования в log.
     *
     * @param listInfo переданный массив для разбора.
     * @return полученная строка.
     */
    public static StringBuilder printUsersInfo(ListInfo listInfo) {
        StringBuilder result = new StringBuilder(512);
        // The leading newline starts the block on its own log line.
        result.append("\n[ ListInfo :");
        if (null == listInfo) result.append("\n\tNull");
        else {
            result.append("\n\tSize = ");
            result.append(listInfo.getItemSize());
            result.append("\n\tUsers = ");
            // Items go through printCollection, so a null or empty item list gets its markers and
            // 1-based numbering.
            result.append(DumpTools.printCollection(listInfo.getItems()));
        }
        result.append("\n]");
        return result;
    }

    /**
     * Получить строку текущего объекта класса ListInfo для протоколирования в log.
     *
     * @param listInfo переданный объект для разбора.
     * @return полученная строка.
     */
    public static StringBuilder printDomainsInfo(ListInfo listInfo) {
        StringBuilder result = new StringBuilder(512);
        result.append("[ ListInfo :");
        if (null == listInfo) result.append("Null");
        else {
            result.append("Size = ");
            result.append(listInfo.getItemSize());
            result.append("Domains = ");
            result.append(DumpTools.printCollection(listInfo.getItems()));
        }
        result.append(" ]");
        return result;
    }

    /**
     * Получить строку текущего объекта класса NbiCodeResponse для протоколирования в log.
     *
     * @param response переданный объект для разбора.
     * @return полученная строка.
     */
    public static StringBuilder printNbiCodeResponse(NbiCodeResponse response) {
        StringBuilder result = new StringBuilder(512);
        result.append("[ NbiCodeResponse :");
        if (null == response) result.append("Null");
        else {
            result.append("Code = ");
            // Code, detail and response are printed through their own toString; any that are null
            // show as "null".
            result.append(response.getCode());
            result.append("; Detail = ");
            result.append(response.getDetail());
            result.append("; Response = ");
            result.append(response.getResponse());
        }
        result.append(" ]");
        return result;
    }

    /**
     * Получить строку текущего объекта класса HttpServletRequest для протоколирования в log.
     *
     * @param request переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printHttpRequest(HttpServletRequest request) {
        StringBuilder result = new StringBuilder(512);
        result.append("[ HttpServletRequest :");
        if (null == request) result.append("Null");
        else {
            result.append("URI = ");
            result.append(request.getRequestURI());
            result.append("; user = ");
            // getRemoteUser returns null when the request is not authenticated, which prints as
            // "null".
            result.append(request.getRemoteUser());
            result.append("; getQueryString = ");
            // The servlet API returns null for the query string when there is none. Likewise, path
            // info is null with no extra path, and the translated path is null when it cannot be
            // translated. All of these print as "null".
            result.append(request.getQueryString()); //query_string
            result.append("; getContextPath = ");
            result.append(request.getContextPath()); // context_source
            result.append("; getPathTranslated = ");
            result.append(request.getPathTranslated()); // path_translated
            result.append("; getPathInfo = ");
            result.append(request.getPathInfo()); // path_info
            result.append("; getMethod = ");
            result.append(request.getMethod()); // method
        }
        result.append(" ]");
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса NbiNameDomain для протоколирования в log.
     *
     * @param value переданный объект для разбора.
     * @return полученная строка.
     */
    public static String printNbiNameDomain(NbiNameDomain value) {
        StringBuilder result = new StringBuilder(512);
        result.append("[ NbiNameDomain :");
        if (null == value) result.append("Null");
        else {
            result.append("name = ");
            // A null name or domain prints as "null", so the marker only tells a null object
            // apart.
            result.append(value.getName());
            result.append("; domain = ");
            result.append(value.getDomain());
        }
        result.append(" ]");
        return result.toString();
    }

    /**
     * Получить строку текущего объекта класса list для протоколирования в log.
     *
     * @param list переданный список объектов для разбора.
     * @return полученная строка.
     */
    public static String printArrayList(ArrayList<String> list) {
        StringBuilder result = new StringBuilder("");
        // A null list and an empty list both yield "" with no marker.
        if (list == null || list.isEmpty()) {
            return result.toString();
        }
        // The first element is written alone so that ", " appears only between elements: ["a",
        // "b", "c"] gives "a, b, c". Null elements print as "null".
        result.append(list.get(0));
        for (int i = 1; i < list.size(); i++) {
            result.append(", ").append(list.get(i));
        }
        return result.toString();
    }
}
