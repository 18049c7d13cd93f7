/*
 * Builds one process-wide Prometheus registry when the class first loads, binds JVM and system
 * meters to it, and hands it out so all callers record into the same instance.
 */
package org.cyberix.wifi.customer.metrics;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.binder.jvm.JvmMemoryMetrics;
import io.micrometer.core.instrument.binder.jvm.JvmThreadMetrics;
import io.micrometer.core.instrument.binder.system.FileDescriptorMetrics;
import io.micrometer.core.instrument.binder.system.ProcessorMetrics;
import io.micrometer.core.instrument.binder.system.UptimeMetrics;
import io.micrometer.prometheus.PrometheusConfig;
import io.micrometer.prometheus.PrometheusMeterRegistry;

public class Metrics {

    private Metrics() {

    }

    private static final PrometheusMeterRegistry REGISTRY;

    static {
        REGISTRY = new PrometheusMeterRegistry(PrometheusConfig.DEFAULT);
        // Set before the binders run, so every meter registered afterwards carries this tag.
        REGISTRY.config().commonTags("application", "WiFi-Cab");

        new JvmMemoryMetrics().bindTo(REGISTRY);
        new ProcessorMetrics().bindTo(REGISTRY);
        new JvmThreadMetrics().bindTo(REGISTRY);
        new FileDescriptorMetrics().bindTo(REGISTRY);
        new UptimeMetrics().bindTo(REGISTRY);
    }

    /**
     * Returns the same registry on every call.
     */
    public static MeterRegistry getMeterRegistry() {
        return REGISTRY;
    }
}
