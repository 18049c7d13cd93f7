package org.cyberix.ui.exceptions;

/** Stand-in for the UI library org.cyberix.ui: NBI response codes that the program tells apart (409: object not found). */
public enum NbiErrorCode {
    UNAUTHORIZED(401),
    NO_SUCH_SSID(409),
    SHAPER_PROFILE_NOT_EXIST(409);

    private final int code;

    NbiErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
