package org.cyberix.wifi.customer;

import com.vaadin.util.CurrentInstance;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.cyberix.wifi.customer.logging.Log;

/**
 * This class wraps the {@code Runnable} passed to it.
 * It stores all the {@code CurrentInstance}s present on the calling thread and restores them on the executing thread,
 * clearing them again once the {@code Runnable} has finished.
 */
public class VaadinAwareThread extends Thread {
    /**
     * Shared by all instances, so thread names are unique per JVM: the first is
     * "VaadinAwareThread-1", the next "VaadinAwareThread-2".
     */
    private static final AtomicInteger THREAD_NUMBER =
            new AtomicInteger(0);

    /**
     * Main constructor for providing a Runnable. It captures all current Vaadin
     * environment and then injects it into given Runnable upon execution.
     *
     * @param target an instance of <code>Runnable</code>
     */
    public VaadinAwareThread(Runnable target) {
        // The wrapper is built in the constructor, so the captured instances come from the thread
        // that creates this object, not the one that calls start().
        super(initializeVaadinAwareThread(target), getThreadName());
    }

    public VaadinAwareThread() {
        // With a no-op target the thread only restores and then clears the captured instances.
        this(()->{});
    }

    private static Runnable initializeVaadinAwareThread(Runnable runnable) {
        Map<Class<?>, CurrentInstance> instances =
                CurrentInstance.getInstances();

        return () -> {
            Log.L.debug("Initializing VaadinAwareThread: " + Thread.currentThread().getName());
            CurrentInstance.restoreInstances(instances);
            try {
                Log.L.debug("Executing main payload at: " + Thread.currentThread().getName());
                    runnable.run();
            } finally {
                // Runs in finally so the restored instances are cleared even when the payload
                // throws.
                CurrentInstance.clearAll();
                Log.L.debug("Disposed " + Thread.currentThread().getName());
            }
        };
    }

    private static String getThreadName() {
        return "VaadinAwareThread-" + THREAD_NUMBER.incrementAndGet();
    }
}
