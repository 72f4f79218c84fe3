/*
 * Each step builds the next component from the intent that the previous step queued on
 * ShadowApplication. The steps must therefore run in this order, and each queued intent is read
 * only once. Boot starts MainActivity, MainActivity starts the service, and the screen-off
 * broadcast makes the service start the player, whose video and title are printed last.
 */
package com.velranix.zte.grandxplus.screensaver;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.velranix.screensaver.ScreenSaverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the phone's part in one run of the app, from boot to the screensaver, and prints
 * the app's own log and what each screen shows. It asserts nothing. Its name matches none of
 * surefire's test patterns, so only the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRun {

	@Test
	public void run() {
		// Routes Robolectric's log capture to standard output so that the app's Log calls appear
		// in the run.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication phone = shadowOf(app);

		System.out.println("== Phone: boot completed");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();

		System.out.println("== Phone: starting the activity the app asked for");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, phone.getNextStartedActivity())
				.setup().windowFocusChanged(true);
		WebView webView = (WebView) main.get().findViewById(R.id.webView1);
		System.out.println("== Screen shows: webView1 at " + shadowOf(webView).getLastLoadedUrl());

		System.out.println("== Phone: creating the service the app asked for");
		// startCommand passes flags 0 and start id 1, as a first start would.
		ServiceController<ScreenSaverService> service = Robolectric.buildService(ScreenSaverService.class, phone.getNextStartedService())
				.create().startCommand(0, 1);

		System.out.println("== Phone: the screen goes off");
		// The activity is brought to stopped before the screen goes off. The power manager reports
		// non-interactive before the broadcast, so the service sees the screen as off.
		main.pause().stop();
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(getMainLooper()).idle();

		System.out.println("== Phone: starting the player the service asked for");
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, phone.getNextStartedActivity())
				.setup().windowFocusChanged(true);
		VideoView video = (VideoView) player.get().findViewById(R.id.VideoView);
		TextView title = (TextView) player.get().findViewById(R.id.TextView_title);
		System.out.println("== Screen shows: video " + shadowOf(video).getVideoURIString() + ", title \"" + title.getText() + "\"");

		// Destroying the service ends its timer and its screen-off receiver, as
		// destroyStopsTimerAndReceiver checks.
		service.destroy();
	}
}
