/*
 * Supplies Vaadin with the captions and messages for authentication, communication,
 * cookies-disabled, internal-error and session-expired notices, each looked up through Msg by a
 * fixed key. Every getSystemMessages call builds a fresh LocalizedMessages, and each getter looks
 * its key up again when called rather than caching the text.
 */
package org.cyberix.wifi.customer;

import com.vaadin.server.CustomizedSystemMessages;
import com.vaadin.server.SystemMessages;
import com.vaadin.server.SystemMessagesInfo;
import com.vaadin.server.SystemMessagesProvider;

import org.cyberix.ui.lang.Msg;

public class LocalizedSystemMessagesProvider implements SystemMessagesProvider {
    @Override
    public SystemMessages getSystemMessages(SystemMessagesInfo systemMessagesInfo) {
        // Nothing is kept between calls, and the result does not depend on systemMessagesInfo.
        return new LocalizedMessages();
    }

    /**
     * Overrides only captions and messages, so URLs and notification flags keep the
     * CustomizedSystemMessages defaults. Keys follow the pattern system.<event>.caption and
     * system.<event>.message.
     */
    private static final class LocalizedMessages extends CustomizedSystemMessages {
        @Override
        public String getAuthenticationErrorCaption() {
            return Msg.getMessage("system.auth_error.caption");
        }

        @Override
        public String getAuthenticationErrorMessage() {
            return Msg.getMessage("system.auth_error.message");
        }

        @Override
        public String getCommunicationErrorCaption() {
            return Msg.getMessage("system.communication_error.caption");
        }

        @Override
        public String getCommunicationErrorMessage() {
            return Msg.getMessage("system.communication_error.message");
        }

        @Override
        public String getCookiesDisabledCaption() {
            return Msg.getMessage("system.cookies_disabled.caption");
        }

        @Override
        public String getCookiesDisabledMessage() {
            return Msg.getMessage("system.cookies_disabled.message");
        }

        @Override
        public String getInternalErrorCaption() {
            return Msg.getMessage("system.internal_error.caption");
        }

        @Override
        public String getInternalErrorMessage() {
            return Msg.getMessage("system.internal_error.message");
        }

        @Override
        public String getSessionExpiredCaption() {
            return Msg.getMessage("system.session_expired.caption");
        }

        @Override
        public String getSessionExpiredMessage() {
            return Msg.getMessage("system.session_expired.message");
        }
    }
}
