/*
 * Tests how MainApplication holds the wake lock and window flags around a screensaver launch. The
 * @Before turns the screen off, clears the service's launch flags and drops the static wake lock,
 * so no lock or flag carries over between tests. One test follows a service launch until the
 * player gains focus; the other calls wakeUpStart twice on an ordinary current activity.
 */
package com.velranix.zte.grandxplus.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.view.WindowManager;

import com.velranix.screensaver.ScreenSaverService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

	@Before
	public void screenOff() {
		ScreenSaverService.wasLaunchedFromService = false;
		ScreenSaverService.isLaunchInProgress = false;
		MainApplication.mWakeLock = null;
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
	}

	@Test
	public void playerFocusAfterServiceLaunchFinalizesTheLaunch() {
		ScreenSaverService.wasLaunchedFromService = true;
		ScreenSaverService.isLaunchInProgress = true;
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
		// With both launch flags set, setting up the player already holds the lock, before any
		// focus change.
		assertTrue(app.getWakeLock().isHeld());
		assertTrue(ScreenSaverService.wasLaunchedFromService);

		// Gaining focus is what ends the launch: both flags clear, the lock is released and the
		// show-when-locked flag leaves the player's window.
		player.windowFocusChanged(true);

		assertFalse(ScreenSaverService.wasLaunchedFromService);
		assertFalse(ScreenSaverService.isLaunchInProgress);
		assertFalse(app.getWakeLock().isHeld());
		int flags = player.get().getWindow().getAttributes().flags;
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Test
	public void wakeUpStartWithScreenOffAcquiresOnceAndSetsWindowFlags() {
		Activity current = Robolectric.buildActivity(MainMenuActivity.class).create().get();
		MainApplication.setCurrentActivity(current);

		app.wakeUpStart();
		app.wakeUpStart();
		// One release frees the lock, which shows that the second wakeUpStart did not add a second
		// hold.
		app.getWakeLock().release();

		assertFalse(app.getWakeLock().isHeld());
		int wanted = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		assertEquals(wanted, current.getWindow().getAttributes().flags & wanted);
	}
}
