/*
 * A Vaadin session that owns its own user event bus, created when the session is built, and reads
 * the signed-in UserInfo from its attributes.
 */
package org.cyberix.wifi.customer.samples.authentication;

import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;

import org.cyberix.wifi.customer.eventbus.StaticEventBus;

public class EventDrivenVaadinSession extends VaadinSession {

	public static final String CURRENT_USER_SESSION_ATTRIBUTE_KEY = CurrentUser.class.getCanonicalName();

	private final StaticEventBus.UserEventBus userEventBus = StaticEventBus.getInstance().createUserEventBus();

	public EventDrivenVaadinSession(VaadinService service) {
		super(service);
	}

	public StaticEventBus.UserEventBus getUserEventBus() {
		return userEventBus;
	}

	/**
	 * Never returns null: a missing attribute yields a fresh UserInfo, which CurrentUserPort
	 * treats as "no user" through isEmpty.
	 */
	public UserInfo getUserInfo() {
		UserInfo currentUser = (UserInfo) getAttribute(CURRENT_USER_SESSION_ATTRIBUTE_KEY);
		if (currentUser == null) {
			return new UserInfo();
		}

		return currentUser;
	}
}
