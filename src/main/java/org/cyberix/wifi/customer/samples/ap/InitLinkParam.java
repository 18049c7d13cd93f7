package org.cyberix.wifi.customer.samples.ap;

/**
 * 
 * Contains params for "init_link"
 *
 */
public enum InitLinkParam {
	
	/**
	 * Declaration order fixes ordinal(), so add new constants at the end.
	 */
	FullName, ActNumber, City, Street, HouseNumber, Building, Floor, Office;
}
