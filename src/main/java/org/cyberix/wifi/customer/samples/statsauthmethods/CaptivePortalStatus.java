package org.cyberix.wifi.customer.samples.statsauthmethods;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.ui.lang.Msg;

/**
 * ALL uses -1 so it cannot collide with the real 0/1 statuses.
 */
public enum CaptivePortalStatus {
    ALL(-1, "All"),
    DISABLE(0, "Disable"),
    ENABLE(1, "Enable");

    final int num;
    final String title;

    CaptivePortalStatus(int num, String title) {
        this.num = num;
        this.title = title;
    }

    /**
     * Метод, возвращающий список всех значений перечисления
     *
     * @return список со всеми значениями перечисления
     */
    public static List<CaptivePortalStatus> getAllValuesList() {
        return Stream.of(values()).collect(Collectors.toList());
    }

    /**
     * По локализованному наименованию возвращает номер статуса
     *
     * @param title отображаемое наименование
     * @return номер статуса или null, если статус не найден
     */
    public static Integer getNumByTitle(String title) {
        // This matches against the localized text from getTitle(), not the title field, so the
        // result depends on the current locale. An unknown text gives null.
        return Arrays.stream(CaptivePortalStatus.values())
                .filter(type -> type.getTitle().equals(title))
                .findFirst().map(CaptivePortalStatus::getNumber).orElse(null);
    }

    public int getNumber() {
        return num;
    }

    /**
     * Локализованное наименование статуса
     *
     * @return локализованное наименование
     */
    public String getTitle() {
        // The key is built from the constant name, for example
        // "StatsAuthMethods.Panel.portalStatus.ENABLE.label".
        return Msg.getMessage("StatsAuthMethods.Panel.portalStatus." + name() + ".label");
    }

}
