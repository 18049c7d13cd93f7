package org.cyberix.ui.exceptions;

/**
 * Stand-in for the UI library org.cyberix.ui: the program's checked exception, with an error
 * code (0 when none) and an optional object for the UI, e.g. a prepared Notification.
 */
public class CyberixException extends Exception {

    private final int code;
    private Object infoObject;

    public CyberixException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = 0;
    }

    /** The message is the parts joined together. */
    public CyberixException(Throwable cause, Object... parts) {
        super(concat(parts), cause);
        this.code = 0;
    }

    public CyberixException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CyberixException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /** The message is the parts joined together. */
    public CyberixException(int code, Object... parts) {
        this(code, concat(parts));
    }

    /** The message is the parts joined together. */
    public CyberixException(int code, Throwable cause, Object... parts) {
        this(code, concat(parts), cause);
    }

    public int getCode() {
        return code;
    }

    public Object getInfoObject() {
        return infoObject;
    }

    protected void setInfoObject(Object infoObject) {
        this.infoObject = infoObject;
    }

    static String concat(Object... parts) {
        if (parts == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
