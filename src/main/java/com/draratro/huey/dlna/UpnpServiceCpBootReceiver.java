/*
 * Starts StartUpnpServiceCp when boot completes and stops it on shutdown. It reaches the service
 * through a context created for the module package.
 */
package com.draratro.huey.dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class UpnpServiceCpBootReceiver extends BroadcastReceiver {

	private final String TAG = "UpnpServiceCpBootReceiver";
	private final String HUEY_PACKAGE = "com.draratro.huey.dlna.module";
	protected IUpnpServiceCp mService;

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e(TAG, "UpnpServiceCpBootReceiver: onReceive called ");

		if(context == null || intent == null){
			return;
		}

		Context huey_module;
		// If the module package cannot be found, neither action is handled.
		try {
			huey_module = context.createPackageContext(
					HUEY_PACKAGE, Context.MODE_PRIVATE);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "start UpnpServiceCp: Can not find package: "+HUEY_PACKAGE);
			return;
		}
		// Actions are compared case-insensitively. The intent must carry an action, since
		// getAction() is used directly.
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
			Log.e(TAG, "UpnpServiceCpBootReceiver: onReceive ACTION_BOOT_COMPLETED called ");
			Intent upnpIntent = new Intent(huey_module, StartUpnpServiceCp.class);
			context.startService(upnpIntent);
		}
		// Uses the same component as the start path, so this stops the service started at boot.
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SHUTDOWN)) {
			Log.e(TAG, "UpnpServiceCpBootReceiver: onReceive ACTION_SHUTDOWN called ");
			Intent upnpIntent = new Intent(huey_module, StartUpnpServiceCp.class);
			context.stopService(upnpIntent);
		}
	}
}
