/*
 * Runs the radio's main screen: it forwards play and stop requests to a playback service client
 * and redraws the station view from that client's callbacks. The client is built in onCreate with
 * this activity as its listener, and the view, volume adapter and volume synchronizer are all
 * built around that one client. Progress dialogs cover service binding and stream loading, and
 * error dialogs are shown only while the activity is started (mIsStopped is false). A share button
 * sends plain text on click and opens a context menu on long press, whose items start SMS, email,
 * VKontakte or Facebook sharing.
 */
package com.dalrevia.radio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dalrevia.radio.ANResourceProvider;
import com.dalrevia.radio.ANShareResourceProvider;
import com.dalrevia.radio.IResourceProvider;
import com.dalrevia.radio.IShareResources;
import com.dalrevia.radio.R;
import com.dalrevia.radio.RadioApp;
import com.dalrevia.radio.domain.IRadioStationEventListener;
import com.dalrevia.radio.domain.RadioStation;
import com.dalrevia.radio.domain.RadioStation.RadioStationError;
import com.dalrevia.radio.domain.RadioStation.RadioStationInfo;
import com.dalrevia.radio.domain.RadioStation.TrackInfo;
import com.dalrevia.radio.service.IServiceEventListener;
import com.dalrevia.radio.service.RadioPlaybackServiceClient;
import com.dalrevia.radio.view.RadioStationView;
import com.dalrevia.radio.view.RadioStationView.PlaybackState;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class RadioAppActivity extends Activity implements IRadioPlaybackController,
        IRadioStationEventListener,
        IServiceEventListener {
    /**
     * Chooses which message template a VKontakte or Facebook share uses: APP fills in the app
     * name, SONG the current song and station name, STATION the station name only.
     */
    public enum ShareLike {
        APP,
        SONG,
        STATION
    }

    /**
     * Set on the loading dialog shown by onPlaybackRequested, so backing out of the loading dialog
     * stops the stream that was being prepared.
     */
    private class OnPlaybackCancelListener implements OnCancelListener {
        public OnPlaybackCancelListener() {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            stopPlayback();
        }

    }

    /**
     * Receives the outcome of a Facebook share, both from the authorization callbacks (on failure)
     * and from the posting task once it finishes.
     */
    public class OnShareResultListener {
        /**
         * Shows a success or error dialog for the result of a Facebook share
         */
        public void onResult(boolean isSuccess) {
            String socialNetworkName = getResources()
                    .getString(R.string.share_sn_facebook_name);
            // Exactly one branch below assigns the dialog, so it is never null when shown.
            Dialog dialog = null;

            if (isSuccess) {
                dialog = DialogUtils.createSNSuccessDialog(RadioAppActivity.this, socialNetworkName);
            } else {
                dialog =  DialogUtils.createSNErrorDialog(RadioAppActivity.this, socialNetworkName);
            }
            dialog.show();
        }
    }

    private static final String TAG = "RadioApp";

    /**
     * Permission list passed to Facebook authorize before the feed post is attempted.
     */
    private static final String[] FACEBOOK_PERMISSIONS = new String[] { "publish_stream" };

    private IOnVolumeChangeListener mSystemVolumeListener;
    private RadioStationView mView;
    private IShareResources mShareResource;
    private ANResourceProvider mResProvider;
    private RadioPlaybackServiceClient mService;
    private ProgressDialog mProgressDialog;
    /**
     * True between onStop and the next onStart; used to keep dialogs from being shown while the
     * activity is not visible.
     */
    private boolean mIsStopped;
    /**
     * Kept so onActivityResult can hand authorization results back to the same Facebook instance
     * that started authorize.
     */
    Facebook mFacebook;
    private ImageView mShareBtn;

    /**
     * Listener fires on 'share btn' click and shows standard android share services
     * dialog for sharing text messages via email, sms or other available apps
     */
    private final OnClickListener mShareBtnListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A short click shares one plain text message through any app that accepts
            // ACTION_SEND; the long-press context menu offers the per-service options instead.
            final Resources resources = getResources();
            final Context context = RadioAppActivity.this;
            final IShareResources shareResources = new ANShareResourceProvider(resources);

            final String shareSmsBodyText = shareResources.getShareSmsBodyText();
            final String shareAppChooserText = shareResources.getShareAppChooserText();

            // Prepares intent for sharing app
            final Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);

            // Set shared data (as simple text)
            targetedShareIntent.setType("text/plain");
            targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareSmsBodyText);

            // Execute share
            context.startActivity(Intent.createChooser(targetedShareIntent, shareAppChooserText));
        }
    };

    /**
     * Opens the info screen as a separate activity.
     */
    private final OnClickListener mInfoBtnListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RadioAppActivity.this, InfoScreenActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void startPlayback() {
        mService.play();
    }

    @Override
    public void stopPlayback() {
        mService.stop();
    }

    /**
     * Gets called on connection event in {@link RadioPlaybackServiceClient}
     */
    @Override
    public void onServiceBinding() {
        // Skips the binding dialog when the activity is stopped or a progress dialog is already on
        // screen, so a loading dialog is not replaced; it has no cancel listener, so cancelling
        // only hides it.
        if (!mIsStopped
                && (mProgressDialog == null || !mProgressDialog.isShowing()))
            showProgressDialog("Initializing service", null);
    }

    /**
     * Gets called on creation event in {@link RadioPlaybackServiceClient}
     */
    @Override
    public void onServiceBound() {
        // runOnUiThread runs the dismissal at once on the UI thread or posts it there from any
        // other thread, so this callback may arrive from either.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                stopProgress();
            }
        });
    }

    private void stopProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Each call replaces the mProgressDialog reference, so stopProgress only ever dismisses the
     * most recently shown dialog.
     */
    private void showProgressDialog(String message,
            OnCancelListener cancelListener) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        // Cancelable means the back key closes the dialog and invokes cancelListener; a null
        // listener simply closes it.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(cancelListener);
        mProgressDialog.show();
    }

    /**
     * Every state change also dismisses any progress dialog, so a STARTED or STOPPED callback ends
     * the loading or binding dialog.
     */
    private void switchPlaybackState(PlaybackState playbackState) {
        mView.switchPlaybackState(playbackState);
        stopProgress();
    }

    /**
     * Called by RadioPlaybackServiceClient as callback
     * when playback of stream is stopped and receiver should be notified about this
     */
    @Override
    public void onPlaybackStopped() {
        switchPlaybackState(PlaybackState.STOPPED);
        // The now-on-air line is hidden rather than cleared, since no track is playing.
        mView.hideNowOnAir();
    }

    /**
     * Called by RadioPlaybackServiceClient as callback
     * when playback of stream is started and receiver should be notified about this
     */
    @Override
    public void onPlaybackStarted() {
        switchPlaybackState(PlaybackState.STARTED);
        // Fills in the now-on-air text right away instead of waiting for the next track change.
        onTrackInfoChanged();
    }

    /**
     * Gets called when radio stream preparation is initiated
     * (user clicked on play (radio) button)
     */
    @Override
    public void onPlaybackRequested() {
        // The state switch must come before the loading dialog: switchPlaybackState dismisses
        // progress dialogs, so swapping these two steps would close the new loading dialog
        // immediately.
        switchPlaybackState(PlaybackState.REQUESTED);
        showProgressDialog(
                mResProvider
                        .getText(IResourceProvider.TextResource.INF_LOADING),
                new OnPlaybackCancelListener());
    }

    /**
     * Gets called when stream cannot be played for any reason
     * has an error code to make a verbose error description
     */
    @Override
    public void onPlaybackError(RadioStationError error) {
        // Resets the view to STOPPED first, so a failed stream never leaves the play button in a
        // started or requested state.
        onPlaybackStopped(); // The same that to release (just stop)
        // Starts from the unknown-error text, so any error value not matched by a case below keeps
        // it.
        String text = mResProvider
                .getText(IResourceProvider.TextResource.ERR_UNKNOWN);
        switch (error) {
        case INITIALIZATION_ERROR:
            text = mResProvider
                    .getText(IResourceProvider.TextResource.ERR_INITIALIZATION);
            break;
        case PLAYBACK_STOPPED_UNEXPECTEDLY:
            text = "Playback stopped unexpectedly! Please start again.";
            break;
        case SERVER_DIED:
            text = mResProvider
                    .getText(IResourceProvider.TextResource.ERR_SERVER_DIED);
            break;
        case NETWORK_UNAVAILABLE:
            text = mResProvider
                    .getText(IResourceProvider.TextResource.ERR_NO_NETWORK);
            break;
        }
        // The error is logged even when the activity is stopped and no dialog follows.
        Log.e(TAG, text);
        if (!mIsStopped) {
            Dialog dialog = DialogUtils.createErrorDialog(this, text);
            dialog.show();
        }
    }

    /**
     * Listener callback gets called when the track changes 
     * and now view should be updated with new author & song information
     */
    @Override
    public void onTrackInfoChanged() {
        // Track info is read on the calling thread and only the view update is moved to the UI
        // thread; the final local lets the Runnable capture it.
        final TrackInfo trackInfo = mService.getStationInfo().getCurrentTrackInfo();
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (trackInfo != null) {
                    mView.setNowOnAir(trackInfo.getArtist(),
                            trackInfo.getSong());
                } else {
                    // With no current track, both artist and song are passed as null to clear the
                    // now-on-air text.
                    mView.setNowOnAir(null, null);
                }
            }
        });
    }

    /**
     * Called during creation of {@link RadioAppActivity}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, since Android rejects window features
        // once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        Resources appResources = getResources();
        mShareResource = new ANShareResourceProvider(appResources);
        mResProvider = new ANResourceProvider(appResources);

        mShareBtn = (ImageView) findViewById(R.id.shareBtn);
        // Long press opens the share context menu (onCreateContextMenu())
        registerForContextMenu(mShareBtn);
        mShareBtn.setOnClickListener(mShareBtnListener);

        ImageView infoBtn = (ImageView) findViewById(R.id.aboutBtn);
        infoBtn.setOnClickListener(mInfoBtnListener);

        // The same client serves as playback controller, station info source and, through the
        // adapter below, volume manager.
        mService = new RadioPlaybackServiceClient(this, this,
                ((RadioApp) getApplication()).getServiceLooper());
        mService.registerListener(this);
        IVolumeManager audioManager = new RadioStationVolumeAdapter(mService);
        mView = new RadioStationView(this, mResProvider, this, audioManager);
        // Hardware volume keys and focus changes call this synchronizer, which works from the
        // shared volume manager and the view.
        mSystemVolumeListener = new VolumeControlSynchronizer(audioManager, mView);

        mFacebook = new Facebook(getResources().getString(R.string.fb_app_id));
    }

    /******************** Activity Life Cycle ********************/
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Clearing the flag here, not in onResume, lets dialogs show as soon as the activity is
		// visible again.
		mIsStopped = false;
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onStop() {
        // The client is released only when it is bound and reports neither online nor started; if
        // a stream is online or started, release is skipped so playback is left alone.
        if (mService.isServiceBound()
                && !mService.isOnline() && !mService.isStarted())
            mService.release();
        mIsStopped = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before teardown so no dialog stays tied to a destroyed
        // activity; the listener is removed before the service client is released.
        stopProgress();
        mService.unregisterListener(this);
        mService.releaseService();
        super.onDestroy();
    }
    /******************** Activity Life Cycle ******************** END */

    /******************** Menu Items to Identifiers Mapping ********************/
    static final int[] SN_LIKE_SONG_MENU_ITEMS = new int[] {
        R.id.share_btn_fb_likes_song,
        R.id.share_btn_vk_likes_song
    };
    /******************** Menu Items to Identifiers Mapping ******************** END */

    /**
     * Callback for creation of {@link ContextMenu} which is used for sharing 
     * to third-party services
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
        menu.setHeaderTitle(mShareResource.getShareAppChooserText());

        boolean isOnline = mService.isOnline();

        // Song-sharing items need a current track, so they are enabled only while the stream is
        // online; the null check skips any id that the inflated menu does not contain.
        for(int id : SN_LIKE_SONG_MENU_ITEMS) {
        	MenuItem item = menu.findItem(id);
        	if (item != null) {
        		item.setEnabled(isOnline);
        	}
        }
    }

    /**
    * Starts sharing via the service of the selected menu item
    * @see onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.i(TAG, "Menu item selected: " + item.getItemId());
        
        // Ids that match no case fall through to the super call, which supplies the return value
        // in every case.
        switch (item.getItemId()) {
            case R.id.share_btn_sms:
                shareSms();
                break; 
            case R.id.share_btn_email:
    		    shareEmail();
                break; 
            case R.id.share_btn_fb_likes_station:
            	shareFacebook(ShareLike.STATION);
            	break;
            case R.id.share_btn_fb_likes_song:
            	shareFacebook(ShareLike.SONG);
            	break;
            case R.id.share_btn_fb_likes_app:
            	shareFacebook(ShareLike.APP);
            	break;
            case R.id.share_btn_vk_likes_station:
            	shareVKontakte(ShareLike.STATION);
            	break;
            case R.id.share_btn_vk_likes_song:
            	shareVKontakte(ShareLike.SONG);
            	break;
            case R.id.share_btn_vk_likes_app:
            	shareVKontakte(ShareLike.APP);
            	break;
        }         
        return super.onContextItemSelected(item);
    }

    private void shareVKontakte(ShareLike what) {
    	Intent vkShareIntent = new Intent(RadioAppActivity.this, ShareVKActivity.class);

    	String appName = getResources().getString(R.string.app_name);
    	String stationName = getResources().getString(R.string.station_name);
    	// Extracts current track in order to get song name
    	RadioStationInfo info = mService.getStationInfo();
    	// Both lookups are null-guarded, so with no station info or no current track the song is
    	// an empty string; a SONG share then formats the template with an empty song and the
    	// station name.
    	TrackInfo trackInfo = info != null ? info.getCurrentTrackInfo() : null;
    	String song = trackInfo != null ? trackInfo.getSong() : "";
    	String message = "";

    	switch(what) {
    	case APP:
    		message = String.format(getResources().getString(R.string.share_likes_app_text), appName);
    		break;
    	case SONG:
    		message = String.format(getResources().getString(R.string.share_likes_song_text), song, stationName);
    		break;
    	case STATION:
    		message = String.format(getResources().getString(R.string.share_likes_station_text), stationName);
    		break;
    	}

    	// The formatted text goes to the VKontakte screen under its own extra key, and that screen
    	// does the posting.
    	vkShareIntent.putExtra(ShareVKActivity.EXTRA_VK_SHARE_POST, message);
    	startActivity(vkShareIntent);
	}

	/**
	 * Posting happens only after authorize succeeds; a failed authorization reports an error
	 * dialog, while a cancelled one only logs.
	 */
	private void shareFacebook(ShareLike what) {
    	final OnShareResultListener listener = new OnShareResultListener();
    	// The -1 activity code is passed as given; onActivityResult forwards every result to
    	// authorizeCallback so this call can complete.
    	mFacebook.authorize(this, FACEBOOK_PERMISSIONS, -1, new Facebook.DialogListener(){
			@Override
			public void onFacebookError(FacebookError e) {
				Log.e(TAG, "Facebook share failed with FacebookError", e);
				listener.onResult(false);
			}

			@Override
			public void onComplete(Bundle values) {
				Log.i(TAG, values.toString());
				
				// The progress dialog is built here but only shown just before the task starts, so
				// it covers the whole network request.
				ProgressDialog progressDialog = new ProgressDialog(RadioAppActivity.this);
				progressDialog.setMessage(getResources().getString(R.string.inf_sharing));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				
				// doInBackground runs off the UI thread so the network post does not block the UI;
				// onPostExecute runs back on the UI thread, where dialogs can be shown.
				AsyncTask<String, Integer, Boolean> likes = new AsyncTask<String, Integer, Boolean>(){
					@Override
					protected Boolean doInBackground(String... params) {
				    	try {
				    		Bundle bundle = new Bundle();
				    		String message = "";

				    		// Extracts app, station & song names
				    		String appName = getResources().getString(R.string.app_name);
				    		String stationName = getResources().getString(R.string.station_name);

				    		RadioStationInfo info =  mService.getStationInfo();
				    		TrackInfo trackInfo = info != null ? info.getCurrentTrackInfo() : null;
				    		String song = trackInfo != null ? trackInfo.getSong() : "";                 
				    		
				    		// Builds the same message text as shareVKontakte for the same
				    		// ShareLike value, reading station info with the same null guards.
				    		switch(what) {
				    		case APP:
				    			message = String.format(getResources().getString(R.string.share_likes_app_text), appName);
				    			break;
				    		case SONG:
				    			message = String.format(getResources().getString(R.string.share_likes_song_text), song, stationName);
				    			break;
				    		case STATION:
				    			message = String.format(getResources().getString(R.string.share_likes_station_text), stationName);
				    			break;
				    		}
				    		bundle.putString("message", message);
				    		Log.i(TAG, "Sending 'me/feed' request to facebook");
							// Sends a POST to the user's feed with the message in the bundle; the
							// reply text is parsed as JSON below.
							String response = mFacebook.request("me/feed", bundle, "POST"); 
							Log.i(TAG, "Facebook returned: " + response);
							JSONObject jsonObject = new JSONObject(response);
							// Success means the reply JSON has no "error" key; a reply with an
							// error, or anything that throws, ends at return false.
							if (!jsonObject.has("error")) {
								return true;
							}
						} catch (MalformedURLException e) {
			    			Log.e(TAG, "Facebook share failed with invalid URL error", e);
						} catch (IOException e) {
							Log.e(TAG, "Facebook share failed with read/write error", e);
						} catch (Exception e) {
							Log.e(TAG, "Facebook share failed with unexpected error", e);
						}
						return false;
					}
					@Override
					protected void onPostExecute(Boolean result) {
						// The dialog is dismissed before the result dialog appears, so the two
						// never overlap.
						progressDialog.dismiss();
						listener.onResult(result);
					}
				};
				progressDialog.show();
				likes.execute(getResources().getString(R.string.app_name));
			}

			@Override
			public void onError(DialogError e) {
				Log.e(TAG, "Facebook share failed with FacebookError", e);
				listener.onResult(false);
			}

			@Override
			public void onCancel() {
				// A cancelled authorization only logs, with no result dialog.
				Log.i(TAG, "Facebook share cancelled");
			}
    		
    	});
	}

    /**
     * Sends subject and body through ACTION_SEND, letting the user pick the app from a chooser.
     */
    private void shareEmail() {
        Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
        sendEmailIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, mShareResource.getShareEmailSubjectText());
        sendEmailIntent.putExtra(Intent.EXTRA_TEXT, mShareResource.getShareEmailBodyText());
        sendEmailIntent.setType("plain/text");
        startActivity(Intent.createChooser(sendEmailIntent, mShareResource.getShareAppChooserText()));
    }

    private void shareSms() {
        // The sms: URI with ACTION_VIEW targets messaging apps, and the body text travels in the
        // sms_body extra.
        Intent sendSmsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        sendSmsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendSmsIntent.putExtra("sms_body", mShareResource.getShareSmsBodyText());
        startActivity(Intent.createChooser(sendSmsIntent, mShareResource.getShareAppChooserText()));
    }

    /**
     * Passes activity results to {@link Facebook} to complete authorization
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every result is logged and forwarded to Facebook, whatever the request code.
    	super.onActivityResult(requestCode, resultCode, data);
    	Log.i(TAG, "requestCode=" + requestCode + ";resultCode=" + resultCode);
    	mFacebook.authorizeCallback(requestCode, resultCode, data);
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Syncs volume, playback state and track info with the service on regaining focus
		if (hasFocus) {
			// Focus can return after the volume or the stream changed elsewhere, so the volume
			// control and view are brought back in line with the service.
			mSystemVolumeListener.onVolumeChanged();
			RadioStationInfo info = mService.getStationInfo();
			if (info != null) {
				// Only the online and preparing states change the view here; otherwise the view
				// keeps its current state, and the track text is refreshed either way.
				if (info.isOnline()) {
					mView.switchPlaybackState(PlaybackState.STARTED);
				} else if (info.isPreparing()) {
					mView.switchPlaybackState(PlaybackState.REQUESTED);
				}
				onTrackInfoChanged();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys trigger a resync; the event still goes to the superclass, so normal volume
		// handling still happens.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP 
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mSystemVolumeListener.onVolumeChanged();
		}
		return super.dispatchKeyEvent(event);
	}
}
