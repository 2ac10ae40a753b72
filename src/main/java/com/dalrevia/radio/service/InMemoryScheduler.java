/*
 * Runs scheduled Runnables on one background thread started in the constructor. Every schedule,
 * reschedule and cancel goes through a Handler on that thread's Looper, so the scheduled code runs
 * there and not on the caller's thread.
 */
package com.dalrevia.radio.service;

import android.os.Handler;
import android.os.HandlerThread;

public class InMemoryScheduler implements IScheduler {

    private Handler mHandler;

    public InMemoryScheduler() {
        HandlerThread timerThread = new HandlerThread("TrackInfoPoller");
        timerThread.start();
        mHandler = new Handler(timerThread.getLooper());        
    }
    
    @Override
    public void schedule(Runnable process, long delayMillis) {
        // A zero or negative delay posts the Runnable to run as soon as the queue reaches it.
        if(delayMillis > 0) {
            mHandler.postDelayed(process, delayMillis);
        } else {
            mHandler.post(process);
        }
    }

    @Override
    public void reschedule(Runnable process, long timeoutMillis) {
        // Removing first drops every pending post of this same Runnable instance, so only the new
        // delay applies.
        cancelSchedule(process);
        schedule(process, timeoutMillis);
    }

    @Override
    public void cancelSchedule(Runnable process) {
        mHandler.removeCallbacks(process);
    }
    
}
