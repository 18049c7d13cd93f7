package org.cyberix.ui;

import java.util.Properties;

/** Stand-in for the UI library org.cyberix.ui: a view of settings that can be edited and saved. */
public interface ICyberixView {

    boolean validate();

    boolean reset();

    boolean isEdited();

    /** Saves the changes; gives the changed values. */
    Properties save();
}
