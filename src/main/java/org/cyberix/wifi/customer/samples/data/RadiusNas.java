/*
 * Extends AuthNas with a domain, an EMS name and a free-form map of string properties. It can be
 * built empty, from an NBI NAS record whose parameter names get a lowercase first letter, or from
 * a Vaadin Item whose known ids go to setters and whose others go to the map. getPropertiesAsNbi
 * turns the map back into NBI parameters. The typed getters such as getCity read fixed keys and
 * return "" when a key is absent.
 */
package org.cyberix.wifi.customer.samples.data;

import com.vaadin.v7.data.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.radius.nbi.object.response.xsd.NbiNas;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;

public class RadiusNas extends AuthNas {

    private String domain;
    private String emsName;
    /**
     * Keys are matched exactly. Values can be null when they come from an Item property holding
     * null.
     */
    private Map<String, String> properties = new HashMap<>();

    public RadiusNas() {
        this.domain = "";
        this.emsName = "";
    }

    public RadiusNas(final NbiNas nbiNas) {
        super(nbiNas);
        setDomain(nbiNas.getDomain());
        setEmsName(nbiNas.getEmsName());

        for (final NbiParameter l : nbiNas.getParams().getParameter()) {
            // Lowercases only the first character, so "FullName" becomes "fullName", the key that
            // getFullName reads.
            properties.put(l.getName().substring(0, 1).toLowerCase() + l.getName().substring(1), l.getValue());
        }
    }

    /**
     * Only the no-argument AuthNas constructor runs here, and domain and emsName stay null unless
     * the Item has those ids.
     */
    public RadiusNas(final Item item) {

        properties.clear();
        for (final Object key : item.getItemPropertyIds()) {
            final Object obj = item.getItemProperty(key).getValue();
            // A null property value is kept as null, not turned into "".
            final String value = obj == null ? null : obj.toString();

            if (key.equals("name")) {
                setName(value);
            } else if (key.equals("descr")) {
                setDescr(value);
            } else if (key.equals("ip")) {
                setIp(value);
            } else if (key.equals("secret")) {
                setSecret(value);
            } else if (key.equals("domain")) {
                setDomain(value);
            } else if (key.equals("id")) {
                setId(value);
            } else if (key.equals("emsName")) {
                setEmsName(value);
            } else {
                // Unknown ids are stored under their toString() with no case change, unlike the
                // NBI constructor.
                properties.put(key.toString(), value);
            }
        }

    }

    public String getProperty(final String name) {
        // Absent keys and keys mapped to null both read as "".
        final String r = properties.get(name);
        return r == null ? "" : r;
    }

    public Map<String, String> getProperties() {
        // Returns the live map, so changes made through it change this object.
        return properties;
    }

    /**
     * Builds one NbiParameter per entry, in HashMap iteration order, which is unspecified.
     */
    public List<NbiParameter> getPropertiesAsNbi() {
        final List<NbiParameter> l = new ArrayList<>();
        for (final Map.Entry<String, String> entry : properties.entrySet()) {
            final NbiParameter nbi = new NbiParameter();
            nbi.setName(entry.getKey());
            nbi.setValue(entry.getValue());
            l.add(nbi);
        }
        return l;
    }

    public String addProperty(final String name, final String value) {
        // Returns the value previously stored under the name, or null if there was none.
        return properties.put(name, value);
    }

    public void clearProperties() {
        properties.clear();
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        // The property map is not included in this text.
        result.append("[ RadiusNas : name = ").append(getName())
            .append("; emsName = ").append(getEmsName())
            .append("; descr = ").append(getDescr())
            .append("; ip = ").append(getIp())
            .append("; secret = ").append(getSecret())
            .append("; domain = ").append(getDomain())
            .append("; id = ").append(getId())
            .append(" ]");
        return result.toString();
    }

    @Override
    public RadiusNas clone() {
        // Copies the AuthNas state through super.clone(), then gives the copy its own map so later
        // property changes are not shared. The strings inside are shared.
        final RadiusNas copy = (RadiusNas) super.clone();
        copy.properties = new HashMap<>(properties);
        return copy;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(final String domain) {
        this.domain = domain;
    }

    /**
     * Builds the id from name and domain, the "name||domain" shape the crud logs use.
     */
    public void setId() {
        // For name "nas1" and domain "corp" the id becomes "nas1||corp"; a null part is written as
        // "null".
        setId(getName() + "||" + getDomain());
    }

    public String getEmsName() {
        return emsName;
    }

    public void setEmsName(final String emsName) {
        this.emsName = emsName;
    }

    public String getFullName() {
        // Each typed getter reads one fixed key through getProperty, so a missing key gives "".
        return getProperty("fullName");
    }

    public String getActNumber() {
        return getProperty("actNumber");
    }

    public String getZip() {
        return getProperty("zip");
    }

    public String getRegion() {
        return getProperty("region");
    }

    public String getDistrict() {
        return getProperty("district");
    }

    public String getCity() {
        return getProperty("city");
    }

    public String getStreet() {
        return getProperty("street");
    }

    public String getHouseNumber() {
        return getProperty("houseNumber");
    }

    public String getBuilding() {
        return getProperty("building");
    }

    public String getFloor() {
        return getProperty("floor");
    }

    public String getOffice() {
        return getProperty("office");
    }

    public String getLatitude() {
        return getProperty("latitude");
    }

    public String getLongitude() {
        return getProperty("longitude");
    }

    public String getOttMode() {
        return getProperty("ottMode");
    }

}
