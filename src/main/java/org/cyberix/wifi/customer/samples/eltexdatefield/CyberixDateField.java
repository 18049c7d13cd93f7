package org.cyberix.wifi.customer.samples.eltexdatefield;

import com.vaadin.v7.ui.DateField;

/**
 * Date field of the program (GuiTools.createDateFieldItem sets its format, locale and
 * resolution).
 */
public class CyberixDateField extends DateField {
}
