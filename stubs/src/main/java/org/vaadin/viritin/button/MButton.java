// Stand-in for the Viritin add-on for Vaadin 8, not served by any registry: a Button with fluent
// setters.
package org.vaadin.viritin.button;

import com.vaadin.server.Resource;
import com.vaadin.ui.Button;

public class MButton extends Button {

    public MButton withId(String id) {
        setId(id);
        return this;
    }

    public MButton withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }

    public MButton withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public MButton withDescription(String description) {
        setDescription(description);
        return this;
    }

    public MButton withIcon(Resource icon) {
        setIcon(icon);
        return this;
    }

    public MButton withListener(ClickListener listener) {
        addClickListener(listener);
        return this;
    }
}
