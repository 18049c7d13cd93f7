/*
 * Lists the filter actions of a BRAS service, each with the text id written into the filter
 * attribute; getValues returns those ids as plain strings.
 */
package org.cyberix.wifi.customer.samples.bras;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Actions of a BRAS service filter, as written in "subscriber:filter-action"; redirect and
 * without take a redirect URL.
 */
public enum Actions {
    permit("permit"),
    deny("deny"),
    redirect("redirect"),
    without("without");

    private final String id;

    Actions(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The ids of all actions, in declaration order.
     */
    public static List<String> getValues() {
        // Builds a new list on every call, for example [permit, deny, redirect, without].
        return Arrays.stream(values()).map(Actions::getId).collect(Collectors.toList());
    }
}
