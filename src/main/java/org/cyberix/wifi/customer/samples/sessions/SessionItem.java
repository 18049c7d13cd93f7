package org.cyberix.wifi.customer.samples.sessions;

import com.vaadin.server.VaadinSession;

import java.io.Serializable;

/**
 * Item открытой сессии
 */
public class SessionItem implements Serializable {

    /**
     * Must equal the bean property names of the getters below (getUsername gives username), since
     * SessionGrid looks columns up by them.
     */
    static final String USERNAME = "username";
    static final String DOMAIN = "domain";
    static final String IP = "ip";
    
    /**
     * Transient, so it is dropped when the item is serialized, and getVaadinSession then returns
     * null.
     */
    private transient VaadinSession vaadinSession; /// Сессия, из которой представлен item
    private String username;
    private String domain;
    private String ip;
    
    /**
     * Конструктор
     * @param username
     * @param domain
     * @param ip
     * @param vaadinSession 
     */
    public SessionItem(String username, String domain, String ip, final VaadinSession vaadinSession) {
        // Values are stored as given; nulls are allowed, and toString prints them as null.
        this.username = username;
        this.domain = domain;
        this.ip = ip;
        this.vaadinSession = vaadinSession;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[ SessionItem : ");
        result.append("username = ");
        result.append(this.getUsername());
        result.append("; domain = ");
        result.append(this.getDomain());
        result.append("; ip = ");
        result.append(this.getIp());
        result.append(" ]");
        return result.toString();
    }
    
    /**
     * @return the vaadinSession
     */
    public VaadinSession getVaadinSession() {
        return vaadinSession;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @param domain the domain to set
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * @return the ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * @param ip the ip to set
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

}
