/*
 * Lets ExportQueue send each listener callback through an implementation that chooses the target
 * listener.
 */
package org.cyberix.wifi.customer.export;

import java.util.function.Consumer;

public interface Notifier {
    void notify(Consumer<ExportQueue.ExportListener> notifyAction);
}
