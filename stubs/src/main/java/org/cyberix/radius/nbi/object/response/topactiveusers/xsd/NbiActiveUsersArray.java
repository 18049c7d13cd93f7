// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.topactiveusers.xsd;

import java.util.ArrayList;
import java.util.List;

public class NbiActiveUsersArray {
    private List<NbiActiveUser> users;

    public List<NbiActiveUser> getUsers() {
        if (users == null) {
            users = new ArrayList<>();
        }
        return users;
    }
}
