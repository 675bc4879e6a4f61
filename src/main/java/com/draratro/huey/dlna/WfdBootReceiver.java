/*
 * Broadcast receiver that starts WfdService when the device finishes booting and stops it on
 * shutdown. The service Intent is built from the context of another package, which must be
 * installed or nothing is done.
 */
package com.draratro.huey.dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WfdBootReceiver extends BroadcastReceiver {
    private final String TAG = "WfdBootReceiver";
    private final String HUEY_PACKAGE = "com.draratro.huey.dlna.module";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "WfdBootReceiver: onReceive called ");
        if (context == null || intent == null)
            return;

        Context huey_module;
        try {
            // Flags of 0 request a plain package context; if the package is not found the receiver
            // logs and returns before either action is checked.
            huey_module = context.createPackageContext(HUEY_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"startUpnpServiceCp: Can not find package: " + HUEY_PACKAGE);
            return;
        }

        // Actions are compared ignoring case, and the two checks are independent, so at most one
        // matches a given Intent.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            Log.e(TAG, "WfdBootReceiver: onReceive ACTION_BOOT_COMPLETED called ");
            // Built from the package context, so the component names that package with the
            // WfdService class.
            Intent wsIntent = new Intent(huey_module, WfdService.class);
            context.startService(wsIntent);
        }

        if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_SHUTDOWN")) {
            Log.e(TAG, "WfdBootReceiver: onReceive ACTION_SHUTDOWN called ");
            Intent wsIntent = new Intent(huey_module, WfdService.class);
            context.stopService(wsIntent);
        }
    }
}
