/*
 * Holds the filter settings for an access point export. Each setter stores its value under a fixed
 * key together with a message key, and each getter reads that key back as a string, or as a
 * Boolean for showSSIDs. ApInfoExportWorker reads these getters to build its request: domain
 * becomes the query domain, showSSIDs becomes a flag, and the rest become named filters, with
 * problemOnly sent as onlyProblems. The version setting uses the fwVersion column message key.
 */
package org.cyberix.wifi.customer.samples.apinfo2.export;

import org.cyberix.wifi.customer.export.FilterParams;

public class ApInfoExportFilterParams extends FilterParams {

    public String getName() {
        return getStringValue("name");
    }

    public void setName(String name) {
        put("name", name, "view.td_info.column.name");
    }

    public String getDomain() {
        return getStringValue("domain");
    }

    public void setDomain(String domain) {
        put("domain", domain, "view.td_info.column.domain");
    }

    public String getIp() {
        return getStringValue("ip");
    }

    public void setIp(String ip) {
        put("ip", ip, "view.td_info.column.ip");
    }

    public String getMac() {
        return getStringValue("mac");
    }

    public void setMac(String mac) {
        put("mac", mac, "view.td_info.column.mac");
    }

    public String getVersion() {
        return getStringValue("version");
    }

    public void setVersion(String version) {
        put("version", version, "view.td_info.column.fwVersion");
    }

    public String getTypeName() {
        return getStringValue("typeName");
    }

    public void setTypeName(String typeName) {
        put("typeName", typeName, "view.td_info.column.typeName");
    }

    public String getProblemOnly() {
        return getStringValue("problemOnly");
    }

    public void setProblemOnly(String problemOnly) {
        put("problemOnly", problemOnly, "view.td_info.checkbox.problemOnly");
    }

    public Boolean getShowSSIDs() {
        return getBooleanValue("showSSIDs");
    }

    public void setShowSSIDs(Boolean showSSIDs) {
        put("showSSIDs", showSSIDs, "view.td_info.checkbox.showSSIDs");
    }
}
