/*
 * Resets a user's password from a GET link. It first removes byte-order marks from the query
 * parameters. It then compares the link's hash with the one stored for the login. On a match it
 * generates a new password and writes it into the user's attribute list through the NBI service.
 * It logs the change, sends the password through the sender chosen by "type", drops the restore
 * record and adds the login to the first-time-login store. It ends with a redirect to the context
 * root carrying "type" and any send error, or "error=404" when the hash does not match.
 */
package org.cyberix.wifi.customer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUserResponse;
import org.cyberix.radius.nbi.object.response.xsd.NbiAttr;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.logging.EventObjectType;
import org.cyberix.wifi.customer.logging.RoleLogger;
import org.cyberix.wifi.customer.samples.admin.RoleDataService;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.authentication.restorepassword.FirstTimeLoginRepository;
import org.cyberix.wifi.customer.samples.authentication.restorepassword.RestorePasswordD;
import org.cyberix.wifi.customer.samples.authentication.restorepassword.RestorePasswordRepository;
import org.cyberix.wifi.customer.samples.authentication.restorepassword.SystemUserPasswordSender;
import org.cyberix.wifi.customer.samples.authentication.restorepassword.SystemUserPwdChanger;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.users.Tools;

@WebServlet(name = "URLCommands", urlPatterns = {"/restorePassword/*"})
public class URLCommandsServlet extends HttpServlet {
    // Length passed to Tools.generatePassword for every generated password.
    private static final int PWDLENGTH = 6;
    // Unicode byte-order mark U+FEFF. It is stripped from parameter names and values so that a
    // mark in front of the query still yields plain keys such as "login".
    private static final char BOM = '\uFEFF';
    private final RoleLogger logger;
    private final App app;
    private final SystemUserPwdChanger systemUserPwdChanger;
    private final FirstTimeLoginRepository firstTimeLogin;
    private final RestorePasswordRepository restorePasswordRepository;

    // All collaborators are supplied by the caller and kept in final fields; the servlet creates
    // none of them itself.
    public URLCommandsServlet(App app, SystemUserPwdChanger systemUserPwdChanger,
                              FirstTimeLoginRepository firstTimeLogin, RestorePasswordRepository restorePasswordRepository, RoleLogger roleLogger) {
        this.app = app;
        this.systemUserPwdChanger = systemUserPwdChanger;
        this.firstTimeLogin = firstTimeLogin;
        this.restorePasswordRepository = restorePasswordRepository;
        this.logger = roleLogger;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        //get All parameters
        req.setCharacterEncoding(StandardCharsets.UTF_8.name());
        // Collapses each parameter to its first value, with the mark removed from both key and
        // value. Later values of a repeated parameter are dropped.
        Map<String, String[]> parameterMap = req.getParameterMap();
        Map<String, String> parameterMapWithoutBOM = new HashMap<>();
        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
            Object objKey = entry.getKey();
            if (objKey != null) {
                String key = objKey.toString();
                key = key.replaceAll(String.valueOf(BOM), "");
                String[] value = new String[0];
                if (entry.getValue() instanceof String[]) {
                    value = entry.getValue();
                    // The first value is cleaned in place inside the container's array before it
                    // is copied into the new map.
                    value[0] = value[0].replaceAll(String.valueOf(BOM), "");
                }
                parameterMapWithoutBOM.put(key, value[0]);
            }
        }

        //get parameters from arrays without BOM
        String login = parameterMapWithoutBOM.get("login").replaceAll(String.valueOf(BOM), "");
        String type = parameterMapWithoutBOM.get("type").replaceAll(String.valueOf(BOM), "");
        String hashURL = parameterMapWithoutBOM.get("hash").replaceAll(String.valueOf(BOM), "");

        // The stored record holds the hash issued for the reset link. The request is accepted only
        // when both hashes are equal, and a null stored hash never matches.
        RestorePasswordD userInfoBD = restorePasswordRepository.get(login);
        String hashBD = userInfoBD.getHash();

        if (hashBD != null && hashBD.equals(hashURL)) {
            // The fresh password is wrapped as a Cleartext-Password attribute with the ":="
            // operator, the form the editAuthUser call receives below.
            String newPassword = Tools.generatePassword(PWDLENGTH, false);
            NbiAttr pwd = Tools.createAttr("Cleartext-Password", ":=", newPassword);
            try {
                UserInfo userInfo = systemUserPwdChanger.getUserInfo(login);

                // The sender is resolved before anything is saved. If this lookup throws, the
                // account is left untouched.
                SystemUserPasswordSender sender = systemUserPwdChanger.getSenderByType(type);

                List<NbiAttr> nbiAttrList = userInfo.getAttrList();
                //remove old attributes
                NbiAttr createDateAttr = Tools.getAttrByName(nbiAttrList, "Cyberix-User-Create-Date");
                // The create-date and old password attributes are removed, so the list sent back
                // holds only the new password and no create date. An attribute that is absent is
                // simply skipped.
                if (createDateAttr != null) {
                    nbiAttrList.remove(createDateAttr);
                }
                NbiAttr pwdAttr = Tools.getAttrByName(nbiAttrList, "Cleartext-Password");
                if (pwdAttr != null) {
                    nbiAttrList.remove(pwdAttr);
                }
                nbiAttrList.add(pwd);

                // The edit runs through DataService.systemAction, and its response is passed to
                // checkResponse together with the localized save-error message.
                NbiAuthUserResponse userResponse = DataService.systemAction(() ->
                        app.getServiceNbiPort().editAuthUser(login, nbiAttrList));
                DataService.checkResponse(userResponse, Msg.getMessage("view.client.save.attr.pwd.error"));
                String domain;
                // The domain written to the log comes from the user's role when one is set,
                // otherwise from the user record itself.
                if (userInfo.getRole() != null) {
                    domain = RoleDataService.getInstance().getDomainAsString(userInfo.getRole());
                }else {
                    domain = userInfo.getDomain();
                }
                // Both sides of the arrow are placeholders, so neither the old nor the new
                // password appears in the log entry.
                logger.log(userInfo.getLogin(), domain, Action.RESTORE_PASSWORD, Tools.PWD_PLACEHOLDER + " -> " + Tools.PWD_PLACEHOLDER, EventObjectType.SYSTEM_USER.getName());
                // A send failure does not undo the saved password. Its message is URL-encoded into
                // an "error=" fragment for the redirect, and String.valueOf turns a null message
                // into the text "null".
                StringBuilder errorSending = new StringBuilder();
                try {
                    //send new password to registered notification types
                    sender.sendPassword(newPassword, userInfo);
                } catch (CyberixException e) {
                    errorSending.append("error=").append(URLEncoder.encode(String.valueOf(e.getMessage()), StandardCharsets.UTF_8));
                }

                //delete from restore password
                restorePasswordRepository.deleteFromRestorePassword(login);
                //if admin is not in first time logged in hash table
                if (!firstTimeLogin.contains(login)) {
                    // The login is added to the first-time-login store only when it is absent.
                    firstTimeLogin.set(login);
                }
                // Example: context "/app", type "email" and a send error "Timeout" give
                // "/app?type=email&error=Timeout".
                StringBuilder url = new StringBuilder();
                url.append(req.getContextPath());

                url.append("?type=").append(URLEncoder.encode(type, StandardCharsets.UTF_8));
                if (!errorSending.toString().isEmpty()) {
                    url.append("&").append(errorSending.toString());
                }
                resp.sendRedirect(url.toString());
            } catch (Exception e) {
                // Any failure after the hash match, including from the NBI edit, the repositories
                // or the redirect, is rethrown as a ServletException.
                throw new ServletException(e);
            }
        } else {
            // A mismatched or missing stored hash leaves the account unchanged and redirects, for
            // example, to "/app?error=404".
            StringBuilder url = new StringBuilder();
            url.append(req.getContextPath());
            url.append("?error=").append(404);
            resp.sendRedirect(url.toString());
        }
    }
}
