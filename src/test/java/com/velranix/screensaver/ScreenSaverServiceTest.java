/*
 * Runs ScreenSaverService under Robolectric and checks when it starts VideoPlayerActivity: on a
 * screen-off broadcast, on creation while the app's own process is not listed as running, and on
 * timer ticks while the screen stays off. The service's static launch flags and MainApplication's
 * current activity are shared by every test, so each test resets them first and destroys the
 * service it built. Ticks are played by calling timerTask directly, because create swaps in a
 * timer that never schedules.
 */
package com.velranix.screensaver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.velranix.zte.grandxplus.screensaver.MainApplication;
import com.velranix.zte.grandxplus.screensaver.MainMenuActivity;
import com.velranix.zte.grandxplus.screensaver.VideoPlayerActivity;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ScreenSaverServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clears the shared statics so that a launch left by one test cannot satisfy the assertions of
	 * the next.
	 */
	@Before
	public void resetStatics() {
		ScreenSaverService.wasLaunchedFromService = false;
		ScreenSaverService.isLaunchInProgress = false;
		MainApplication.setCurrentActivity(null);
	}

	/** Creates the service with a timer that schedules nothing, so that the test plays each tick. */
	private ScreenSaverService create() {
		ServiceController<ScreenSaverService> controller = Robolectric.buildService(ScreenSaverService.class);
		// The timer built with the service is cancelled before it is replaced. The swap happens
		// before create(), so any scheduleAtFixedRate made while creating reaches the no-op
		// override.
		controller.get().timer.cancel();
		controller.get().timer = new Timer() {
			@Override
			public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
			}
		};
		return controller.create().get();
	}

	private void setScreenOn(boolean on) {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each launch can be asserted only
	 * once, and a later call sees the next launch or null.
	 */
	private void assertPlayerLaunched() {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(ScreenSaverService.wasLaunchedFromService);
		assertTrue(ScreenSaverService.isLaunchInProgress);
	}

	@Test
	public void screenOffBroadcastLaunchesPlayer() {
		ScreenSaverService service = create();
		assertNull(shadowOf(app).getNextStartedActivity());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(getMainLooper()).idle();

		// Peeks so that the intent stays queued for assertPlayerLaunched to consume.
		Intent started = shadowOf(app).peekNextStartedActivity();
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
		// Masking with both flags passes only if each one is set, whatever other flags the intent
		// carries.
		assertEquals(flags, started.getFlags() & flags);
		assertPlayerLaunched();
		service.onDestroy();
	}

	@Test
	public void createLaunchesPlayerOnlyWhenAppIsNotRunning() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo();
		// A list that holds only a foreign process name counts as the app not running, so creation
		// launches the player.
		proc.processName = "com.android.systemui";
		shadowOf(am).setProcesses(Collections.singletonList(proc));
		create().onDestroy();
		assertPlayerLaunched();

		// The shadow's list holds this same object, so renaming it makes the app look running when
		// the second service is created.
		proc.processName = app.getPackageName();
		create().onDestroy();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void destroyStopsTimerAndReceiver() {
		ScreenSaverService service = create();
		service.onDestroy();

		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
		// A cancelled java.util.Timer throws IllegalStateException on any further schedule call.
		assertThrows(IllegalStateException.class, () -> service.timer.schedule(service.timerTask, 0));
	}

	@Test
	public void tickWithScreenOffAndNoLaunchFinishesCurrentActivityAndRelaunches() {
		ScreenSaverService service = create();
		Activity current = Robolectric.buildActivity(MainMenuActivity.class).create().get();
		MainApplication.setCurrentActivity(current);
		setScreenOn(false);

		service.timerTask.run();

		assertTrue(current.isFinishing());
		assertPlayerLaunched();
		service.onDestroy();
	}

	@Test
	public void launchInProgressArmsInsuranceAndRelaunchesOnFifthTickUntilScreenOn() {
		ScreenSaverService service = create();
		ScreenSaverService.isLaunchInProgress = true;
		setScreenOn(false);

		// On the first tick, a launch still in progress arms insurance mode instead of launching.
		service.timerTask.run();
		assertTrue(service.isInsuranceModeOn);
		for (int tick = 2; tick <= 4; tick++) {
			service.timerTask.run();
		}
		assertNull(shadowOf(app).getNextStartedActivity());
		// The relaunch happens on this fifth tick and not on ticks two to four.
		service.timerTask.run();
		assertPlayerLaunched();

		setScreenOn(true);
		service.timerTask.run();
		assertFalse(service.isInsuranceModeOn);
		service.onDestroy();
	}
}
