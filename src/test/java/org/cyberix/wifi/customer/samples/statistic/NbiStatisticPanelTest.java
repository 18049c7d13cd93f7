/*
 * Checks the quota tab of the statistic view for three accounts: admin, one account with a quota
 * and one with a quota of zero. account creates a superuser login in root that carries a
 * Cyberix-User-Create-Quota attribute, and signIn switches to it. figures builds a fresh view,
 * reloads its quota panel and returns the labels in component order: quota, Wi-Fi users, free
 * seats.
 */
package org.cyberix.wifi.customer.samples.statistic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vaadin.v7.ui.Label;

import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.DomId;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.AppTestBase;
import org.cyberix.wifi.customer.samples.authentication.CurrentUserPort;
import org.cyberix.wifi.customer.samples.views.StatisticView;
import org.junit.jupiter.api.Test;

/**
 * Statistic → Quotas shows the signed-in account's Wi-Fi user quota, the Wi-Fi users it
 * sees and the free seats left (never below zero); an account without a quota has no limit.
 */
class NbiStatisticPanelTest extends AppTestBase {

    /**
     * One attribute with the operator "=", in the form createAuthUser takes for the new account.
     */
    private static NbiAttr attr(String name, String value) {
        NbiAttr a = new NbiAttr();
        a.setName(name);
        a.setOper("=");
        a.setValue(value);
        return a;
    }

    /**
     * The fixed password lets signIn use the account later; the quota is passed as text.
     */
    private static void account(String login, String quota) throws Exception {
        CurrentUserPort.get().createAuthUser(login, "superusers", List.of(attr("Cleartext-Password", "pw14"),
                attr("Cyberix-Domain", "root"), attr("Cyberix-User-Create-Quota", quota)));
    }

    /** Quota, Wi-Fi users and free seats as the tab shows them after a reload. */
    private static List<String> figures() {
        // A new view is built on every call, so each reading reflects the account signed in at
        // that moment.
        NbiStatisticPanel panel = find(new StatisticView(), NbiStatisticPanel.class);
        panel.reload();
        // Both label ids are matched, and the free-seats figure comes third in component order.
        return findAll(panel, Label.class).stream()
                .filter(l -> DomId.STATISTIC_START_LABEL_QUOTA.getId().equals(l.getId())
                        || DomId.STATISTIC_START_LABEL_USERS.getId().equals(l.getId()))
                .map(Label::getValue).collect(Collectors.toList());
    }

    @Test
    void quotaUsersAndFreeSeats() throws Exception {
        signIn("admin", "admin");
        account("j14-quota", "100000");
        account("j14-quota0", "0");
        // Admin has no quota attribute, so the quota and free-seats labels both show the "none"
        // message; the user count at index 1 is not checked.
        List<String> admin = figures();
        assertEquals(Msg.getMessage("view.statistic.quota.none"), admin.get(0));
        assertEquals(Msg.getMessage("view.statistic.quota.none"), admin.get(2));

        signIn("j14-quota", "pw14");
        // The count is read before the new user is created, so the test holds whatever users
        // already exist. With 5 users seen, the tab then shows 100000, 6 and 99994.
        int users = Integer.parseInt(figures().get(1));
        CurrentUserPort.get().createRadiusUserV2("j14-quota-user", "root", null, null, List.of());
        assertEquals(List.of("100000", String.valueOf(users + 1), String.valueOf(100000 - users - 1)), figures());

        signIn("j14-quota0", "pw14");
        // This account sees the same users, but with a quota of 0 the free seats stay at 0 instead
        // of going to -(users + 1).
        assertEquals(List.of("0", String.valueOf(users + 1), "0"), figures());
    }
}
