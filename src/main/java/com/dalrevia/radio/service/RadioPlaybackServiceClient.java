/*
 * Stands in for the playback service from the caller's side. The constructor starts and binds the
 * service at once. Commands (release, stop, play, listener registration, setVolume) go through
 * safeCallBound: they run immediately when bound, or are queued in mServiceCallQueue and a new
 * start and bind is issued. When the connection arrives, queued calls are reposted in order to a
 * Handler on the Looper given to the constructor, and onServiceBound is fired. Queries never
 * queue; they answer false, null or 0 while unbound.
 */
package com.dalrevia.radio.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dalrevia.radio.domain.IRadioStationEventListener;
import com.dalrevia.radio.domain.RadioStation;

import java.util.LinkedList;
import java.util.List;

public class RadioPlaybackServiceClient implements IRadioPlaybackService {
    private static final String TAG = "RadioApp:RadioPlaybackServiceClient";
    private Handler mHandler;
    private Context mCtx;
    private IRadioPlaybackService mBoundService;
    private IServiceEventListener mEventListener;
    /**
     * The binder is cast to the service's LocalBinder, so binding only works when the service runs
     * in the same process.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
            IBinder service) {
            // The service runs in our own process, so its IBinder can be
            // cast to the local binder to access the service directly.
            mBoundService = ((RadioPlaybackServiceImpl.LocalBinder) service)
                .getService();
            Log.i(TAG, "Service connected");

            // run calls queued while the service was not bound
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each queued call is posted rather than run here, so all of them run after
                    // this runnable ends: onServiceBound fires before any queued command reaches
                    // the service.
                    for(Runnable call : mServiceCallQueue) {
                        mHandler.post(call);
                    }
                    // Clearing only after the loop keeps the list unchanged while it is iterated;
                    // without it the same calls would be posted again on the next connection.
                    mServiceCallQueue.clear();
                    if(mEventListener != null) {
                        mEventListener.onServiceBound();
                    }
                }
            });

        }
        
        // Only the reference is dropped; the next command is queued and safeCallBound issues a
        // fresh bind.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            mBoundService = null;
            Log.i(TAG, "Service disconnected");
        }
    };
    
    /**
     * Commands issued while unbound, kept in arrival order until the service connects.
     */
    List<Runnable> mServiceCallQueue = new LinkedList<Runnable>();  
    
    /**
     * Binding begins before the constructor returns; the Handler on serviceLooper is where queued
     * calls and onServiceBound run.
     */
    public RadioPlaybackServiceClient(Context ctx, IServiceEventListener listener, Looper serviceLooper) {
        mCtx = ctx;
        mEventListener = listener;
        mHandler = new Handler(serviceLooper);
        doBindService();
    }
    
    /**
     * The connection is unbound in both branches, since a bind may still be pending even when no
     * service has connected yet.
     */
    public void releaseService() {
        if(mBoundService != null) {
            Log.i(TAG, "releaseService() - unbinding radio playback service");
            mCtx.unbindService(mConnection);            
            mBoundService = null;
        } else {
            Log.w(TAG, "releaseService() - service not bound");
            // The bind issued in the constructor still stands until it is unbound.
            mCtx.unbindService(mConnection);
        }
    }

    void doBindService() {
        // The action must equal package name plus ACTION_PLAY, because the service's onBind
        // returns no binder for any other action.
        String action = mCtx.getPackageName() +
            RadioPlaybackServiceImpl.ACTION_PLAY;
        Log.i(TAG, "Binding to radio station service with action: " + action);
        
        Intent intent = new Intent(action);
        // Android 5 and later refuse an implicit service intent.
        intent.setPackage(mCtx.getPackageName());
        // Starting the service before binding keeps it alive after the client unbinds, so playback
        // can outlast the bound component. This runs again for every command issued while unbound,
        // and onServiceBinding fires each time.
        mCtx.startService(intent);
        mCtx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        
        if(mEventListener != null) {
            mEventListener.onServiceBinding();
        }
    }
    
    public boolean isServiceBound() {
        return mBoundService != null;
    }
    
    @Override
    public void release() {
        safeCallBound(new Runnable() {
            public void run() {
                mBoundService.release();
            }
        });
    }

    @Override
    public void stop() {
        safeCallBound(new Runnable() {
            
            @Override
            public void run() {
                mBoundService.stop();
            }
        });
    }

    @Override
    public boolean isOnline() {
        // Returns false while unbound instead of queueing, because the answer is needed
        // immediately.
        return isServiceBound() ?
            mBoundService.isOnline() : false;
    }
    
    @Override
    public boolean isStarted() {
        return isServiceBound() ?
            mBoundService.isStarted() : false;
    }
    
    @Override
    public void play() {
        safeCallBound(new Runnable() {
            @Override
            public void run() {
                mBoundService.play();
            }
        });
    }

    @Override
    public void registerListener(final IRadioStationEventListener listener) {
        safeCallBound(new Runnable() {
            @Override
            public void run() {
                mBoundService.registerListener(listener);
            }
        });
    }

    @Override
    public void unregisterListener(final IRadioStationEventListener listener) {
        safeCallBound(new Runnable() {
            @Override
            public void run() {
                mBoundService.unregisterListener(listener);
            }
        });
    }

    @Override
    public RadioStation.RadioStationInfo getStationInfo() {
        // Returns null while unbound, so callers must handle a missing station info.
        return isServiceBound() ?
            mBoundService.getStationInfo() : null;
    }
    
    /**
     * Example: play() while unbound adds the play call to the queue and binds; on connection that
     * call is posted and reaches the service after onServiceBound.
     */
    private void safeCallBound(Runnable call) {
        if(isServiceBound()) {
            call.run();
        } else {
            mServiceCallQueue.add(call);
            doBindService();
        }
    }

    @Override
    public void setVolume(final byte volume) {
        safeCallBound(new Runnable() {
            @Override
            public void run() {
                mBoundService.setVolume(volume);
            }
        });
    }

    @Override
    public byte getVolume() {
        // While unbound this returns 0, which is indistinguishable from a muted station.
        return isServiceBound() ?
            mBoundService.getVolume() : 0;
    }
    
    
}
