/*
 * Server side of a JavaScript extension that asks the browser for its position. detect reuses the
 * UI's existing geolocator or attaches a new one, then queues the callback and calls the client's
 * "detect" function. The client answers through onPosition or onError, and answer passes that
 * result to every queued callback at once. So one browser answer serves all callbacks queued
 * before it arrived.
 */
package org.cyberix.wifi.customer.samples.geolocator;

import com.vaadin.annotations.JavaScript;
import com.vaadin.server.AbstractJavaScriptExtension;
import com.vaadin.ui.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.cyberix.wifi.customer.client.samples.geolocator.GeoPosition;
import org.cyberix.wifi.customer.client.samples.geolocator.PositionCallback;

/**
 * Asks the browser of the current UI for its position (HTML5 geolocation).
 */
@JavaScript("cyberix_geolocator_connector.js")
public class CyberixGeolocator extends AbstractJavaScriptExtension {

    /** Callbacks waiting for the browser's answer. */
    private final List<PositionCallback> callbacks = new ArrayList<>();

    private CyberixGeolocator(UI ui) {
        addFunction("onPosition", arguments -> answer(callback ->
                callback.onSuccess(new GeoPosition(arguments.getNumber(0), arguments.getNumber(1)))));
        // The browser's error code is cast to int before it reaches onFailure.
        addFunction("onError", arguments -> answer(callback -> callback.onFailure((int) arguments.getNumber(0))));
        // Attaching to the UI lets later detect calls find and reuse this instance.
        extend(ui);
    }

    /**
     * Requests the position; the callback is called once, when the browser answers.
     */
    public static void detect(PositionCallback callback) {
        // Needs a current UI; without one, ui is null and getExtensions throws.
        final UI ui = UI.getCurrent();
        final CyberixGeolocator geolocator = ui.getExtensions().stream()
                .filter(CyberixGeolocator.class::isInstance)
                .map(CyberixGeolocator.class::cast)
                .findFirst()
                .orElseGet(() -> new CyberixGeolocator(ui));
        geolocator.callbacks.add(callback);
        geolocator.callFunction("detect");
    }

    private void answer(Consumer<PositionCallback> call) {
        // The queue is copied and cleared before any callback runs. A callback that calls detect
        // again is then queued for the next answer, instead of joining this loop or changing the
        // list mid-iteration.
        final List<PositionCallback> waiting = new ArrayList<>(callbacks);
        callbacks.clear();
        waiting.forEach(call);
    }
}
