/*
 * Holds one VRF entry's name, port and secret as strings, built from a Vaadin Item, an NbiVrf
 * response object or nothing. The name serves as the lock id. getModifiedFields turns the
 * differences between two items into a log line with the secret masked. getNbiParams sends only
 * port and secret. equals and hashCode compare all three fields.
 */
package org.cyberix.wifi.customer.samples.pcrf.vrf;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.cyberix.radius.nbi.object.response.pcrf.vrf.xsd.NbiVrf;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;
import org.cyberix.ui.ILock;
import org.cyberix.wifi.customer.samples.users.Tools;

public class VrfItem implements ILock {

    private String vrf;
    private String port;
    private String secret;

    /**
     * A null item leaves all fields null; a missing property or a null value becomes "", and any
     * other value is stored through toString.
     */
    public VrfItem(final Item item) {
        if (item == null) {
            return;
        }
        Property property = item.getItemProperty(VrfField.vrf.name());
        this.vrf = Optional.ofNullable(property).map(Property::getValue).orElse("").toString();
        property = item.getItemProperty(VrfField.port.name());
        this.port = Optional.ofNullable(property).map(Property::getValue).orElse("").toString();
        property = item.getItemProperty(VrfField.secret.name());
        this.secret = Optional.ofNullable(property).map(Property::getValue).orElse("").toString();
    }

    /**
     * A null source leaves all fields null; the port is converted to text with toString.
     */
    public VrfItem(final NbiVrf nbiVrf) {
        if (nbiVrf == null) {
            return;
        }
        this.vrf = nbiVrf.getVrf();
        this.port = nbiVrf.getPort().toString();
        this.secret = nbiVrf.getSecret();
    }

    public VrfItem() {
    }

    /**
     * Each differing field adds one "Name: "old" -> "new"; " entry, and the list's text then has
     * all commas removed. Changing port "1812" to "1813" alone gives "[Port: "1812" -> "1813"; ]";
     * commas inside values are removed too.
     */
    public static String getModifiedFields(final VrfItem oldItem, final VrfItem newItem) {
        final List<String> result = new ArrayList<>();
        if (Tools.compareToWithNull(oldItem.getVrf(), newItem.getVrf()) != 0) {
            final String fldLine = getSingleFldUpdateLine("vrf", oldItem.getVrf(), newItem.getVrf());
            if (!fldLine.isEmpty()) {
                result.add(fldLine);
            }
        }
        if (Tools.compareToWithNull(oldItem.getPort(), newItem.getPort()) != 0){
            final String fldLine = getSingleFldUpdateLine("Port", oldItem.getPort(), newItem.getPort());
            if (!fldLine.isEmpty()) {
                result.add(fldLine);
            }
        }
        if (Tools.compareToWithNull(oldItem.getSecret(), newItem.getSecret()) != 0) {
            // Secrets are compared unmasked but logged masked, so a change shows as "******" ->
            // "******", or "" -> "******" when there was no secret before.
            final String fldLine = getSingleFldUpdateLine("Secret", maskSecret(oldItem.getSecret()), maskSecret(newItem.getSecret()));
            if (!fldLine.isEmpty()) {
                result.add(fldLine);
            }
        }
        // With no differing fields the result is "" rather than "[]".
        return !result.isEmpty() ? result.toString().replaceAll(",", "") : "";
    }

    private static String getSingleFldUpdateLine(final String fldName, final String oldValue, final String newValue) {
        final String normOldValue = oldValue == null ? "" : oldValue;
        final String normNewValue = newValue == null ? "" : newValue;
        // A change between null and "" still counts as a difference above, but it yields no entry
        // here because both sides normalize to "".
        if (normOldValue.isEmpty() && normNewValue.isEmpty()) {
            return "";
        }
        return fldName + ": \"" + normOldValue + "\" -> \"" + normNewValue + "\"; ";
    }

    // Hides a secret value in logged text, keeping null and empty as they are
    private static String maskSecret(final String value) {
        return value == null || value.isEmpty() ? value : "******";
    }

    public String getVrf() {
        return vrf;
    }

    public void setVrf(final String vrf) {
        this.vrf = vrf;
    }

    public String getPort() {
        return port;
    }

    public void setPort(final String port) {
        this.port = port;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(final String secret) {
        this.secret = secret;
    }

    /**
     * The name is not included; only port and secret are added, keyed by the VrfField constant
     * names.
     */
    public NbiParameterArray getNbiParams() {
        final NbiParameterArray nbiParams = new NbiParameterArray();
        nbiParams.getParameter().add(Tools.createNbiParameter(VrfField.port.name(), this.port));
        nbiParams.getParameter().add(Tools.createNbiParameter(VrfField.secret.name(), this.secret));
        return nbiParams;
    }

    @Override
    public String toString() {
        // The secret is masked so that this text can go into logs, as the dialog does when
        // creating an entry.
        return "vrf = " + vrf + ";port = " + port + ";secret = " + maskSecret(secret) + ";";
    }

    @Override
    public String getId() {
        // The VRF name is the id, which is why the dialog keeps it fixed while editing.
        return vrf;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final VrfItem vrfItem = (VrfItem) o;
        return Objects.equals(vrfItem.vrf, vrf) &&
                Objects.equals(vrfItem.port, port) &&
                Objects.equals(vrfItem.secret, secret);
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                vrf,
                port,
                secret
        );
    }
}
