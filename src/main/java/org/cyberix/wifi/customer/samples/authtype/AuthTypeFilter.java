package org.cyberix.wifi.customer.samples.authtype;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.cyberix.radius.nbi.object.response.xsd.NbiParameter;
import org.cyberix.radius.nbi.object.response.xsd.NbiParameterArray;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.export.FilterParams;
import org.cyberix.wifi.customer.samples.users.Tools;

/**
 * Параметры фильтра статистики по типам аутентификации.
 */
public class AuthTypeFilter
       extends FilterParams {

    /** Дата "от". */
    private Date from;
    /** Дата "до". */
    private Date to;
    /** Шаг в секундах. */
    private long stepInSeconds;
    /** Домен */
    private String apDomain;

    @Override
    public String toString() {
        return "AuthTypeFilter{" +
                "from=" + from +
                ", to=" + to +
                ", stepInSeconds=" + stepInSeconds +
                ", apDomain='" + apDomain + '\'' +
                '}';
    }

    /**
     * Установить начальную дату.
     *
     * @param from начальная дата
     */
    public void setFrom(Date from) {
        this.from = from;
        // Each setter writes both the field and the FilterParams entry. The builders read the
        // fields, while the getters read the entries back under "start", "stop", "step" and
        // "domain".
        put("start", from, "export.filter.acct.startTime");
    }

    /**
     * Установить конечную дату.
     *
     * @param to конечная дата
     */
    public void setTo(Date to) {
        this.to = to;
        put("stop", to, "export.filter.acct.stopTime");
    }

    /**
     * Установить шаг.
     *
     * @param stepInSeconds число - шаг в секундах
     * @param displayStep отображаемое значение шага
     */
    public void setStepInSeconds(long stepInSeconds, String displayStep) {
        this.stepInSeconds = stepInSeconds;
        // The entry stores the display text, not the seconds. getDisplayStep returns that text,
        // and only the field holds the numeric step.
        put("step", displayStep, "view.graphic.filter.step");
    }

    /**
     * Установить домен.
     *
     * @param apDomain доменное имя
     */
    public void setApDomain(String apDomain) {
        this.apDomain = apDomain;
        put("domain", apDomain, "view.users.column.domain");
    }

    /**
     * Собрать параметры для nbi.
     *
     * @return массив построенных параметров
     */
    public NbiParameterArray buildNbiParameters() throws IllegalStateException {
        // The date text carries no zone, so it is formatted in the JVM default time zone.
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final NbiParameterArray array = new NbiParameterArray();
        final List<NbiParameter> params = array.getParameter();

        // Checks run in list order. When a later check throws, the partly filled array is dropped
        // and nothing is returned.
        if (from == null) {
            throw new IllegalStateException(Msg.getMessage("AuthTypes.Panel.AuthTypeFilter.startPeriod"));
        }
        params.add(Tools.buildNbiParameter("from", format.format(from)));

        if (to == null) {
            throw new IllegalStateException(Msg.getMessage("AuthTypes.Panel.AuthTypeFilter.endPeriod"));
        }
        params.add(Tools.buildNbiParameter("to", format.format(to)));

        // The step defaults to 0 until setStepInSeconds is called, so an unset step fails here.
        // Negative values pass.
        if (stepInSeconds == 0) {
            throw new IllegalStateException(Msg.getMessage("Step must be nonzero"));
        }
        params.add(Tools.buildNbiParameter("step", String.valueOf(stepInSeconds)));

        // The domain is optional and the parameter is left out when it is null.
        if (apDomain != null) {
            params.add(Tools.buildNbiParameter("filter_ap_domain", apDomain));
        }

        // client_type is always "hotspot" and cannot be changed by callers.
        params.add(Tools.buildNbiParameter("client_type", "hotspot"));
        return array;
    }

    /**
     * The same as {@link #buildNbiParameters()},
     * but from and to are passed as Unix time in <b>seconds</b>
     * @return {@link NbiParameterArray}
     * @throws IllegalStateException in case when params not fill completely
     */
    public NbiParameterArray buildNbiParametersTimeSec()
            throws IllegalStateException {
        final NbiParameterArray array = new NbiParameterArray();
        final List<NbiParameter> params = array.getParameter();
        final Calendar cal = Calendar.getInstance();

        if (from == null) {
            throw new IllegalStateException("Начало периода - обязательный параметр");
        }
        cal.setTime(from);

        // Integer division truncates the milliseconds, e.g. 1700000000999 ms is sent as
        // "1700000000".
        params.add(Tools.buildNbiParameter("from", String.valueOf(from.getTime()/1000)));

        if (to == null) {
            throw new IllegalStateException("Конец периода - обязательный параметр");
        }

        params.add(Tools.buildNbiParameter("to", String.valueOf(to.getTime()/1000)));

        // Unlike buildNbiParameters, these messages are fixed text rather than message keys.
        if (stepInSeconds == 0) {
            throw new IllegalStateException("Шаг должен быть отличен от нуля");
        }
        params.add(Tools.buildNbiParameter("step", String.valueOf(stepInSeconds)));

        if (apDomain != null) {
            params.add(Tools.buildNbiParameter("filter_ap_domain", apDomain));
        }

        params.add(Tools.buildNbiParameter("client_type", "hotspot"));
        return array;
    }
    /**
     * Получить шаг.
     *
     * @return отображаемый шаг
     */
    public String getDisplayStep() {
        return getStringValue("step");
    }

    /**
     * Получить начальную дату.
     *
     * @return начальная дата
     */
    public Date getFrom() {
        return getDateValue("start");
    }

    /**
     * Получить конечную дату.
     *
     * @return конечная дата
     */
    public Date getTo() {
        return getDateValue("stop");
    }

    /**
     * Получить название домена.
     *
     * @return название домена
     */
    public String getDomain() {
        return getStringValue("domain");
    }
}
