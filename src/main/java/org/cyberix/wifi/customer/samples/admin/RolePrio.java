/*
 * Immutable, serializable pair of role name and priority. It can be built from an NbiAuthRolePrio,
 * from raw values or as a copy of another instance. It orders by ascending priority, then by role
 * name via Tools.compareToWithNull. equals and hashCode use the same two fields.
 */
package org.cyberix.wifi.customer.samples.admin;

import java.io.Serializable;
import java.util.Objects;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthRolePrio;
import org.cyberix.wifi.customer.samples.users.Tools;

public class RolePrio implements Serializable, Comparable<RolePrio> {

    private final String roleName;
    private final int priority;

    public RolePrio(NbiAuthRolePrio rolePrio) {
        this.roleName = rolePrio.getRole();
        this.priority = rolePrio.getPriority();
    }

    public RolePrio(String roleName, int priority) {
        this.roleName = roleName;
        this.priority = priority;
    }

    public RolePrio(RolePrio rolePrio) {
        this.roleName = rolePrio.getRoleName();
        this.priority = rolePrio.getPriority();
    }

    public String getRoleName() {
        return roleName;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int compareTo(RolePrio rolePrio) {
        int result;
        if (rolePrio == null) {
            result = 1;
        } else if (this.getPriority() == rolePrio.getPriority()) {
            result = Tools.compareToWithNull(this.getRoleName(), rolePrio.getRoleName());
        } else if (this.getPriority() > rolePrio.getPriority()) {
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RolePrio rolePrio = (RolePrio) o;

        return priority == rolePrio.priority
                && Objects.equals(roleName, rolePrio.roleName);

    }

    @Override
    public int hashCode() {
        return Objects.hash(roleName, priority);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[ RolePrio : name = ");
        result.append(getRoleName());
        result.append("; priority = ");
        result.append(getPriority());
        result.append(" ]");

        return result.toString();
    }

}
