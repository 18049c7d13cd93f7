/*
 * Maps each authentication type to the number sent to NBI and to a display title, so that a title
 * chosen in a list can be turned back into its number; ALL carries -1 and shows a localized label
 * in place of its stored title.
 */
package org.cyberix.wifi.customer.samples.statsauthmethods;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.ui.lang.Msg;

/**
 * Тип аутентификации.<p/>
 */
public enum AuthMethodType {

    ALL(-1, "All"),
    OPEN(0, "Open"),
    PERSONAL(1, "Personal"),
    ENTERPRISE(2, "Enterprise"),
    OWE(3, "OWE");

    final int num;
    final String title;

    AuthMethodType(int num, String title) {
        this.num = num;
        this.title = title;
    }

    public static List<AuthMethodType> getAllValuesList() {
        return Stream.of(AuthMethodType.values())
            .collect(Collectors.toList());
    }

    /**
     * Matches against getTitle(), so ALL is found only by its localized label and not by the
     * stored "All"; a title that matches no constant returns null.
     */
    public static Integer getNumByTitle(String title) {
        return Arrays.stream(AuthMethodType.values())
            .filter(authMethodType -> authMethodType.getTitle().equals(title))
            .findFirst()
            .map(AuthMethodType::getNumber)
            .orElse(null);
    }

    public String getTitle() {
        if (AuthMethodType.ALL.name().equals(name())) {
            return Msg.getMessage("StatsAuthMethods.Panel.authMethodType.ALL.label");
        }
        return title;
    }

    public int getNumber() {
        return num;
    }
}
