/*
 * Switches the UI to the access point tab with its domain filter set to one given domain and its
 * ESR type filter reset to ALL.
 */
package org.cyberix.wifi.customer.samples.b2baccesspoints;

import com.vaadin.ui.TabSheet;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.wifi.customer.samples.domains.Domain;
import org.cyberix.wifi.customer.samples.maps.ApEsrTypeId;

public class B2BAccessPointRedirectHelper {
    private final TabSheet tabSheet;
    private final B2BAccessPointsTab pointsTab;

    public B2BAccessPointRedirectHelper(TabSheet tabSheet, B2BAccessPointsTab pointsTab) {
        this.tabSheet = tabSheet;
        this.pointsTab = pointsTab;
    }

    public void redirectToDomain(String domain) {
        // Without a tab sheet or a target tab the call does nothing.
        if (tabSheet==null || pointsTab ==null) {
            return;
        }
        // The double-brace initializer builds an anonymous ArrayList subclass holding just the one
        // Domain.
        List<Domain> domainCollection = new ArrayList<>() {
            {
                add(new Domain(domain));
            }
        };
        pointsTab.getTopPanel().getDomainWidget().setValue(domainCollection);
        pointsTab.getApEsrWidget().setValue(ApEsrTypeId.ALL);
        tabSheet.setSelectedTab(pointsTab);
    }
}
