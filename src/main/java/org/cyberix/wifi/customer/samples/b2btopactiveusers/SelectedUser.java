/*
 * Mutable holder tying a grid item id to a user's username, domain and deactivation state. It has
 * setters only for the id and the two deactivation fields.
 */
package org.cyberix.wifi.customer.samples.b2btopactiveusers;

import java.time.Instant;

public class SelectedUser {

    /**
     * Kept as Object and settable, so the same user can be re-pointed at a different grid row.
     */
    private Object gridItemID;
    private String username;
    private String domain;
    /**
     * Boxed Boolean, so it may hold null as well as true or false.
     */
    private Boolean deactivated;
    private Instant deactivateUntil;


    public SelectedUser(Object gridItemID, String username, String domain, Boolean deactivated, Instant deactivateUntil) {
        this.gridItemID = gridItemID;
        this.username = username;
        this.domain = domain;
        this.deactivated = deactivated;
        this.deactivateUntil = deactivateUntil;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public Object getGridItemID() {
        return gridItemID;
    }

    public Boolean getDeactivated() {
        return deactivated;
    }

    public void setDeactivated(Boolean deactivated) {
        this.deactivated = deactivated;
    }

    public void setGridItemID(Object gridItemID) {
        this.gridItemID = gridItemID;
    }

    public Instant getDeactivateUntil() {
        return deactivateUntil;
    }

    public void setDeactivateUntil(Instant deactivateUntil) {
        this.deactivateUntil = deactivateUntil;
    }

    @Override
    public String toString() {
        // Username and domain are quoted; the other fields are printed by their own toString, and
        // nulls print as "null".
        return "SelectedUser{" +
                "gridItemID=" + gridItemID +
                ", username='" + username + '\'' +
                ", domain='" + domain + '\'' +
                ", deactivated=" + deactivated +
                ", deactivareUntil=" + deactivateUntil +
                '}';
    }
}
