/*
 * Holds the filter values of the authentication statistics page, filled through setters and read
 * back through getters, and converts them in buildNbiParameters into the parameter list of an NBI
 * statistics request. The conversion adds optional text fields only when they are set, always
 * requires a period start, a period end and a non-zero step, maps the titles chosen in the lists
 * to NBI keys or numbers, and checks the format of the MAC and service ID searches. Any failed
 * requirement stops the build with an IllegalStateException carrying a localized message.
 */
package org.cyberix.wifi.customer.samples.statsauthmethods;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.export.FilterParams;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.TimeTools;

/**
 * Фильтр страницы Статистика радиус-пользователей / Словарь по типам аутентефикации.
 */
public class AuthMethodsFilter extends FilterParams {

    // сериализуемый параметр, вводимый вручную пользователем - "Домен".
    private String apDomain;
    // сериализуемый параметр, вводимый вручную пользователем - "Имя".
    private String apName;
    // сериализуемый параметр, вводимый вручную пользователем - "SSID".
    private String ssidName;
    // сериализуемый параметр, входящий в панель "Параметры выборки" - "Начало периода".
    private Date from;
    // сериализуемый параметр, входящий в панель "Параметры выборки" - "Конец периода".
    private Date to;
    // сериализуемый параметр, входящий в панель "Параметры выборки" - "Шаг, в часах:минутах".
    private long stepInSeconds;
    // сериализуемый параметр, выбираемый в списке - "Тип EAP".
    private String eapType;
    // сериализуемый параметр, выбираемый в списке - "Статус портала".
    private String captivePortalStatus;
    // сериализуемый параметр, выбираемый в списке - "Тип аутентификации".
    private String authType;
    // сериализуемый параметр, вводимый вручную пользователем - "Поиск по MAC-адресу".
    private String searchFieldByMac;
    // сериализуемый параметр, вводимый вручную пользователем - "Поиск по Service ID".
    private String searchFieldByServiceId;

    public void setApDomain(String apDomain) {
        this.apDomain = apDomain;
    }

    public void setApName(String apName) {
        this.apName = apName;
    }
    public void setSsidName(String ssidName) {
        this.ssidName = ssidName;
    }
    public void setFrom(Date from) {
        this.from = from;
    }
    public void setTo(Date to) {
        this.to = to;
    }
    /**
     * Step of the sample period in seconds, so 1 hour 30 minutes is 5400. Zero counts as unset and
     * is rejected when the parameters are built.
     */
    public void setStepInSeconds(long step) {
        this.stepInSeconds = step;
    }
    public void setEapType(String eapType) {
        this.eapType = eapType;
    }
    public void setCaptivePortalStatus(String captivePortalStatus) {
        this.captivePortalStatus = captivePortalStatus;
    }
    public void setAuthType(String authType) {
        this.authType = authType;
    }
    public void setSearchFieldByMac(String searchFieldByMac) {
        this.searchFieldByMac = searchFieldByMac;
    }
    public void setSearchFieldByServiceId(String searchFieldByServiceId) {
        this.searchFieldByServiceId = searchFieldByServiceId;
    }

    /**
     * Строим параментры filter из сериализуемых параметров класса.
     *
     * @return наполненный.
     */
    public NbiParameterArray buildNbiParameters() throws IllegalStateException {
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // формат параметров дат
        final NbiParameterArray array = new NbiParameterArray();
        // Parameters go into the list obtained from the returned array, in the order of the checks
        // below: ap_domain, ap_name, ssid_name, from, to, step, and then the optional list and
        // search fields.
        List<NbiParameter> params = array.getParameter();

        // заполняем параметры из полей фильтра
        if (apDomain != null) {
            // A null field is left out, but an empty string is still sent as given.
            params.add(Tools.buildNbiParameter("ap_domain", apDomain));
        }
        if (apName != null) {
            params.add(Tools.buildNbiParameter("ap_name", apName));
        }
        if (ssidName != null) {
            params.add(Tools.buildNbiParameter("ssid_name", ssidName));
        }
        // Validation runs as the parameters are built, so the first missing value among from, to
        // and step decides which localized message the exception carries.
        if (from == null) {
            throw new IllegalStateException(Msg.getMessage("AuthTypes.Panel.AuthTypeFilter.startPeriod"));
        }
        // перед формированием параметра из локального Date надо его обработать по Таймзоне пользователя.
        Date fromDate = TimeTools.getDateWithoutCurrentUserTimezone(from);
        params.add(Tools.buildNbiParameter("from", format.format(fromDate)));
        if (to == null) {
            throw new IllegalStateException(Msg.getMessage("AuthTypes.Panel.AuthTypeFilter.endPeriod"));
        }
        // перед формированием параметра из локального Date надо его обработать по Таймзоне пользователя.
        Date toDate = TimeTools.getDateWithoutCurrentUserTimezone(to);
        params.add(Tools.buildNbiParameter("to", format.format(toDate)));
        if (stepInSeconds == 0) {
            throw new IllegalStateException(Msg.getMessage("AuthTypes.Panel.AuthTypeFilter.step"));
        }
        params.add(Tools.buildNbiParameter("step", String.valueOf(stepInSeconds)));
        if (eapType != null) {
            // The list stores the shown title, while the request needs the key that EapMethodTypes
            // maps that title to.
            final String eapTypeName = EapMethodTypes.getNbiKeyByTitle(eapType);
            params.add(Tools.buildNbiParameter("eap_type", eapTypeName));
        }
        if (captivePortalStatus != null) {
            // Like auth_type, the portal status is sent as the number matched to its title, not as
            // the title itself.
            final Integer statusNum = CaptivePortalStatus.getNumByTitle(captivePortalStatus);
            params.add(Tools.buildNbiParameter("portal_status", String.valueOf(statusNum)));
        }
        if (authType != null) {
            // The title is turned into its number through AuthMethodType, so "Personal" is sent as
            // auth_type = 1.
            final Integer authTypeNum = AuthMethodType.getNumByTitle(authType);
            params.add(Tools.buildNbiParameter("auth_type", String.valueOf(authTypeNum)));
        }
        // Blank input (null, empty or only spaces) means no MAC search, and it is skipped without
        // validation.
        if (StringUtils.isNotBlank(searchFieldByMac)) {
            // Accepts six hex byte pairs split by ':' or '-', in either letter case, such as
            // aa:BB:cc:dd:ee:ff or aa-bb-cc-dd-ee-ff. The separator may differ from one pair to
            // the next.
            if (!searchFieldByMac.matches("([0-9a-fA-F]{2}[:-]){5}[0-9a-fA-F]{2}")) {
                throw new IllegalStateException(Msg.getMessage("view.hotspot.access.list.mac.format.hint"));
            }
            params.add(Tools.buildNbiParameter("mac", searchFieldByMac));
        }
        if (StringUtils.isNotBlank(searchFieldByServiceId)) {
            // Accepts 1 to 32 printable ASCII characters, from space to tilde; a longer value or
            // one with other characters is rejected. The check runs on the raw value, so leading
            // and trailing spaces count toward the length.
            if (!searchFieldByServiceId.matches("^[\\x20-\\x7e]{1,32}$")) {
                throw new IllegalStateException(Msg.getMessage("view.users.error.serviceId.alphanumericspecial"));
            }
            params.add(Tools.buildNbiParameter("service_id", searchFieldByServiceId));
        }

        // Returned only when every check has passed. Nothing is kept in the filter, so each call
        // builds a fresh array.
        return array;
    }

    /**
     * Возвращаем сериализуемые поля.
     */
    public String getApDomain() {
        return apDomain;
    }

    public String getApName() {
        return apName;
    }

    public String getSsidName() {
        return ssidName;
    }

    public Date getFrom() {
        return from;
    }

    public Date getTo() {
        return to;
    }

    public long getStepInSeconds() {
        return stepInSeconds;
    }

    public String getEapType() {
        return eapType;
    }

    public String getCaptivePortalStatus() {
        return captivePortalStatus;
    }

    public String getAuthType() {
        return authType;
    }

    public String getSearchFieldByMac() {
        return searchFieldByMac;
    }

    public String getSearchFieldByServiceId() {
        return searchFieldByServiceId;
    }

    @Override
    public String toString() {
        return "AuthMethodsFilter{" +
                "apDomain='" + apDomain + '\'' +
                ", apName='" + apName + '\'' +
                ", ssidName='" + ssidName + '\'' +
                ", from=" + from +
                ", to=" + to +
                ", stepInSeconds=" + stepInSeconds +
                ", eapType='" + eapType + '\'' +
                ", captivePortalStatus='" + captivePortalStatus + '\'' +
                ", authType='" + authType + '\'' +
                ", searchFieldByMac='" + searchFieldByMac + '\'' +
                ", searchFieldByServiceId='" + searchFieldByServiceId + '\'' +
                '}';
    }
}
