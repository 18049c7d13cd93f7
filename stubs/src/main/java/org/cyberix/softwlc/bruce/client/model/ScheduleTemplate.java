// Stand-in for the report scheduler client model: a report task to schedule.
package org.cyberix.softwlc.bruce.client.model;

import java.util.ArrayList;
import java.util.List;

public class ScheduleTemplate {

    public enum TypeEnum {
        AP_STATUS_REPORT, ALL_SESSIONS_REPORT, FULL_REPORT
    }

    private String name;
    private TypeEnum type;
    private String cron;
    private boolean executeOnce;
    private String domain;
    private final List<Parameter> parameters = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    public String getCron() {
        return cron;
    }

    public ScheduleTemplate cron(String cron) {
        this.cron = cron;
        return this;
    }

    public boolean getExecuteOnce() {
        return executeOnce;
    }

    public void setExecuteOnce(boolean executeOnce) {
        this.executeOnce = executeOnce;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public ScheduleTemplate addParametersItem(Parameter parameter) {
        parameters.add(parameter);
        return this;
    }
}
