package org.cyberix.wifi.customer.samples.authentication;

import org.cyberix.ui.exceptions.CyberixException;

public interface AccessControl {

    /**
     * Reports failure by throwing CyberixException, not by returning a flag.
     */
    public void signIn(String username, String password) throws CyberixException;

    public boolean isUserSignedIn();

    public String getPrincipalName();
}
