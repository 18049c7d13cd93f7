/*
 * Holds the registered task types, caches tasks by id and by type-qualified name, persists them
 * through SchedulerStorage, and runs them on a Quartz scheduler backed by a JDBC job store. start
 * loads stored tasks, resolves each domain's time zone, builds the scheduler, schedules every task
 * that has a zone, and then starts firing; reload repeats stop and then start on another thread.
 * Each Quartz job is a QuartzJobImpl that calls back getTaskById, getTaskData and the notify
 * methods, so a task must be in the caches for its job to run. Job and trigger keys both use the
 * task id as name and the type id as group.
 */
package org.cyberix.wifi.customer.scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;
import org.cyberix.ui.exceptions.CyberixException;
import org.cyberix.wifi.customer.SpringApplicationContextProvider;
import org.cyberix.wifi.customer.async.ClassLoaderAwareAsyncExecutor;
import org.cyberix.wifi.customer.logging.Log;
import org.cyberix.wifi.customer.samples.domains.DomainTreeDataService;
import org.cyberix.wifi.customer.scheduler.storage.SchedulerStorage;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.core.env.Environment;

/**
 * Generic service which provides simple CRUD interface for tasks and their types along with some management operations.
 */
public class SchedulerService<D> {

  /**
   * Joins the type id and task name into the tasksByName key; for example, type "backup" and name
   * "nightly" give "backup/nightly".
   */
  public static final String TASK_FULL_NAME_SEPARATOR = "/";
  /**
   * The names of the quartz database connection properties
   */
  public static final String QRTZ_DS_URL_PROP_NAME = "org.quartz.dataSource.wifiCabDS.URL";
  public static final String QRTZ_DS_USERNAME_PROP_NAME = "org.quartz.dataSource.wifiCabDS.user";
  public static final String QRTZ_DS_PASSWORD_PROP_NAME = "org.quartz.dataSource.wifiCabDS.password";
  public static final String QRTZ_IS_CLUSTERED_PROP_NAME = "org.quartz.jobStore.isClustered";

  /**
   * The names of the spring application database connection properties
   */
  public static final String SPRING_DS_URL_PROP_NAME = "spring.datasource.url";
  public static final String SPRING_DS_USERNAME_PROP_NAME = "spring.datasource.username";
  public static final String SPRING_DS_PASSWORD_PROP_NAME = "spring.datasource.password";

  /**
   * Passed to every QuartzJobImpl, so a task that fails on every attempt runs twice before its
   * triggers are unscheduled.
   */
  private static final int DEFAULT_MAX_JOB_RETRIES_COUNT = 2;


  /**
   * The two type maps are fixed after construction. The two task maps are rebuilt by start and
   * refreshCacheAndGetAllTasks and are changed by putTask and removeTask.
   */
  private final Map<Class<? extends TaskType>, TaskType> typesByClass;
  private final Map<String, TaskType<D>> typesById;
  private final Map<String, TaskInfo> tasksByName;
  private final Map<String, TaskInfo> tasksById;
  private final SchedulerStorage<D> storage;
  /**
   * The last reload started by reload(), used to tell whether a reload is still pending.
   */
  private CompletableFuture<Void> reloadRequestFuture;
  private Scheduler scheduler;
  /**
   * A no-op listener by default, and setListener rejects null, so the notify methods never need a
   * null check.
   */
  private SchedulerListener listener = new SchedulerListener() {
  };
  /**
   * Maps each domain to its time zone ID; it is replaced on every load and left empty when the
   * lookup fails.
   */
  private HashMap<String, String> domainTimezones;
  private final Logger logger = Log.SCHEDULER;


  /**
   * Each type's runtime class and id must be unique, or IllegalArgumentException is thrown. Each
   * type also receives a back-reference to this service.
   */
  public SchedulerService(SchedulerStorage<D> storage, List<? extends TaskType<D>> types) {
    Map<Class<? extends TaskType>, TaskType> typesByClass = new HashMap<>();
    Map<String, TaskType<D>> typesById = new HashMap<>();
    for (TaskType<D> type : types) {
      Class<? extends TaskType> clazz = type.getClass();
      if (typesByClass.containsKey(clazz)) {
        throw new IllegalArgumentException("Task type " + clazz + " is already registered");
      }
      typesByClass.put(clazz, type);
      String typeId = type.getId();
      if (typesById.containsKey(typeId)) {
        throw new IllegalArgumentException("Task type with id " + typeId + " is already registered");
      }
      typesById.put(typeId, type);
      type.setSchedulerService(this);
    }
    this.typesByClass = Collections.unmodifiableMap(typesByClass);
    this.typesById = Collections.unmodifiableMap(typesById);
    this.tasksByName = new HashMap<>();
    this.tasksById = new HashMap<>();
    this.storage = storage;
  }

  /**
   * Starts scheduler service. Must be called after construction to load saved tasks and activate the underlying
   * <code>Scheduler</code>.
   */
  public void start() throws CyberixException {
    logger.info("Starting scheduler");
    tasksByName.clear();
    tasksById.clear();
    // Type ids stored with the tasks are resolved through the registered types.
    Collection<TaskInfo> tasks = storage.loadTasks(typesById::get);
    logger.info("Tasks in database: %d", tasks.size());
    // Must run before setTimezoneToTask below, which reads the map this call fills.
    getDomainsTimezone(tasks);
    try {
      Properties props = new Properties();
      props.put("org.quartz.scheduler.instanceName", "wifiCabSchedulerService");
      // AUTO lets Quartz generate a separate instance id for each node, which a clustered job
      // store needs.
      props.put("org.quartz.scheduler.instanceId", "AUTO");
      props.put("org.quartz.scheduler.skipUpdateCheck", "true");
      props.put("org.quartz.scheduler.dbFailureRetryInterval", "5000");

      props.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
      props.put("org.quartz.threadPool.threadCount", "10");
      // Pool threads use the class loader of the thread that calls start, so job code sees the
      // application's classes.
      props.put("org.quartz.threadPool.threadsInheritContextClassLoaderOfInitializingThread", "true");

      // A firing more than 60 seconds late counts as misfired and is handled by the trigger's
      // misfire instruction.
      props.put("org.quartz.jobStore.misfireThreshold", "60000");

      // Reads database settings since Quartz saves jobs into RDBMS
      props.put("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX");
      props.put("org.quartz.jobStore.driverDelegateClass", "org.quartz.impl.jdbcjobstore.StdJDBCDelegate");
      props.put("org.quartz.jobStore.tablePrefix", "QRTZ_");
      props.put("org.quartz.jobStore.clusterCheckinInterval", "20000");
      props.put("org.quartz.jobStore.dataSource", "wifiCabDS");
      props.put("org.quartz.dataSource.wifiCabDS.provider", "hikaricp");
      props.put("org.quartz.dataSource.wifiCabDS.driver", "com.mysql.cj.jdbc.Driver");
      props.put("org.quartz.dataSource.wifiCabDS.maxConnections", "5");

      Environment environment =  SpringApplicationContextProvider.getApplicationContext().getEnvironment();
      // Quartz connects with the same URL and credentials as the Spring data source.
      props.put(QRTZ_DS_URL_PROP_NAME, environment.getProperty(SPRING_DS_URL_PROP_NAME));
      props.put(QRTZ_DS_USERNAME_PROP_NAME, environment.getProperty(SPRING_DS_USERNAME_PROP_NAME));
      props.put(QRTZ_DS_PASSWORD_PROP_NAME, environment.getProperty(SPRING_DS_PASSWORD_PROP_NAME));
      String qrtzIsClustered = environment.getProperty(QRTZ_IS_CLUSTERED_PROP_NAME);
      // Clustering stays off unless the Spring environment sets it.
      props.put(QRTZ_IS_CLUSTERED_PROP_NAME, Objects.requireNonNullElse(qrtzIsClustered, "false"));
      scheduler = new StdSchedulerFactory(props).getScheduler();

      // Every job Quartz instantiates is a QuartzJobImpl bound to this service, whatever job class
      // the JobDetail names.
      scheduler.setJobFactory((bundle, scheduler) -> new QuartzJobImpl<>(this,
          DEFAULT_MAX_JOB_RETRIES_COUNT));

      scheduler.getListenerManager().addJobListener(new JobListenerSupport() {

        @Override
        public String getName() {
          return "UnhandledExceptionLogger";
        }

        @Override
        public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
          // This also fires for each retry that QuartzJobImpl requests, so one failing task may be
          // logged several times.
          if (jobException != null) {
            logger.error("Job execution failed", jobException.getCause());
          }
        }
      });

      // A task whose zone can't be resolved, or whose job can't be scheduled, is left out of the
      // caches until the next refresh.
      for (TaskInfo task : tasks) {
        if (!setTimezoneToTask(task)) {
          continue;
        }

        try {
          scheduleQuartzJob(task);
        } catch (SchedulerException e) {
          logger.error("Failed to schedule " + task, e);
          continue;
        }

        putTask(task);
      }
      // Firing begins only after all loaded tasks have been scheduled and cached.
      scheduler.start();

    } catch (SchedulerException e) {
      throw new CyberixException(e, "Failed to start Quartz scheduler");
    }
  }

  private void getDomainsTimezone(Collection<TaskInfo> tasks) {
    // Only non-blank domains are looked up, and each only once, because they are collected into a
    // set.
    Set<String> domains = tasks.stream()
                               .map(TaskInfo::getDomain)
                               .filter(StringUtils::isNoneBlank)
                               .collect(Collectors.toSet());
    domainTimezones = new HashMap<>();
    try {
      domainTimezones.putAll(DomainTreeDataService.getInstance().getDomainsTimezone(domains));
      logger.info("Load Timezone from NBI for " + domainTimezones.size() + " domains");
    } catch (Exception e) {
      logger.error("Failed to load Timezones for All domains. Tasks with domain won't be executed", e);
    }
  }

  private boolean setTimezoneToTask(TaskInfo task) {
    String domain = task.getDomain();
    // Tasks without a domain, and all tasks when the map is empty, pass with the rule's zone
    // untouched. For example, domain "d1" mapped to "UTC" sets UTC on the rule, while a "d1"
    // missing from a non-empty map returns false and the task is skipped.
    if (StringUtils.isNoneBlank(domain) && !domainTimezones.isEmpty()) {
      String timeZoneID = domainTimezones.get(domain);
      if (timeZoneID == null) {
        logger.warn("Time zone ID not found for " + domain);
        return false;
      }

      TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);
      if (timeZone == null) {
        logger.warn("Time zone not found for ID " + timeZoneID + " of " + domain);
        return false;
      }

      task.getRule().setTimeZone(timeZone);
    }

    return true;
  }

  /**
   * Stops scheduler service.
   */
  public void stop(boolean wait) throws CyberixException {
    logger.info("Stopping SCHEDULER");
    try {
      // With wait true, shutdown blocks until running jobs finish. The field keeps the shut-down
      // instance until start replaces it.
      if (scheduler != null) {
        scheduler.shutdown(wait);
      } else {
        logger.error("Scheduler is not active");
      }
    } catch (SchedulerException e) {
      throw new CyberixException(e, "Failed to stop Quartz SCHEDULER");
    }
  }

  /**
   * Synchronized, so two reloads never overlap and they exclude the other synchronized cache
   * methods while they run.
   */
  private synchronized void doReload() {
    try {
      logger.info("Start tasks reload");
      this.stop(true);
      this.start();
      logger.info("Successful tasks reload");
    } catch (CyberixException ex) {
      logger.error("Failed to reload scheduler service", ex);
    }
  }

  /**
   * Reloads the scheduler.
   * Can be used in case of some external changes to discover them.
   * The actual reloading is performed asynchronously.
   * If a reload is still pending, another reload is run after it completes.
   */
  public void reload() {
    if (reloadRequestFuture == null || reloadRequestFuture.isDone()) {
      this.reloadRequestFuture = ClassLoaderAwareAsyncExecutor.runAsync(this::doReload);
    } else {
      // whenCompleteAsync runs the chained reload on the shared executor even if the pending
      // reload failed.
      reloadRequestFuture.whenCompleteAsync((res, ex) -> {
        doReload();
      }, ClassLoaderAwareAsyncExecutor.getExecutor());
    }
  }

  /**
   * Suspends the scheduler.
   */
  public void suspend() throws CyberixException {
    try {
      if (scheduler != null) {
        // Pauses every trigger; jobs that are already running continue.
        scheduler.pauseAll();
      } else {
        logger.error("Scheduler is not active");
      }
    } catch (SchedulerException e) {
      throw new CyberixException(e);
    }
    logger.info("Scheduler is suspended");
  }

  /**
   * Resumes the scheduler.
   */
  public void resume() throws CyberixException {
    try {
      if (scheduler != null) {
        scheduler.resumeAll();
      } else {
        logger.error("Scheduler is not active");
      }
    } catch (SchedulerException e) {
      throw new CyberixException(e);
    }
    logger.info("Scheduler is resumed");
  }

  /**
   * Adds or replaces the task if already exists.
   */
  public TaskInfo scheduleTask(TaskType type, String name, TaskRule rule, String domain, boolean enabled, D data) throws CyberixException {
    Objects.requireNonNull(type, "type");
    Objects.requireNonNull(rule, "rule");
    // The domain must be non-null but may be blank, in which case no time zone is looked up for it
    // later.
    Objects.requireNonNull(domain, "domain");
    Objects.requireNonNull(data, "data");
    
    validateType(type);
    // A named task replaces any cached task with the same type and name, removing it from Quartz,
    // storage and the caches; a null name always adds a new task.
    if (name != null) {
      removeTask(type, name);
    }
    // Storage assigns the id that the Quartz job key is built from.
    TaskInfo taskInfo = storage.putTask(type, name, rule, domain, enabled, data);
    // The task is stored and cached before Quartz scheduling, so if scheduling fails it stays in
    // both and the exception is wrapped.
    putTask(taskInfo);
    try {
      scheduleQuartzJob(taskInfo);
    } catch (SchedulerException e) {
      throw new CyberixException(e);
    }
    return taskInfo;
  }

  private void scheduleQuartzJob(final TaskInfo taskInfo) throws SchedulerException {
    // Without a scheduler this only logs, so callers carry on as if the job had been scheduled.
    if (scheduler == null) {
      logger.error("Scheduler is not active");
      return;
    }
    String groupName = taskInfo.getType().getId();
    JobDetail jobDetail = JobBuilder.newJob(QuartzJobImpl.class)
                                    .withIdentity(taskInfo.getId(), groupName)
                                    .build();
    // cronSchedule builds a CronTriggerImpl, which the cast relies on for setMisfireInstruction;
    // the trigger starts now, so no earlier firing is due.
    CronTriggerImpl trigger = (CronTriggerImpl) TriggerBuilder.newTrigger()
                                                              .withIdentity(taskInfo.getId(), groupName)
                                                              .withSchedule(CronScheduleBuilder.cronSchedule(taskInfo.getRule().toCronExpression()))
                                                              .startAt(new Date())
                                                              .build();
    trigger.setMisfireInstruction(taskInfo.getType().getMisfireInstruction());
    // An existing job keeps its JobDetail and only has its trigger, which has the same key,
    // replaced.
    if (scheduler.checkExists(jobDetail.getKey())) {
      scheduler.rescheduleJob(trigger.getKey(), trigger);
    } else {
      scheduler.scheduleJob(jobDetail, trigger);
    }
  }

  public boolean isJobExecuting(TaskInfo taskInfo) throws CyberixException {
    if (scheduler == null) {
      logger.error("Scheduler is not active");
      return false;
    }
    try {
      // Only jobs running in this scheduler instance are listed, and each job's name is its task
      // id.
      for (Object o : scheduler.getCurrentlyExecutingJobs()) {
        if (o instanceof JobExecutionContext) {
          JobExecutionContext context = (JobExecutionContext) o;
          String jobName = context.getJobDetail().getKey().getName();
          if (jobName.equals(taskInfo.getId())) {
            return true;
          }
        }
      }
      return false;
    } catch (SchedulerException e) {
      throw new CyberixException(e);
    }

  }

  /**
   * Removes the task.
   */
  public boolean removeTask(TaskType type, String name) throws CyberixException {
    Objects.requireNonNull(type, "type");
    Objects.requireNonNull(name, "name");

    validateType(type);
    // Only cached tasks can be found, so a task missing from the caches yields false.
    TaskInfo taskInfo = findTask(type, name);
    return taskInfo != null && removeTask(taskInfo);
  }

  public synchronized boolean removeTask(TaskInfo taskInfo) throws CyberixException {
    Objects.requireNonNull(taskInfo, "taskInfo");

    try {
      if (scheduler != null) {
        // deleteJob also removes the job's triggers.
        scheduler.deleteJob(new JobKey(taskInfo.getId(), taskInfo.getType().getId()));
      } else {
        logger.error("Scheduler is not active");
      }
    } catch (SchedulerException e) {
      throw new CyberixException(e);
    }
    // Storage is updated even when no scheduler is active; the return value reports only whether
    // the id was cached.
    storage.removeTask(taskInfo.getId());
    if (taskInfo.getName() != null) {
      tasksByName.remove(getTaskFullName(taskInfo.getType(), taskInfo.getName()));
    }
    return tasksById.remove(taskInfo.getId()) != null;
  }

  /**
   * Updates task cache by the server (DB) values and returns an actual list of tasks.
   */
  public synchronized List<TaskInfo> refreshCacheAndGetAllTasks() {
    // Collectors.toMap throws IllegalStateException if storage returns two tasks with the same id.
    Map<String, TaskInfo> tasks = storage.loadTasks(typesById::get).stream()
        .collect(Collectors.toMap(TaskInfo::getId, task -> task));
    updateTasksCaches(tasks);

    // Returns a copy, so later cache changes don't reach the caller; Quartz jobs are not touched
    // by this refresh.
    return new ArrayList<>(tasksById.values());
  }

  private void updateTasksCaches(Map<String, TaskInfo> tasks) {
    tasksById.clear();
    tasksByName.clear();
    getDomainsTimezone(tasks.values());
    for (String taskId : tasks.keySet()) {
      try {
        TaskInfo task = tasks.get(taskId);
        // Tasks whose zone can't be resolved are left out of the caches.
        if (!setTimezoneToTask(task)) {
          continue;
        }

        // putTask throws only when a name conflict makes it delete the older task.
        putTask(task);
      } catch (CyberixException e) {
        logger.error("Failed to update task caches {}", taskId, e);
        // Rethrown unchecked because this method's callers declare no CyberixException.
        throw new RuntimeException(e);
      }
    }
  }

  public synchronized List<TaskInfo> getTasks(TaskType type) {
    validateType(type);
    // Compares each cached task's type with equals; toList gives an unmodifiable result.
    return tasksById.values().stream().filter(task -> task.getType().equals(type)).toList();
  }

  public Collection<TaskType<D>> getTaskTypes() {
    // Returns an unmodifiable view of the registered types.
    return typesById.values();
  }

  public <T extends TaskType> T getTaskType(Class<T> clazz) {
    // Matched by exact runtime class, so asking for a supertype of a registered type throws.
    TaskType type = typesByClass.get(clazz);
    if (type != null) {
      return (T) clazz.cast(type);
    }
    throw new IllegalArgumentException("No such type: " + clazz);
  }

  /**
   * Searches the task by unique name.
   */
  public TaskInfo searchTaskByName(TaskType<D> type, String name) {
    // A null name returns null rather than throwing.
    validateType(type);
    return findTask(type, name);
  }

  public D getTaskData(TaskInfo task) {
    Objects.requireNonNull(task, "task");

    // Read from storage on every call, not from the caches.
    return storage.getTaskData(task.getId());
  }

  public void executeImmediately(TaskInfo task) throws CyberixException {
    try {
      if (scheduler != null) {
        // Fires the job once now, outside its cron schedule; QuartzJobImpl still skips the task if
        // it is disabled.
        scheduler.triggerJob(new JobKey(task.getId(), task.getType().getId()));
      } else {
        logger.error("Scheduler is not active");
      }
    } catch (SchedulerException e) {
      throw new CyberixException(e);
    }
  }

  public void setTaskEnabled(TaskInfo task, boolean enabled) throws CyberixException {
    // Quartz keeps firing the job. The flag only takes effect in QuartzJobImpl, which reads it
    // from the TaskInfo that getTaskById returns.
    task.setEnabled(enabled);
    storage.updateTaskEnabled(task);
  }

  /**
   * @return The current listener.
   */
  public SchedulerListener getListener() {
    return listener;
  }

  public void setListener(SchedulerListener listener) {
    this.listener = Objects.requireNonNull(listener);
  }

  synchronized TaskInfo getTaskById(String id) {
    // On a miss the whole cache is reloaded from storage, which picks up tasks stored since the
    // last load; null is returned if the id is still unknown.
    TaskInfo taskInfo = tasksById.get(id);
    if (taskInfo == null) {
      refreshCacheAndGetAllTasks();
      taskInfo = tasksById.get(id);
    }
    return taskInfo;
  }

  void notifyStarted(TaskInfo taskInfo) {
    listener.onTaskExecutionStarted(taskInfo);
  }

  void notifyExecuted(TaskInfo taskInfo) {
    // lastExecuted is set in epoch milliseconds and persisted before the listener runs.
    taskInfo.setLastExecuted(System.currentTimeMillis());
    storage.updateTask(taskInfo);
    listener.onTaskExecutionFinished(taskInfo);
  }

  void notifyFailed(TaskInfo taskInfo, Exception ex) {
    listener.onTaskExecutionFailed(taskInfo, ex);
  }

  private synchronized TaskInfo findTask(TaskType type, String name) {
    if (name != null) {
      return tasksByName.get(getTaskFullName(type, name));
    }
    return null;
  }

  private synchronized void putTask(TaskInfo taskInfo) throws CyberixException {
    // An existing entry for the same id is overwritten without warning.
    tasksById.put(taskInfo.getId(), taskInfo);
    if (taskInfo.getName() != null) {
      String taskFullName = getTaskFullName(taskInfo.getType(), taskInfo.getName());
      TaskInfo conflictingTaskInfo = tasksByName.put(taskFullName, taskInfo);
      if (conflictingTaskInfo != null) {
        logger.warn("Tried to add task with duplicate name: %s; replacing", taskInfo);
        // removeTask also deletes the older task from Quartz and storage and drops the full-name
        // key, which now points at the new task, so the key is put back afterwards.
        removeTask(conflictingTaskInfo);
        tasksByName.put(taskFullName, taskInfo);
      }
    }
  }

  private String getTaskFullName(TaskType type, String taskName) {
    return type.getId() + TASK_FULL_NAME_SEPARATOR + taskName;
  }

  private void validateType(TaskType type) {
    // Compares by identity, so only the exact instance registered in the constructor passes and an
    // equal copy is rejected.
    if (typesById.get(type.getId()) != type) {
      throw new IllegalArgumentException("Unknown type instance: " + type);
    }
  }

}
