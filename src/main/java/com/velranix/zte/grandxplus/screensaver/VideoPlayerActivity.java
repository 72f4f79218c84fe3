package com.velranix.zte.grandxplus.screensaver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.velranix.android.util.SystemUiHider;

import java.io.IOException;

public class VideoPlayerActivity extends Activity {
  private static final String TAG = "VideoPlayerActivity";
  public final static String BUNDLE_KEY_ENABLE_ACTION_BAR = "enableActionBar";
  public final static String BUNDLE_KEY_FILENAME = "filename";
  public final static String BUNDLE_KEY_TITLE_HTML = "titleHtml";
  public final static String BUNDLE_KEY_ENABLE_TITLE = "enableTitle";
  public final static String BUNDLE_KEY_ENABLE_NAVIGATION = "enableNavigation";
  public final static String BUNDLE_KEY_ENABLE_LOOPING = "enableLooping";
  // Supplies activity name to send intent to when video finishes or user presses stop button.
  // Name should be fully-qualified, i.e. with the package name prefix.
  public final static String BUNDLE_KEY_STOP_ACTIVITY = "stopActivity";
  public final static String BUNDLE_KEY_ENABLE_CLICK_FINISH = "enableClickFinish";
  public final static int UI_DISPLAY_INTERVAL = 3000;       // Update display at least this often (in ms).
  public final static int REQUEST_CODE_PLAYBACK = 100;      // This is the request code we provide to the intent, which then echos this back to us.
  public final static int RESULT_CODE_FINISHED = 100;       // This is the result code we expect from the intent when the playback of the file has finished.
  public final static int STATE_SHOW_PLAY_ICON = 1;         // Show play image. This is just an identifier, which has no reference to resource ID of icon.
  public final static int STATE_SHOW_PAUSE_ICON = 0;        // Show pause image
  public static final int SEEK_BAR_UPDATE_INTERVAL = 1000;
  
  protected Content mVideoView;
  protected View mStopButton;
  protected boolean mEnableActionBar = true;        // Show action bar?
  protected boolean mEnableNavigation = true;       // Show nav bar?
  protected boolean mEnableTitle = true;            // Show title?
  protected boolean mEnableLooping = false;         // Loop?
  protected boolean mEnableClickFinish = false;        // Finish when screen clicked?
  protected Uri mCurrentVideoUri = null;
  protected String mStopActivity = null;            // Activity to switch to when video is stopped
  
  public void onVideoStop() {
    // After video playback has stopped or user has pressed stop button, send activity for which
    // name was supplied by client, unless was not supplied, in which case do nothing.
    if (mStopActivity != null) {
      Class<?> stopActivityClass;
      try {
        // If the name does not resolve, this activity is left running and no new activity is
        // started.
        stopActivityClass = Class.forName(mStopActivity);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        return;
      }

      finish();
      Intent i = new Intent(this, stopActivityClass);

      // Clear Android activity stack
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

      startActivity(i);
    }
  }

  @SuppressLint("InlinedApi")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Let the application handle common setup.
    ((MainApplication)this.getApplicationContext()).handleOnCreate(this, savedInstanceState);

    // requestFeature must run before setContentView, which comes later in this method; after
    // content is set the window rejects it.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }
    // Show even when the screen is locked
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    // In case no extras were supplied.
    Bundle extras = getIntent().getExtras();
    if (extras == null) {
      // Default to playing the screensaver video on a continuous loop.
      Intent extraIntent = new Intent();
      // Clear Android activity stack
      extraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

      extraIntent.putExtra(BUNDLE_KEY_ENABLE_ACTION_BAR, false);
      extraIntent.putExtra(BUNDLE_KEY_ENABLE_NAVIGATION, false);
      extraIntent.putExtra(BUNDLE_KEY_ENABLE_TITLE, false);
      extraIntent.putExtra(BUNDLE_KEY_FILENAME, "screensaver");
      extraIntent.putExtra(BUNDLE_KEY_ENABLE_LOOPING, true);
      // For example, this resolves to "com.velranix.zte.grandxplus.screensaver.MainActivity",
      // which onVideoStop loads with Class.forName.
      extraIntent.putExtra(BUNDLE_KEY_STOP_ACTIVITY, this.getClass().getPackage().getName() + ".MainActivity");
      // Defaults are built as intent extras so the reads below follow the same path whether or not
      // the caller supplied extras.
      extras = extraIntent.getExtras();
    }

    // A missing key falls back to the second argument, so callers only need to pass the settings
    // they change.
    mEnableActionBar = extras.getBoolean(BUNDLE_KEY_ENABLE_ACTION_BAR, true);
    mEnableNavigation = extras.getBoolean(BUNDLE_KEY_ENABLE_NAVIGATION, true);
    mEnableTitle = extras.getBoolean(BUNDLE_KEY_ENABLE_TITLE, true);
    mEnableLooping = extras.getBoolean(BUNDLE_KEY_ENABLE_LOOPING, false);
    mEnableClickFinish = extras.getBoolean(BUNDLE_KEY_ENABLE_CLICK_FINISH, false);
    mStopActivity = extras.getString(BUNDLE_KEY_STOP_ACTIVITY);

    String filename = extras.getString(BUNDLE_KEY_FILENAME);
    String titleHtml = extras.getString(BUNDLE_KEY_TITLE_HTML);

    // Without a filename nothing is played, and finish() still reports RESULT_CODE_FINISHED to the
    // caller.
    if (filename == null) {
      Log.d(TAG, "No video filename supplied");
      this.finish();
      return;
    }

    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.video_player);

    mStopButton = findViewById(R.id.Button_stop);

    // The layout must declare this id as a VideoPlayerActivity.Content, or this cast fails.
    mVideoView = (Content) findViewById(R.id.VideoView);
    mVideoView.init(this, 
        ((TextView)findViewById(R.id.TextView_title)),
        ((ToggleButton)findViewById(R.id.Button_play)),
        ((SeekBar)findViewById(R.id.SeekBar)));
    
    // These immersive flags hide the navigation bar while keeping the layout stable when the bars
    // appear or disappear.
    mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_IMMERSIVE);

    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        // When looping, the player restarts from the beginning here instead of ending, so
        // onVideoStop is never reached.
        if (mEnableLooping) {
          mediaPlayer.start();
          // A seek bar update that ran as the video ended has stopped its chain; start it again.
          mVideoView.mSeekBar.removeCallbacks(mVideoView.mUpdateSeekViewRunnable);
          mVideoView.mSeekBar.post(mVideoView.mUpdateSeekViewRunnable);
        } else {
          // Playback is stopped before the stop activity is launched, so the video does not keep
          // running behind it.
          mVideoView.stopPlayback();
          // Send message to stop
          onVideoStop();
        }
      }
    });

    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Error (-38, -20) may occur in MediaPlayer when file is being played in repeat mode.
        // Just reset so will repeat.
        if ((what == -38) || (extra == -20)) {
          mediaPlayer.reset();
          // Need setDataSource and prepare too
          try {
            mediaPlayer.setDataSource(getApplicationContext(), mCurrentVideoUri);
          } catch (IllegalArgumentException e) {
            e.printStackTrace();
          } catch (IllegalStateException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
          try {
            mediaPlayer.prepare();
          } catch (IllegalStateException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          Log.e(TAG, "Error (" + what + ", " + extra + ")");
        }
        // Record that we handled the error (by returning true) so that onCompletion won't be called afterwards.
        return true;
      }
    });

    // Starts the video once the VideoView is ready.
    mVideoView.playRawVideo(filename, titleHtml);
  }


  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (mVideoView != null) {
      // This runs only for changes the activity handles itself; other changes recreate the
      // activity instead.
      mVideoView.invalidate();
    }
  }
  
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  protected void onResume() {
    super.onResume();
    ((MainApplication)this.getApplicationContext()).handleOnResume(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    ((MainApplication)this.getApplicationContext()).handleOnStop(this);
  }
  
  @Override
  protected void onUserLeaveHint() {
    // This is called when the Home key is pressed, but not when the Back key is pressed.
    finish();
    super.onUserLeaveHint();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    Log.d(TAG, "Got onWindowFocusChanged event.");
    super.onWindowFocusChanged(hasFocus);
    ((MainApplication)this.getApplicationContext()).handleOnWindowFocusChanged(this, hasFocus);
  }

  /**
   * Every exit, including Home, a stop, or a missing filename, reports RESULT_CODE_FINISHED with
   * an empty data intent.
   */
  @Override
  public void finish() {
    Intent data = new Intent();
    setResult(RESULT_CODE_FINISHED, data);
    super.finish();
  }


  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static class Content extends VideoView implements SystemUiHider.OnVisibilityChangeListener,
      View.OnClickListener,
      ActionBar.OnMenuVisibilityListener, MediaController.MediaPlayerControl {

    private static final int HIDER_FLAGS = 6;
    VideoPlayerActivity mActivity;
    TextView mTitleTextView;
    ToggleButton mPlayButton;
    MediaPlayer mMediaPlayer;
    SeekBar mSeekBar;
    boolean mPaused;
    SystemUiHider mSystemUiHider;
    boolean mNavVisible;
    int mLastSystemUiVis;
    boolean mAddedMenuListener;

    boolean mMenusOpen;
    Runnable mNavHider = new Runnable() {
      @Override public void run() {
        requestNavVisibility(false);
      }
    };

    void requestNavVisibility(boolean visible) {
      mNavVisible = visible;
      boolean showNavigation = visible && mActivity.mEnableNavigation;
      boolean showActionBar = visible && mActivity.mEnableActionBar;
      // The layout flags that onCreate sets stay; the bars themselves show only when enabled.
      int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      if (!showNavigation) {
        newVis |= View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE;
      }
      setSystemUiVisibility(newVis);
      ActionBar actionBar = mActivity.getActionBar();
      if (actionBar != null) {
        if (showActionBar) {
          actionBar.show();
        } else {
          actionBar.hide();
        }
      }
      // While the video plays and no menu is open, shown bars hide again after the interval.
      removeCallbacks(mNavHider);
      if ((showNavigation || showActionBar) && !mPaused && !mMenusOpen) {
        postDelayed(mNavHider, UI_DISPLAY_INTERVAL);
      }
    }

    public Content(Context context, AttributeSet attrs) {
      super(context, attrs);

      // The context must be an Activity, so this view can only be inflated from an activity's
      // layout.
      mSystemUiHider = SystemUiHider.getInstance((Activity)context, this, HIDER_FLAGS);
      mSystemUiHider.setup();
      mSystemUiHider.setOnVisibilityChangeListener(this);

      setOnClickListener(this);
    }

    /**
     * Caller should invoke this after instantiating a Content to set up the VideoView.
     * @param activity
     */
    public void init(VideoPlayerActivity activity, TextView titleTextView, ToggleButton playButton, SeekBar seekBar) {
      mActivity = activity;
      mTitleTextView = titleTextView;
      mPlayButton = playButton;
      mSeekBar = seekBar;

      mPlayButton.setOnClickListener(this);
      updatePlayPauseButton(STATE_SHOW_PAUSE_ICON);

      if (activity.mStopButton != null) {
        // Set onClick action for the stop button
        mActivity.mStopButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            stopPlayback();
            mActivity.onVideoStop();
          }
        });
      }

      mPlayButton.setOnClickListener(new View.OnClickListener() {
        // Toggle play/pause
        @Override
        public void onClick(View view) {
          if (isPlaying()) {
            pause();
          } else {
            start();
          }
        }
      });
      mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        // Remembers whether the video was playing when the drag began, so it resumes only in that
        // case.
        boolean mWasPlaying = false;
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
          if (mWasPlaying) {
            // Was playing at beginning of seek: start playback at new point.
            start();
          }
          mPlayButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
          mWasPlaying = isPlaying();
          if (isPlaying()) {
            // Pause while seeking
            pause();
          }
          mPlayButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
          // Only drags by the user seek the video; the runnable's own setProgress calls arrive
          // with fromUser false, so they never feed back into seekTo.
          if (fromUser) {
            seekTo(progress);
          }
        }
      });

    }

    @Override
    public void start() {
      super.start();
      // The icon follows the actual player state after the call, so a start that has not taken
      // effect leaves the play icon showing.
      if (isPlaying()) {
        updatePlayPauseButton(STATE_SHOW_PAUSE_ICON);
        // The seek bar's update chain ends while paused, so playback starts it again.
        mSeekBar.removeCallbacks(mUpdateSeekViewRunnable);
        mSeekBar.post(mUpdateSeekViewRunnable);
      } else {
        updatePlayPauseButton(STATE_SHOW_PLAY_ICON);
      }
    }

    @Override
    public void pause() {
      super.pause();
      if (isPlaying()) {
        updatePlayPauseButton(STATE_SHOW_PAUSE_ICON);
      } else {
        updatePlayPauseButton(STATE_SHOW_PLAY_ICON);
      }
    }

    @Override protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      if (mActivity != null) {
        mAddedMenuListener = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          ActionBar actionBar = mActivity.getActionBar();
          if (actionBar != null) {
            actionBar.addOnMenuVisibilityListener(this);
          }
        }
      }
    }

    @Override protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      if (mAddedMenuListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          ActionBar actionBar = mActivity.getActionBar();
          if (actionBar != null) {
            actionBar.removeOnMenuVisibilityListener(this);
          }
        }
      }
    }

    @Override public void onVisibilityChange(boolean visible) {
      requestNavVisibility(visible);
    }

    /**
     * Resets the play/pause UI when the window's visibility changes.
     *
     */
    @Override protected void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      // Any window visibility change forces the playing state and icon, whatever the player is
      // actually doing.
      updatePlayPauseButton(STATE_SHOW_PAUSE_ICON);
    }

    // Click
    @Override public void onClick(View v) {
      Log.d(TAG, "Click");
      if (v == mPlayButton) {
        if (mPaused) {
          updatePlayPauseButton(STATE_SHOW_PLAY_ICON);
        } else {
          updatePlayPauseButton(STATE_SHOW_PAUSE_ICON);
        }
      } else if (mActivity.mEnableClickFinish) {
        mActivity.finish();
      } else {
        requestNavVisibility(true);
      }
    }

    @Override public void onMenuVisibilityChanged(boolean isVisible) {
      mMenusOpen = isVisible;
      requestNavVisibility(true);
    }

    /**
     * Update play/pause UI to match passed state.
     * @param state STATE_SHOW_PLAY_ICON or STATE_SHOW_PAUSE_ICON
     */
    void updatePlayPauseButton(int state) {
      // Only STATE_SHOW_PAUSE_ICON means playing. Any other value is treated as paused and leaves
      // the toggle checked.
      if (state == STATE_SHOW_PAUSE_ICON) {
        // Playing
        mPaused = false;
        mPlayButton.setChecked(false);
      } else {
        // Paused
        mPaused = true;
        mPlayButton.setChecked(true);
      }

      // Always request nav visibility
      requestNavVisibility(true);

      // Prevent sleep if we're playing
      setKeepScreenOn(!mPaused);
    }
    Runnable mUpdateSeekViewRunnable = new Runnable() {
      @Override
      public void run() {
        if (mSeekBar != null) {
          mSeekBar.setProgress(getCurrentPosition());
        }
        // The runnable reposts itself every SEEK_BAR_UPDATE_INTERVAL ms, and only while playing.
        // The chain ends as soon as isPlaying() is false, until start() or a loop posts it again.
        if (isPlaying()) {
          mSeekBar.postDelayed(mUpdateSeekViewRunnable, SEEK_BAR_UPDATE_INTERVAL);
        }
      }      
    };
    
    protected void playRawVideo(String filename, String titleHtmlString) {
      // Get the movie and play it
      // Show now playing message
      if ((titleHtmlString != null) && !(titleHtmlString.equals("")) && (mActivity.mEnableTitle)) {
        // The title is appended after the now_playing string and a colon, then parsed as HTML, so
        // markup in the title is rendered.
        String nowPlayingHtmlString = getResources().getText(R.string.now_playing) + ": " + titleHtmlString;
        Spanned nowPlayingHtml = Html.fromHtml(nowPlayingHtmlString);
        mTitleTextView.setText(nowPlayingHtml);
        mTitleTextView.setVisibility(View.VISIBLE);
      } else {
        mTitleTextView.setText("");
        mTitleTextView.setVisibility(View.INVISIBLE);
      }

      Resources resources = getResources();
      String pkgName = this.getContext().getPackageName();
      int resourceId = resources.getIdentifier(filename, "raw", pkgName);
      String uriString = "android.resource://" + pkgName + "/" + resourceId;
      // Kept on the activity so the error listener can reload the same resource after a reset.
      mActivity.mCurrentVideoUri = Uri.parse(uriString);

      MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override public void onPrepared(MediaPlayer mediaPlayer) {
          mMediaPlayer = mediaPlayer;
          mSeekBar.setProgress(0);
          // The seek bar counts in milliseconds. For example, a 30 s video gives a max of 30000,
          // and the bar moves about 1000 per update.
          mSeekBar.setMax(mediaPlayer.getDuration());
          mSeekBar.postDelayed(mUpdateSeekViewRunnable, SEEK_BAR_UPDATE_INTERVAL);
          mediaPlayer.start();
          updatePlayPauseButton(STATE_SHOW_PAUSE_ICON);
        }
      };
      // The listener is set before the URI, so it is in place when preparation completes and
      // starts playback.
      setOnPreparedListener(onPreparedListener);
      setVideoURI(mActivity.mCurrentVideoUri);
    }
    
  }
}
