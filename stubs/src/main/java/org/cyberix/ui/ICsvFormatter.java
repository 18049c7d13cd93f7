package org.cyberix.ui;

import org.cyberix.ui.exceptions.CyberixException;

/** Stand-in for the UI library org.cyberix.ui: something that exports its data as CSV. */
public interface ICsvFormatter {

    StringBuilder getCsvReport() throws CyberixException;
}
