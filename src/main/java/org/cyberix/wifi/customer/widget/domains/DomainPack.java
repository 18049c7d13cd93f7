package org.cyberix.wifi.customer.widget.domains;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.cyberix.wifi.customer.samples.domains.Domain;

/**
 * Тип для интерфейса обмена в случае множественного выбора доменов.
 *
 * @see DomainSelectEngine
 * @see DomainSelectEngine.DomainChangeListener
 * @see Domain
 */
public class DomainPack {
    /**
     * Kept as passed, without copying. Equality follows the collection's own equals, so a List and
     * a Set holding the same domains are not equal.
     */
    private final Collection<Domain> domains;
    private final boolean nested;

    /**
     * @param domains коллекция выбранных доменов
     * @param nested  признак включения вложенных доменов
     */
    public DomainPack(Collection<Domain> domains, boolean nested) {
        this.domains = domains;
        this.nested = nested;
    }

    /**
     * Пустой набор доменов с включёнными вложенными.
     */
    public DomainPack() {
        // Collections.emptyList() cannot be changed, so adding through getDomains() throws.
        domains = Collections.emptyList();
        nested = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DomainPack pack = (DomainPack) o;

        if (nested != pack.nested) {
            return false;
        }
        return Objects.equals(domains, pack.domains);
    }

    @Override
    public int hashCode() {
        // Matches equals: null domains hash to 0, and nested adds 1 after multiplying by 31.
        int result = domains != null ? domains.hashCode() : 0;
        result = 31 * result + (nested ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DomainPack{" +
            "domains=" + domains +
            ", nested=" + nested +
            '}';
    }

    public Collection<Domain> getDomains() {
        return domains;
    }

    public boolean isNested() {
        return nested;
    }
}
