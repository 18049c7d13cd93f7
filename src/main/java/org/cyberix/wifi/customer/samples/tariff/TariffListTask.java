/*
 * Periodic job that compares the tariff hash held by TariffDataService with the current one. Only
 * when they differ does it load the full tariff set and pass it to sortTariffsForContainer. run
 * times the work with a StopWatch, and action returns a logging consumer chosen by the outcome.
 * run invokes that consumer with the stopped watch, so each message carries the elapsed time.
 */
package org.cyberix.wifi.customer.samples.tariff;

import java.util.TimerTask;
import java.util.function.Consumer;

import org.apache.commons.lang3.time.StopWatch;
import org.cyberix.radius.nbi.object.response.xsd.NbiCodeTariffWithBrasHashResponse;
import org.cyberix.wifi.customer.logging.Log;

/**
 * Задание по обновлению списка тарифов при изменении хеша
 *
 */
public class TariffListTask extends TimerTask {

    @Override
    public void run() {
        StopWatch watch = new StopWatch();
        watch.start();
        // Starts null and is assigned by action() or, on failure, by the catch block before
        // finally uses it.
        Consumer<StopWatch> action = null;
        try {
            action = action();
        } catch (Throwable e) {
            // Any throwable, errors included, becomes an error-log consumer; finally still runs
            // after this return, so the failure is logged together with the elapsed time.
            action = w -> Log.SCHEDULER.error(() -> "Error loading tariff hash in " + w, e);
            return;
        } finally {
            // Stopped before logging, so the reported time covers only the hash check and any
            // reload.
            watch.stop();
            action.accept(watch);
        }
    }

    private Consumer<StopWatch> action() throws Throwable {
        int oldHash = TariffDataService.getInstance().getTariffHash();
        Log.SCHEDULER.debug(() -> "Old hash "+oldHash);
        int newHash = TariffDataService.getInstance().getCurrentTariffHash();
        Log.SCHEDULER.debug(() -> "New hash "+newHash);
        // Equal hashes mean no change, e.g. old 42 and new 42 skip the reload; any difference
        // triggers a full load.
        if (newHash != oldHash) {
            NbiCodeTariffWithBrasHashResponse resp = TariffDataService.getInstance().loadFullTariffs();
            // An empty response is logged as an error, and sortTariffsForContainer is not called
            // for it.
            if (!resp.getArray().isEmpty()) {
                TariffDataService.getInstance().sortTariffsForContainer(resp);
                return w -> Log.SCHEDULER.info(
                        () -> "Save " +
                                resp.getArray().size() +
                                " new tariffs container (hash " +
                                resp.getHash() +
                                ") in " + w
                );
            } else {
                return w -> Log.SCHEDULER.error(() -> "No tariffs response found in "+w);
            }
        } else {
            return w -> Log.SCHEDULER.debug("Skip tariffs reload in " + w);
        }
    }

}
