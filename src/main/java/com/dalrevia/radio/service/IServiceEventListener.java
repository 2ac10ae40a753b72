package com.dalrevia.radio.service;

/**
 * onServiceBound fires before calls queued while unbound have run.
 */
public interface IServiceEventListener {

    /**
     * Fired when service is starting to bind to activity
     */
    void onServiceBinding();

    /**
     * Fired when service is bound to activity
     */
    void onServiceBound();
}
