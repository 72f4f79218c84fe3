/*
 * Checks two startup steps. A boot-completed broadcast starts MainActivity with BootUpReceiver's
 * booting extra set, and setting up MainActivity loads the bundled specs page, writes the
 * screen-off timeout and starts ScreenSaverService.
 */
package com.velranix.zte.grandxplus.screensaver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.velranix.screensaver.ScreenSaverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bootCompletedStartsMainActivity() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to its receivers before the queue is read.
		shadowOf(getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// The false default makes a missing extra fail the check.
		assertTrue(started.getBooleanExtra(BootUpReceiver.KEY_IS_BOOTING, false));
	}

	@Test
	public void mainActivityShowsSpecsSetsTimeoutAndStartsService() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		WebView webView = (WebView) activity.findViewById(R.id.webView1);
		assertEquals("file:///android_asset/specs.html", shadowOf(webView).getLastLoadedUrl());
		// The system setting is in milliseconds, so 30000 is a 30-second timeout.
		assertEquals(30000, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout"));
		assertEquals(ScreenSaverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
