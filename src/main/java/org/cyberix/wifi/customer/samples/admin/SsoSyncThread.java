/*
 * Runs SSO synchronization on one reusable daemon thread. The run loop waits on the sync monitor
 * until publish hands over a dialog. handle then loads users page by page from the NBI service,
 * skips admin accounts, adds each remaining user through SSORTKAbstract and builds a text report
 * in activityLog. Progress goes to the dialog through updateProgress after each user, and the
 * report goes out in one syncFinished call when the run ends. Stopping is cooperative: interrupt
 * sets a volatile flag that is checked before each user, and stop also clears active and
 * interrupts the thread so a pending wait ends.
 */
package org.cyberix.wifi.customer.samples.admin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUser;
import org.cyberix.radius.nbi.object.authservice.xsd.NbiAuthUserArrayResponse;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.App;
import org.cyberix.wifi.customer.DataService;
import org.cyberix.wifi.customer.component.grid.ListInfo;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.authentication.UserInfo;
import org.cyberix.wifi.customer.tools.RoleTools;
import org.cyberix.wifi.customer.tools.StringTools;
import org.cyberix.wifi.customer.tools.sso.rtk.SSORTKAbstract;

/**
 * Thread for processing SSO synchronization task.
 */
public class SsoSyncThread implements Runnable {
    /**
     * Thread synchronization object
     */
    private final Object sync = new Object();
    /**
     * Thread name
     */
    private String name = "SsoSyncProcess";
    /**
     * Active flag
     */
    private volatile boolean active = false;
    /**
     * Interupted flag
     */
    private volatile boolean interrputed = false;
    /**
     * Processing thread
     */
    private Thread thread = null;
    /**
     * Instance of SsoSyncDialog that launch this thread and giving permission to start oneline at a time.
     */
    private SsoSyncDialog object = null;

    /**
     * Cleared at the start of every run and filled only by the worker thread; the whole text goes
     * to the dialog once the run ends.
     */
    private final StringBuilder activityLog = new StringBuilder();

    /**
     * Processing starting time
     */
    private Date startProcess = null;
    /**
     * Processing handled counter
     */
    private long handleCounter = 0;
    private static int pageSize = 100; // количество пользователей из DB, считываемое за одно обращение

    /**
     * Synchronizes client users with SSO page by page and writes the results to the activity log
     *
     * @param dialog dialog that shows the synchronization progress
     * @throws InterruptedException exception
     */
    public void handle(SsoSyncDialog dialog) throws InterruptedException {
        SSORTKAbstract ssoRTK = null;
        Map<String, Integer> errors = new HashMap<>();

        // all counts every record read, including admins; total counts the non-admin users
        // attempted; sync counts successes. showTotal is cleared only when connecting to SSO
        // fails.
        int all = 0;
        int total = 0;
        int sync = 0;
        boolean showTotal = true;

        Log.FILE.error("--- SSO sync started №%d ---", handleCounter);

        try {
            // A failure to obtain the SSO instance is wrapped in CyberixException with showTotal
            // off, so the report carries only the error line. An InterruptedException is rethrown
            // unchanged so it reaches its own handler.
            try {
                ssoRTK = SSORTKAbstract.getInstance();

                appendLine("Authorization to SSO completed successfully");

                if (interrputed) {
                    throw new InterruptedException("SSO sync was interrupted");
                }
            }
            catch (InterruptedException ie) {
                throw ie;
            }
            catch (Exception e) {
                showTotal = false;
                throw new CyberixException(e, e.getMessage());
            }

            int usersCount = getUsersCount();
            // Each user's share of the bar: 250 users give 0.004, so the 100th user sets 0.4. A
            // count of 0 makes the float division yield Infinity instead of throwing.
            float oneUserPercentage = 1f / usersCount; // 1 - это 100%

            // Pages are numbered from 1, and the loop ends only when a page returns fewer raw
            // records than pageSize or when an exception escapes.
            for (int i = 1;; ++i) {
                appendLine("                   Loading page " + i + ". Each page by " + pageSize + " users...");

                ListInfo<UserInfo> list = loadUsers(i, pageSize);

                appendLine("                   " + list.getItemSize() + " users loaded succesfully. " + list.getItems().size()
                    + " users of them have client role and will be synchronized");
                all += list.getItemSize();

                for (UserInfo user : list.getItems()) {
                    try {
                        if (interrputed) {
                            throw new InterruptedException("SSO sync was interrupted");
                        }
                        total++;
                        dialog.updateProgress(oneUserPercentage * total);
                        appendLine("-------------------username: '" + user.getLogin() + "' domain: '" + user.getDomainsStr() + "'-------------------");
                        ssoRTK.addUser(user);
                        sync++;
                    }
                    catch (InterruptedException ie) {
                        throw ie;
                    }
                    catch (Exception e) {
                        Log.FILE.error("AddUserToSSo failed", e);

                        int number = 0;
                        String error = e.getMessage();

                        if (errors.containsKey(error)) {
                            number = errors.get(error);
                        }
                        errors.put(error, number + 1);

                        appendError(error);
                    }
                }

                // itemSize counts admin accounts too, so a full page made only of admins still
                // leads to the next page.
                if (list.getItemSize() < pageSize) {
                    break;
                }
            }
        }
        catch (CyberixException e) {
            Log.FILE.error("Error", e);

            String errorMsg;

            if (StringTools.isEmpty(e.getMessage())) {
                errorMsg = e.toString();
            }
            else {
                errorMsg = e.getMessage();
            }

            appendError(errorMsg);
        }
        catch (InterruptedException ie) {
            Log.FILE.info(ie);

            appendLine("------------------- INTERRUPTED -------------------");
        }
        finally {
            // The flag is reset so a Stop pressed during this run cannot cancel the next one, and
            // the SSO connection is closed on every exit path.
            interrputed = false;

            if (ssoRTK != null) {
                ssoRTK.close();
            }

            // Thread.interrupted clears the thread's interrupt status. If stop interrupted the
            // thread, the exception propagates to run, whose loop then sees active as false.
            if (Thread.interrupted()) {
                throw new InterruptedException("SSO sync was interrupted");
            }
        }

        // With all 250, total 240 and sync 235, the summary reads 10 skipped, 240 synchronizable,
        // 235 succeeded and 5 failed. One line per distinct error message with its count follows.
        if (showTotal) {
            activityLog.append(
                """
                                Total records in database: %s
                                Skipped records (can not be synchronized): %s
                                Сan be synchronized: %s of them:
                                \tsynchronized successfully: %s
                                \tsynchronization failed: %s""".formatted(all, all - total, total, sync, total - sync)
            );

            if (!errors.isEmpty()) {
                activityLog.append("\n");
            }

            for (String error : errors.keySet()) {
                activityLog.append("""
                                    \t\t%d : '%s'
                                    """.formatted(errors.get(error), error)
                );
            }
        }

        Log.FILE.error("--- SSO sync ended №%d ---", handleCounter);
    }

    /**
     * number is passed as the offset argument and size as the count. itemSize is set to the raw
     * record count, while items hold only the non-admin users. Any failure, including a rejected
     * response, is logged and rethrown as CyberixException with the load-error message.
     */
    private ListInfo<UserInfo> loadUsers(int number, int size) throws CyberixException {
        int total = 0;
        ListInfo<UserInfo> result = new ListInfo<>();

        Collection<UserInfo> userInfoList = new ArrayList<>();

        result.setItems(userInfoList);

        try {
            NbiAuthUserArrayResponse response =
                DataService.systemAction(() -> App.getInstance().getServiceNbiPort().getAuthUserList(
                    null, // Long[] idList
                    null, // Boolean completeInfo
                    "", // String searchStr
                    size, // Integer count
                    number, // Integer offset
                    null, // String sortField
                    "ASC" // String sortOrder
                ));

            DataService.checkResponse(response, Msg.getMessage("view.client.load_user_list.error"));

            for (NbiAuthUser user : response.getResponse().getAttr()) {
                total++;

                UserInfo userInfo = new UserInfo(user);
                if (RoleTools.isAdminRole(userInfo.getRole())) {
                    continue;
                }

                result.addItem(userInfo);
            }

            result.setItemSize(total);

            return result;
        }
        catch (Exception e) {
            Log.FILE.error("error", e);
            throw new CyberixException(e, Msg.getMessage("view.client.load_user_list.error"), " :\n", e.getMessage());
        }
    }

    /**
     * The CyberixException thrown for a null response is itself caught below and wrapped again
     * with the same message prefix.
     */
    private int getUsersCount() throws CyberixException {
        try {
            NbiAuthUserArrayResponse response = DataService.systemAction(() -> App.getInstance().getServiceNbiPort().getAuthUserSize());

            DataService.checkResponse(response, Msg.getMessage("view.client.load_user_list.error"));

            if (response == null) {
                throw new CyberixException(301, Msg.getMessage("view.client.load_user_list.error"), " :\n", "NBI returned empty size of user list.");
            }

            return response.getSize();
        }
        catch (Exception e) {
            Log.FILE.error("error", e);
            throw new CyberixException(e, Msg.getMessage("view.client.load_user_list.error"), " :\n", e.getMessage());
        }
    }

    /**
     * Method for interrupting the processing thread
     */
    public void interrupt() {
        // Acts only while a run is in progress, after run sets startProcess and before it resets
        // it; at any other time the call is ignored.
        if (object != null && startProcess != null) {
            this.interrputed = true;
        }
    }

    /**
     * Method for launching the processing thread while using only one thread at time
     *
     * @param object dialog for processing
     */
    public void publish(SsoSyncDialog object) {
        // Setting object and notifying while holding sync pairs with the wait loop in run, so the
        // hand-off cannot fall between its null check and the wait.
        synchronized (sync) {
            this.object = object;
            Log.L.debug("Waking up sleeping thread");
            sync.notify();
        }
    }

    /**
     * Method for starting processing thread
     */
    public void start() {
        if (!active) {
            thread = new Thread(this, name);
            // A daemon thread, so a waiting worker does not keep the JVM alive.
            thread.setDaemon(true);
            // set before the start, or the new thread may find it false and end at once
            active = true;
            thread.start();
        }
    }

    /**
     * Method for stopping processing thread
     */
    public void stop() {
        // Clearing active ends the run loop after the current pass, and thread.interrupt breaks a
        // pending wait or makes handle's finally block throw.
        active = false;
        interrupt();
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Core method of this class. Waits for a published dialog and runs the SSO synchronization for it in background
     */
    @Override
    public void run() {
        while (active) {
            try {
                synchronized (sync) {
                    // The loop guards against spurious wakeups; object stays set until the finally
                    // block below clears it.
                    while (object == null) {
                        sync.wait();
                    }
                }
                startProcess = new Date();

                activityLog.setLength(0);

                Log.L.debug("Handler: ", this.getName(), ". Start handle object = ", object);

                // handleCounter numbers the runs in the start and end log lines.
                handleCounter++;

                handle(object);
            }
            catch (InterruptedException ie) {
                Log.L.debug("Interrupted", ie);
            }
            catch (Exception ex) {
                Log.L.error("Error", ex);
            }
            finally {
                // Runs after success, error or interruption, so the dialog always leaves its busy
                // state. object is null here only if the thread was interrupted while still
                // waiting.
                if (object != null) {
                    object.syncFinished(activityLog.toString());
                }

                startProcess = null;
                // Resetting object sends the loop back to waiting for the next publish.
                object = null;
            }
        }
    }

    /**
     * Returns thread name
     *
     * @return thread name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets thread name
     *
     * @param name thread name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * получить поток текущий
     *
     * @return поток
     */
    public Thread getThread() {
        return thread;
    }

    /**
     * Lines go to the shared report rather than straight to the dialog, so they appear only when
     * the run finishes.
     */
    private void appendLine(String line) {
        activityLog.append(line).append('\n');
    }

    private void appendError(String error) {
        activityLog.append("ERROR : ").append(error).append('\n');
    }

}
