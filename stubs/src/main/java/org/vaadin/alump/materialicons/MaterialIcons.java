// Stand-in for the MaterialIcons add-on for Vaadin, not served by any registry: icons of the
// "Material Icons" font by code point. The theme has to load that font for them to show.
package org.vaadin.alump.materialicons;

import com.vaadin.server.FontIcon;
import com.vaadin.server.GenericFontIcon;

/**
 * Holds two of the font's icons only, whereas the add-on's enum covers the whole font.
 */
public enum MaterialIcons implements FontIcon {
    CLOSE(0xE5CD),
    SUPERVISOR_ACCOUNT(0xE8D3);

    private static final String FONT_FAMILY = "Material Icons";

    private final int codepoint;

    MaterialIcons(int codepoint) {
        this.codepoint = codepoint;
    }

    @Override
    public String getFontFamily() {
        return FONT_FAMILY;
    }

    @Override
    public int getCodepoint() {
        return codepoint;
    }

    @Override
    public String getHtml() {
        return GenericFontIcon.getHtml(FONT_FAMILY, codepoint);
    }

    @Override
    public String getMIMEType() {
        return "application/x-font-icon";
    }
}
