/*
 * Refreshes the cached domain tree on a timer, reloading it only when the server's domain counter
 * differs from the stored hash. run times the whole check and logs the outcome only after the
 * stopwatch stops, so the logged time covers the remote calls.
 */
package org.cyberix.wifi.customer.samples.domains;

import java.util.TimerTask;
import java.util.function.Consumer;

import org.apache.commons.lang3.time.StopWatch;
import org.cyberix.radius.nbi.object.response.domains.xsd.NbiDomain2ArrayResponse;
import org.cyberix.wifi.customer.logging.Log;

public class DomainListTask extends TimerTask {

    @Override
    public void run() {
        final StopWatch watch = new StopWatch();
        watch.start();
        Consumer<StopWatch> action = null;
        // Throwable is caught so nothing escapes run, because an exception thrown from a TimerTask
        // ends its java.util.Timer thread and cancels all later runs.
        try {
            action = action();
        } catch (Throwable e) {
            action = w -> Log.SCHEDULER.error(() -> "Error loading domains hash in " + w, e);
        } finally {
            watch.stop();
            action.accept(watch);
        }
    }

    private Consumer<StopWatch> action() throws Throwable {
        final int oldHash = DomainTreeDataService.getInstance().getHash();
        Log.SCHEDULER.debug(() -> "Old hash " + oldHash);
        final int newHash = DomainTreeDataService.getInstance().getCurrentDomainCounter();
        Log.SCHEDULER.debug(() -> "New hash " + newHash);
        if (newHash == oldHash) {
            return w -> Log.SCHEDULER.debug("Skip domains reload in " + w);

        }

        final NbiDomain2ArrayResponse resp = DomainTreeDataService.getInstance().loadFullDomains();
        // An empty response keeps the previous container in place and is logged as an error.
        if (!resp.getArray().isEmpty()) {
            DomainTreeDataService.getInstance().setContainer(resp);
            return w -> Log.SCHEDULER.info(() -> "Save " + resp.getArray().size() + " new domains container (hash "
                    + resp.getHash() + ") in " + w);
        } else {
            return w -> Log.SCHEDULER.error(() -> "No domains response found in " + w);
        }
    }
}
