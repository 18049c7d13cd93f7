// Stand-in for the notification gateway client library: a domain to filter by, with or without its sub-domains.
package org.cyberix.softwlc.notification.stats;

public class DomainFilter {
    private final boolean nested;
    private final Domain domain;

    public DomainFilter(boolean nested, Domain domain) {
        this.nested = nested;
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    /** A message sent with no domain (the cabinet's support and system-user SMS) is filed under the root. */
    public boolean matches(Domain other) {
        if (other != null && other.depth() == 0) {
            return domain.depth() <= 1;
        }
        return nested ? domain.contains(other) : domain.equals(other);
    }

    @Override
    public String toString() {
        return (nested ? "*." : "") + domain.toDomainString();
    }
}
