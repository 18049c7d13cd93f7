// Stand-in for the report scheduler client: a failed call, with its HTTP status code.
package org.cyberix.softwlc.bruce.client.invoker;

public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
