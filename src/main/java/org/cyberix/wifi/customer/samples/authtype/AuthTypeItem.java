/*
 * Holds one time bucket of authentication counts: an Instant plus thirteen long counters, one per
 * authentication channel. It is a plain mutable bean. The grid's BeanItemContainer turns each
 * getter into a column whose id is the property name, and the chart reads values through the
 * AuthTypes constants. The class neither implements Comparable nor overrides equals, so a
 * SortedSet of items needs its own comparator and equality between items is identity.
 */
package org.cyberix.wifi.customer.samples.authtype;

import java.time.Instant;

/**
 * Данные об аутентификации пользователей.
 */
@SuppressWarnings("JavaDoc")
public class AuthTypeItem {

    /** Время. */
    private Instant time;
    /** Количество входящих sms. */
    private long incomingSMS;
    /** Количество исходящих sms. */
    private long outcomingSMS;
    /** Количество входящих звонков. */
    private long incomingCall;
    /** Количество исходящих звонков. */
    private long outgoingCall;
    /** Количество пользователей esia. */
    private long esia;
    /** Количество демо пользователей. */
    private long demo;
    /** Количество пользователей fan_id. */
    private long fanId;
    /** Количество пользователей АТС Смольного. */
    private long atsSmolnogo;
    /** Количество пользователей Mobile ID. */
    private long mobileId;
    /** Количество пользователей pms. */
    private long pms;
    /** Количество пользователей alfa_id. */
    private long alfaId;
    /** Количество исходящих писем. */
    private long outcomingEmail;
    /** Количество пользователей sber_id. */
    private long sberId;

    /**
     * Prints the time and all thirteen counters.
     */
    @Override
    public String toString() {
        return "AuthTypeItem{" +
                "time=" + time +
                ", incomingSMS=" + incomingSMS +
                ", outcomingSMS=" + outcomingSMS +
                ", incomingCall=" + incomingCall +
                ", outgoingCall=" + outgoingCall +
                ", esia=" + esia +
                ", demo=" + demo +
                ", fanId=" + fanId +
                ", atsSmolnogo=" + atsSmolnogo +
                ", mobileId=" + mobileId +
                ", pms=" + pms +
                ", alfaId=" + alfaId +
                ", outcomingEmail=" + outcomingEmail +
                ", sberId=" + sberId +
                '}';
    }

    /**
     * Returns null until setTime is called; the chart reads the time from the first and last items
     * and from every item for its ticks.
     */
    public Instant getTime() {
        return time;
    }

    public void setTime(Instant time) {
        this.time = time;
    }

    /**
     * Getter names set the bean property ids that the grid uses as column names, so getIncomingSMS
     * gives incomingSMS, and renaming a getter changes its column id.
     */
    public long getIncomingSMS() {
        return incomingSMS;
    }

    public void setIncomingSMS(long incomingSMS) {
        this.incomingSMS = incomingSMS;
    }

    /**
     * The property id here is outcomingSMS, spelled as the getter is.
     */
    public long getOutcomingSMS() {
        return outcomingSMS;
    }

    public void setOutcomingSMS(long outcomingSMS) {
        this.outcomingSMS = outcomingSMS;
    }

    public long getIncomingCall() {
        return incomingCall;
    }

    public void setIncomingCall(long incomingCall) {
        this.incomingCall = incomingCall;
    }

    public long getEsia() {
        return esia;
    }

    public void setEsia(long esia) {
        this.esia = esia;
    }

    public long getDemo() {
        return demo;
    }

    public void setDemo(long demo) {
        this.demo = demo;
    }

    public long getFanId() {
        return fanId;
    }

    public void setFanId(long fanId) {
        this.fanId = fanId;
    }

    public long getAtsSmolnogo() {
        return atsSmolnogo;
    }

    public void setAtsSmolnogo(long atsSmolnogo) {
        this.atsSmolnogo = atsSmolnogo;
    }

    /**
     * This getter comes after the others, yet the grid's column order is fixed by setColumnOrder,
     * not by method order.
     */
    public long getOutgoingCall() {
        return outgoingCall;
    }

    public void setOutgoingCall(long outgoingCall) {
        this.outgoingCall = outgoingCall;
    }

    public long getMobileId() {
        return mobileId;
    }

    public void setMobileId(long mobileId) {
        this.mobileId = mobileId;
    }

    public long getPms() {
        return pms;
    }

    public void setPms(long pms) {
        this.pms = pms;
    }

    public long getAlfaId() {
        return alfaId;
    }

    public void setAlfaId(long alfaId) {
        this.alfaId = alfaId;
    }

    public long getOutcomingEmail() {
        return outcomingEmail;
    }

    /**
     * Counters start at 0, and the setters accept any long, negative values included, without
     * checks.
     */
    public void setOutcomingEmail(long outcomingEmail) {
        this.outcomingEmail = outcomingEmail;
    }

    public long getSberId() {
        return sberId;
    }

    /**
     * sberId is the last counter and is also printed last by toString.
     */
    public void setSberId(long sberId) {
        this.sberId = sberId;
    }
}
