// Stand-in for the PCRF common library: the CoA commands the PCRF sends to a NAS.
package org.cyberix.softwlc.pcrf.common.cisco;

import java.util.Locale;

public enum CoaCmd {
    filtersReauth("Filters re-authorization", "Переавторизация фильтров"),
    servicesReauth("Services re-authorization", "Переавторизация сервисов"),
    dataTunnelCreate("Data tunnel creation", "Создание туннеля данных"),
    dataTunnelUpLocation("Data tunnel location update", "Обновление локации туннеля данных"),
    domainUpdate("Domain update", "Обновление домена"),
    disconnect("Disconnect session", "Разрыв сессии"),
    activateService("Activate service", "Активация сервиса"),
    deactivateService("Deactivate service", "Деактивация сервиса");

    private final String en;
    private final String ru;

    CoaCmd(String en, String ru) {
        this.en = en;
        this.ru = ru;
    }

    public String getDescr(Locale locale) {
        return locale != null && "ru".equals(locale.getLanguage()) ? ru : en;
    }
}
