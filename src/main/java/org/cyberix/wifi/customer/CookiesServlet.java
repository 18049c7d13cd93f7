/*
 * Serves a portal bridge page and answers its follow-up calls for the logged-in cabinet user. GET
 * streams the Portal.html template from the classpath and swaps placeholder tokens for quoted
 * portal and cabinet URLs. POST reads JSON from the page; when the user and the authentication
 * result are present, it makes sure the user is signed in on the portal, fetches a UUID and
 * replies with a JSON redirect, and otherwise it replies with a JSON error. Page, portal URL and
 * cabinet URL are static, set through the setters and shared by every request. The current user is
 * read from the Vaadin session bound to the HTTP session.
 */
package org.cyberix.wifi.customer;

import static org.cyberix.ui.lang.Msg.getMessage;
import static org.cyberix.wifi.customer.logging.Log.L;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinSession;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.regex.Matcher;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.wifi.customer.samples.authentication.CurrentUser;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.samples.settings.Setting;
import org.cyberix.wifi.customer.tools.HttpTools;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This Class is called by a js-library, with cookies transfer automation
 *
 */
@WebServlet(name = "CookiesServlet", urlPatterns = "/portal/*")
public class CookiesServlet extends HttpServlet {

	/**
	 * Looked up relative to this class's package by getResourceAsStream. If the file is missing
	 * the stream is null, the reader constructor throws, and the error is only logged.
	 */
	private static final String PORTAL_FILE = "Portal.html";
	private static final String PORTAL_URL_LOGGEDIN = "PORTAL_URL_LOGGEDIN";
	private static final String CAB_URL = "CAB_URL";

	private static final String PORTAL_URL_EPADMIN = "PORTAL_URL_EPADMIN";

	public static final String GO_PORTAL = "portal/open";
	/**
	 * These static fields are shared by all requests and set without synchronization; doPost
	 * refuses to redirect while page is null.
	 */
	private static Page page = null;
	private static String portalUrl;
	private static String cabUrl;

	private final App app;

	@Autowired
	public CookiesServlet(App app) {
		this.app = app;
	}

	public static void setPage(Page p) {
		page = p;
	}

	public static void setCabUrl(String s) {
		cabUrl = s;
	}

	public static void setPortalUrl(String s) {
		portalUrl = s;
	}

	/**
	 * Takes the first Vaadin session of the HTTP session and reads the UserInfo stored under the
	 * CurrentUser class name. With no Vaadin session, next() throws NoSuchElementException, which
	 * both handlers catch and only log.
	 */
	private UserInfo getCurrentUser(HttpSession httpSession) {
		HashSet<VaadinSession> set = (HashSet<VaadinSession>) VaadinSession.getAllSessions(httpSession);
		VaadinSession session = set.iterator().next();
		return (UserInfo) session.getAttribute(CurrentUser.class.getName());
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		L.info("Cookies servlet doGET Started.");
		try (InputStream inputStream = getClass().getResourceAsStream(PORTAL_FILE);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(resp.getOutputStream());
				BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);) {
			
			L.debug(() -> "Portal URL is: " + portalUrl);
			// Built before the loop even when portalUrl is null. Example: portalUrl "P/" and login
			// "u1" give "P/isloggedin.htm?login=u1", including the surrounding double quotes.
			String replacement = "\"" + portalUrl + "isloggedin.htm?login=" + getCurrentUser(req.getSession()).getLogin()
					+ "\"";
			L.debug(() -> "Cab URL is: " + cabUrl);
			L.debug(() -> "Portal URL replacement is: " + replacement);
			String line;

			resp.addHeader("Content-Encoding", StandardCharsets.UTF_8.toString());
			resp.addHeader("Content-Type", "text/html");
			// Every template line is copied with a trailing newline. The placeholder names contain
			// no regex metacharacters, so replaceAll matches them literally, and quoteReplacement
			// stops a $ or backslash in a URL from being read as a group reference. A placeholder
			// is left as it is when its URL is null.
			while ((line = bufferedReader.readLine()) != null) {
				if (portalUrl != null) {
					line = line.replaceAll(PORTAL_URL_LOGGEDIN, Matcher.quoteReplacement(replacement));
					line = line.replaceAll(PORTAL_URL_EPADMIN, Matcher.quoteReplacement("\"" + portalUrl + "\""));
				}
				if (cabUrl != null) {
					line = line.replaceAll(CAB_URL, Matcher.quoteReplacement("\"" + cabUrl + "\""));
				}

				bufferedWriter.write(line);
				bufferedWriter.write("\n");
				L.debug(line);
			}
		} catch (Exception e) {
			L.error("error: ", e);
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp) {
		L.info("Cookies servlet doPost Started.");
		try {
			// The portal URL from settings is preferred for the server-side calls below, and an
			// empty value falls back to the static portalUrl. The browser redirect further down
			// always uses portalUrl.
			String urlOfPortal = app.getSettings().get(Setting.PORTAL_LOCAL_URL).trim();
			L.debug("Portal Local URL from Settings: " + urlOfPortal);
			if (StringUtils.isEmpty(urlOfPortal)) {
				L.debug(() -> "Portal Local URL is Empty. Using global portal URL: " + portalUrl);
				urlOfPortal = portalUrl;
			}

			try (BufferedReader reader = req.getReader();) {
				String line = null;
				// Each line of the body is parsed as one JSON object and answered on its own, so a
				// body of several lines writes several responses into the same output. A line that
				// is not a JSON object throws and ends processing through the outer catch.
				while ((line = reader.readLine()) != null) {
					JsonParser parser = new JsonParser();

					L.debug(line);

					JsonObject object = parser.parse(line).getAsJsonObject();
					L.debug(() -> "Resulting JSON is: " + object);
					// The expected shape is {"result":{"authenticated":...}}; a missing result or
					// flag leads to the error branch below.
					JsonObject result = object.getAsJsonObject("result");

					JsonElement auth = null;

					if (result != null) {
						auth = result.get("authenticated");
					}

					final UserInfo user = getCurrentUser(req.getSession());

					resp.addHeader("Content-Encoding", StandardCharsets.UTF_8.toString());
					if (result != null && auth != null && page != null && user != null) {

						L.debug("Authentication result is present, page is present, user is present.");
						if (user.isSSOuser()) {
							String redirectionPath = "sso";
							// SSO users skip the portal login and are sent to portalUrl + "sso",
							// for example "P/sso".
							String resultingRedirectionJSON = "{\"redirect\":\"" + portalUrl + redirectionPath + "\"}";

							L.debug("Current user is SSO User. Redirect him to: " + resultingRedirectionJSON);
							resp.addHeader("Content-Type", "application/json");
							resp.getOutputStream().print(resultingRedirectionJSON);

						} else {
							L.debug("Current user is not SSO User. Use default authentication mechanism.");
							try {
								// getAsBoolean throws on a non-boolean flag; the catch below turns
								// that, and any portal call failure, into a JSON error carrying
								// the exception message.
								boolean authFromRequest = auth.getAsBoolean();
								L.debug("User is authenticated from request: " + authFromRequest);

								L.debug("Trying to check authentication on Portal: " + urlOfPortal);
								boolean authOnPortal = HttpTools.isAuthorizedApache(urlOfPortal, user);

								// The portal login runs only when neither the request nor the
								// portal reports the user as authenticated. The CSRF token comes
								// from login.htm, or from local_auth when the SSO_ENABLED system
								// config is "true" in any letter case, and is then posted with the
								// user to auth. Example with urlOfPortal "L/" and SSO off: the
								// token comes from "L/login.htm" and the post goes to "L/auth".
								if (!(authFromRequest || authOnPortal)) {
									String authorizationLoginSuff = "login.htm";

									String localAuthParam = app.getSystemConfig().get(Setting.SSO_ENABLED.getKey());
									
									if (Boolean.parseBoolean(localAuthParam)) {
										L.debug("SSO is Enabled. Using local auth to Portal.");
										authorizationLoginSuff = "local_auth";
									} else {
										L.debug("SSO is Disabled. Using login.htm to Portal.");
									}
									
									String csrfTokenAcquireURL = urlOfPortal + authorizationLoginSuff;

									L.debug("CSRF Token Acquire URL is: " + csrfTokenAcquireURL);

									String csrfTokenId = HttpTools.getCsrfCode(csrfTokenAcquireURL, user);

									String portalAuthURL = urlOfPortal + "auth";
									L.debug(() -> "Portal auth url is:" + portalAuthURL);
									HttpTools.sendPostApache(portalAuthURL, user, csrfTokenId);
								}
								// The UUID is fetched from the configured portal URL, but the
								// redirect goes to the static portalUrl; for example, uuid "X"
								// gives "P/getsession.htm?uuid=X".
								String getUUIDCodeURL = urlOfPortal + "getuuid.htm";
								L.debug(() -> "Get UUID Code URL: " + getUUIDCodeURL);

								String uuidCode = HttpTools.getUUIDCodeApache(getUUIDCodeURL, user);

								String projectName = "getsession.htm";
								String redirectURL = portalUrl + projectName + "?uuid=" + uuidCode;

								String resultingRedirectionJSON = "{\"redirect\":\"" + redirectURL + "\"}";
								L.debug("Resulting redirect JSON: " + resultingRedirectionJSON);
								resp.addHeader("Content-Type", "application/json");
								resp.getOutputStream().print(resultingRedirectionJSON);

							} catch (Exception e) {
								L.error("Failed to go to vendor_portal: ", e);

								resp.addHeader("Content-Type", "application/json");
								JSONObject object_json = new JSONObject();
								object_json.put("error", e.getMessage());
								resp.getOutputStream().write(object_json.toString().getBytes(StandardCharsets.UTF_8));
							}
						}
					} else {
						// Reached when the result, the flag, the page or the current user is
						// missing; the client gets a localized message saying the portal is not
						// set up.
						L.error("Failed to go to vendor_portal: json from isloggedin.htm returned empty str. line=%s", line);

						resp.addHeader("Content-Type", "application/json");
						JSONObject object_json = new JSONObject();
						object_json.put("error", getMessage("authentication.portal.addnotsetup"));

						resp.getOutputStream().write(object_json.toString().getBytes(StandardCharsets.UTF_8));
					}
				}
			}
		} catch (Exception e) {
			L.error("error: ", e);
		}
	}

}
