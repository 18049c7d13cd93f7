// Stand-in for the Viritin add-on for Vaadin 8, not served by any registry: a VerticalLayout with
// fluent setters.
package org.vaadin.viritin.layouts;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;

public class MVerticalLayout extends VerticalLayout {

    public MVerticalLayout with(Component... components) {
        addComponents(components);
        return this;
    }

    public MVerticalLayout add(Component... components) {
        return with(components);
    }

    public MVerticalLayout withDefaultComponentAlignment(Alignment alignment) {
        setDefaultComponentAlignment(alignment);
        return this;
    }

    /** Aligns every component added so far. */
    public MVerticalLayout alignAll(Alignment alignment) {
        forEach(component -> setComponentAlignment(component, alignment));
        return this;
    }

    public MVerticalLayout withSpacing(boolean spacing) {
        setSpacing(spacing);
        return this;
    }

    public MVerticalLayout withMargin(boolean margin) {
        setMargin(margin);
        return this;
    }

    public MVerticalLayout withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public MVerticalLayout withFullWidth() {
        setWidth("100%");
        return this;
    }
}
