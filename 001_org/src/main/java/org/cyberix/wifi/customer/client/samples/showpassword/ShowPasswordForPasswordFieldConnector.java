/*
 * Client-side connector that puts a clickable div beside a password input and, on each click,
 * switches the input's type property between "password" and "text" while swapping the div's glyph.
 * extend stores the widget, registers this connector for attach events, forces the type to
 * "password" and builds the div. Only when the widget is attached is the div placed in the DOM and
 * given a native onclick that calls visibilityChange. The type property is the only toggle state
 * and is re-read on every click.
 */
package org.cyberix.wifi.customer.client.samples.showpassword;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.DOM;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.client.ui.VPasswordField;
import com.vaadin.shared.ui.Connect;

import org.cyberix.wifi.customer.samples.showpassword.ShowPasswordForPasswordField;

/**
 * The Class ShowPasswordForPasswordFieldConnector.
 *
 */
@Connect(ShowPasswordForPasswordField.class)
public class ShowPasswordForPasswordFieldConnector extends AbstractExtensionConnector implements AttachEvent.Handler {

    /** The password field. */
    private VPasswordField passwordField;
    /** The button. */
    private transient Element button = null;
    /** The Constant BUTTON. */
    private static final String BUTTON = "showpasswordfrompasswordfield-button";
    /** The Constant FONT_AWESOME. */
    private static final String FONT_AWESOME = "FontAwesome";
    /** The Constant FA_EYE_CODE. */
    private static final String FA_EYE_CODE = "&#xf06e";
    /** The Constant FA_SLASH_EYE_CODE. */
    private static final String FA_SLASH_EYE_CODE = "&#xf070";

    /**
     * Extends the target password field.
     *
     * @param target the target
     */
    @Override
    protected void extend(ServerConnector target) {
        // Runs first because it assigns passwordField, which the next line dereferences.
        modifyTargetField((ComponentConnector) target);
        // Forcing "password" here matches the FA_SLASH_EYE_CODE glyph set in createButton, so the
        // type and the glyph start in step.
        passwordField.getElement().setPropertyString("type", "password");
        createButton();
    }

    /**
     * Creates the button.
     */
    private void createButton() {
        // The div is only built here; it is inserted in onAttach, once the input has a parent
        // element.
        button = DOM.createDiv();
        button.addClassName(BUTTON);
        button.addClassName(FONT_AWESOME);
        button.setInnerHTML(FA_SLASH_EYE_CODE);
    }

    /**
     * Modify text field.
     *
     * @param target
     * 			the target
     */
    private void modifyTargetField(final ComponentConnector target) {
        passwordField = (VPasswordField)target.getWidget();
        passwordField.addAttachHandler(this);
    }

    /**
     * Adds the change password visibility listener.
     *
     * @param button
     * 			the button
     */
    public native void addChangePasswordVisibilityListener(Element button)
    /*-{
        var instance = this;
        button.onclick = function(e) {
        	instance.@org.cyberix.wifi.customer.client.samples.showpassword.ShowPasswordForPasswordFieldConnector::visibilityChange()();
        };
    }-*/;

    /**
     * Visibility change.
     */
    public void visibilityChange() {
        updatePasswordVisibility();
        // Returns focus to the input after the click on the div.
        passwordField.getElement().focus();
    }

    /**
     * Update password visibility.
     */
    private void updatePasswordVisibility() {
        // Example: type "password" gives FA_EYE_CODE and type "text"; the next click finds "text",
        // takes the else branch and restores "password".
        if (passwordField.getElement().getPropertyString("type").equals("password")) {
            button.setInnerHTML(FA_EYE_CODE);
            passwordField.getElement().setPropertyString("type", "text");
        } else {
            button.setInnerHTML(FA_SLASH_EYE_CODE);
            passwordField.getElement().setPropertyString("type", "password");
        }
    }

    /**
     * 
     * @see com.google.gwt.event.logical.shared.AttachEvent$Handler#onAttachOrDetach(com.google.gwt.event.logical.shared.AttachEvent)
     */
    @Override
    public void onAttachOrDetach(AttachEvent event) {
        // Each re-attach re-runs onAttach: insertAfter moves the same div again and assigning
        // onclick replaces the earlier handler, so clicks never stack.
        if (event.isAttached()) {
            onAttach();
        }
    }

    /**
     * On attach.
     */
    private void onAttach() {
        Element textFieldElement = passwordField.getElement();
        // Places the div as the input's next sibling; a missing parent element would make this
        // call fail.
        textFieldElement.getParentElement().insertAfter(button, textFieldElement);
        addChangePasswordVisibilityListener(button);
    }
}
