// Stand-in for the Viritin add-on for Vaadin 8, not served by any registry: a HorizontalLayout with
// fluent setters.
package org.vaadin.viritin.layouts;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;

public class MHorizontalLayout extends HorizontalLayout {

    public MHorizontalLayout add(Component... components) {
        addComponents(components);
        return this;
    }

    public MHorizontalLayout add(Component component, Alignment alignment) {
        addComponent(component);
        setComponentAlignment(component, alignment);
        return this;
    }
}
