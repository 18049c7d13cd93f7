package org.cyberix.ui.lang;

/** Stand-in for the UI library org.cyberix.ui: a component whose messages share one key root. */
public interface HasMsg {

    /** Root of the keys, e.g. "appslist.grid". */
    String getRootMsg();

    /** The full key "root.key". */
    default String $key(String key) {
        return getRootMsg() + "." + key;
    }

    /** Message of "root.key" with its arguments. */
    default String $(String key, Object... args) {
        return Msg.getMessage($key(key), args);
    }
}
