/*
 * Property names that the grid uses to order its columns and the dialog uses as its field id.
 */
package org.cyberix.wifi.customer.samples.tabmanager;

/**
 * Имена свойств DTO вкладок
 */
public interface TabManC {

    String PROP_EXIST = "exist";
    String PROP_TAB = "tab";
    String PROP_DESCR = "descr";
    String PROP_LABEL = "label";


}
