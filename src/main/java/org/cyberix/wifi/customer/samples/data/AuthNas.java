/*
 * Models one NAS entry as edited in the UI and exchanged with NBI: id, name, description, IP and
 * shared secret, all defaulting to empty strings. isDiffOnlySecret and isDiffExceptSecret split a
 * change into its secret part and its other fields. equals combines them with a lenient id check,
 * so an edited copy can be compared with the stored entry. getStringWithoutSecret and toString
 * give log text that never contains the secret. getId serves as the ILock key.
 */
package org.cyberix.wifi.customer.samples.data;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiNas;
import org.cyberix.ui.ILock;

/**
 * A server address (NAS) of the auth service: name, description, IP and shared secret. A new,
 * not yet saved entry has an empty id.
 */
public class AuthNas implements Serializable, Cloneable, ILock {

    private String id = "";
    private String name = "";
    private String descr = "";
    private String ip = "";
    private String secret = "";

    public AuthNas() {
    }

    /**
     * From NBI, which does not return the secret; an entry without an NBI id is identified by
     * its IP.
     */
    public AuthNas(final NbiNas nbiNas) {
        // Objects.toString returns the IP when the NBI id is null. The secret keeps its empty
        // default because it is never copied from NBI.
        setId(Objects.toString(nbiNas.getId(), nbiNas.getIp()));
        setName(nbiNas.getName());
        setDescr(nbiNas.getDescr());
        setIp(nbiNas.getIp());
    }

    /**
     * True when the secrets differ.
     */
    public static boolean isDiffOnlySecret(final AuthNas oldNas, final AuthNas newNas) {
        // Objects.equals handles null secrets: two nulls count as equal, and null against ""
        // counts as different.
        return !Objects.equals(oldNas.getSecret(), newNas.getSecret());
    }

    /**
     * True when name, description or IP differ.
     */
    public static boolean isDiffExceptSecret(final AuthNas oldNas, final AuthNas newNas) {
        // Any single difference is enough, for example the same name and IP with a changed
        // description gives true.
        return !Objects.equals(oldNas.getName(), newNas.getName())
                || !Objects.equals(oldNas.getDescr(), newNas.getDescr())
                || !Objects.equals(oldNas.getIp(), newNas.getIp());
    }

    /**
     * Text for logs, without the secret.
     */
    public String getStringWithoutSecret() {
        return "name = " + name + "; descr = " + descr + "; ip = " + ip;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(final String descr) {
        this.descr = descr;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(final String ip) {
        this.ip = ip;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(final String secret) {
        this.secret = secret;
    }

    /**
     * Equal when name, description, IP and secret are, unless both have ids and the ids differ
     * (an edited copy without id equals its original when nothing changed).
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AuthNas other = (AuthNas) o;
        // StringUtils.isEmpty treats null and "" as empty. So ids "" and "5" pass this check, and
        // only two non-empty, different ids such as "5" and "6" fail it.
        final boolean sameId = StringUtils.isEmpty(id) || StringUtils.isEmpty(other.id) || id.equals(other.id);
        // With the id check passed, equality needs all four fields to match, the secret included.
        return sameId && !isDiffExceptSecret(this, other) && !isDiffOnlySecret(this, other);
    }

    @Override
    public int hashCode() {
        // The id is left out, which keeps the hash consistent with equals: equal objects always
        // share name, descr, ip and secret.
        return Objects.hash(name, descr, ip, secret);
    }

    @Override
    public AuthNas clone() {
        try {
            // A shallow copy is enough because every field is an immutable String.
            return (AuthNas) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "[ AuthNas : id = " + id + "; " + getStringWithoutSecret() + " ]";
    }
}
