/*
 * Filter choices for a user list's blocked state, each displayed as the localized message found
 * under its key.
 */
package org.cyberix.wifi.customer.samples.users;

import org.cyberix.ui.lang.Msg;

public enum BlockFilterEnum {

	ALL("view.users.filter.block.all"), BLOCK("view.users.filter.block.true"), UNBLOCK(
			"view.users.filter.block.false");

	private String nameKey;

	BlockFilterEnum(String nameKey) {
		this.nameKey = nameKey;
	}
	
	public String toString(){
		return Msg.getMessage(nameKey);
	}

}
