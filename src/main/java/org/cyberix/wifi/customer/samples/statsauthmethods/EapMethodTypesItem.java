/*
 * Holds one time-stamped sample of authentication counts, with one int per EAP method.
 * EapMethodTypes reaches these fields through its stored setter and getter references, so apply
 * fills them by key and getValue reads them back boxed.
 */
package org.cyberix.wifi.customer.samples.statsauthmethods;

import java.time.Instant;

public class EapMethodTypesItem {
    /**
     * Null until setTime is called.
     */
    private Instant time;
    /**
     * These counts default to 0, so a method that apply never set reads as 0 rather than as
     * absent.
     */
    private int none;
    private int peap;
    private int tls;
    private int ttls;
    private int pwd;
    private int sim;
    private int aka;
    private int akaPrime;

    public EapMethodTypesItem() {
    }

    public Instant getTime() {
        return time;
    }

    public void setTime(Instant time) {
        this.time = time;
    }

    public int getNone() {
        return none;
    }

    public void setNone(int none) {
        this.none = none;
    }

    public int getPeap() {
        return peap;
    }

    public void setPeap(int peap) {
        this.peap = peap;
    }

    public int getTls() {
        return tls;
    }

    public void setTls(int tls) {
        this.tls = tls;
    }

    public int getTtls() {
        return ttls;
    }

    public void setTtls(int ttls) {
        this.ttls = ttls;
    }

    public int getPwd() {
        return pwd;
    }

    public void setPwd(int pwd) {
        this.pwd = pwd;
    }

    public int getSim() {
        return sim;
    }

    public void setSim(int sim) {
        this.sim = sim;
    }

    public int getAka() {
        return aka;
    }

    public void setAka(int aka) {
        this.aka = aka;
    }

    public int getAkaPrime() {
        return akaPrime;
    }

    public void setAkaPrime(int akaPrime) {
        this.akaPrime = akaPrime;
    }
}
