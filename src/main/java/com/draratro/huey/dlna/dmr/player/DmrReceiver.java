/*
 * Receives broadcast Intents that carry a command and forwards each one to the DmrController for
 * the Intent's InstanceID. Interpreting the command is left to that controller's dispatchIntent,
 * and a subclass supplies getController.
 */
package com.draratro.huey.dlna.dmr.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.huey.dlna.Log;

/**
 * The DmrReceiver is a broadcast receiver that receives commands
 * through Broadcast Intents.
 * Each received Intent is then forwarded to the appropriate
 * {@link DmrController} for processing.
 */
public class DmrReceiver extends BroadcastReceiver {
    private static final String TAG = "Huey";
	
    /**
     * Returns the controller for given InstanceID.
     * 
     * @param iid The InstanceID for which the controller is to be retrieved.
     * @return A {@link DmrController} for the given InstanceID.
     */
	protected DmrController getController(int iid) { return null; }

	/**
     * Receives the Broadcast Intent, does basic intent validation checking
     * and invokes the appropriate method of {@link DmrController}.
     * 
     * intent must have a non-empty String extra "command".
     */
	@Override
	public void onReceive(Context context, Intent intent) {		
		String command = intent.getStringExtra("command");
		// Intents without a non-empty command extra are logged and dropped before any controller
		// is looked up.
		if (command == null || command.length() == 0) {
			Log.e(TAG, "onReceive: Ignore intent with empty command");
			return;
		}
		
		// The InstanceID that follows is read as a long extra and narrowed to int, falling back to
		// 0 when absent; the whole Intent, not just the command, then goes to that controller.
		Log.d(TAG, "onReceive: "+intent.getAction()+": "+command);
		
		// Default InstanceID should be 0
		int iid = (int) intent.getLongExtra("instanceId", 0);
		
		// Dispatch intent to appropriate DmrController instance
		getController(iid).dispatchIntent(context, intent);
	}
	
}
