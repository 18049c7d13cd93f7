/*
 * Holds one profile in a single flat form. It can be built from the NBI response object, from a
 * Vaadin 7 grid Item, or empty for a form, and toNbi copies it back for a request.
 * getModifiedFields compares two items field by field to produce an audit line, and the secret is
 * masked there and in toString.
 */
package org.cyberix.wifi.customer.samples.sorm2.profile;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.cyberix.radius.nbi.object.response.sorm2.xsd.NbiSorm2ClientProfile;
import org.cyberix.ui.ILock;

/**
 * One SORM2 profile: name, description, domain, and the collector's IP, port and secret. Its
 * lock id is the profile name.
 */
public class Sorm2ProfileItem implements ILock {

    private String name;
    private String description;
    private String domain;
    private String ip;
    private Integer port;
    private String secret;

    public Sorm2ProfileItem() {
    }

    public Sorm2ProfileItem(final NbiSorm2ClientProfile profile) {
        this.name = profile.getName();
        this.description = profile.getDescription();
        this.domain = profile.getDomain();
        this.ip = profile.getIp();
        // The port is kept as an Integer, so an unset port stays null instead of becoming 0.
        this.port = profile.getPort();
        this.secret = profile.getSecret();
    }

    /**
     * From a grid row, whose property ids are the Sorm2ProfileField column names. A missing
     * property leaves the field null.
     */
    public Sorm2ProfileItem(final Item item) {
        // The casts need the grid columns to hold these types: a port column holding text, for
        // example, throws ClassCastException.
        this.name = (String) value(item, Sorm2ProfileField.pname);
        this.description = (String) value(item, Sorm2ProfileField.description);
        this.domain = (String) value(item, Sorm2ProfileField.domain);
        this.ip = (String) value(item, Sorm2ProfileField.ip);
        this.port = (Integer) value(item, Sorm2ProfileField.port);
        this.secret = (String) value(item, Sorm2ProfileField.secret);
    }

    private static Object value(final Item item, final Sorm2ProfileField field) {
        final Property<?> property = item.getItemProperty(field.getColumnName());
        // A missing property and a property whose value is null both give null.
        return property == null ? null : property.getValue();
    }

    public NbiSorm2ClientProfile toNbi() {
        // All six fields are copied as they are, null ones included.
        final NbiSorm2ClientProfile profile = new NbiSorm2ClientProfile();
        profile.setName(name);
        profile.setDescription(description);
        profile.setDomain(domain);
        profile.setIp(ip);
        profile.setPort(port);
        profile.setSecret(secret);
        return profile;
    }

    /**
     * Log text of the changed fields, the secret masked, e.g. [Port: "1813" -> "1814"; ]; ""
     * when nothing changed.
     */
    public static String getModifiedFields(final Sorm2ProfileItem oldItem, final Sorm2ProfileItem newItem) {
        final List<String> result = new ArrayList<>();
        addChange(result, "Name", oldItem.getName(), newItem.getName(), false);
        addChange(result, "Description", oldItem.getDescription(), newItem.getDescription(), false);
        addChange(result, "Domain", oldItem.getDomain(), newItem.getDomain(), false);
        addChange(result, "IP", oldItem.getIp(), newItem.getIp(), false);
        // Objects.toString with a null default keeps a null port null, which then matches empty; a
        // change from 1813 to null logs as Port: "1813" -> "".
        addChange(result, "Port", Objects.toString(oldItem.getPort(), null), Objects.toString(newItem.getPort(), null), false);
        addChange(result, "Secret", oldItem.getSecret(), newItem.getSecret(), true);
        // The list's toString puts ", " between entries; removing the commas turns two changes
        // into "[Name: "a" -> "b";  Port: "1" -> "2"; ]".
        return !result.isEmpty() ? result.toString().replaceAll(",", "") : "";
    }

    // Null and empty count as the same value, so a change between them adds no line
    private static void addChange(final List<String> result, final String fldName, final String oldValue,
                                  final String newValue, final boolean secret) {
        final String normOldValue = oldValue == null ? "" : oldValue;
        final String normNewValue = newValue == null ? "" : newValue;
        // Values are compared unmasked and masked only for output, so a changed secret logs as
        // Secret: "******" -> "******".
        if (!normOldValue.equals(normNewValue)) {
            result.add(fldName + ": \"" + (secret ? maskSecret(normOldValue) : normOldValue) + "\" -> \""
                    + (secret ? maskSecret(normNewValue) : normNewValue) + "\"; ");
        }
    }

    // Hides a secret value in logged text, keeping null and empty as they are
    private static String maskSecret(final String value) {
        // An empty value stays "" so the log still shows whether a secret was set or cleared: ""
        // -> "******" means one was added.
        return value == null || value.isEmpty() ? value : "******";
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(final String domain) {
        this.domain = domain;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(final String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(final Integer port) {
        this.port = port;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(final String secret) {
        this.secret = secret;
    }

    @Override
    public String getId() {
        // The id follows the name, so editing the name changes the lock id.
        return name;
    }

    @Override
    public String toString() {
        // The secret is masked so it never appears in logged text.
        return "name = " + name + ";description = " + description + ";domain = " + domain
                + ";ip = " + ip + ";port = " + port + ";secret = " + maskSecret(secret) + ";";
    }
}
