package org.cyberix.wifi.customer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.annotation.PostConstruct;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.cyberix.wifi.customer.logging.Log;

@WebServlet(name = "ServiceCommands", urlPatterns = "/service/*")
public class ServiceCommandServlet extends HttpServlet {

    private static final String SECRET_FILE_NAME = "local_secret";

    private String knownGoodSecret;

    private final App app;

    public ServiceCommandServlet(App app) {
        this.app = app;
    }

    /**
     * Runs once after construction. Trimming drops surrounding whitespace, so a file holding
     * "abc\n" yields "abc". A missing or unreadable file makes this method throw IOException.
     */
    @PostConstruct
    public void loadKnownGoodSecret() throws IOException {
        File file = new File(app.getConfigRoot(), SECRET_FILE_NAME);
        try (InputStream inputStream = new FileInputStream(file)) {
            this.knownGoodSecret = IOUtils.toString(inputStream, StandardCharsets.UTF_8.name()).trim();
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Any path under /service other than /livez gets 404 on GET.
        if (req.getPathInfo().equals("/livez")) {
            resp.setStatus(HttpServletResponse.SC_OK);
            resp.getWriter().write("ok");
            resp.getWriter().close();
        } else {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        String pathInfo = req.getPathInfo();
        String secret = req.getParameter("secret");

        //getVersion is not protected with secret
        if (!pathInfo.equals("/getVersion")) {
            // A missing secret parameter is null, which never equals the loaded string, so the
            // request gets 403 before any command runs.
            if (!knownGoodSecret.equals(secret)) {
                resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Illegal secret");
                return;
            }
        }

        try {
            switch (pathInfo) {
                case "/getVersion": {
                    Log.L.info("getVersion request received");
                    final String responseToClient = "dateVersion = " + app.getDateVersion() + "\n";
                    resp.setStatus(HttpServletResponse.SC_OK);
                    resp.getWriter().write(responseToClient);
                    resp.getWriter().flush();
                    resp.getWriter().close();
                    break;
                }
                case "/checkAccess": {
                    Log.L.info("checkAccess request received");
                    resp.setStatus(HttpServletResponse.SC_OK);
                    resp.getWriter().write("OK");
                    resp.getWriter().flush();
                    resp.getWriter().close();
                    break;
                }
                // Reloads the scheduler before the settings. No status or body is written, so the
                // response keeps the default 200 with an empty body.
                case "/reload": {
                    Log.L.info("Reload request received");
                    app.getSchedulerService().reload();
                    app.getSettings().reload();
                    break;
                }
                // A state of master resumes the scheduler and backup suspends it; any other value
                // gets 400 and changes nothing.
                case "/set_backup_state": {
                    String state = req.getParameter("state");
                    switch (state) {
                        case "master":
                            Log.L.info("Entering master state");
                            app.getSchedulerService().resume();
                            break;
                        case "backup":
                            Log.L.info("Entering backup state");
                            app.getSchedulerService().suspend();
                            break;
                        default:
                            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Wrong backup state");
                    }
                    break;
                }
                default: {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Wrong service method");
                }
            }
        }
        catch (Exception e) {
            // Exceptions from the App calls reach the container as a ServletException.
            throw new ServletException(e);
        }
    }
}
