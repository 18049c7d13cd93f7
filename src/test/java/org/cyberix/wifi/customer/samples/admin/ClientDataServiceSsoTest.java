/*
 * Checks how ClientDataService ties system users to SSO under two settings of SsoTestBase's ssoOn.
 * In "rtk" mode, saving a user must create an SSO profile linked to the login, and deleting the
 * user must drop that link. Reusing the e-mail of another SSO user must be refused. In "keycloak"
 * mode, saving and deleting must still succeed. widgets builds the form's attribute widgets from
 * name and value pairs; ssoLinks reads the links of a login's SSO profile.
 */
package org.cyberix.wifi.customer.samples.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthAttr;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.SsoTestBase;
import org.cyberix.wifi.customer.tools.HttpResponseHolder;
import org.cyberix.wifi.customer.tools.sso.rtk.SSORTKAbstract;
import org.cyberix.wifi.customer.widget.AbstractAttrWidget;
import org.junit.jupiter.api.Test;

import com.vaadin.v7.ui.TextField;

/**
 * A new system user (of a non-admin role) gets an RTK SSO profile linked to its
 * login, an e-mail of another SSO user is refused, deletion removes the link; with Keycloak the
 * system users are kept without the RTK user REST.
 */
class ClientDataServiceSsoTest extends SsoTestBase {

    @Test
    void newSystemUserGetsALinkedSsoProfileAndDeletionRemovesTheLink() throws Throwable {
        ssoOn("rtk");
        signIn("admin", "admin");
        String login = "j12sso" + System.nanoTime();
        ClientDataService service = ClientDataService.getInstance();
        // The arguments are the login field, the attribute widgets, null and the role name
        // "superusers".
        service.saveClient(new TextField(null, login),
                widgets("Cleartext-Password", "pw1", "Operator-Email", login + "@example.com"), null, "superusers");
        // The profile must link exactly the new login and nothing else.
        assertEquals(Set.of(login), ssoLinks(login));

        // The second user reuses an e-mail already held by another SSO user; the refusal message
        // must name it.
        CyberixException refused = assertThrows(CyberixException.class, () -> service.saveClient(new TextField(null, login + "x"),
                widgets("Cleartext-Password", "pw1", "Operator-Email", "petrov@example.com"), null, "superusers"));
        assertTrue(refused.getMessage().contains("petrov"), refused.getMessage());

        service.deleteClient(service.getClientByName(login));
        // After deletion the profile still answers, but its set of links is empty.
        assertEquals(Set.of(), ssoLinks(login));
    }

    @Test
    void withKeycloakSystemUsersAreSavedAndDeletedWithoutTheRtkUserRest() throws Exception {
        ssoOn("keycloak");
        signIn("admin", "admin");
        String login = "j12kc" + System.nanoTime();
        ClientDataService service = ClientDataService.getInstance();
        service.saveClient(new TextField(null, login), widgets("Cleartext-Password", "pw1"), null, "superusers");
        assertEquals(login, service.getClientByName(login).getLogin());
        service.deleteClient(service.getClientByName(login));
        // Either an error or an empty result counts as the user being gone.
        assertTrue(service.getClient(login).isErr() || service.getClient(login).unwrap().isEmpty());
    }

    /** The attribute widgets of the system-user form, filled in. */
    private static Map<String, AbstractAttrWidget> widgets(String... namesAndValues) {
        Map<String, AbstractAttrWidget> widgets = new LinkedHashMap<>();
        // The arguments are read as name and value pairs, so an odd count throws at the missing
        // value. LinkedHashMap keeps the order in which they were given. Each attribute is marked
        // editable.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            NbiAuthAttr attr = new NbiAuthAttr();
            attr.setName(namesAndValues[i]);
            attr.setEditable(1);
            widgets.put(namesAndValues[i], new AbstractAttrWidget(attr, new TextField(null, namesAndValues[i + 1]), false));
        }
        return widgets;
    }

    private static Set<String> ssoLinks(String login) throws Throwable {
        // try-with-resources closes the SSO client. The 200 check makes a missing profile fail
        // here rather than while its links are parsed.
        try (SSORTKAbstract sso = SSORTKAbstract.getInstance()) {
            HttpResponseHolder profile = sso.getUserByName(login).unwrap();
            assertEquals(200, profile.getStatusLine().getStatusCode());
            return sso.getUserProfileLinks(profile.getResponseBody()).unwrap();
        }
    }
}
