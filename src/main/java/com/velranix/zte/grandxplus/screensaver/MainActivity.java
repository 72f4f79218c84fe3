/*
 * Full-screen activity that shows a local HTML page in a WebView and passes its lifecycle events
 * to MainApplication. onCreate registers it as the current activity through handleOnCreate, which
 * also starts ScreenSaverService and wakes the screen. onResume calls handleOnResume and then
 * loads the page. onWindowFocusChanged lets the application finish a launch that the service
 * flagged. Two helpers start VideoPlayerActivity for a result, and both use one shared request
 * code.
 */
package com.velranix.zte.grandxplus.screensaver;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Got onCreate event.");
		super.onCreate(savedInstanceState);  
		// requestWindowFeature must run before setContentView, or Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The status bar is hidden twice: once through the decor view's system UI flag and once
		// through the window's FLAG_FULLSCREEN.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
 	    setContentView(R.layout.activity_main);
 	    ((MainApplication)this.getApplicationContext()).handleOnCreate(this, savedInstanceState);

		// Get the usable and the real screen size (including areas not actually available for use by applications)
		DisplayMetrics metrics = new DisplayMetrics();
		// getMetrics gives only the area open to apps, without system bars. The call below
		// overwrites the same object with the full display size, so the usable values must be read
		// first.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int usableWidth = metrics.widthPixels;
		int usableHeight = metrics.heightPixels;
		Log.d(TAG, "Usable dimensions = " + String.valueOf(usableWidth) + ":" + String.valueOf(usableHeight));
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int realWidth = metrics.widthPixels;
		int realHeight = metrics.heightPixels;	
		Log.d(TAG, "Real dimensions = " + String.valueOf(realWidth) + ":" + String.valueOf(realHeight));
				
	}

	@Override
	public void onStop() {
		Log.d(TAG, "Got onStop event.");
	
		// Finishes whichever activity last registered through setCurrentActivity, which is this
		// one after its own onCreate, so a stopped activity is not kept in the back stack.
		Activity a = MainApplication.getCurrentActivity();
		a.finish();
		
		super.onStop();
	}
	
	@Override
	public void onResume(){
		Log.d(TAG, "Got onResume event.");
		super.onResume();
		((MainApplication)this.getApplicationContext()).handleOnResume(this);
		// Runs on every resume, so the page is reloaded each time the activity comes back to the
		// front.
		initInterface();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		Log.d(TAG, "Got onWindowFocusChanged event.");
		super.onWindowFocusChanged(hasFocus);
		((MainApplication)this.getApplicationContext()).handleOnWindowFocusChanged(this, hasFocus);
	}
	
	
	protected void initInterface() {
		// setWebContentsDebuggingEnabled exists only from API 19, hence the version check; it is a
		// static switch for every WebView in the process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			WebView.setWebContentsDebuggingEnabled(true);
		}
		
		WebView webView = (WebView) findViewById(R.id.webView1);
	    WebSettings webSettings = webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    // Wide viewport mode lets the page's viewport meta tag set the layout width.
	    webSettings.setUseWideViewPort(true);
	    webView.loadUrl("file:///android_asset/specs.html");

	}
	


	protected void launchVideoPlayer(String fileName){
		Log.d(TAG, "Lauunching video...");
		
		// Plays the file once, unlike launchScreenSaver, which passes true.
		final boolean LOOPING = false;
		
		Intent i = new Intent(this, VideoPlayerActivity.class);
		// setFlags replaces all earlier flags. NO_USER_ACTION stops the normal onUserLeaveHint
		// call on this activity as the player comes to the front.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		i.putExtra("enableActionBar", false);
		i.putExtra("enableNavigation", false);
		i.putExtra("enableTitle", false);

		i.putExtra("filename", fileName);
		i.putExtra("enableLooping", LOOPING);
		// Only this helper sends stopActivity, carrying this class's full name.
		i.putExtra("stopActivity", this.getClass().getCanonicalName());
		// The request code is shared with launchScreenSaver. Finishing it first closes any player
		// this activity started earlier.
		finishActivity(VideoPlayerActivity.REQUEST_CODE_PLAYBACK);
		startActivityForResult(i, VideoPlayerActivity.REQUEST_CODE_PLAYBACK);
	}

	protected void launchScreenSaver(){
		Log.d(TAG, "Lauunching screensaver...");
		
		// Same name as the raw resource R.raw.screensaver.
		final String FILENAME = "screensaver";
		final boolean LOOPING = true;
		
		Intent i = new Intent(this, VideoPlayerActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		i.putExtra("enableActionBar", false);
		i.putExtra("enableNavigation", false);
		i.putExtra("enableTitle", false);

		i.putExtra("filename", FILENAME);
		i.putExtra("enableLooping", LOOPING);
		finishActivity(VideoPlayerActivity.REQUEST_CODE_PLAYBACK);
		startActivityForResult(i, VideoPlayerActivity.REQUEST_CODE_PLAYBACK);
	}

}
