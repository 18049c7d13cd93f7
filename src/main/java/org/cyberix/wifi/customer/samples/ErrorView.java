package org.cyberix.wifi.customer.samples;

import com.vaadin.navigator.View;
import com.vaadin.ui.CssLayout;

/**
 * Navigator error view for unknown view names; MainScreen rejects navigation to it.
 */
public class ErrorView extends CssLayout implements View {
}
