// Stand-in for the notification gateway client library: a failed gateway call, with its error code.
package org.cyberix.softwlc.notification.exception;

public class NgwException extends Exception {

    public enum ErrorCode {
        INTERNAL(1), CONNECTION(2), BAD_REQUEST(3);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final ErrorCode code;

    public NgwException(String message) {
        this(ErrorCode.INTERNAL, message, null);
    }

    public NgwException(String message, Throwable cause) {
        this(ErrorCode.INTERNAL, message, cause);
    }

    public NgwException(ErrorCode code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
