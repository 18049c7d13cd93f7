/*
 * A CSS layout for button groups; both constructors run the same setup, making it responsive,
 * sized to its content and styled buttons-layout.
 */
package org.cyberix.wifi.customer.component.filter;

import com.vaadin.server.Responsive;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

public class ButtonsLayout extends CssLayout {

    public ButtonsLayout() {
        init();
    }

    public ButtonsLayout(Component... buttons) {
        super(buttons);
        init();
    }

    private void init() {
        Responsive.makeResponsive(this);
        setSizeUndefined();
        addStyleName("buttons-layout");
    }
}
