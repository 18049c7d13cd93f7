// Stand-in for the notification gateway client library: status of an outgoing message.
package org.cyberix.softwlc.notification;

public enum MessageStatus {
    SENT, DELIVERED, CONFIRMED, FAILED;

    /** Case-insensitive lookup; null for a null or unknown name. */
    public static MessageStatus fromString(String name) {
        for (MessageStatus status : values()) {
            if (status.name().equalsIgnoreCase(name)) {
                return status;
            }
        }
        return null;
    }
}
