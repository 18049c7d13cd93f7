package org.cyberix.wifi.customer.component;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

/**
 * Button that, when clicked, moves the focus to its nearest focusable parent.
 * By default, clicking a button will focus it, and then shortcuts of the
 * surrounding component won't work because the focus is still on the button.
 */
public class FocusLosingButton extends Button implements Button.ClickListener {

    public FocusLosingButton(String caption, ClickListener clickListener) {
        super();
        this.addClickListener(clickListener);
        this.addClickListener(this);
        this.setCaption(caption);
    }

    public FocusLosingButton(String caption) {
        super(caption);
        this.addClickListener(this);
    }

    @Override
    public void buttonClick(ClickEvent event) {
        HasComponents parent = this.getParent();
        // Walks up to the first Focusable ancestor; if there is none, focus is left where it is.
        while (parent != null) {
            // Focusable is Component.Focusable, inherited through Button.
            if (parent instanceof Focusable componentFocusable) {
                componentFocusable.focus();
                break;
            }
            parent = parent.getParent();
        }
    }

}
