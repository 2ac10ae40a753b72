package com.dalrevia.radio.service;

/**
 * Scheduler for scheduling/canceling code for scheduled execution.
 *
 */
public interface IScheduler {
    /**
     * Schedule <code>process</code> to run after <code>delayMillis</code>
     * milliseconds.
     * 
     * @param process code to run after <code>delayMillis</code> milliseconds.
     * @param delayMillis delay in milliseconds before running the code.
     */
    void schedule(Runnable process, long delayMillis);

    /**
     * Reschedule <code>process</code> to run after 
     * <code>timeoutMillis</code> milliseconds
     * @param process code to run after <code>timeoutMillis</code> milliseconds.
     * @param timeoutMillis delay in milliseconds before running the code.
     */
    void reschedule(Runnable process, long timeoutMillis);

    /**
     * Cancels previously Scheduled code for execution.
     * @param process code to cancel scheduled exectution for.
     */
    void cancelSchedule(Runnable process);
}
