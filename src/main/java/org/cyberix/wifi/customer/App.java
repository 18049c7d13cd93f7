/*
 * Holds the single process-wide application object. initialize builds it once from a data and a
 * config directory. initGlobals then checks the licence, loads language, system config and
 * settings, starts periodic timers and launches the task scheduler on its own thread. Other code
 * reaches it through getInstance to read settings, config, version strings, the licence passport
 * and a lazily created service NBI port. Order matters: settings must be loaded before the
 * language switch, and the statistic parameters need the system config. The scheduler may still be
 * starting after initialize returns, so getSchedulerService can return null for a while.
 */
package org.cyberix.wifi.customer;

import static java.util.Objects.requireNonNull;
import static org.cyberix.wifi.customer.logging.Log.L;
import static org.cyberix.wifi.customer.logging.Log.SCHEDULER;
import static org.cyberix.wifi.customer.samples.authentication.UserInfo.loginUser;
import static org.cyberix.wifi.customer.samples.data.UserAccountAction.FINISH;
import static org.cyberix.wifi.customer.samples.data.UserAccountAction.START;
import static org.cyberix.wifi.customer.scheduler.ui.SchedulerPanel.getId;

import java.io.File;
import java.security.ProviderException;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.radius.nbi.RadiusNbiServicePortType;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.ui.exceptions.GetNbiPortFailedException;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.auth.CyberixAuth;
import org.cyberix.wifi.customer.config.SystemConfig;
import org.cyberix.wifi.customer.logging.CommonLogger;
import org.cyberix.wifi.customer.logging.SchedulerLogger;
import org.cyberix.wifi.customer.objects.Passport;
import org.cyberix.wifi.customer.samples.bruce.BruceDataService;
import org.cyberix.wifi.customer.samples.dashboard.panels.DashboardTrafficChartPanel;
import org.cyberix.wifi.customer.samples.data.Action;
import org.cyberix.wifi.customer.samples.domains.DomainListTask;
import org.cyberix.wifi.customer.samples.jobs.JobsDataService;
import org.cyberix.wifi.customer.samples.settings.SettingsModel;
import org.cyberix.wifi.customer.samples.settings.db.SettingsStorage;
import org.cyberix.wifi.customer.samples.statistic.DataMonitoringParameters;
import org.cyberix.wifi.customer.samples.statistic.DataStatisticParameters;
import org.cyberix.wifi.customer.samples.statistic.NbiDataStatisticService;
import org.cyberix.wifi.customer.samples.tariff.TariffListTask;
import org.cyberix.wifi.customer.samples.users.VendorContainer;
import org.cyberix.wifi.customer.scheduler.IScheduleTheTask;
import org.cyberix.wifi.customer.scheduler.SchedulerListener;
import org.cyberix.wifi.customer.scheduler.SchedulerService;
import org.cyberix.wifi.customer.scheduler.TaskInfo;
import org.cyberix.wifi.customer.scheduler.TaskType;
import org.cyberix.wifi.customer.scheduler.storage.SchedulerStorage;
import org.cyberix.wifi.customer.scheduler.storage.TaskData;
import org.cyberix.wifi.customer.scheduler.storage.impl.MysqlSchedulerStorage;
import org.cyberix.wifi.customer.scheduler.tasks.AccountExpireNotifier;
import org.cyberix.wifi.customer.scheduler.tasks.EnterprisePwdChanger;
import org.cyberix.wifi.customer.scheduler.tasks.EventLogCleaner;
import org.cyberix.wifi.customer.scheduler.tasks.ExportsStorageCleaner;
import org.cyberix.wifi.customer.scheduler.tasks.FireReloadTrafficPanelEventTask;
import org.cyberix.wifi.customer.scheduler.tasks.LicenceExpireNotifier;
import org.cyberix.wifi.customer.scheduler.tasks.PasswordLinksCleaner;
import org.cyberix.wifi.customer.scheduler.tasks.SsidPskChanger;

/**
 * Wireless Cabinet controller.
 */
public final class App {
    /**
     * Written once under the lock in initialize and read without locking in getInstance; volatile
     * makes the new reference visible to other threads.
     */
    private static volatile App instance;

    private final String version;
    private final String build;
    private final String buildDate;

    private final File dataRoot;
    private final File configRoot;
    /**
     * Null means not yet known; only setSorm3Enabled with a non-null argument assigns it.
     */
    private Boolean isSorm3Enabled;
    private SystemConfig systemConfig;

    private SettingsModel settings;

    /**
     * Created on first use by getServiceNbiPort; volatile is what lets that method's unlocked null
     * check see a fully published port.
     */
    private volatile RadiusNbiServicePortType serviceNbiPort;

    private SchedulerService<TaskData> schedulerService;

    /**
     * Final and mutated in place by checkLic, so callers holding the reference from getPassport
     * see later licence data; until a non-demo licence is verified it holds only what checkLic
     * copied into it.
     */
    private final Passport passport = new Passport();

    private TimeZone serverTimeZone;

    private PlManager plManager;

    /**
     * Reads the version strings from the manifest attributes of this class's package. Each absent
     * attribute takes its default, so a package with none gives the date version "1.**-debug
     * (Unknown date)".
     */
    private App(String dataDir, String configDir) {
        this.dataRoot = new File(dataDir);
        this.configRoot = new File(configDir);

        final Package pkg = this.getClass().getPackage();

        final String version = pkg.getSpecificationVersion();
        final String build = pkg.getImplementationVersion();
        final String buildDate = pkg.getImplementationTitle();

        this.version = StringUtils.defaultString(version, "1.**");
        this.build = StringUtils.defaultString(build, "debug");
        this.buildDate = StringUtils.defaultString(buildDate, "Unknown date");
    }

    /**
     * Fails fast with IllegalStateException on any call before initialize instead of creating the
     * object lazily.
     */
    public static App getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Application is not initialized");
        }

        return instance;
    }

    /**
     * Synchronized so two concurrent calls cannot both create an instance; every call after the
     * first throws.
     */
    public static synchronized void initialize(String dataDir, String configDir) throws CyberixException {
        if (instance != null) {
            throw new IllegalStateException("Application is already initialized");
        }

        // The field is set before initGlobals runs, so getInstance already returns this object
        // while initialization is still in progress. If initGlobals throws, the half-initialized
        // instance stays in place and initialize cannot be called again.
        instance = new App(dataDir, configDir);
        instance.initGlobals();
    }

    private void initGlobals() throws CyberixException {
        L.error("Wi-Fi cab version: " + getDateVersion());

        // ProviderException is unchecked, so it is not caught by the CyberixException handler in
        // ApplicationInitializer and aborts startup directly.
        if (Security.getProvider("SunJSSE") == null) {
            throw new ProviderException("SunJSSE Security Provider not found");
        }

        // Must be created before checkLic, which calls its verify method.
        this.plManager = new PlManager(configRoot);
        checkLic();
        Language.loadLanguage();

		this.systemConfig = new SystemConfig(configRoot);

        // Settings come from the Spring-managed SettingsStorage bean, so the Spring context must
        // be ready before initialize is called. reload fills them before checkVersion runs and
        // before the language setting is read below.
        this.settings = new SettingsModel(dataRoot, SpringApplicationContextProvider.getBean(SettingsStorage.class));
        this.settings.reload();
        this.settings.checkVersion();

        Language.switchLanguage(settings.get("language", null));

        // These static initializers take their parameters from the system config loaded above.
        DataStatisticParameters.initDataStatisticParameters(systemConfig);

        DataMonitoringParameters.initDataMonitoringParameters(systemConfig);
        BruceDataService.initURLParams(systemConfig);
        JobsDataService.initURLParams(systemConfig);

        final Timer updateListTimer = new Timer();
        // A Timer made with the no-argument constructor owns a non-daemon thread. The domain list
        // task runs at once and then with a fixed delay of 300000 ms (five minutes) between runs;
        // the tariff timer below does the same.
        updateListTimer.schedule(new DomainListTask(), 0, 300000L);

        final Timer updateTariffListTimer = new Timer();
        updateTariffListTimer.schedule(new TariffListTask(), 0, 300000L);

        //Start Fire Update Event Task
        final long chartReloadDelay = TimeUnit.MILLISECONDS.convert(60, DashboardTrafficChartPanel.CHART_UPDATE_TIME_UNIT);
        // Delay and period are both 60 units of the chart's update time unit converted to
        // milliseconds. If that unit were SECONDS, both would be 60000 ms, so the first reload
        // fires after one period and then runs at a fixed rate.
        final long chartReloadPeriod = TimeUnit.MILLISECONDS.convert(60, DashboardTrafficChartPanel.CHART_UPDATE_TIME_UNIT);
        Timer trafficChartUpdateTimer = new Timer();
        trafficChartUpdateTimer.scheduleAtFixedRate(new FireReloadTrafficPanelEventTask(), chartReloadDelay, chartReloadPeriod);

        final Timer vendorsPeriodicalRefreshTimer = new Timer();
        // Vendor data is refreshed one second after startup and then every hour (3600000 ms) at a
        // fixed rate.
        vendorsPeriodicalRefreshTimer.scheduleAtFixedRate(new VendorContainer.Refresher(), TimeUnit.SECONDS.toMillis(1), TimeUnit.HOURS.toMillis(1));

        // The scheduler is created and started on a separate thread so startup does not wait for
        // it. A CyberixException there is only logged, and every task after the failing step stays
        // unscheduled.
        new Thread(() -> {
            try {
                this.schedulerService = createSchedulerService();
                this.schedulerService.start();

                // Every new task should be added to this area
                scheduleTheTask(EventLogCleaner.class, false);
                scheduleTheTask(ExportsStorageCleaner.class, false);
                // Only the licence expiry notifier is also run at once rather than waiting for its
                // first scheduled time.
                scheduleTheTask(LicenceExpireNotifier.class, true);
                scheduleTheTask(AccountExpireNotifier.class, false);
                scheduleTheTask(PasswordLinksCleaner.class, false);

                SCHEDULER.info("Scheduler service successfully started");
            } catch (CyberixException e) {
                L.error("Failed to start scheduler service", e);
            }
        }).start();

        // Records the server start as the system user once the synchronous part of startup is
        // done; the scheduler thread may still be working.
        CommonLogger.getInstance().log(loginUser("<System>"), Action.LAUNCH, Msg.getMessage("event.serverStart", true));
    }

    /**
     * Looks up the registered task type for the class; only types that also implement
     * IScheduleTheTask get scheduled, and others are skipped without notice. With isNeedToStartNow
     * set, the task named "the_task" is run immediately unless a run of it is already executing,
     * so no second concurrent run is started.
     */
    private void scheduleTheTask(Class taskClass, boolean isNeedToStartNow)
        throws CyberixException {
        TaskType<?> taskType = this.schedulerService.getTaskType(taskClass);
        if(taskType instanceof IScheduleTheTask){
            IScheduleTheTask theTask = (IScheduleTheTask) taskType;
            theTask.scheduleTheTask();
            if(isNeedToStartNow){
                TaskInfo taskInfo = taskType.getTask("the_task");
                if (!getSchedulerService().isJobExecuting(taskInfo)) {
                    getSchedulerService().executeImmediately(taskInfo);
                }
            }
        }
    }

    /**
     * Any failure while creating the system NBI user or its port is logged and turned into
     * GetNbiPortFailedException. getServiceNbiPort passes it on without a throws clause, so it is
     * unchecked.
     */
    private RadiusNbiServicePortType reinitializeServiceNbiPortInternal() throws GetNbiPortFailedException {
        try {
            return CyberixAuth.createSystemNbiUser().getPort();
        } catch (Exception e) {
            L.error("Failed to create service connection to NBI", e);

            throw new GetNbiPortFailedException("Failed to get Service NBI port");
        }
    }

    /**
     * Builds the scheduler over the MysqlSchedulerStorage bean with every task type.
     * SsidPskChanger and EnterprisePwdChanger are registered here but are not passed to
     * scheduleTheTask in initGlobals. The listener turns start, finish and failure callbacks into
     * scheduler log entries keyed by the task's panel id; a failure is logged under the FINISH
     * action together with the exception message.
     */
    private SchedulerService<TaskData> createSchedulerService() {
        SchedulerStorage<TaskData> storage = SpringApplicationContextProvider.getBean(MysqlSchedulerStorage.class);
        List<TaskType<TaskData>> taskTypes = Arrays.asList(new EventLogCleaner(), new SsidPskChanger(),
                new EnterprisePwdChanger(), new ExportsStorageCleaner(), new LicenceExpireNotifier(),
                new AccountExpireNotifier(), new PasswordLinksCleaner());
        SchedulerService<TaskData> schedulerService = new SchedulerService<>(storage, taskTypes);
        schedulerService.setListener(new SchedulerListener() {
            @Override
            public void onTaskExecutionStarted(TaskInfo task) {
                SchedulerLogger.getInstance().logFromQuartz(getId(task), task.getDomain(), START, "Execution started");
            }

            @Override
            public void onTaskExecutionFinished(TaskInfo task) {
                SchedulerLogger.getInstance().logFromQuartz(getId(task), task.getDomain(), FINISH, "Execution finished successfully");
            }

            @Override
            public void onTaskExecutionFailed(TaskInfo task, Exception exception) {
                SchedulerLogger.getInstance().logFromQuartz(getId(task), task.getDomain(), FINISH, "Task execution failed: " + exception.getMessage());
            }
        });
        return schedulerService;
    }

    /**
     * Starts in demo mode and leaves it only when verify returns a passport whose isDemo is false;
     * any exception from verify is logged and also means demo. In demo mode only the expiry date
     * of a returned passport is copied into the shared passport; otherwise init copies the whole
     * verified passport.
     */
    public void checkLic() {
        boolean demoLic = true;
        // This local shadows the field; only the this.passport calls below change shared state.
        Passport passport = null;
        try {
            passport = plManager.verify();
            if (!passport.isDemo()) {
                demoLic = false;
            }
        } catch (Exception e) {
            L.error("Error on passport verify: " + e);
        }

        if (passport == null || demoLic) {
            if (passport != null && passport.getExpiresDate() != null) {
                this.passport.setExpiresDate(passport.getExpiresDate());
            }
            L.warn("DEMO mode: " + this.passport);
        } else {
            this.passport.init(passport);
        }
    }

    /**
     * Stops the scheduler only if the startup thread created it. A stop failure is logged, and the
     * stop event is still recorded.
     */
    public void close() {
        try {
            if (this.schedulerService != null)
                this.schedulerService.stop(false);
        } catch (CyberixException e) {
            L.error("Failed to stop SCHEDULER service: " + e);
        }

        CommonLogger.getInstance().log(loginUser("<System>"), Action.LAUNCH, Msg.getMessage("event.serverStop", true));
    }

    /**
     * requireNonNull makes a call before initGlobals has loaded the settings throw
     * NullPointerException instead of returning null; getSystemConfig below does the same.
     */
    public SettingsModel getSettings() {
        return requireNonNull(this.settings);
    }

    public SystemConfig getSystemConfig() {
        return requireNonNull(this.systemConfig);
    }

    /**
     * Double-checked locking: the unlocked check avoids synchronizing once the port exists, and
     * the second check inside the lock stops two threads from both creating one. A failed creation
     * leaves the field null, so the next call tries again.
     */
    public RadiusNbiServicePortType getServiceNbiPort() {
        if (serviceNbiPort == null) {
            synchronized (this) {
                if (serviceNbiPort == null) {
                    serviceNbiPort = reinitializeServiceNbiPortInternal();
                }
            }
        }
        return serviceNbiPort;
    }

    public String getVersion() {
        return this.version;
    }

    public String getBuild() {
        return this.build;
    }

    public File getDataRoot() {
        return this.dataRoot;
    }

    public File getConfigRoot() {
        return this.configRoot;
    }

    /**
     * Returns null until the startup thread has created the scheduler, and stays null if creating
     * it failed.
     */
    public SchedulerService<TaskData> getSchedulerService() {
        return this.schedulerService;
    }

    /**
     * For example, version "1.**" and build "debug" give "1.**-debug".
     */
    public String getFullVersion() {
        return this.version + "-" + this.build;
    }

    public String getDateVersion() {
        return this.version + "-" + this.build + " (" + this.buildDate + ")";
    }

    /**
     * Maximum number of users taken from the current passport.
     */
    public int getSize() {
        return this.passport.getMaxUser();
    }

    /**
     * Get information about passport
     * 
     * @return Passport object
     */
    public Passport getPassport() {
        return this.passport;
    }

    /**
     * Null until setServerTimeZone is called; nothing in this class sets it.
     */
    public TimeZone getServerTimeZone() {
        return serverTimeZone;
    }

    public void setServerTimeZone(TimeZone serverTimeZone) {
        this.serverTimeZone = serverTimeZone;
    }


    /**
     * While the flag is unknown, this calls setSorm3Enabled(null), which only asks the statistic
     * service for its global config; the field itself is assigned only by a non-null argument to
     * setSorm3Enabled.
     */
    public Boolean getSorm3Enabled() {
        if(isSorm3Enabled == null){
            setSorm3Enabled(null);
        }
        return (isSorm3Enabled);
    }

    public void setSorm3Enabled(Boolean isSorm3Enabled) {
        if (isSorm3Enabled == null){
            NbiDataStatisticService.getInstance().getGlobalConfig();
        }else {
            this.isSorm3Enabled = isSorm3Enabled;
        }
    }

}
