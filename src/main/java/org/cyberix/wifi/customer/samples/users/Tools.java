package org.cyberix.wifi.customer.samples.users;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.request.xsd.DateRange;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.radius.nbi.object.response.xsd.NbiEntryDescr;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.tariff.xsd.NbiTariffAttr;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.ssid.SsidSecurityType;
import org.cyberix.wifi.customer.tools.Cache;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.TimeTools;
import org.cyberix.wifi.customer.widget.AbstractAttrWidget;

public final class Tools {

    public static final String IP_PATTERN = "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?"
    + "\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?"
    + "\\d\\d?|2[0-4]\\d|25[0-5])";
    
    /**
     * The lookahead caps the whole name at 253 characters. No label may start with "-" or "_". The
     * lookahead in the first label scans to the end, so "--" or "__" anywhere in the name is
     * rejected. Example: "ap-1.example" matches, "-ap.example" and "a--b.example" do not.
     */
    public static final String FQDN_PATTERN = "(?=^.{1,253}$)"
        + "(^((?!-|_|.*(__|--).*)[a-zA-Z0-9_\\-]{1,253}\\.)*"
        + "((?!-|_|.*(__|--).*)[a-zA-Z0-9_\\-]{1,253})$)";

    private Tools() {
        
    }

    /**
     * One generator is shared by all password methods, which are static synchronized and so
     * serialize on the class.
     */
    private static SecureRandom random = new SecureRandom();
    public static final String MODIFY_SEP = " -> ";
    public static final int DEFAULT_PASSWORD_LENGTH = 6;
    /**
     * A fixed six-asterisk mask "******", whatever the real password length.
     */
    public static final String PWD_PLACEHOLDER = hidePassword(6);

    /**
     * Value of a boolean attribute meaning "true"
     */
    private static final String BOOLEAN_ATTR_TRUE = "1";

    /**
     * Value of a boolean attribute meaning "false"
     */
    private static final String BOOLEAN_ATTR_FALSE = "0";

    /**
     * Function for getting widget by its name
     *
     *
     * @param widgets A map with widgets
     * @param name Widget name
     * @return Widget or null
     */
    public static AbstractAttrWidget getWidgetByName(Map<String, AbstractAttrWidget> widgets, String name) {
        // A null map or name gives null instead of an exception.
        if (name == null || widgets == null) {
            return null;
        }

        for (HashMap.Entry<String, AbstractAttrWidget> entry : widgets.entrySet()) {
            if (entry.getKey().equals(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Function for getting a value of the attribute in the transferred list of
     * attributes by name of attribute
     *
     *
     * @param list List of attributes in which will be looked.
     * @param name Attribute name
     * @return Value of attribute or null.
     */
    public static String getAttrValueByName(Collection<NbiAttr> list, String name) {
        // The first attribute with that name wins and later duplicates are ignored. The list and
        // every attribute name must be non-null.
        for (NbiAttr l : list) {
            if (l.getName().equals(name)) {
                return l.getValue();
            }
        }
        return null;
    }

    /**
     * Function for getting multiple values of the attribute in the transferred
     * list of attributes by name of attribute
     *
     *
     * @param list List of attributes in which will be looked.
     * @param name Attribute name
     * @return Values of attribute or empty string
     */
    public static String getMultiAttrValueByName(Collection<NbiAttr> list, String name) {
        // Values of all attributes with that name are joined by single spaces in list order.
        // Values "a" and "b" give "a b", and no match gives "".
        StringBuilder sb = new StringBuilder();
        for (NbiAttr l : list) {
            if (l.getName().equals(name)) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(l.getValue());
            }
        }

        return sb.toString();
    }

    public static TreeSet<String> getAttrValueSetByName(Collection<NbiAttr> list, String name) {
        // Sorted and without duplicates, unlike getAttrValueListByName, which keeps list order and
        // repeats.
        TreeSet<String> values = new TreeSet<String>();
        for (NbiAttr l : list) {
            if (l.getName().equals(name)) {
                values.add(l.getValue());
            }
        }
        return values;
    }

    public static ArrayList<String> getAttrValueListByName(Collection<NbiAttr> list, String name) {
        ArrayList<String> values = new ArrayList<String>();
        for (NbiAttr l : list) {
            if (l.getName().equals(name)) {
                values.add(l.getValue());
            }
        }

        return values;
    }

    /**
     * Функция отбора атрибутов, используемых в BRAS
     *
     * @param list Список атрибутов для отбора
     * @return итоговый список атрибутов
     */
    public static Collection<NbiAttr> getAttrForBras(Collection<NbiAttr> list) {
        // Keeps input order and adds an attribute only if its name is a key of the cached BRAS
        // attribute map. "Cleartext-Password" is never passed on, even when the map lists it. The
        // break stops each attribute from being added more than once.
        List<NbiAttr> result = new ArrayList<NbiAttr>();
        for (NbiAttr l : list) {
            for (Map.Entry<String, List<NbiEntryDescr>> entry : Cache.getBrasAttrList().entrySet()) {
                if (entry.getKey().equals(l.getName()) && !entry.getKey().equals("Cleartext-Password")) {
                    result.add(l);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Function for getting an attribute in the transferred list of attributes
     * by name of attribute
     *
     *
     * @param list List of attributes in which will be looked.
     * @param name Attribute name
     * @return Attribute or null
     */
    public static NbiAttr getAttrByName(Collection<NbiAttr> list, String name) {
        for (NbiAttr l : list) {
            if (l.getName().equals(name)) {
                return l;
            }
        }

        return null;
    }

    /**
     * Функция получения значения атрибута типа boolean в трансферном списке
     * атрибутов по имени атрибута.
     *
     * @param list Список атрибутов для поиска.
     * @param name Имя атрибута.
     * @param defaultValue Значение по умолчанию, если атрибута нет в списке.
     * @return Значение атрибута или по умолчанию.
     */
    public static boolean getAttrBooleanByName(Collection<NbiAttr> list, String name, boolean defaultValue) {
        // Only "1" and "0" are recognised. Any other text, such as "true", or a missing attribute
        // gives defaultValue. Only the first attribute with the name is consulted.
        String str = getAttrValueByName(list, name);

        if (str != null) {
            switch (str) {
                case BOOLEAN_ATTR_TRUE:
                    return true;
                case BOOLEAN_ATTR_FALSE:
                    return false;
                default:
                    return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    // Substitutes the %MM%, %DD% and %SSID#n% placeholders of the template
    public static synchronized String generatePassword(
        final SsidSecurityType type, String template, final String ssid,
        final TimeZone timeZone
    ) throws MessageException {

        // A null template returns null. ssid must be non-null whenever the template contains
        // %SSID#n%.
        if (template == null) {
            return null;
        }

        // Month and day come from the current time after TimeTools.fromDefaultTimeZone with the
        // given zone. The formatters below use the JVM default zone.
        Date date = TimeTools.fromDefaultTimeZone(new Date(), timeZone);
        SimpleDateFormat m = new SimpleDateFormat("MM");
        SimpleDateFormat d = new SimpleDateFormat("dd");

        // Tags are applied in this order, and each pattern runs on the template as already
        // rewritten by earlier tags. replaceAll substitutes every occurrence of a tag.
        String[] tags = new String[]{"MM", "DD", "SSID#(\\d+)"};
        for (String tag_ : tags) {
            Pattern p = Pattern.compile("%" + tag_ + "%");
            Matcher g = p.matcher(template);
            if (g.find()) {
                if (tag_.equals("MM")) {
                    template = g.replaceAll(m.format(date));
                } else if (tag_.equals("DD")) {
                    template = g.replaceAll(d.format(date));
                } else if (tag_.startsWith("SSID")) {
                    try {
                        // n is the number of trailing ssid characters to keep: ssid "GuestNet"
                        // with %SSID#3% gives "Net". An n larger than the ssid length is rejected
                        // with the templateparse message.
                        int len = ssid.length() - Integer.parseInt(g.group(1));
                        if (len < 0) {
                            throw new MessageException(
                                Msg.getMessage("wireless.network.dialog.validate.error.templateparse"),
                                new Object[0]
                            );
                        }
                        String subSsid = ssid.substring(len, ssid.length());

                        // For WPA Enterprise the suffix must be 1 to 253 printable ASCII
                        // characters (0x20 to 0x7E). WPA Personal requires printable ASCII with no
                        // cap here, and other types accept any suffix. With n = 0 the suffix is
                        // empty and fails both checks.
                        if (SsidSecurityType.WPA_ENTERPRISE.equals(type) && !subSsid.matches("^[\\x20-\\x7e]{1,253}$")) {
                            throw new MessageException(
                                Msg.getMessage("wireless.network.dialog.validate.error.ssid"),
                                new Object[0]
                            );
                        }

                        if (SsidSecurityType.WPA_PERSONAL.equals(type) && !subSsid.matches("^[\\x20-\\x7e]+$")) {
                            throw new MessageException(
                                Msg.getMessage("wireless.network.dialog.validate.error.ssid"),
                                new Object[0]
                            );
                        }

                        template = g.replaceAll(Matcher.quoteReplacement(subSsid));
                    } catch (NumberFormatException ne) {
                        // Reached when the digits do not fit in an int, e.g. %SSID#99999999999%.
                        // It reports the same templateparse message.
                        throw new MessageException(
                            Msg.getMessage("wireless.network.dialog.validate.error.templateparse"),
                            new Object[0]
                        );
                    }
                }
            }
        }
        return template;
    }

    /**
     * Function generating a random password.
     *
     * @param length Password length.
     * @param onlyDigit Whether the password consists of digits only.
     * @return Password random generated.
     */
    public static synchronized String generatePassword(int length, boolean onlyDigit) {
        // Length 0 gives "", and a negative length throws from the StringBuilder constructor.
        StringBuilder password = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            int charType;
            if (onlyDigit) {
                charType = 0;
            } else {
                // A class is picked first with equal odds, then a character within it. So each
                // digit has probability 1/3 × 1/10 = 1/30 and each letter 1/3 × 1/26 = 1/78.
                charType = random.nextInt(3);
            }
            switch (charType) {
                case 0:
                    password.append((char) ('0' + random.nextInt(10)));
                    break;
                case 1:
                    password.append((char) ('A' + random.nextInt(26)));
                    break;
                case 2:
                    password.append((char) ('a' + random.nextInt(26)));
                    break;
            }
        }
        return password.toString();
    }

    /**
     * Function generating a random password.
     *
     * @param length Password length.
     * @param onlyDigit Whether the password consists of digits only.
     * @param customStr Characters to build the password from, if not empty.
     * @return Password random generated.
     */
    public static synchronized String generatePasswordWithPassGen(int length, boolean onlyDigit, String customStr) {
        StringBuilder password = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            int charType;
            // A non-empty customStr overrides onlyDigit. Every character is then drawn uniformly
            // from customStr positions, so repeated characters weigh more: "aab" yields 'a' with
            // probability 2/3.
            if (onlyDigit && StringTools.isEmpty(customStr)) {
                charType = 0;
            } else if (!StringTools.isEmpty(customStr)) {
                charType = 3;
            } else {
                charType = random.nextInt(3);
            }
            switch (charType) {
                case 0:
                    password.append((char) ('0' + random.nextInt(10)));
                    break;
                case 1:
                    password.append((char) ('A' + random.nextInt(26)));
                    break;
                case 2:
                    password.append((char) ('a' + random.nextInt(26)));
                    break;
                case 3:
                    password.append(customStr.charAt(random.nextInt(customStr.length())));
                    break;
            }
        }
        return password.toString();
    }

    /**
     * Функция проверки fqdn адреса на примитивном уровне.
     *
     * @param value Проверяемое на корректность значение.
     * @return Результат проверки.
     */
    public static boolean checkFqdn(String value) {

        // The whole string must match FQDN_PATTERN, and null is false.
        return value != null && value.matches(FQDN_PATTERN);
    }

    /**
     * Функция проверки IP адреса на примитивном уровне.
     *
     * @param value Проверяемое на корректность значение.
     * @return Результат проверки.
     */
    public static boolean checkIpMask(String value) {

        // Besides a dotted quad, "localhost" in any letter case passes, e.g. "LocalHost".
        return value != null && ((value.matches(IP_PATTERN) || value.equalsIgnoreCase("localhost")));
    }

    /**
     * Функция проверки IP адреса.
     *
     * @param value Проверяемое на корректность значение.
     * @return Результат проверки.
     */
    public static boolean checkIp(String value) {

        return value != null && (value.matches(Tools.IP_PATTERN));
    }

    /**
     * Функция проверки MAC адреса на примитивном уровне.
     *
     * @param value Проверяемое на корректность значение.
     * @return Результат проверки.
     */
    public static boolean checkMac(String value) {

        return value != null && (value.matches("^([\\dA-Fa-f]{2}:){1,5}[\\dA-Fa-f]{0,2}|"
                + "[\\dA-Fa-f]{1,2}$"));
    }

    /**
     * Функция проверки Generic Port.
     *
     * @param value Проверяемое на корректность значение.
     * @return Результат проверки.
     */
    public static boolean checkIpPort(String value) {
        try {
            // Integer.parseInt throws NumberFormatException for null or non-numeric text. The
            // out-of-range branch throws into the same catch, so 1 to 65535 is true and everything
            // else, 0 included, is false.
            int ic = Integer.parseInt(value);
            if (ic > 0 && ic <= 65535) {
                return true;
            } else {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Функция проверки VRF name.
     *
     * @param value Проверяемое на корректность значение.
     * @return Результат проверки.
     */
    public static boolean checkVrfName(String value) {
        return value.matches("^[A-Za-z][A-Za-z0-9_-]{0,30}|1$");
    }

    /**
     * Функция проверки Secret Key.
     *
     * @param value Проверяемое на корректность значение.
     * @return Результат проверки.
     */
    public static boolean checkSecretKey(String value) {
        // 8 to 16 ASCII letters or digits. A null value throws.
        return value.matches("^[0-9A-Za-z]{8,16}$");
    }

    public static int compareToWithNull(Object value1, Object value2) {
        // Null sorts before any non-null value, and two nulls compare equal.
        if (value1 == null && value2 == null) {
            return 0;
        }

        if (value1 != null && value2 == null) {
            return 1;
        }

        if (value1 == null) {
            return -1;
        }

        // When both are Comparable, value1's compareTo decides. It can throw ClassCastException
        // for unrelated types.
        if (value1 instanceof Comparable && value2 instanceof Comparable) {
            Comparable v1 = (Comparable) value1;
            return v1.compareTo(value2);
        }

        return -1;
    }

    /**
     * Returns an NBI attribute created from the name, operator, and value
     *
     * @param name The name of an attribute.
     * @param operator The operator of an attribute.
     * @param value The value of an attribute.
     * @return An attribute of type {@link NbiAttr}
     */
    public static NbiAttr createAttr(String name, String operator, String value) {
        NbiAttr attr = new NbiAttr();
        attr.setName(name);
        attr.setOper(operator);
        attr.setValue(value);

        return attr;
    }

    public static NbiAttr createBooleanAttr(String attributeName, String attributeOperator, boolean value) {
        NbiAttr attr = new NbiAttr();
        attr.setName(attributeName);
        attr.setOper(attributeOperator);
        // Writes "1" or "0", the same encoding getAttrBooleanByName reads back.
        attr.setValue(value ? BOOLEAN_ATTR_TRUE : BOOLEAN_ATTR_FALSE);
        return attr;
    }

    /**
     * Функция проверки e-mail адреса.
     */
    public static boolean checkEmail(String email) {
        return email.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}");
    }

    /**
     * Возвращает признак того, надо ли замаскировать данные паролей в
     * пользовательском интерфейсе или нет.
     *
     * @return True, если надо замаскировать данные паролей, false, если нет.
     */
    public static boolean isHiddenPassword() {
        return CurrentUser.get().isHiddenPassword();
    }

    public static TimeZone getTimeZoneFromCurrentUser() {
        // The first "Cyberix-User-Timezone" attribute wins. Without one, the JVM default zone is
        // used. TimeZone.getTimeZone returns GMT for an unrecognised ID.
        Optional<NbiAttr> attrs = CurrentUser.get().getAttrList().stream()
            .filter(nbiAttr -> nbiAttr.getName().equals("Cyberix-User-Timezone"))
            .findFirst();
        String idT;
        if (attrs.isEmpty()) {
            TimeZone timeZoneServer = Calendar.getInstance().getTimeZone();
            idT = timeZoneServer.getID();
        } else {
            idT = attrs.get().getValue();
        }

        return TimeZone.getTimeZone(idT);
    }

    public static String hidePassword(int passwordLength) {
        // 3 gives "***". Zero or a negative length gives "".
        return StringUtils.repeat("*", passwordLength);
    }

    public static NbiAttr getNbiAttr(String attrName, Collection<NbiAttr> attrList) {
        if (attrList == null) {
            return null;
        }

        for (NbiAttr attr : attrList) {
            // Unlike getAttrByName, a null attrName matches an attribute whose name is null.
            if (compareToWithNull(attrName, attr.getName()) == 0) {
                return attr;
            }
        }

        return null;
    }

    public static Map<String, String> createSimpleFieldMap() {
        // Maps short field keys to NBI attribute or column names. A new HashMap is built on each
        // call, so callers may change it freely.
        Map<String, String> result = new HashMap<String, String>();
        result.put("name", "username");
        result.put("tariff", "tariffCode");
        result.put("domain", "domain");
        result.put("ssid", "Operator-SSID");
        result.put("family", "Operator-Family");
        result.put("opName", "Operator-Name");
        result.put("division", "Operator-Division");
        result.put("position", "Operator-Position");
        result.put("email", "Operator-Email");
        result.put("phone", "Operator-Phone");
        result.put("start", "Cyberix-User-Create-Date");
        result.put("end", "Cyberix-User-Expires");
        result.put("block", "Cyberix-User-Deactivated");
        result.put("mac", "Calling-Station-Id");
        return result;
    }

    public static Map<String, String> createSimpleBrasFieldMap() {
        Map<String, String> result = new HashMap<>();
        result.put("name", "username");
        result.put("domain", "domain");
        return result;
    }

    public static Map<String, String> createSimpleTariffFieldMap() {
        Map<String, String> result = new HashMap<>();
        result.put("name", "tariff_name");
        result.put("code", "tariff_code");
        result.put("domain", "domain_name");
        result.put("createDate", "create_date");
        return result;
    }

    public static Map<String, String> createSimpleFieldMapWirelessNetworks() {
        Map<String, String> result = new HashMap<>();
        result.put("name", "name");
        result.put("domain", "domain_name");
        result.put("descr", "descr");
        result.put("portalAuth", "CP_Admin_Mode");
        result.put("securityType", "Security_Type");
        result.put("vapStatus", "VAP_Status");
        result.put("apCount", "apCount");
        result.put("apVapUpCount", "apVapUpCount");
        return result;
    }

    public static List<NbiAttr> getAttrsByName(Collection<NbiAttr> list, String name) {
        List<NbiAttr> result = new ArrayList<>();

        for (NbiAttr l : list) {
            if (l.getName().equals(name)) {
                result.add(l);
            }
        }

        return result;
    }

    public static List<String> getAttrValueList(Collection<NbiAttr> list) {
        List<String> result = new ArrayList<>();

        for (NbiAttr l : list) {
            result.add(l.getValue());
        }

        return result;
    }

    public static String getNbiParameterValueByName(Collection<NbiParameter> list, String name) {
        for (NbiParameter l : list) {
            if (l.getName().equals(name)) {
                return l.getValue();
            }
        }

        return null;
    }

    public static NbiParameter buildNbiParameter(String name, String value) {
        NbiParameter p = new NbiParameter();
        p.setName(name);
        p.setValue(value);

        return p;
    }

    public static <T> List<T> typedList(Collection<?> list, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        for (Object o : list) {
            // Every element must be an instance of clazz, or Class.cast throws ClassCastException.
            // Null elements pass through as null.
            T r = clazz.cast(o);
            result.add(r);
        }

        return result;
    }

    public static NbiTariffAttr getNbiTariffAttrByName(Collection<NbiTariffAttr> list, String name) {
        for (NbiTariffAttr l : list) {
            // Matches by prefix, returning the first attribute whose name starts with name. Order
            // in the list therefore matters when several names share that prefix.
            if (l.getName().startsWith(name)) {
                return l;
            }
        }

        return null;
    }

    public static NbiParameter createNbiParameter(String name, String value) {
        NbiParameter parameter = new NbiParameter();
        parameter.setName(name);
        parameter.setValue(value);

        return parameter;
    }

    /**
     * Приводит нбишный диапазон даты и времени к строковому формату
     *
     * @param target диапазон даты и времени
     * @return дату и время в строковом формате
     */
    public static String nbiDateRangeConvert(DateRange target) {
        // Either bound may be null. Only start gives "start", only end gives "end", both give
        // "start - end", and neither gives "".
        boolean hasStartDate = target.getTimeStart() != null;
        boolean hasEndDate = target.getTimeEnd() != null;
        String result = "";

        if (hasStartDate) {
            result = Convert.getTableDateTime(target.getTimeStart().toGregorianCalendar().getTime());
        }
        if (hasStartDate && hasEndDate) {
            result = result.concat(" - ");
        }
        if (hasEndDate) {
            result = result.concat(Convert.getTableDateTime(target.getTimeEnd().toGregorianCalendar().getTime()));
        }

        return result;
    }

    /**
     * Complete null-safe accessor idiom. If nullable object is expected to be
     * null instead of NPE default object's reference is returned.
     *
     * @param <T> type of the objects
     * @param nullable instance of object which potentially can refer to null
     * @param def a reference of default object which will be returned in case of {@code nullable}'s nullity
     * @return {@code nullable's} reference, a {@code def's}, or null
     */
    public static <T> T ifNull(T nullable, T def) {
        return nullable != null ? nullable : def;
    }

    /**
     * Converts mac string to RADIUS-dialect
     *
     * @param mac a mac address in a form 11:22:33:44:55:66
     * @return a mac in a form 11-22-33-44-55-66
     */
    public static String radiusFormatMac(String mac) {
        if (mac == null) {
            return null;
        }

        // Colons and dashes both become dashes, and letters are upper-cased: "aa:bb:cc:dd:ee:ff"
        // gives "AA-BB-CC-DD-EE-FF".
        return mac.replaceAll("[:-]", "-").toUpperCase();
    }

    public static String getSingleFldUpdateLine(String fldName, String oldValue, String newValue) {
        // ("Domain", "a", "b") gives "Domain: a -> b". Null values print as "null".
        return fldName + ": " + oldValue + MODIFY_SEP + newValue;
    }
}
