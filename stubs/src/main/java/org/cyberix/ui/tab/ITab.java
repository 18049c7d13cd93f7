package org.cyberix.ui.tab;

import org.cyberix.ui.IReload;
import org.cyberix.ui.IRewrite;

/** Stand-in for the UI library org.cyberix.ui: a tab that loads its data and its controls' state. */
public interface ITab extends IReload, IRewrite {

    /** Restores the controls' state. */
    void loadControls();

    /** Keeps the controls' state. */
    void storeControls();
}
