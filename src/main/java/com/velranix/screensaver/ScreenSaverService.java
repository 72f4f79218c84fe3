package com.velranix.screensaver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.velranix.zte.grandxplus.screensaver.MainApplication;
import com.velranix.zte.grandxplus.screensaver.R;
import com.velranix.zte.grandxplus.screensaver.VideoPlayerActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that keeps the video player in front. It relaunches the player when the
 * screen goes off, and retries if a launch stalls with the screen still off.
 */
public class ScreenSaverService extends Service {

	final private static String TAG = "ScreenSaverService";

	protected static final int TIMER_DELAY = 0;
	protected static final int TIMER_INTERVAL = 1000;
	protected static int _secondsSinceLastUserInteraction = 0;
	protected PowerManager powerManager; // Used to detect when the screen is on or off
	public static volatile boolean wasLaunchedFromService = false;
	public static volatile boolean isLaunchInProgress = false;
	
	
	protected int progressCounter = 0;
	protected volatile int insuranceModeSeconds = 0; 
	protected volatile boolean isInsuranceModeOn = false;
		
	protected boolean justWokeScreen = false;
	protected boolean justBooted = true;

	
	protected Timer timer = new Timer();
	/**
	 * Runs on the Timer's own thread, not the main thread. With the screen off it either counts
	 * insurance seconds, relaunches, or arms insurance mode when a launch is already pending.
	 */
	protected TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			
			Activity activity = MainApplication.getCurrentActivity();

			// powerManager is assigned in onCreate before the timer is scheduled, so it is set by
			// the first run.
			if(!powerManager.isScreenOn()) { 
				Log.d(TAG, "The screen is off.");
				
				if(isInsuranceModeOn) { // If we're using insurance mode...
					
					insuranceModeSeconds++; // increment seconds
					
					Log.d(TAG, "Insurance mode is ON. Seconds: " + insuranceModeSeconds);
					
					// Ticks are 1000 ms apart, so a relaunch follows about 4 to 5 seconds with the
					// screen off. _doLaunch resets the count to 0, so retries repeat every 5 ticks
					// while the screen stays off.
					if(insuranceModeSeconds >= 5) { // If we reach 5 seconds...
						Log.d(TAG, "Time's up. Relaunching...");
						if(activity != null) {
							Log.d(TAG, "Killing Current Activity! (a)");
							activity.finish();
						}
									
						_doLaunch(); // Try to perform the launch again.
					}
				}
				else if(!isLaunchInProgress){ // If the screen is off, and no launch is in progress...	
					Log.d(TAG, "The screen is off, and a launch is not in progress. Relaunching...");
					if(activity != null) {
						Log.d(TAG, "Killing Current Activity! (b)");
						activity.finish(); // Try to kill the current activity, and launch again
					}
					_doLaunch();
				}
				else {
					Log.d(TAG, "The screen is off, but a launch is already in progress.");
					if(!isInsuranceModeOn){
						Log.d(TAG, "Turning on insurance mode.");
						isInsuranceModeOn = true; // Turn on insurance mode
						// Starting at 1 counts this tick, so the relaunch fires four ticks later
						// (2, 3, 4, 5).
						insuranceModeSeconds = 1; // Set seconds to 1
					}		
				}				
			}
			// If the screen is on, and insurance mode is on, turn it off
			else if(isInsuranceModeOn){
				Log.d(TAG, "The screen is on, and so is insurance mode. Turning insurance mode off.");
				isInsuranceModeOn = false;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "Got onCreate event.");
		super.onCreate();	

		// Start the app if it's not already running:
		if(!_isAppRunning()){
			Log.d(TAG, "App isn't running yet. Launching...");
			_doLaunch();
		}

		// Power Manager will tell us if the screen is on
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// Make the receiver:
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "BroadcastReceiver got screen off intent.");
				// Fires on every screen-off independently of the timer, so both paths can start a
				// launch within the same second.
				_doLaunch();
			}
		};
		registerReceiver(receiver, intentFilter);

		// Start the Timer:
		this.timer.scheduleAtFixedRate(this.timerTask, TIMER_DELAY, TIMER_INTERVAL );

	}

	// OnDestroy:
	@Override
	public void onDestroy() {
		Log.d(TAG, "Got onDestroy event.");
		super.onDestroy();
		if (this.timer != null) {
			this.timer.cancel();
		}
		if(this.receiver != null) {
			unregisterReceiver(this.receiver);
		}
	}

	private BroadcastReceiver receiver;

	// Checks whether the app's process is among the running processes.
	protected boolean _isAppRunning() {
		Log.d(TAG, "Checking if app is running");
		boolean retVal = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);	
		List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
		final String targetProc = getString(R.string.process_name);
		for (ActivityManager.RunningAppProcessInfo proc : procInfo) {
			Log.d(TAG, "Checking: " + proc.processName);
			if (proc.processName.equals(targetProc)) {
				Log.d(TAG, "App is running.");
				retVal = true;
				break;
			}
		}
		if(!retVal) {
			Log.d(TAG, "App is not running.");
		}
		return retVal;		
	}

	public void doLaunch(){
		_doLaunch();
	}

	// Purpose: 
	// Launch the app.
	public void _doLaunch() {
		Log.d(TAG, "executing _doLaunch()");		
		Context context = getBaseContext();
		Intent i = new Intent(context, VideoPlayerActivity.class); // Video player
		i.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is required because the activity is started from the application context, not
		// from an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// MainApplication.checkForServiceLaunch reads these static flags. Both stay set until
		// finalizeScreenSaverLaunch clears them.
		ScreenSaverService.wasLaunchedFromService = true;
		ScreenSaverService.isLaunchInProgress = true;
		
		getApplication().startActivity(i);
		
		// Every launch arms insurance mode, so the timer retries if the screen stays off. A tick
		// with the screen on disarms it.
		isInsuranceModeOn = true;
		insuranceModeSeconds = 0;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	public static void onUserInteraction() {
		_secondsSinceLastUserInteraction = 0;
	}

	public final static int DEFAULT_TIMEOUT_SECONDS = 30;
	public static int timeOutSeconds = DEFAULT_TIMEOUT_SECONDS; 
	/////////////////////////////////////////////////////////////////////////////////////////
}
