/*
 * Carries the parameters of one application-list request as a mutable, serializable bean: an
 * optional domain, a page number, a page size, a sort field and a sort direction. Callers fill it
 * through the setters. They may clone it to change one parameter without altering the original.
 * toString prints only the domain's name, not the whole Domain object.
 */
package org.cyberix.wifi.customer.samples.appslist.service;

import java.io.Serializable;

import org.cyberix.wifi.customer.samples.domains.Domain;

/**
 * Request for one page of application lists: domain (null for all), page (1-based), page size
 * and sort order.
 */
public class GetAppsListFilter implements Serializable, Cloneable {

    /**
     * Sortable fields; their names are also the grid column ids.
     */
    public enum Field {
        name,
        domain,
        size
    }

    public enum OrderType {
        ASC,
        DESC
    }

    private Domain domain;
    /**
     * Holds the page size. Like page, it starts at 0, and orderBy and orderType start as null,
     * until a caller sets them.
     */
    private int count;
    private int page;
    private Field orderBy;
    private OrderType orderType;

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Field getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Field orderBy) {
        this.orderBy = orderBy;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    /**
     * Field-by-field copy; the domain is shared.
     */
    @Override
    public GetAppsListFilter clone() {
        try {
            // super.clone copies the enums and ints by value and copies the Domain reference as
            // is.
            return (GetAppsListFilter) super.clone();
        } catch (CloneNotSupportedException exp) {
            // This cannot happen because the class implements Cloneable, so the checked exception
            // never escapes clone.
            throw new AssertionError(exp);
        }
    }

    @Override
    public String toString() {
        // A null domain prints as "null" without calling getName, so a freshly built filter can be
        // logged.
        return "GetAppsListFilter{domain=" + (domain != null ? domain.getName() : null)
                + ", count=" + count + ", page=" + page + ", orderBy=" + orderBy + ", orderType=" + orderType + '}';
    }
}
