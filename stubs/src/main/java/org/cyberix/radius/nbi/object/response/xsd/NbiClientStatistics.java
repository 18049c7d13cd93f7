// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.xsd;

public class NbiClientStatistics {
    private Integer usersLimit;
    private Integer availableUsers;
    private Integer availableTariffs;

    public Integer getUsersLimit() {
        return usersLimit;
    }

    public void setUsersLimit(Integer usersLimit) {
        this.usersLimit = usersLimit;
    }

    public Integer getAvailableUsers() {
        return availableUsers;
    }

    public void setAvailableUsers(Integer availableUsers) {
        this.availableUsers = availableUsers;
    }

    public Integer getAvailableTariffs() {
        return availableTariffs;
    }

    public void setAvailableTariffs(Integer availableTariffs) {
        this.availableTariffs = availableTariffs;
    }
}
