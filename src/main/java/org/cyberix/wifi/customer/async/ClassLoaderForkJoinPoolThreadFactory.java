/*
 * Worker thread factory for the shared pool. Each new worker sets its context class loader to the
 * loader of App, so class and resource lookups through the thread context loader see the web
 * application's classes.
 */
package org.cyberix.wifi.customer.async;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;

import org.cyberix.wifi.customer.App;

public class ClassLoaderForkJoinPoolThreadFactory implements ForkJoinPool.ForkJoinWorkerThreadFactory {
    @Override
    public ForkJoinWorkerThread newThread(ForkJoinPool pool) {
        return new ClassLoaderForkJoinWorkerThread(pool);
    }

    private static class ClassLoaderForkJoinWorkerThread extends ForkJoinWorkerThread {

        private ClassLoaderForkJoinWorkerThread(ForkJoinPool pool) {
            super(pool);
            this.setContextClassLoader(App.class.getClassLoader());
        }
    }
}
