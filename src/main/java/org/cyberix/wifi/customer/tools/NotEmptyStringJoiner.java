package org.cyberix.wifi.customer.tools;

import java.util.StringJoiner;

/**
 * Класс, имитирующий работу StringJoiner, с тем отличием, что пустые и null элементы, попавшие в метод add, игнорируются.
 */
public class NotEmptyStringJoiner {
    private final StringJoiner joiner;

    public NotEmptyStringJoiner(CharSequence delimiter) {
        joiner = new StringJoiner(delimiter);
    }

    public NotEmptyStringJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        joiner = new StringJoiner(delimiter, prefix, suffix);
    }

    public NotEmptyStringJoiner add(CharSequence newElement) {
        // Null and zero-length elements are skipped, so no doubled delimiters appear.
        // Whitespace-only strings are still added.
        if(newElement != null && newElement.length() > 0) {
            joiner.add(newElement);
        }
        return this;
    }

    @Override
    public String toString() {
        // If every element was skipped, the result is just prefix + suffix; for example "[" and
        // "]" give "[]".
        return joiner.toString();
    }
}
