/*
 * One shared ForkJoinPool, sized to the available processor count, with worker threads from
 * ClassLoaderForkJoinPoolThreadFactory. runAsync submits a task to it through CompletableFuture,
 * so tasks run with the application class loader.
 */
package org.cyberix.wifi.customer.async;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

/**
 * Класс-обертка для {@link java.util.concurrent.ForkJoinPool} позволяющая
 * прописать в новом потоке загрузчик классов Web приложения.
 */
public final class ClassLoaderAwareAsyncExecutor {
    private static final ForkJoinPool FORK_JOIN_POOL;

    static {
        // No uncaught-exception handler is set; a runAsync task that throws completes its returned
        // future exceptionally instead.
        FORK_JOIN_POOL = new ForkJoinPool(Runtime.getRuntime().availableProcessors(),
                new ClassLoaderForkJoinPoolThreadFactory(), null, false);
    }

    public static ForkJoinPool getExecutor() {
        return FORK_JOIN_POOL;
    }

    public static CompletableFuture<Void> runAsync(Runnable runnable) {
        return CompletableFuture.runAsync(runnable, FORK_JOIN_POOL);
    }


}
