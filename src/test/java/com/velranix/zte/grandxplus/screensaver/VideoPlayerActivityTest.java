/*
 * Builds VideoPlayerActivity from different intents and checks what the extras control: which clip
 * plays, looping, the title, the hidden bars, what a tap does, and where the stop button and the
 * end of a clip lead. Assertions read package-visible members such as mVideoView, mStopButton and
 * mEnableLooping, which is why the test shares the activity's package. Timed behaviour is driven
 * by idling the main looper for the activity's own interval constants.
 */
package com.velranix.zte.grandxplus.screensaver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	/**
	 * The two bars hidden on the video view; masking with this value ignores every other
	 * visibility bit.
	 */
	private static final int HIDDEN = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	private VideoPlayerActivity play(Intent intent) {
		return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
	}

	private Intent clip() {
		// Names the screensaver clip and MainActivity as the stop target, without any looping
		// extra.
		return new Intent().putExtra("filename", "screensaver").putExtra("stopActivity", MainActivity.class.getName());
	}

	private ShadowVideoView video(VideoPlayerActivity player) {
		return shadowOf(player.mVideoView);
	}

	private void assertStoppedToMainActivity(VideoPlayerActivity player) {
		assertTrue(player.isFinishing());
		assertEquals(VideoPlayerActivity.RESULT_CODE_FINISHED, shadowOf(player).getResultCode());
		assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noExtrasLoopsScreensaverWithBarsHiddenAndStopsToMainActivity() {
		// A null intent carries no extras, so this shows the defaults: the looping screensaver
		// resource, a hidden title and hidden bars.
		VideoPlayerActivity player = play(null);

		assertEquals("android.resource://" + player.getPackageName() + "/" + R.raw.screensaver, video(player).getVideoURIString());
		assertTrue(player.mEnableLooping);
		assertEquals(View.INVISIBLE, player.findViewById(R.id.TextView_title).getVisibility());
		assertEquals(HIDDEN, player.mVideoView.getSystemUiVisibility() & HIDDEN);
		assertFalse(player.getActionBar().isShowing());

		player.mStopButton.performClick();
		assertStoppedToMainActivity(player);
	}

	@Test
	public void extrasSetTheTitleAndNoFilenameFinishes() {
		VideoPlayerActivity player = play(clip().putExtra("titleHtml", "<b>Clip</b>").putExtra("enableTitle", true));
		TextView title = (TextView) player.findViewById(R.id.TextView_title);
		// The HTML title is shown as plain text, so the bold tags are gone from the displayed
		// string.
		assertEquals("Now playing: Clip", title.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());

		// Without a filename, the activity finishes at once with RESULT_CODE_FINISHED.
		VideoPlayerActivity unnamed = play(new Intent().putExtra("enableTitle", false));
		assertTrue(unnamed.isFinishing());
		assertEquals(VideoPlayerActivity.RESULT_CODE_FINISHED, shadowOf(unnamed).getResultCode());
	}

	@Test
	public void stopActivityThatNamesNoClassLeavesThePlayerRunning() {
		// A stop target that names no loadable class makes the stop button do nothing: it neither
		// finishes the player nor launches anything.
		VideoPlayerActivity player = play(clip().putExtra("stopActivity", "no.such.Activity"));
		player.mStopButton.performClick();

		assertFalse(player.isFinishing());
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	@Test
	public void endOfVideoLoopsOrStops() throws Exception {
		DataSource source = DataSource.toDataSource("clip.mp4");
		// MediaInfo gives the clip a 3000 ms duration and no preparation delay. Registering it
		// lets setDataSource accept the source.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayer mediaPlayer = new MediaPlayer();
		shadowOf(mediaPlayer).setDataSource(source);
		shadowOf(mediaPlayer).setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
		VideoPlayerActivity looping = play(null);
		// With looping on, completion restarts playback, so the player moves from
		// PLAYBACK_COMPLETED to STARTED.
		video(looping).getOnCompletionListener().onCompletion(mediaPlayer);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
		assertFalse(looping.isFinishing());

		VideoPlayerActivity once = play(clip());
		// clip() turns on no looping, so completion stops the video and takes the stop path.
		video(once).getOnCompletionListener().onCompletion(mediaPlayer);
		assertEquals(ShadowVideoView.STOP, video(once).getCurrentVideoState());
		assertStoppedToMainActivity(once);
	}

	@Test
	public void playPauseToggleAndUserSeek() {
		VideoPlayerActivity player = play(clip());
		ToggleButton playButton = (ToggleButton) player.findViewById(R.id.Button_play);
		// The toggle is checked while playback is paused: the first click starts playback and
		// clears it, and the second click pauses and sets it.
		playButton.performClick();
		assertTrue(player.mVideoView.isPlaying());
		assertFalse(playButton.isChecked());
		playButton.performClick();
		assertFalse(player.mVideoView.isPlaying());
		assertTrue(playButton.isChecked());

		playButton.performClick();
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.SeekBar);
		seekBar.setMax(3000);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
		// Grabbing the seek bar pauses playback and hides the play button until the touch ends.
		seek.onStartTrackingTouch(seekBar);
		assertFalse(player.mVideoView.isPlaying());
		assertEquals(View.INVISIBLE, playButton.getVisibility());
		// A user change to 1500 is applied on release: the video seeks there, playback resumes and
		// the button returns.
		seek.onProgressChanged(seekBar, 1500, true);
		seek.onStopTrackingTouch(seekBar);
		assertEquals(1500, player.mVideoView.getCurrentPosition());
		assertTrue(player.mVideoView.isPlaying());
		assertEquals(View.VISIBLE, playButton.getVisibility());
		// Moving the video without using the seek bar shows the periodic update: one
		// SEEK_BAR_UPDATE_INTERVAL later, the bar reads 2500.
		player.mVideoView.seekTo(2500);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(VideoPlayerActivity.SEEK_BAR_UPDATE_INTERVAL));
		assertEquals(2500, seekBar.getProgress());
	}

	@Test
	public void tapFinishesOrShowsTheBarsForTheInterval() {
		VideoPlayerActivity finishing = play(clip().putExtra("enableClickFinish", true));
		finishing.mVideoView.performClick();
		assertTrue(finishing.isFinishing());

		VideoPlayerActivity player = play(clip().putExtra("enableNavigation", true).putExtra("enableActionBar", true));
		// Lets any bar display started during setup run out, so the tap below is what shows the
		// bars.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(VideoPlayerActivity.UI_DISPLAY_INTERVAL));
		player.mVideoView.performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(player.isFinishing());
		assertEquals(0, player.mVideoView.getSystemUiVisibility() & HIDDEN);
		assertTrue(player.getActionBar().isShowing());

		// One more full interval after the tap hides the bars and the action bar again.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(VideoPlayerActivity.UI_DISPLAY_INTERVAL));
		assertEquals(HIDDEN, player.mVideoView.getSystemUiVisibility() & HIDDEN);
		assertFalse(player.getActionBar().isShowing());
	}

	@Test
	public void mainActivityLaunchersStartThePlayerForRequest100() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// launchVideoPlayer plays once and returns to MainActivity, while launchScreenSaver below
		// loops and names no stop target. Both use REQUEST_CODE_PLAYBACK.
		main.launchVideoPlayer("clip");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(VideoPlayerActivity.REQUEST_CODE_PLAYBACK, started.requestCode);
		assertEquals(VideoPlayerActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("clip", started.intent.getStringExtra("filename"));
		assertFalse(started.intent.getBooleanExtra("enableLooping", true));
		assertEquals(MainActivity.class.getCanonicalName(), started.intent.getStringExtra("stopActivity"));

		main.launchScreenSaver();
		started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(VideoPlayerActivity.REQUEST_CODE_PLAYBACK, started.requestCode);
		assertEquals("screensaver", started.intent.getStringExtra("filename"));
		assertTrue(started.intent.getBooleanExtra("enableLooping", false));
		assertNull(started.intent.getStringExtra("stopActivity"));
	}
}
