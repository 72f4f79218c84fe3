/*
 * Declares an empty Activity subclass with no behaviour of its own.
 */
package com.velranix.zte.grandxplus.screensaver;

import android.app.Activity;

public class MainMenuActivity extends Activity {

}
