/*
 * Sets up rendering for the URL part of a filter, keyed by the urls label name.
 */
package org.cyberix.wifi.customer.samples.accesslist.edit;

import org.cyberix.softwlc.pcrf.common.pcrf.JsonMsgLabel;

/**
 * Стилизация фильтра URL
 *
 **/
public class UrlFilterPartRenderer extends IFilterPartRenderer {

    public UrlFilterPartRenderer() {
        super(JsonMsgLabel.urls.name());
    }

}
