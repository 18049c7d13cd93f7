/*
 * Looks up a printer that accepts UTF-8 plain text, one-sided and one copy, and returns the first
 * match the platform reports, throwing IllegalStateException when there is none.
 */
package org.cyberix.wifi.customer.printing;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Sides;

public class Print {
    private static PrintService getPrintService() {
        DocFlavor flavor = DocFlavor.INPUT_STREAM.TEXT_PLAIN_UTF_8;
        final PrintRequestAttributeSet patts = new HashPrintRequestAttributeSet();
        patts.add(Sides.ONE_SIDED);
        patts.add(new Copies(1));
        PrintService[] pr = PrintServiceLookup.lookupPrintServices(flavor, patts);
        if (pr.length == 0)
            throw new IllegalStateException("No Printer found");
        return pr[0];
    }
}
