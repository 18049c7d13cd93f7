package org.cyberix.ui.lang;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for the UI library org.cyberix.ui: collects the language keys of a file for the log. */
public abstract class CyberixLanguageParser {

    /** Collected keys and their texts. */
    protected final Map<String, String> langMap = new TreeMap<>();

    /** @param name name of the parser, for the subclass */
    protected CyberixLanguageParser(String name) {
    }

    /** Collected keys as "key=text" lines. */
    protected String buildLog() {
        StringBuilder sb = new StringBuilder();
        langMap.forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
        return sb.toString();
    }

    protected abstract void writeToLog(String fileName);
}
