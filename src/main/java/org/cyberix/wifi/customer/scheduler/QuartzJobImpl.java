/*
 * Runs one scheduled task for each Quartz firing and retries failures by refiring at once. Each
 * run looks up the task by job name through SchedulerService and skips disabled tasks. It then
 * executes the type's action on the stored data and reports start, success or final failure back
 * to the service. As a StatefulJob, its JobDataMap, which holds the retry count, is kept between
 * runs, so the count survives refires.
 */
package org.cyberix.wifi.customer.scheduler;

import java.util.Objects;

import org.cyberix.wifi.customer.logging.Log;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

final class QuartzJobImpl<D> implements StatefulJob {

  private final SchedulerService<D> schedulerService;
  private final int maxJobRetriesCount;

  private static final String RETRY_COUNT = "count";
  private static final String RETRY_EXCEEDED = "Retries exceeded";


  QuartzJobImpl(SchedulerService<D> manager, int maxJobRetriesCount) {
    this.schedulerService = manager;
    this.maxJobRetriesCount = maxJobRetriesCount;
  }

  @Override
  public void execute(JobExecutionContext context) throws JobExecutionException {
    JobDetail jobDetail = context.getJobDetail();
    JobDataMap dataMap = jobDetail.getJobDataMap();

    String jobName = jobDetail.getKey().getName();
    TaskInfo taskInfo = schedulerService.getTaskById(jobName);
    // Checked before the action runs. With the limit of 2 that SchedulerService passes, a task
    // that always fails runs twice (count 0, then 1), and the third firing, at count 2,
    // unschedules its triggers.
    int retriesCount = getRetriesCount(dataMap, taskInfo);

    Objects.requireNonNull(taskInfo, () -> "Task for job " + jobDetail.getKey().getGroup() + "." +
        jobDetail.getKey().getName() + " is not found");

    // A disabled task returns without notifying the listener or touching the retry count.
    if (!taskInfo.isEnabled()) {
      return;
    }
    D taskData = schedulerService.getTaskData(taskInfo);
    TaskType<D> type = (TaskType<D>) taskInfo.getType();
    TaskAction<D> taskAction = type.getTaskAction();
    schedulerService.notifyStarted(taskInfo);
    try {
      taskAction.execute(taskInfo, taskData);
      // Success resets the count, so later failures get the full retry budget again.
      dataMap.put(RETRY_COUNT, 0);
      schedulerService.notifyExecuted(taskInfo);
    } catch (Exception e) {
      refireImmediately(retriesCount, e, dataMap);
    }
  }

  private int getRetriesCount(JobDataMap dataMap, TaskInfo taskInfo) throws JobExecutionException {
    int retryCount = 0;
    if (dataMap.containsKey(RETRY_COUNT)) {
      retryCount = dataMap.getIntValue(RETRY_COUNT);
    } else {
      dataMap.put(RETRY_COUNT, retryCount);
    }

    // Throwing with unscheduleAllTriggers set stops all further firings of this job, and the
    // failure is reported to the listener only here.
    if (retryCount >= maxJobRetriesCount) {
      JobExecutionException e = new JobExecutionException(RETRY_EXCEEDED);
      e.setUnscheduleAllTriggers(true);
      Log.SCHEDULER.error("Execution of task " + taskInfo.getId() + " finished with error", e);
      schedulerService.notifyFailed(taskInfo, e);
      throw e;
    }
    return retryCount;
  }

  private void refireImmediately(int retryCount, Exception e, JobDataMap dataMap) throws JobExecutionException {
    retryCount++;
    dataMap.putAsString(RETRY_COUNT, retryCount);
    // The true flag asks Quartz to refire the job immediately instead of waiting for the next
    // trigger time.
    JobExecutionException jobExecutionException = new JobExecutionException(e, true);
    Log.SCHEDULER.error("Job is going to retry with cause ", e);
    throw jobExecutionException;
  }

}
