/*
 * Turns a service record, held as a User with a list of NBI attributes, into readable log text:
 * either a full snapshot of its settings or a list of the fields that differ between an old and a
 * new version. Most settings are found by searching attribute values for a key substring and
 * taking the text after '='. Filter attributes are summarised into id, action and URL segments and
 * joined in list order. Each changed field becomes one "name: old -> new" line. The bean itself is
 * fetched from the Spring context through getInstance and only holds the event log storage.
 */
package org.cyberix.wifi.customer.logging;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.samples.bras.FlowStatus;
import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.eventlog.EventLogStorage;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class ServiceLogger {

    public static final String OBJECT_TYPE = "PCRFServices";

    private final EventLogStorage logStorage;

    public static ServiceLogger getInstance() {
        return SpringApplicationContextProvider.getBean(ServiceLogger.class);
    }

    @Autowired
    public ServiceLogger(EventLogStorage logStorage) {
        this.logStorage = logStorage;
    }

    /**
     * Builds one segment for each attribute whose value contains the prefix. For example,
     * "subscriber:filter-id=10;subscriber:filter-action=permit" gives " id=  10 action=  permit;".
     * The id is the text between the first '=' and the first ';', so that form expects a ';' after
     * the id. An attribute that matches the prefix but has neither the action nor the redirect-url
     * part still adds a bare ";".
     */
    private static List<String> findValuePrefixList(List<NbiAttr> list, String prefix) {
        List<String> result = new ArrayList<>();
        for (NbiAttr attr : list) {
            if (attr.getValue().contains(prefix)) {
                String valueAttr = attr.getValue();
                StringBuilder value1 = new StringBuilder(256);
                if (valueAttr.contains("subscriber:filter-id") && valueAttr.contains("subscriber:filter-action")) {
                    value1.append(" id=  ");
                    value1.append(valueAttr, valueAttr.indexOf('=') + 1, valueAttr.indexOf(';'));
                    value1.append(" action=  ");
                    final String action = valueAttr.substring(valueAttr.lastIndexOf('=') + 1);
                    value1.append(action);
                }
                // When the value also carries a redirect URL, the text after the last '=' is
                // appended as the URL and closes the segment. Otherwise a lone ";" closes it.
                if (valueAttr.contains("subscriber:filter-id") && valueAttr.contains("subscriber:filter-redirect-url")) {
                    value1.append(" URL=  ");
                    value1.append(valueAttr.substring(valueAttr.lastIndexOf('=') + 1)).append(";");
                } else {
                    value1.append(";");
                }
                result.add(value1.toString());
            }
        }
        return result;
    }


    /**
     * Returns the text after the first '=' in the first attribute whose value contains the prefix,
     * or null when no attribute matches. A match with no '=' returns the whole value, because
     * indexOf gives -1 and the substring then starts at 0.
     */
    public static String findValuePrefix(List<NbiAttr> list, String prefix) {
        String value = null;
        for (NbiAttr attr : list) {
            if (attr.getValue().contains(prefix)) {
                String valueAttr = attr.getValue();
                value = valueAttr.substring(valueAttr.indexOf('=') + 1);
                break;
            }
        }
        return value;
    }

    /**
     * Compares the domain and each known attribute of the two users, adding one line for every
     * difference. The result is the List's toString form, such as "[Domain: "a" -> "b"; ]", or an
     * empty string when nothing differs. Raw attribute strings are compared, so a change in
     * formatting alone also counts as a change.
     */
    public static String getModifiedFields(User oldUser, User newUser) {
        List<String> result = new ArrayList<>();


        if (Tools.compareToWithNull(oldUser.getDomain(), newUser.getDomain()) != 0) {
            result.add(getSingleFldUpdateLine("Domain", oldUser.getDomain(), newUser.getDomain()));
        }


        String trafficClassNew = findValuePrefix(newUser.getAttrList(), "subscriber:traffic-class");
        String trafficClassOld = findValuePrefix(oldUser.getAttrList(), "subscriber:traffic-class");
        if (Tools.compareToWithNull(trafficClassOld, trafficClassNew) != 0) {
            result.add(getSingleFldUpdateLine("traffic class", trafficClassOld, trafficClassNew));
        }


        String quotaTimeNew = findValuePrefix(newUser.getAttrList(), "subscriber:quota-time");
        String quotaTimeOld = findValuePrefix(oldUser.getAttrList(), "subscriber:quota-time");
        if (Tools.compareToWithNull(quotaTimeOld, quotaTimeNew) != 0) {
            result.add(getSingleFldUpdateLine("quota time", quotaTimeOld, quotaTimeNew));
        }

        String quotaVolumeNew = findValuePrefix(newUser.getAttrList(), "subscriber:quota-volume");
        String quotaVolumeOld = findValuePrefix(oldUser.getAttrList(), "subscriber:quota-volume");
        if (Tools.compareToWithNull(quotaVolumeOld, quotaVolumeNew) != 0) {
            result.add(getSingleFldUpdateLine("quota volume", quotaVolumeOld, quotaVolumeNew));
        }

        NbiAttr interimIntervalNew = Tools.getAttrByName(newUser.getAttrList(), "Acct-Interim-Interval");
        NbiAttr interimIntervalOld = Tools.getAttrByName(oldUser.getAttrList(), "Acct-Interim-Interval");

        // Both users are expected to carry Acct-Interim-Interval. These asserts only check this
        // when assertions are enabled; otherwise a missing attribute makes getValue below throw.
        assert interimIntervalOld != null;
        assert interimIntervalNew != null;
        if (Tools.compareToWithNull(interimIntervalOld.getValue(), interimIntervalNew.getValue()) != 0) {
            result.add(getSingleFldUpdateLine("acct interim interval", interimIntervalOld.getValue(), interimIntervalNew.getValue()));
        }


        String priorityNew = findValuePrefix(newUser.getAttrList(), "subscriber:precedence");
        String priorityOld = findValuePrefix(oldUser.getAttrList(), "subscriber:precedence");
        if (Tools.compareToWithNull(priorityOld, priorityNew) != 0) {
            result.add(getSingleFldUpdateLine("priority ", priorityOld, priorityNew));
        }

        String flowStatusNew = findValuePrefix(newUser.getAttrList(), "subscriber:flow-status");
        String flowStatusOld = findValuePrefix(oldUser.getAttrList(), "subscriber:flow-status");
        // The raw flow-status values are compared, and only the text shown is mapped to FlowStatus
        // names. A missing side is shown as "".
        if (Tools.compareToWithNull(flowStatusOld, flowStatusNew) != 0) {
            result.add(getSingleFldUpdateLine("flow status",flowStatusOld != null ?
                    FlowStatus.getNameByValue(flowStatusOld).toString() : "",flowStatusNew != null
                            ? FlowStatus.getNameByValue(flowStatusNew).toString() : ""));
        }

        String filterDefActNew = findValuePrefix(newUser.getAttrList(), "subscriber:filter-default-action");
        String filterDefActOld = findValuePrefix(oldUser.getAttrList(), "subscriber:filter-default-action");
        if (Tools.compareToWithNull(filterDefActOld, filterDefActNew) != 0) {
            result.add(getSingleFldUpdateLine("default action", filterDefActOld, filterDefActNew));
        }



        String filterDefURLNew = findValuePrefix(newUser.getAttrList(), "subscriber:filter-default-redirect-url");
        String filterDefURLOld = findValuePrefix(oldUser.getAttrList(), "subscriber:filter-default-redirect-url");

        // The default URL only matters when the new default action is "redirect", so URL changes
        // under any other action are not reported. With no old URL, the label and the new URL are
        // added as two separate list entries.
        if ("redirect".equals(filterDefActNew)
                && Tools.compareToWithNull(filterDefURLOld, filterDefURLNew) != 0) {
            if (filterDefURLOld != null) {
                result.add(getSingleFldUpdateLine("default URL", filterDefURLOld, filterDefURLNew));
            } else {
                result.add("default URL=");
                result.add(filterDefURLNew);
            }
        }

        // Filter segments from both users are joined in attribute order before comparing. The same
        // filters listed in a different order therefore show up as a change.
        StringBuilder filtersNew = new StringBuilder(1024);
        StringBuilder filtersOld = new StringBuilder(1024);
        for (String line : findValuePrefixList(oldUser.getAttrList(), "subscriber:filter-id")) {
            filtersOld.append(line).append(" ");
        }
        for (String line : findValuePrefixList(newUser.getAttrList(), "subscriber:filter-id")) {
            filtersNew.append(line).append(" ");
        }

        if (!filtersOld.toString().equals(filtersNew.toString())) {
            result.add(getSingleFldUpdateLine("filters", filtersOld.toString(), filtersNew.toString()));
        }

        if (!result.isEmpty()) {
            return result.toString();
        }
        return "";
    }

    /**
     * Null values are printed as empty strings. For example, ("quota time", null, "3600") gives
     * quota time: "" -> "3600"; and the trailing "; " separates the lines in the joined list.
     */
    private static String getSingleFldUpdateLine(String fldName, String oldValue, String newValue) {
        oldValue = oldValue == null ? "" : oldValue;
        newValue = newValue == null ? "" : newValue;

        return fldName + ": \"" + oldValue + "\" -> \"" + newValue + "\"; ";
    }


    /**
     * Short tag naming only the service's login and domain, for use where the full attribute dump
     * is not needed.
     */
    public static String getShortBrasData(User user) {
        final StringBuilder result = new StringBuilder();
        result.append("[Service : login = ");
        result.append(user.getName());
        result.append("; domain = ");
        result.append(user.getDomain());
        result.append("] ");
        return result.toString();
    }

    /**
     * Full snapshot of the service. Traffic class, interim interval and default action are always
     * appended, so a missing value prints as "null". The other settings appear only when present.
     */
    public static String getBrasServiceData(final User user) {
        final StringBuilder result = new StringBuilder();
        result.append("[Service : name = ");
        result.append(user.getName());
        result.append("; domain = ");
        result.append(user.getDomain());

        final List<NbiAttr> attrList = user.getAttrList();


        final String trafficClass = findValuePrefix(attrList, "subscriber:traffic-class");
        result.append("; traffic class = ");
        result.append(trafficClass);

        final String quotaTime = findValuePrefix(attrList, "subscriber:quota-time");
        if (quotaTime != null) {
            result.append("; quota time = ");
            result.append(quotaTime);
        }

        final String quotaVolume = findValuePrefix(attrList, "subscriber:quota-volume");
        if (quotaVolume != null) {
            result.append("; quota volume = ");
            result.append(quotaVolume);
        }

        // The interval attribute must exist, since getValue is called on the lookup result without
        // a null check.
        final NbiAttr interimInterval = Tools.getAttrByName(attrList, "Acct-Interim-Interval");
        result.append("; account interim interval = ");
        result.append(interimInterval.getValue());

        final String priority = findValuePrefix(attrList, "subscriber:precedence");
        if (priority != null) {
            result.append("; priority = ");
            result.append(priority);
        }

        final String flowStatus = findValuePrefix(attrList, "subscriber:flow-status");
        if (flowStatus != null) {
            result.append("; flow status = ");
            result.append(FlowStatus.getNameByValue(flowStatus).toString());
        }


        final String filterDefAct = findValuePrefix(attrList, "subscriber:filter-default-action");
        result.append("; default action: ");
        result.append(filterDefAct);

        final String filterDefURL = findValuePrefix(attrList, "subscriber:filter-default-redirect-url");
        if ("redirect".equals(filterDefAct)) {

            result.append("; default URL = ");
            result.append(filterDefURL);
        }

        StringBuilder filters = new StringBuilder(1024);
        for (String line : findValuePrefixList(attrList, "subscriber:filter-id")) {
            filters.append(line).append(" ");
        }
        // The filters section is written only when at least one attribute matched the filter-id
        // prefix.
        if (filters.length() != 0) {
            result.append(" filters").append(filters.toString());
        }
        result.append("] ");
        return result.toString();

    }
}
