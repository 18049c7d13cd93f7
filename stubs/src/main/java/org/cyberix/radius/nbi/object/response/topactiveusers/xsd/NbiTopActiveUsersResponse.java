// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.topactiveusers.xsd;

import org.cyberix.radius.nbi.object.response.xsd.NbiResponse;

public class NbiTopActiveUsersResponse extends NbiResponse {
    private NbiActiveUsersArray usersArray;
    private Long total;

    public NbiActiveUsersArray getUsersArray() {
        return usersArray;
    }

    public void setUsersArray(NbiActiveUsersArray usersArray) {
        this.usersArray = usersArray;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }
}
