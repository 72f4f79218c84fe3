/*
 * Links the activities to ScreenSaverService. It keeps a static reference to the current activity,
 * lazily creates one shared wake lock and keyguard lock, and turns lifecycle calls into wake and
 * finish steps. handleOnCreate records the activity, starts the service and wakes the screen.
 * handleOnResume resets the system screen timeout and, when the service flagged a launch, wakes
 * the screen again and finalises once the window has focus, either at once or later from
 * handleOnWindowFocusChanged. Finalising clears the service's two static flags and releases the
 * wake lock.
 */
package com.velranix.zte.grandxplus.screensaver;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.velranix.screensaver.ScreenSaverService;

public class MainApplication extends Application {
	/**
	 * Written to the system screen-off setting on every resume.
	 */
	public static final int DEFAULT_SCREEN_OFF_TIMEOUT = 30000; // 30 seconds in milliseconds
	private static final String TAG = "MainApplication";
	private static final String TAG_WAKE_LOCK = "MainApplication_WakeLock";
	private static final String TAG_KEYGUARD_LOCK = "MainApplication_KeyguardLock";
	protected static KeyguardLock mKeyguardLock = null;
	protected static WakeLock mWakeLock = null;
	/**
	 * Set by handleOnCreate and read by ScreenSaverService's timer thread, which finishes this
	 * activity before relaunching.
	 */
	private static Activity mCurrentActivity = null;
	

	  public static Activity getCurrentActivity(){
	      return mCurrentActivity;
	  }
	  public static void setCurrentActivity(Activity currentActivity){
	      mCurrentActivity = currentActivity;
	  }
	
	/**
	 * Created on the first call only, then the same static instance is returned.
	 */
	public KeyguardLock getKeyguardLock(){
		if(mKeyguardLock == null) {
			Log.d(TAG, "No KeyguardLock detected. Creating a new one.");
			  
			KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);	
			mKeyguardLock = km.newKeyguardLock(TAG_KEYGUARD_LOCK);
		}
		return mKeyguardLock;
	}
	
	public WakeLock getWakeLock(){
		if(mWakeLock == null) {
			Log.d(TAG, "No WakeLock detected. Creating a new one.");
		  
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// FULL_WAKE_LOCK keeps the screen bright, ACQUIRE_CAUSES_WAKEUP turns the screen on
			// when acquired, and ON_AFTER_RELEASE restarts the user-activity timer on release, so
			// the screen stays on a little longer.
			mWakeLock = pm.newWakeLock(
					PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE
					, TAG_WAKE_LOCK);			
		}
		return mWakeLock;
	}

	@SuppressWarnings("deprecation")
	public void finish(Activity activity){
		Log.d(TAG, "Method finish() called.");		
		// Releases the wake lock first, so finishing the activity does not leave it held.
		wakeUpFinish();
		activity.finish();
	}
	
	
	public void handleOnCreate(Activity activity, Bundle savedInstanceState) {
		Log.d(TAG, "Method handleOnCreate() called.");
		// Must come before wakeUpStart, which sets window flags only when a current activity
		// exists.
		setCurrentActivity(activity);
		initService();
		wakeUpStart();
	}
	
	public void handleOnStop(Activity activity) {
		Log.d(TAG, "Method handleOnStop() called.");
		wakeUpFinish();
	}
	
	public void handleOnResume(Activity activity) {
		Log.d(TAG, "Method handleOnResume() called.");
		// The timeout is reset before the launch check, so it applies on every resume, including
		// ones the service did not cause.
		initSystemSettings();	
		checkForServiceLaunch();
	}
	
	public void handleOnWindowFocusChanged(Activity activity, boolean hasFocus) {
		Log.d(TAG, "Method handleOnWindowFocusChanged() called.");
		// Only gaining focus can finalise; losing focus just logs.
		if(!hasFocus){
			Log.d(TAG, "Window does not have focus.");		
		}
		else {
			Log.d(TAG, "WINDOW HAS FOCUS.");
			finalizeScreenSaverLaunch();
		}
		
	}
	
	protected void checkForServiceLaunch(){
		Log.d(TAG, "Method checkForServiceLaunch() called.");		
		// Set to true by ScreenSaverService._doLaunch.
		if(ScreenSaverService.wasLaunchedFromService){
			
			Log.d(TAG, "Resuming because of a launch from ScreenSaverService.");
			
			wakeUpStart();
			// Needs a current activity. Without window focus the launch is finalised later, when
			// handleOnWindowFocusChanged gets the focus.
			if(getCurrentActivity().hasWindowFocus()){
				Log.d(TAG, "Window already has focus. Performing launch now.");
				finalizeScreenSaverLaunch();
			}
			else {
				Log.d(TAG, "Window doesn't have focus yet. Will wait for onWindowFocusChanged event to perform launch.");
			}
			
		}
		else {
			Log.d(TAG, "Not resuming because of ScreenSaverService. Attempting to resume video, in case it was interrupted.");
		}
	}
	
	protected void finalizeScreenSaverLaunch(){
		Log.d(TAG, "Method finalizeScreenSaverLaunch() called.");
		if(ScreenSaverService.wasLaunchedFromService){
			Log.d(TAG, "Finalizing screen saver launch.");
			// Clearing this makes later resumes and focus changes skip the launch path until the
			// service launches again.
			ScreenSaverService.wasLaunchedFromService = false;
			// Clearing this lets the service's timer relaunch when the screen goes off. If this
			// step never runs, insurance mode covers it: after _doLaunch, each one-second tick
			// with the screen off adds one, so the fifth tick, about 5 s later, relaunches.
			ScreenSaverService.isLaunchInProgress = false;
			
			wakeUpFinish();
			
			Log.d(TAG, "Finalizing launch from service.");
		}
		else {
			Log.d(TAG, "Could not finalize launch. ScreenSaverService.wasLaunchedFromService returned false.");	
		}
	}
	
	protected void initService() {
		Log.d(TAG, "Method initService() called.");
		// Start the ScreenSaverService:
		Intent intent = new Intent(this, ScreenSaverService.class);
		startService(intent);
		// Each activity creation through handleOnCreate puts the timeout back to 30 seconds.
		ScreenSaverService.timeOutSeconds = ScreenSaverService.DEFAULT_TIMEOUT_SECONDS;
	}
	
	protected void initSystemSettings(){
		Log.d(TAG, "Method initSystemSettings() called.");
		Log.d(TAG, "Resetting screen timeout value.");
		// Writing this system setting needs the WRITE_SETTINGS permission, and running it on each
		// resume undoes any change made elsewhere.
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, DEFAULT_SCREEN_OFF_TIMEOUT);
	}
	
	protected void wakeUpStart() {
		Log.d(TAG, "Method wakeUpStart() called.");
		Log.d(TAG, "Attempting to wake up.");

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if(pm.isScreenOn()){
			Log.d(TAG, "Screen is already on.");
		}
		else {
			Log.d(TAG, "Screen is off. Will try to remedy...");
		
			// Wake locks are reference-counted by default, so acquiring only when not held keeps a
			// single release in wakeUpFinish enough.
			if(!getWakeLock().isHeld()){
				Log.d(TAG, "WakeLock is not alreay held. Aquiring...");
				getWakeLock().acquire();
			}
			else{
				Log.d(TAG, "WakeLock is alreay held.");
			}
		}
		
		if(
				getCurrentActivity() != null
		) {
			// setFlags with matching flag and mask adds each flag without clearing others, letting
			// the window wake the screen and show above the lock screen.
			getCurrentActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			getCurrentActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getCurrentActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);		
		}
	}


	public void wakeUpFinish() {
		Log.d(TAG, "Method wakeUpFinish() called.");
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		// Releasing a reference-counted lock that is not held throws, hence the check.
		if(getWakeLock().isHeld()){
			Log.d(TAG, "WakeLock is held. Releasing...");
			getWakeLock().release();
		}
		// Only logs the screen state; it changes nothing.
		if(pm.isScreenOn()){
			Log.d(TAG, "Double check: Confirmed that the screen is now on.");
		}
		else {
			Log.d(TAG, "Double check: The screen is still off.");
		}

		    // Only SHOW_WHEN_LOCKED is cleared; TURN_SCREEN_ON and DISMISS_KEYGUARD stay set from
		    // wakeUpStart.
		    getCurrentActivity().getWindow().clearFlags(
		    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
		);
		
	}
	
}
