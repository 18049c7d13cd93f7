/*
 * Enumerates account and job actions, each paired with a display label that toString returns;
 * static helpers look constants up by name and list them or their labels in declaration order.
 */
package org.cyberix.wifi.customer.samples.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public enum UserAccountAction implements Serializable, Cloneable {
	CREATE("Create"),
	EDIT("Edit"),
	DELETE("Delete"), 
	BLOCKED("Blocked"), 
	UNBLOCKED("Unblocked"), 
	PWD_CHANGE("Password changed"),
	SMS_SENT("SMS sent"), 
	SMS_WASNT_SENT ("SMS sending error"),
	EMAIL_SENT("EMail sent"), 
	EMAIL_WASNT_SENT("EMail sending error"),
	GENERATE("Generate"),
	STOP("Stop"),
	START("Start"),
	RUN("Run"),
	FINISH("Finish"),
	CHANGE_IP("Change IP"),
	BREAK_SESSIONS("Break sessions");

	private String action;

	private UserAccountAction(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return action;
	}
	
	/**
	 * Compares against the constant name, such as "PWD_CHANGE", not the label "Password changed";
	 * returns null when nothing matches, including for null input.
	 */
	public static UserAccountAction getByName(String name) {
		for (UserAccountAction a : values()) {
			if (a.name().equals(name)) {
				return a;
			}
		}

		return null;
	}
		
	public static List<UserAccountAction> getItems() {
		return Arrays.asList(UserAccountAction.values());
	}
	
	/**
	 * Returns the labels from toString in declaration order, starting "Create", "Edit", in a new
	 * modifiable ArrayList.
	 */
	public static Collection<String> getItemsAsStrings() {
		List<UserAccountAction> list = Arrays.asList(UserAccountAction.values());
		Collection<String> coll = new ArrayList<String>();
		for (UserAccountAction action : list) {
			coll.add(action.toString());
		}
		return coll;
	}

}
