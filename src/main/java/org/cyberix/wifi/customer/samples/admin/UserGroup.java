/*
 * Three user groups, each tied to a numeric attribute value and a message key; getByAttrValue maps
 * a stored number back to its group.
 */
package org.cyberix.wifi.customer.samples.admin;

public enum UserGroup {
    superAdmins(1, "auth.role.group.superAdmins"),
    providers(2, "auth.role.group.providers"),
    clients(3, "auth.role.group.clients"),
    ;
    private final int attributeValue;
    private final String msgKey;

    UserGroup(int attributeValue, String msgKey) {
        this.attributeValue = attributeValue;
        this.msgKey = msgKey;
    }

    public int getAttributeValue() {
        return attributeValue;
    }

    public String getMsgKey() {
        return msgKey;
    }

    /**
     * Linear scan of the three constants; a value with no match, e.g. 0 or 4, returns null, so
     * callers must handle null.
     */
    public static UserGroup getByAttrValue(int attrValue) {
        UserGroup result = null;
        for (UserGroup ug : UserGroup.values()) {
            if (ug.getAttributeValue() == attrValue) {
                result = ug;
                break;
            }
        }
        return result;
    }
}
