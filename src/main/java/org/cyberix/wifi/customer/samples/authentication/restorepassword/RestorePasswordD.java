/*
 * Immutable holder of one login's password-restore state: the hash sent in the restore link and
 * the time it was created, both null when no restore is pending.
 */
package org.cyberix.wifi.customer.samples.authentication.restorepassword;

import java.io.Serializable;
import java.util.Date;

/**
 * Password restore data of one login: the hash sent in the restore link and when it was made.
 */
public class RestorePasswordD implements Serializable {
    private final String login;
    private final String hash;
    /**
     * The Date is stored and returned as given, so a caller that mutates it changes this object as
     * well.
     */
    private final Date creationDate;

    /**
     * No restore data: the hash is null.
     */
    public RestorePasswordD(String login) {
        // Delegates with a null hash and a null date.
        this(login, null, null);
    }

    public RestorePasswordD(String login, String hash, Date creationDate) {
        this.login = login;
        this.hash = hash;
        this.creationDate = creationDate;
    }

    public String getLogin() {
        return login;
    }

    public String getHash() {
        return hash;
    }

    public Date getCreationDate() {
        return creationDate;
    }
}
