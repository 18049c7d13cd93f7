/*
 * Builds a gray-styled panel with an icon on the left and, to its right, a large value line above
 * a smaller caption line. Callers update the value through the setValue overloads. The numeric
 * overloads group digits with spaces and show "N/A" for null. The value reads "N/a" until the
 * first setValue call. toExport pairs the caption given at construction with whatever text the
 * value label holds at that moment.
 */
package org.cyberix.wifi.customer.samples.b2bradiususers;

import com.vaadin.server.Resource;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Image;
import com.vaadin.ui.Panel;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.cyberix.wifi.customer.lightui.LightUITools;

/**
 * summary panel for counters shown on RADIUS users view
 */
public class SummaryPanel extends Panel {
    /**
     * Every setValue overload writes this label and toExport reads it. It is protected, so
     * subclasses and getValueLabel callers can change it outside those methods.
     */
    protected Label valueLabel;
    /**
     * The caption as passed to the constructor, kept for toExport rather than read back from the
     * caption label.
     */
    private final String original;


    /**
     * Passes null for both sizes, so the value area keeps the layout's default size.
     */
    public SummaryPanel(String caption, Resource image) {
        this(caption, image, null, null);
    }

    /**
     * constructor
     * @param caption caption - shown after counter and defines for what type of value this panel is
     * @param image image icon
     * @param width width of the value area (applied only together with height)
     * @param height height of the value area (applied only together with width)
     */
    public SummaryPanel(String caption, Resource image, Float width, Float height) {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setMargin(new MarginInfo(false, false, false, true));
        Image img = new Image();
        img.setSource(image);
        hl.addComponent(img);
        hl.setComponentAlignment(img, Alignment.MIDDLE_CENTER);
        VerticalLayout vl = new VerticalLayout();
        valueLabel = new Label("N/a");
        valueLabel.setStyleName("h2");
        original = caption;
        Label textLabel = new Label(caption);
        textLabel.setStyleName("light");
        vl.addComponent(valueLabel);
        vl.setComponentAlignment(valueLabel, Alignment.MIDDLE_LEFT);
        vl.addComponent(textLabel);
        vl.setComponentAlignment(textLabel, Alignment.TOP_LEFT);
        // Both sizes must be non-null for either to apply. Passing only a width, or only a height,
        // leaves both at their defaults.
        if (width != null && height != null) {
            vl.setWidth(width, Sizeable.Unit.PIXELS);
            vl.setHeight(height, Sizeable.Unit.PIXELS);
        }

        // Spacer placed between the image and the text column.
        hl.addComponent(LightUITools.createDivider(8));
        hl.addComponent(vl);
        setContent(hl);
        // The true flag adds this style to any existing ones instead of replacing them.
        setStyleName("slightly-gray", true);
    }

    /**
     * Shows the text exactly as given, with no formatting and no "N/A" substitution for null.
     */
    public void setValue(String value) {
        valueLabel.setValue(value);
    }

    public void setValue(Long value) {
        if (value != null) {
            // A fresh US-locale formatter is built on each call, and its grouping separator is
            // switched from a comma to a space, so 1234567 is shown as "1 234 567".
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
            symbols.setGroupingSeparator(' ');
            formatter.setDecimalFormatSymbols(symbols);
            valueLabel.setValue(formatter.format(value));
        } else {
            valueLabel.setValue("N/A");
        }
    }

    /**
     * Same formatting as the Long overload, so 2500 is shown as "2 500" and null as "N/A".
     */
    public void setValue(Integer value) {
        if (value != null) {
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
            symbols.setGroupingSeparator(' ');
            formatter.setDecimalFormatSymbols(symbols);
            valueLabel.setValue(formatter.format(value));
        } else {
            valueLabel.setValue("N/A");
        }
    }

    public Label getValueLabel () {
        return valueLabel;
    }

    /**
     * For example, caption "Online" with value "1 234" gives "Online: 1 234".
     */
    public String toExport () {
        return String.join(": ", original, valueLabel.getValue());
    }
}
