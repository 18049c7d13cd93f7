/*
 * Shows one row with a single-select option group of access levels, keyed by level number with
 * blank captions, followed by a label holding the caption. A regex, taken from the attribute or
 * defaulting to "[0-2]", decides which levels can be chosen, and setItemsEnabled can further cap
 * them at a maximum. setValueNoAction lowers the flag returned by getAction around a programmatic
 * select. The widget also keeps a lazily created, sorted set of child ids.
 */
package org.cyberix.wifi.customer.samples.admin;

import com.vaadin.server.ErrorMessage;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.OptionGroup;

import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttr;

public class GuiTabAccessAttrWidget extends HorizontalLayout {

    private static final String DEFAULT_REGEX = "[0-2]";
    private final OptionGroup accessField;
    private final String caption;
    private TreeSet<String> children;
    // false while the value is being set programmatically
    private final AtomicBoolean action = new AtomicBoolean(true);

    private final String regex;

    public GuiTabAccessAttrWidget(final String caption, final NbiAuthAttr nbiAttr) {

        this.caption = caption;

        // Either a null attribute or a null regex falls back to the default, which allows all
        // three levels.
        this.regex = (nbiAttr != null && nbiAttr.getRegex() != null) ? nbiAttr.getRegex() : DEFAULT_REGEX;

        accessField = new OptionGroup();

        for (final GuiAccessType t : GuiAccessType.values()) {
            accessField.addItem(t.getNumber());
            accessField.setItemCaption(t.getNumber(), "");
            // String.matches must match the whole number, so a regex of "[01]" leaves READ_WRITE
            // (2) disabled.
            if (Integer.toString(t.getNumber()).matches(regex)) {
                accessField.setItemEnabled(t.getNumber(), true);
            } else {
                accessField.setItemEnabled(t.getNumber(), false);
            }
        }

        // getValue casts the selection to Integer, so it relies on this initial OFF value and on
        // null selection being disallowed.
        accessField.select(GuiAccessType.OFF.getNumber());
        accessField.setNullSelectionAllowed(false);
        accessField.setHtmlContentAllowed(true);
        accessField.setImmediate(true);
        accessField.setMultiSelect(false);

        accessField.addStyleName("horizontal");
        addComponent(accessField);

        final Label label = new Label(caption);

        addComponent(label);
    }

    public GuiAccessType getValue() {
        return GuiAccessType.getByNumber(((Integer) accessField.getValue()).intValue());
    }

    public void setValueNoAction(final int value) {
        // Selecting a disabled level is silently ignored, and the current value stays as it is.
        if (accessField.isItemEnabled(value)) {
            try {
                // The finally block restores the flag to true even if select throws.
                getAction().set(false);
                accessField.select(value);
            } finally {
                getAction().set(true);
            }

        }

    }

    public String getName() {
        return caption;
    }

    @Override
    public void setComponentError(final ErrorMessage componentError) {
        // Errors are shown on the option group rather than on the whole row.
        accessField.setComponentError(componentError);
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        result.append("[ GuiTabAccessAttrWidget. name :  = ");
        result.append(getName());
        result.append("; access = ");
        result.append(accessField.getValue());
        result.append(" ]");
        return result.toString();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Only the option group is disabled; the label stays as it is.
        accessField.setEnabled(enabled);
    }

    public void setItemsEnabled(final int maxAccess) {
        // Covers every level; a level is enabled only if the regex allows it and it is at most
        // maxAccess.
        for (final GuiAccessType t : GuiAccessType.values()) {
            // With the default regex and maxAccess 1, OFF and READ_ONLY are enabled and READ_WRITE
            // is not.
            accessField.setItemEnabled(t.getNumber(),
                    t.getNumber() <= maxAccess && Integer.toString(t.getNumber()).matches(regex));
        }

    }

    public TreeSet<String> getChildren() {
        // This returns null until addChildren has been called at least once.
        return children;
    }

    public void addChildren(final String id) {
        if (children == null) {
            // A TreeSet keeps the ids sorted and stores each id only once.
            children = new TreeSet<String>();
        }
        children.add(id);
    }

    public OptionGroup getAccessField() {
        return accessField;
    }

    public AtomicBoolean getAction() {
        return action;
    }

}
