/*
 * Callbacks that SchedulerService fires around task runs; every method is a no-op by default, so
 * implementers override only what they need.
 */
package org.cyberix.wifi.customer.scheduler;

/**
 * Listener to monitor scheduler events.
 */
public interface SchedulerListener {

  default void onTaskExecutionStarted(TaskInfo taskInfo) {
  }

  default void onTaskExecutionFinished(TaskInfo taskInfo) {
  }
  
  default void onTaskExecutionFailed(TaskInfo taskInfo, Exception ex) {
  }
}
