package org.cyberix.wifi.customer.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiNameDomain;
import org.cyberix.ui.tools.Convert;
import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.widget.domains.DomainSelectEngine;

/**
 * Класс содержит вспомогательные методы работы с DNS доменами.
 */
public final class DomainTools {
    /**
     * Only static helpers, so the class is never instantiated.
     */
    private DomainTools() {
    }

    /**
     * Преобразовать коллекцию доменов в строку.
     *
     * @param domains Коллекция доменов.
     * @return Коллекция доменов-строка.
     */
    public static String getDomainsAsStr(Object domains) {
        Collection<Domain> list = new ArrayList<>();
        if (domains != null) {
            if (domains instanceof Collection<?>) {
                // Non-collection input and elements that are not Domain are ignored, so they add
                // nothing to the result.
                for (Object obj : (Collection<?>) domains) {
                    if (obj instanceof Domain) {
                        list.add((Domain) obj);
                    }
                }
            }
        }
        return getDomainsAsStr(list);
    }

    /**
     * Получить DNS доменов и SSID в виде "домен:SSID"
     *
     * @param nbi Коллекция NbiNameDomain.
     * @return Строка DNS доменов и SSID в виде "домен:SSID", каждый элемент завершается ";"
     */
    public static String getDomainSsidListAsStr(Collection<NbiNameDomain> nbi) {
        StringBuilder sb = new StringBuilder(100);
        for (NbiNameDomain n : nbi) {
            // Every entry, the last included, ends with ";", e.g. "a:x;b;". A null collection
            // throws.
            sb.append(getDomainSsidAsStr(n)).append(";");
        }
        return sb.toString();
    }

    /**
     * Получить DNS домена и SSID в виде "домен:SSID"
     *
     * @param nbi Объект NbiNameDomain.
     * @return DNS домена и SSID в виде "домен:SSID"
     */
    public static String getDomainSsidAsStr(NbiNameDomain nbi) {
        // The colon is added only with a non-empty name, e.g. "corp" and "guest" give
        // "corp:guest", and "corp" with no name gives "corp".
        return Convert.concatObj(new Object[]{nbi.getDomain(), StringTools.isEmpty(nbi.getName()) ? "" : (":" + nbi.getName())});
    }

    /**
     * Получить Called-Station-Id в виде <br> "^.+[:]SSID$"
     *
     * @param nbi Объект NbiNameDomain.
     * @return Called-Station-Id в виде <br> "^.+[:]SSID$"
     */
    public static String getSSIDAsCalledStationId(NbiNameDomain nbi) {
        return getSSIDAsCalledStationId(nbi.getName());
    }

    /**
     * Получить SSID в виде Called-Station-Id <br> "^.+[:]SSID$"
     *
     * @param str Простая строка SSID.
     * @return SSID в виде Called-Station-Id <br> "^.+[:]SSID$"
     */
    public static String getSSIDAsCalledStationId(String str) {
        // The SSID is inserted as is. For example, "guest" gives "^.+[:]guest$", which matches an
        // id ending in ":guest".
        return "^.+[:]%s$".formatted(str);
    }

    /**
     * Преобразовать коллекцию доменов в строку.
     *
     * @param domains Коллекция доменов.
     * @return Коллекция доменов-строка.
     */
    public static String getDomainsAsStr(Collection<Domain> domains) {
        StringBuilder result = new StringBuilder(128);
        if (domains != null) {
            for (Domain dObj : domains) {
                result.append(' ').append(dObj.getName());
            }
        }
        String str;
        if (result.length() > 0) {
            // Each name was prefixed with a space, so the first one is dropped: "a", "b" gives " a
            // b", then "a b". An empty or null collection gives "".
            str = result.toString().substring(1);
        } else {
            str = result.toString();
        }
        return str;
    }

    /**
     * Преобразовать строку в коллекцию доменов.
     *
     * @param domainsStr Коллекция доменов-строка.
     * @return Коллекция доменов.
     */
    public static Collection<Domain> getDomainsFromStr(String domainsStr) {
        Collection<Domain> result = new ArrayList<>();
        if (domainsStr != null) {
            // Splits on spaces only and skips repeated spaces, so "a  b" gives two domains; this
            // reads the format written by getDomainsAsStr.
            StringTokenizer st = new StringTokenizer(domainsStr, " ");
            while (st.hasMoreElements()) {
                Domain dObj = new Domain(st.nextToken());
                result.add(dObj);
            }
        }
        return result;
    }

    /**
     * Содержит ли строка childDomains строку domain как свой под-домен.
     *
     * @param childDomain Потенциальный под-домен.
     * @param domain      Потенциальный <b>не</b> под-домен.
     * @return true если childDomains является под-доменом domain.
     */
    public static boolean containsSubDomain(String childDomain, String domain) {
        // A child matches when it equals the domain or ends with "." plus the domain, so
        // "a.example.com" matches "example.com" but "badexample.com" does not.
        return childDomain.equals(domain) || childDomain.endsWith("." + domain);
    }

    /**
     * Содержит ли список строк childDomains строку domain как свой под-домен.
     *
     * @param childDomains Список потенциальных под-доменов.
     * @param domain       Потенциальный <b>не</b> под-домен.
     * @return true если хотя бы один из childDomains является под-доменом domain.
     */
    public static boolean containsAnySubDomain(Collection<String> childDomains, String domain) {
        for (String childDomain : childDomains) {
            if (childDomain.equals(domain) || childDomain.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Проверяет, является ли каким-либо из доменов является корневым домемом.
     *
     * @param domains Строка доменов.
     * @return true Если смодержит корневой домен.
     */
    public static boolean containsRoot(String domains) {
        if (domains == null || domains.isEmpty()) {
            return false;
        }
        for (String domain : domains.split("\\s")) {
            // Tokens from repeated whitespace are empty and skipped. A token counts as root when
            // splitting on dots leaves one part, e.g. "local" gives one part and "a.local" gives
            // two.
            if (!domain.isEmpty() && domain.split("\\.").length == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Метод проверяет является ли пустым SSID.
     *
     * @param ssidValue Nbi объект домен:SSID.
     * @return true если SSID пустой или объект отсутствует.
     */
    public static boolean isSsidEmpty(NbiNameDomain ssidValue) {
        boolean result = true;
        // A null object counts as an empty SSID.
        if (ssidValue != null) {
            result = StringTools.isEmpty(ssidValue.getName());
        }
        return result;
    }

    /**
     * Разбивает строку с доменом на несколько строк по знаку точки, чтобы при
     * выводе в нескольких строках давать понять, что это часть домена.
     */
    public static String toMultiLine(String domain) {
        if (domain == null) {
            return "";
        }
        // The dot starts the next line: "a.b" gives "a\n.b".
        return domain.replaceAll("\\.", "\n.");
    }

    /**
     * возвращает имя родительского домена. например для ololo.yolol.un вернёт
     * yolol.un
     *
     * @param name имя домена, для которого требуется имя родительского
     * @return имя родительского домена
     */
    public static String getParent(String name) {
        if (StringUtils.isBlank(name)) {
            return "";
        }
        if (!name.contains(".")) {
            return "";
        }
        // Only the first label is removed: "a.b.c" gives "b.c".
        return name.substring(name.indexOf(".") + 1);
    }

    /**
     * Переворачивает строку домена посимвольно. Например для домена ololo.site.net вернёт
     * ten.etis.ololo.
     *
     * @param oldDomain исходный домен
     * @return reverse(oldDomain)
     */
    public static String reverseDomain(String oldDomain) {
        if (StringTools.isEmpty(oldDomain)) {
            return "";
        }
        // Reverses characters, not labels: "ab.cd" gives "dc.ba".
        return StringUtils.reverse(oldDomain);
    }

    /**
     * Возвращает true в том случае, если домен пустой или не содержит split
     * символов.
     *
     * @param domain full name домена.
     * @return true если домен является корневым.
     */
    public static boolean isRootDomain(String domain) {
        if (domain.isEmpty()) {
            return true;
        }
        // An empty domain returns true before removePrefix runs. A null domain throws on the
        // isEmpty call.
        domain = DomainSelectEngine.removePrefix(domain);
        return !domain.contains(".");
    }
}
