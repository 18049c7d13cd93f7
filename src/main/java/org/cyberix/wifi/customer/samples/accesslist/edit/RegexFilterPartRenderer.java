/*
 * Sets up rendering for the regex part of a filter, keyed by the regexps label name.
 */
package org.cyberix.wifi.customer.samples.accesslist.edit;

import org.cyberix.softwlc.pcrf.common.pcrf.JsonMsgLabel;

/**
 * Стилизация фильтра URL
 *
 */
public class RegexFilterPartRenderer extends IFilterPartRenderer {

    public RegexFilterPartRenderer() {
        super(JsonMsgLabel.regexps.name());
    }

}
