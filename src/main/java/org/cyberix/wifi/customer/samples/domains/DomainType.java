/*
 * Domain types; getByName returns null instead of throwing for unknown or null names.
 */
package org.cyberix.wifi.customer.samples.domains;

/**
 * Type of a domain.
 */
public enum DomainType {

	both, ap, service;

	public static DomainType getByName(String name) {
		try {
			return DomainType.valueOf(name);
		} catch (Exception e) {
			return null;
		}
	}

}
