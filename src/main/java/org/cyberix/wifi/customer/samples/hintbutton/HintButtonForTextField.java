/*
 * Builds the text of a help popup that is attached to a field as a client-side extension. Each
 * builder call adds one line to the list and then rewrites the shared state's hint as all the
 * lines joined with HTML breaks, so the client always receives the whole text. Rule lines are
 * formatted from the LocalizedPattern texts and HTML-escaped, while note lines are passed through
 * as markup. Patterns are read when a builder method is called, so localized texts must be set
 * before hints are built; a hint that is already built keeps its old wording.
 */
package org.cyberix.wifi.customer.samples.hintbutton;

import com.vaadin.server.AbstractExtension;
import com.vaadin.ui.AbstractComponent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.cyberix.wifi.customer.client.samples.hintbutton.HintButtonState;

/**
 * A "?" button beside an input field that shows what the field accepts. The rules are collected
 * with the builder methods, one line each, in the order given; notes are shown as given (HTML,
 * "\n" breaks the line).
 */
public class HintButtonForTextField extends AbstractExtension {

    /**
     * Texts of the rule lines (format patterns where the rule has values), shared by all hints;
     * Hint replaces them with the localized texts.
     */
    public enum LocalizedPattern {
        FIXED_LENGTH("Length: %d characters"),
        RANGE_LENGTH("Length: from %d to %d characters"),
        ONLY_MAX_LENGTH("Length: up to %d characters"),
        ONLY_LATIN("Latin letters only"),
        ONLY_ASCII_PRINTABLE("Printable ASCII characters only"),
        UPPERCASE("Uppercase letters"),
        LOWERCASE("Lowercase letters"),
        DIGITS("Digits"),
        SPECIALS("Special characters: %s"),
        RESTRICTED("Not allowed: %s"),
        SPACE("Space"),
        IPV4("IPv4 address, for example 192.168.0.1"),
        NATURAL_MORE("Whole number greater than %d"),
        VALUE_RANGE("Value: from %d to %d"),
        VALUE_UNITS("Value and unit:"),
        NATURAL("Whole number"),
        SPECIAL_ASCII_SYMBOLS("Special characters"),
        SPECIAL_SYMBOLS_SSID_NAME("Special characters allowed in an SSID name"),
        LATIN_SYMBOLS("Latin letters");

        /**
         * The text is volatile because each constant is shared by every hint on every thread, so a
         * text set on one thread is seen by hints built later on another.
         */
        private volatile String text;

        LocalizedPattern(String text) {
            this.text = text;
        }

        public String get() {
            return text;
        }

        public void set(String text) {
            this.text = text;
        }
    }

    /**
     * Lines in call order, each already HTML (an escaped rule or a raw note), which is why joining
     * them with <br> is enough.
     */
    private final List<String> lines = new ArrayList<>();

    @Override
    protected HintButtonState getState() {
        // Vaadin creates the state object from this method's declared return type, so the cast
        // holds; calling getState() also marks the state to be sent to the client.
        return (HintButtonState) super.getState();
    }

    /**
     * Shows the hint beside the field.
     */
    public void addTo(AbstractComponent field) {
        extend(field);
    }

    public HintButtonForTextField length(int min, int max) {
        // Equal bounds give a single fixed length: length(8, 8) adds "Length: 8 characters", and
        // length(8, 63) adds "Length: from 8 to 63 characters".
        return min == max ? rule(LocalizedPattern.FIXED_LENGTH.get().formatted(min))
                : rule(LocalizedPattern.RANGE_LENGTH.get().formatted(min, max));
    }

    public HintButtonForTextField maxLength(int max) {
        return rule(LocalizedPattern.ONLY_MAX_LENGTH.get().formatted(max));
    }

    public HintButtonForTextField valueRange(long min, long max) {
        return rule(LocalizedPattern.VALUE_RANGE.get().formatted(min, max));
    }

    public HintButtonForTextField naturalMore(int moreThan) {
        return rule(LocalizedPattern.NATURAL_MORE.get().formatted(moreThan));
    }

    public HintButtonForTextField onlyLatin(boolean on) {
        return on ? rule(LocalizedPattern.ONLY_LATIN.get()) : this;
    }

    public HintButtonForTextField onlyAsciiPrintable(boolean on) {
        return on ? rule(LocalizedPattern.ONLY_ASCII_PRINTABLE.get()) : this;
    }

    public HintButtonForTextField uppercase(boolean on) {
        return on ? rule(LocalizedPattern.UPPERCASE.get()) : this;
    }

    public HintButtonForTextField lowercase(boolean on) {
        return on ? rule(LocalizedPattern.LOWERCASE.get()) : this;
    }

    public HintButtonForTextField digits(boolean on) {
        return on ? rule(LocalizedPattern.DIGITS.get()) : this;
    }

    /**
     * Allowed special characters; a space among them gets a line of its own.
     */
    public HintButtonForTextField special(String chars) {
        // For "-_ " this adds a SPECIALS line with "-_" and then a SPACE line; for " " alone only
        // the SPACE line is added, because visible is empty. chars must not be null.
        final String visible = chars.replace(" ", "");
        if (!visible.isEmpty()) {
            rule(LocalizedPattern.SPECIALS.get().formatted(visible));
        }
        return chars.contains(" ") ? rule(LocalizedPattern.SPACE.get()) : this;
    }

    public HintButtonForTextField restricted(String chars) {
        // The characters are inserted as given and then escaped by rule, so "<>" shows literally
        // in the popup.
        return rule(LocalizedPattern.RESTRICTED.get().formatted(chars));
    }

    /**
     * A free text line (HTML); null or empty adds nothing.
     */
    public HintButtonForTextField note(String text) {
        if (text != null && !text.isEmpty()) {
            // Line breaks become <br>, but the note is not escaped, so any markup in it reaches
            // the popup as HTML.
            lines.add(text.replace("\n", "<br>"));
            // The whole hint is rebuilt each time, so the state always carries every line added so
            // far.
            getState().hint = String.join("<br>", lines);
        }
        return this;
    }

    /**
     * Replaces the lines given so far by a free text line.
     */
    public HintButtonForTextField renote(String text) {
        // Clearing first makes the new text replace every earlier line; later builder calls add
        // lines after it.
        lines.clear();
        return note(text);
    }

    /** Caption of the hint popup. */
    public void setCaption(String caption) {
        getState().caption = caption;
    }

    /** Tooltip of the popup that says a click closes it. */
    public void setCloseTooltip(String tooltip) {
        getState().clickToCloseTooltip = tooltip;
    }

    private HintButtonForTextField rule(String text) {
        // Rule texts are escaped so characters such as <, > or & in the patterns or in the given
        // characters show as text rather than markup.
        return note(StringEscapeUtils.escapeHtml4(text));
    }
}
