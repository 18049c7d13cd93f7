/*
 * Classifies role names by fixed prefixes; null, empty or whitespace-only names are never matched.
 */
package org.cyberix.wifi.customer.tools;

public final class RoleTools {
	private RoleTools() {
	}

	private final static String DEFAULT_PROVIDER = "default_provider";
	private final static String DEFAULT_CLIENT = "default_client_";

	public static boolean isAdminRole(String roleName) {
		if (StringTools.isEmpty(roleName)) {
			return false;
		}
		// A prefix test, so any name beginning with the provider prefix, suffixed or not, counts
		// as admin.
		return roleName.startsWith(DEFAULT_PROVIDER);
	}
 	public static boolean isDefaultClientRole(String roleName) {
		if (StringTools.isEmpty(roleName)) {
			return false;
		}
		return roleName.startsWith(DEFAULT_CLIENT);
	}
}
