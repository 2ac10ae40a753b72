/*
 * Moves the service into the foreground with an ongoing notification when playback starts, and out
 * of it, removing the notification, when playback stops or fails; other station events are
 * ignored. The notification is rebuilt on every start from string resources formatted with the app
 * title, and tapping it opens the activity registered for the package name plus
 * ".action.RADIO_STATION".
 */
package com.dalrevia.radio.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.util.Log;

import com.dalrevia.radio.R;
import com.dalrevia.radio.domain.IRadioStationEventListener;
import com.dalrevia.radio.domain.RadioStation;

/**
 * Radio station event listener. Promotes service to foreground during
 * playback.
 */
public class RadioStationNotificationManager implements
        IRadioStationEventListener {
    /**
     * A fixed id, so each start replaces the same notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    private Service mService;

    public RadioStationNotificationManager(Service service) {
        mService = service;
    }

    @Override
    public void onPlaybackStarted() {
        Log.d("RadioApp", "Starting service foreground");
        mService.startForeground(NOTIFICATION_ID, createNotification());
    }

    private PendingIntent createPendingIntent() {
        // pending activity on clicking notification
        String action = mService.getPackageName() + ".action.RADIO_STATION";
        Intent notificationIntent = new Intent(action);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across starts, updating
        // its extras rather than creating a new one.
        return PendingIntent.getActivity(mService, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    private Notification createNotification() {
        String appName = mService.getResources().getString(R.string.app_title);
        
        String ticker = mService.getResources().getString(
                R.string.notification_bar_ticker_text,
                appName);
    
        Notification notification = new Notification();
        notification.tickerText = ticker;
        notification.icon = R.drawable.icon;
        // Ongoing and no-clear flags keep the user from dismissing the notification while the
        // service plays.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        notification.flags |= Notification.FLAG_NO_CLEAR;
    
        notification.setLatestEventInfo(mService, mService.getResources()
            .getString(R.string.notification_bar_content_title, appName),
            mService.getResources()
                .getString(R.string.notification_bar_content_text),
            createPendingIntent());
        return notification;
    }

    @Override
    public void onPlaybackStopped() {
        stopServiceForeground();
    }

    private void stopServiceForeground() {
        Log.d("RadioApp", "Stopping service foreground");
        // Passing true also removes the notification shown by startForeground.
        mService.stopForeground(true);
    }

    @Override
    public void onPlaybackError(RadioStation.RadioStationError error) {
        // An error stops the foreground state the same way a manual stop does, so the notification
        // never outlives failed playback.
        stopServiceForeground();
    }

    @Override
    public void onPlaybackRequested() {
        // do nothing
    }

    @Override
    public void onTrackInfoChanged() {
        // do nothing
    }
}
