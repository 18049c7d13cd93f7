/*
 * The licence path is fixed once as configRoot/licence.xml, and verify checks it on each call. A
 * missing file logs a warning and yields a default Passport. An existing file is parsed and
 * returned only if the passport is a demo one. Any other licence ends in a MessageException for
 * the caller.
 */
package org.cyberix.wifi.customer;

import java.io.File;

import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.MessageException;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.objects.Passport;

/**
 * Finds the licence file in the config folder and reads it with LicParser. No key to verify a
 * licence signature is held here, so only a demo licence is accepted: without a file the passport
 * is the demo one, and a full licence is refused, which leaves the program in DEMO mode.
 */
public class PlManager {
    public static final String LICENCE_FILE_NAME = "licence.xml";

    private final File licenceFile;

    public PlManager(File configRoot) {
        // No check here: the folder may hold no such file, and verify treats that as the demo
        // case, not an error.
        this.licenceFile = new File(configRoot, LICENCE_FILE_NAME);
    }

    public Passport verify() throws CyberixException {
        if (!licenceFile.isFile()) {
            Log.LIC.warn("Licence file not found: %s", licenceFile);
            return new Passport();
        }
        Passport passport = new LicParser().parse(licenceFile);
        // Parsing succeeded, but with no key a non-demo passport can't be trusted, so it is
        // refused.
        if (!passport.isDemo()) {
            throw new MessageException("Licence " + licenceFile + " can't be verified: no verification key");
        }
        return passport;
    }
}
