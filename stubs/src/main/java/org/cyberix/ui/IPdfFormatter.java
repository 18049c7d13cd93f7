package org.cyberix.ui;

import org.cyberix.ui.exceptions.CyberixException;

/** Stand-in for the UI library org.cyberix.ui: something that exports its data as a PDF file. */
public interface IPdfFormatter {

    /** Path of the made PDF file. */
    String getPdfFile() throws CyberixException;

    /** Start of the PDF file name. */
    String getPdfFilePrefix();
}
