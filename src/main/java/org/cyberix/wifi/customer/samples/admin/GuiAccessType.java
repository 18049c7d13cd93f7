/*
 * Defines three ordered access levels, each with a number, a message key for its caption and an
 * icon. A level implies every level whose number is not higher. Lookup by number, as an int or a
 * string, returns OFF for any value with no matching level.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.server.FontAwesome;

import org.cyberix.ui.IName;
import org.cyberix.ui.lang.Msg;
import org.cyberix.ui.tools.Convert;

public enum GuiAccessType implements IName {

    OFF(0, "gui.tab.access_type.off", FontAwesome.LOCK), READ_ONLY(1, "gui.tab.access_type.read_only",
            FontAwesome.EYE), READ_WRITE(2, "gui.tab.access_type.read_write", FontAwesome.EDIT);

    private final int number;
    private final String captionKey;
    private final FontAwesome icon;

    private GuiAccessType(final int number, final String captionKey, final FontAwesome icon) {
        this.number = number;
        this.captionKey = captionKey;
        this.icon = icon;
    }

    @Override
    public String getName() {
        return Msg.getMessage(captionKey);
    }

    public int getNumber() {
        return number;
    }

    public boolean implies(final GuiAccessType other) {
        // READ_WRITE.implies(READ_ONLY) is true because 2 >= 1, while OFF implies only OFF.
        return number >= other.number;
    }

    public static GuiAccessType getByNumber(final int number) {
        for (final GuiAccessType access : GuiAccessType.values()) {
            if (access.getNumber() == number) {
                return access;
            }
        }
        // Unmatched numbers such as 5 or -1 fall back to the lowest level.
        return OFF;
    }

    public static GuiAccessType getByNumber(final String number) {
        return getByNumber(Convert.getInt(number, 0));
    }

    @Override
    public String toString() {
        // Returning the localized caption means anything that displays the enum shows the
        // translated text.
        return getName();
    }

    public String getHtml() {
        return icon.getHtml();
    }

    public FontAwesome getIcon() {
        return icon;
    }

}
