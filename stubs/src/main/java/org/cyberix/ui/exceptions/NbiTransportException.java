package org.cyberix.ui.exceptions;

import java.util.Locale;

/** Stand-in for the UI library org.cyberix.ui: the NBI could not be reached or refused the call. */
public class NbiTransportException extends RuntimeException {

    /** Kind of failure, told from the SOAP fault message. */
    public enum Type {
        FailedAuthentication,
        SoapFailed;

        /** FailedAuthentication for an authentication fault, otherwise null. */
        public static Type byMsg(String msg) {
            if (msg == null) {
                return null;
            }
            String text = msg.toLowerCase(Locale.ROOT);
            return text.contains("authentication") || text.contains("unauthorized") ? FailedAuthentication : null;
        }
    }

    private final Type type;

    public NbiTransportException(String message) {
        this(null, message);
    }

    /** The message is the parts joined together. */
    public NbiTransportException(String[] parts) {
        this(null, CyberixException.concat((Object[]) parts));
    }

    public NbiTransportException(Type type, String message) {
        super(message);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
