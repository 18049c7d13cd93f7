// Stand-in for the RADIUS NBI XSD bean (the NBI service can't be had here).
package org.cyberix.radius.nbi.object.response.pcrf.apps.xsd;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NbiApp {
    private String name;
    private String description;
    private List<String> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getTags() {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        return tags;
    }

    /** Two beans of the same app (the lists come back as separate objects) are equal by name. */
    @Override
    public boolean equals(Object other) {
        return other instanceof NbiApp app && Objects.equals(name, app.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
