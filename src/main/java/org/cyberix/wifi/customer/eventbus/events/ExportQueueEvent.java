/*
 * Wraps an Export so that bus subscribers receive it; the inherited username is never set here.
 */
package org.cyberix.wifi.customer.eventbus.events;

import org.cyberix.wifi.customer.export.common.Export;

public class ExportQueueEvent extends Event {
    private final Export export;

    public ExportQueueEvent(Export export) {
        this.export = export;
    }

    public Export getExport() {
        return export;
    }
}
