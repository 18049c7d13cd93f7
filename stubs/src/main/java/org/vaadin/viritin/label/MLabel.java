// Stand-in for the Viritin add-on for Vaadin 8, not served by any registry: a Label with fluent
// setters.
package org.vaadin.viritin.label;

import com.vaadin.ui.Label;

public class MLabel extends Label {

    public MLabel() {
    }

    public MLabel(String text) {
        super(text);
    }

    public MLabel withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }

    public MLabel withCaption(String caption) {
        setCaption(caption);
        return this;
    }
}
