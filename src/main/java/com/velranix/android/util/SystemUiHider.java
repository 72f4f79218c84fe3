/*
 * Converts its own FLAG_FULLSCREEN and FLAG_HIDE_NAVIGATION bits to the matching View system UI
 * flags once, in the constructor. setup then applies those flags to the anchor view and passes
 * each later system UI change to the listener as a single visible flag. The listener is read at
 * each change, so it may be set before or after setup.
 */
package com.velranix.android.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides the system UI that its flags name on an anchor view, and tells a listener each time the
 * system UI shows or hides.
 */
public class SystemUiHider {

	/**
	 * Hides the status bar.
	 */
	private static final int FLAG_FULLSCREEN = 0x2;
	/**
	 * Hides the navigation bar.
	 */
	private static final int FLAG_HIDE_NAVIGATION = 0x4;

	public interface OnVisibilityChangeListener {
		void onVisibilityChange(boolean visible);
	}

	private final View mAnchorView;
	private final int mHideFlags;
	private OnVisibilityChangeListener mOnVisibilityChangeListener;

	/**
	 * The activity is not used, and every call builds a new hider.
	 */
	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		return new SystemUiHider(anchorView, flags);
	}

	protected SystemUiHider(View anchorView, int flags) {
		mAnchorView = anchorView;
		int hideFlags = 0;
		if ((flags & FLAG_FULLSCREEN) != 0) {
			hideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if ((flags & FLAG_HIDE_NAVIGATION) != 0) {
			hideFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		mHideFlags = hideFlags;
	}

	public void setup() {
		mAnchorView.setSystemUiVisibility(mHideFlags);
		mAnchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if (mOnVisibilityChangeListener != null) {
					// Visible is true only when no hidden flag remains set: with both flags asked
					// for, a visibility of just SYSTEM_UI_FLAG_FULLSCREEN still reports false.
					mOnVisibilityChangeListener.onVisibilityChange((visibility & mHideFlags) == 0);
				}
			}
		});
	}

	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		mOnVisibilityChangeListener = listener;
	}
}
