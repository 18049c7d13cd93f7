package org.cyberix.ui.combo.item.struct;

import org.cyberix.ui.lang.Msg;

/** Stand-in for the UI library org.cyberix.ui: a combo item holding a string. */
public class StringComboItem extends AbstractComboItem {

    private final String value;
    private final String captionKey;

    /** The value is also the caption. */
    public StringComboItem(String value) {
        this(value, null);
    }

    /** The caption is the message of the key. */
    public StringComboItem(String value, String captionKey) {
        this.value = value;
        this.captionKey = captionKey;
    }

    @Override
    public String toJSON() {
        return value;
    }

    @Override
    public String toString() {
        return captionKey == null ? String.valueOf(value) : Msg.getMessage(captionKey);
    }
}
