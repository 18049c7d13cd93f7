/*
 * Adds access point type and OTT type filters to the domain export filters; each setter stores its
 * value together with the message key that labels it.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers.export;

public class B2BAccessPointFilterExportParams extends DomainFilterExportParams {

    public String getAPType() {
        return getStringValue("aptype");
    }

    public void setAPType(String apType) {
        put("aptype", apType, "lightui.users.export.aptype");
    }

    public String getAPOttType() {
        return getStringValue("otttype");
    }

    public void setAPOttType(String apOttType) {
        put("otttype", apOttType, "lightui.users.export.otttype");
    }

}
