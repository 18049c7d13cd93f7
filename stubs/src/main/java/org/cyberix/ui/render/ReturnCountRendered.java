package org.cyberix.ui.render;

import org.cyberix.ui.lang.Msg;

/**
 * Stand-in for the UI library org.cyberix.ui: shows a number of returns of the statistics with
 * its unit: the message "ReturnCountRendered.label" with {0}, or "{0} times".
 */
public class ReturnCountRendered implements IRendered<String> {

    @Override
    public String encodeToString(String count) {
        String pattern = Msg.getMessageWNull("ReturnCountRendered.label");
        return Msg.format(pattern != null ? pattern : "{0} times", count);
    }
}
