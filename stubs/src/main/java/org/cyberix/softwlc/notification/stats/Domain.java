// Stand-in for the notification gateway client library: a domain as its path from the root.
// Dotted form is leaf first ("a.root"); toString() gives the slash form, root first ("root/a").
package org.cyberix.softwlc.notification.stats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Domain {
    private final List<String> path;

    private Domain(List<String> path) {
        this.path = path;
    }

    public static Domain fromDomainString(String domain) {
        if (domain == null || domain.isBlank()) {
            return new Domain(List.of());
        }
        List<String> parts = new ArrayList<>(Arrays.asList(domain.trim().split("\\.")));
        Collections.reverse(parts);
        return new Domain(List.copyOf(parts));
    }

    public String toDomainString() {
        List<String> parts = new ArrayList<>(path);
        Collections.reverse(parts);
        return String.join(".", parts);
    }

    /** True for this domain and every domain under it. */
    public boolean contains(Domain other) {
        return other != null && other.path.size() >= path.size() && other.path.subList(0, path.size()).equals(path);
    }

    /** The number of levels from the root: 1 for the root itself, 0 for no domain. */
    int depth() {
        return path.size();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Domain d && d.path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return String.join("/", path);
    }
}
