/*
 * Maps each dialog field constant to one attribute name, stored in a final field and returned by
 * getAttrName; the declaration order of the constants is also their ordinal order.
 */
package org.cyberix.wifi.customer.samples.admin;

@SuppressWarnings("unused")
public enum AdminClientDialogFieldOrder {
    password("Cleartext-Password"),
    domain("Cyberix-Domain"),
    utc("Cyberix-User-Timezone"),
    create_date("Cyberix-User-Create-Date"),
    end_date("Cyberix-User-Expires"),
    family("Operator-Family"),
    opname("Operator-Name"),
    phone("Operator-Phone"),
    email("Operator-Email"),
    descr("Operator-Description"),
    emailNotify("Operator-Email-Notify"),
    ;

    /**
     * Set once by the constructor, and each constant carries a different name.
     */
    private final String attrName;

    AdminClientDialogFieldOrder(final String attrName) {
        this.attrName = attrName;
    }

    public String getAttrName() {
        return attrName;
    }
}
