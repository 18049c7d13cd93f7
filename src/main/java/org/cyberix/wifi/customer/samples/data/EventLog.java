/*
 * Serializable bean holding one event-log record as strings: when, from which address, by whom, on
 * what object, and with which action and message. Every field starts as an empty string and
 * carries Bean Validation constraints that apply only when a validator checks the object. toString
 * lists every field in a fixed order.
 */
package org.cyberix.wifi.customer.samples.data;

import java.io.Serializable;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class EventLog implements Serializable {

    @NotNull
    private String date = "";

    @NotNull
    private String ipaddress = "";

    @NotNull
    private String login = "";

    @NotNull
    private String object = "";

    /**
     * The underscore names are matched by getObject_name and setObject_name, so bean property
     * names keep the underscore.
     */
    @NotNull
    private String object_name = "";

    @NotNull
    private String object_domain = "";

    @NotNull
    private String action = "";

    /**
     * The default empty string fails the 6-character minimum until a message is set. Any length
     * from 6 to 1024 passes.
     */
    @NotNull
    @Size(min = 6, max = 1024, message = "Action message should be more then 6 characters and less then 255.")
    private String message = "";

    public EventLog() {
    }


    /**
     * Reads every field through its getter, in declaration order apart from ip address and date,
     * wrapped in "[ EventLog : ... ]".
     */
    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("[ EventLog : date = ").append(getDate())
            .append("; ip address = ").append(getIpaddress())
            .append("; login = ").append(getLogin())
            .append("; object type = ").append(getObject())
            .append("; object name = ").append(getObject_name())
            .append("; object domain = ").append(getObject_domain())
            .append("; action = ").append(getAction())
            .append("; message = ").append(getMessage())
            .append(" ]");

        return result.toString();
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(final String login) {
        this.login = login;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(final String addr) {
        this.ipaddress = addr;
    }

    public String getDate() {
        return date;
    }

    public void setDate(final String date) {
        this.date = date;
    }

    public String getAction() {
        return action;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getObject() {
        return object;
    }

    public void setObject(final String type) {
        this.object = type;
    }

    public String getObject_name() {
        return object_name;
    }

    public void setObject_name(final String name) {
        this.object_name = name;
    }

    public String getObject_domain() {
        return object_domain;
    }

    public void setObject_domain(final String domain) {
        this.object_domain = domain;
    }

}
