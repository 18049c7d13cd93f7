package org.cyberix.wifi.customer.samples.ap;

/**
 * Parameters for access params
 *
 */
public enum AccessParamEnum {

    /**
     * getApName matches the server parameter named by Name.name(), so renaming that constant
     * breaks the lookup.
     */
    Name, Domain, Type, Subtype, IpAddress, MacAddress, Description

}
