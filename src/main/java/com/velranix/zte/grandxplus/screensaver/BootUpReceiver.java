/*
 * Starts MainActivity in a new task for any broadcast this receiver gets, whatever its action,
 * adding KEY_IS_BOOTING set to true as an extra.
 */
package com.velranix.zte.grandxplus.screensaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootUpReceiver extends BroadcastReceiver {
	
	public static String KEY_IS_BOOTING = "isBootingKey";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("BootUpReceiver", "Receiver got action: " + intent.getAction());
        Intent i = new Intent(context, MainActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        // A receiver's context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        i.putExtra(KEY_IS_BOOTING, true); // This lets the Main Activity know that we're booting up.
        
        context.startActivity(i);
	}

}
