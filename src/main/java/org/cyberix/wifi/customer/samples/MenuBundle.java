package org.cyberix.wifi.customer.samples;

import com.vaadin.server.Resource;

/* 
 * For storing the different menu item states.
 * The original icon is the icon the menu item is built with, and the
 * notify icon is the icon to be set when some view requests attention.
 * All menu bundles are initially enabled.
 */
public class MenuBundle {
    private String viewName;
    private Resource originalIcon;
    private Resource notifyIcon;
    private boolean enabled;
    
    /**
     * Every bundle starts enabled no matter which icons are given.
     */
    public MenuBundle(String viewName, Resource originalIcon, Resource notifyIcon) {
        this.originalIcon = originalIcon;
        this.notifyIcon = notifyIcon;
        this.enabled = true;
        this.viewName = viewName;
    }
    
    public String getViewName() { return viewName; }
    public Resource getOriginalIcon() { return originalIcon; }
    public Resource getNotifyIcon() { return notifyIcon; }
    public boolean isEnabled() { return enabled; }
    /**
     * The only mutable field; the view name and both icons stay fixed after construction.
     */
    public void setEnabled(boolean status) { this.enabled = status; }
}
