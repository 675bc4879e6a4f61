/*
 * A started service that launches the UPnP control-point service from a separate module package
 * and binds to it. onCreate creates a package context for that module and starts UpnpServiceCp
 * with settings from getUpnpIntentData. onStart binds to it once, and mConnection stores the
 * binder interface in mService. onDestroy unbinds and stops it. onStart depends on the module
 * context that onCreate leaves in mHueyModule and does nothing without it.
 */
package com.draratro.huey.dlna;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import java.io.IOException;
import java.net.ServerSocket;

public class StartUpnpServiceCp extends Service {

	public static final String TAG = "StartUpnpServiceCp";
	/**
	 * Package whose context is used to build every UpnpServiceCp intent here.
	 */
	private final String HUEY_PACKAGE = "com.draratro.huey.dlna.module";

	/**
	 * Set by mConnection when the bind completes and cleared on disconnect. When it is non-null,
	 * onStart returns at once and onDestroy unbinds.
	 */
	private IUpnpServiceCp mService;
	Context mHueyModule;

	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate");

		// Equal to getUpnpIntentData's fixed prefix, so the model name extras come out as that
		// prefix alone.
		String modelname = "BRAVIA ";

		try {
			mHueyModule = createPackageContext(HUEY_PACKAGE, Context.MODE_PRIVATE);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "start UpnpServiceCp: Can not find package: "+HUEY_PACKAGE);
			return;
		}
		if (mHueyModule == null) {
			Log.e(TAG, "cannot create package context: "+HUEY_PACKAGE);
			return;
		}

		Intent upnpIntent = new Intent(mHueyModule, UpnpServiceCp.class);

		// Builds the settings in a throwaway intent, then copies the listed extras one by one into
		// the intent that starts the service.
		Intent intn = getUpnpIntentData(mHueyModule, modelname);
		Bundle modelInfo = intn.getExtras();
		upnpIntent.putExtra(UpnpServiceCp.DEVICE_LISTUP_MODE, modelInfo.getString(UpnpServiceCp.DEVICE_LISTUP_MODE));
		upnpIntent.putExtra(UpnpServiceCp.XAV_CLIENT_INFO_AV, modelInfo.getString(UpnpServiceCp.XAV_CLIENT_INFO_AV));
		upnpIntent.putExtra(UpnpServiceCp.XAV_CLIENT_INFO_CN, modelInfo.getString(UpnpServiceCp.XAV_CLIENT_INFO_CN));
		upnpIntent.putExtra(UpnpServiceCp.XAV_CLIENT_INFO_MN, modelInfo.getString(UpnpServiceCp.XAV_CLIENT_INFO_MN));
		upnpIntent.putExtra(UpnpServiceCp.XAV_CLIENT_INFO_MV, modelInfo.getString(UpnpServiceCp.XAV_CLIENT_INFO_MV));
		upnpIntent.putExtra(UpnpServiceCp.XAV_PHYSICAL_UNIT_INFO_PA, modelInfo.getString(UpnpServiceCp.XAV_PHYSICAL_UNIT_INFO_PA));
		upnpIntent.putExtra(UpnpServiceCp.NETWORK_INTERFACE, modelInfo.getString(UpnpServiceCp.NETWORK_INTERFACE));

		startService(upnpIntent);
	}

	@Override
	public final void onStart(Intent intent, int startId) {
		Log.d(TAG, "onStart()");
		if (mService != null) {
			// Has already started
			return;
		}

		// Null here means onCreate returned early, so no bind is attempted.
		if (mHueyModule == null) {
			Log.e(TAG, "no package context: "+HUEY_PACKAGE);
			return;
		}
		Intent i = new Intent(mHueyModule, UpnpServiceCp.class);
		bindService(i, mConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		if (mService != null) {
			unbindService(mConnection);
		}
		try {
			// Creates the module context again rather than reusing mHueyModule, then stops
			// UpnpServiceCp through it.
			mHueyModule = createPackageContext(HUEY_PACKAGE, Context.MODE_PRIVATE);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "startUpnpServiceCp: Can not find Huey package");
			return;
		}
		stopService(new Intent(mHueyModule, UpnpServiceCp.class));
		super.onDestroy();
	}


	// ------------------------------
	// Service connections
	// ------------------------------

	/**
	 * Connection to UpnpServiceCP.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		/*
		 * (non-Javadoc)
		 *
		 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
		 *      android.os.IBinder)
		 */
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IUpnpServiceCp.Stub.asInterface(service);
			Log.d(TAG, "ServiceConnection#onServiceConnected(): " + className);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
		 */
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	/**
	 * @see android.app.Service#onBind(Intent)
	 */

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	/**
	 * Gets a port chosen by the system by binding a server socket to port 0 and reading its local
	 * port, then closes the socket. Returns 0 if the socket cannot be opened.
	 */
	protected int getFreePort() {

		/*
         * ポート取得
         */
		int freePort = 0;
		try{
			ServerSocket serverSocket = new ServerSocket(0);
			serverSocket.setReuseAddress(true);
			freePort = serverSocket.getLocalPort();
			serverSocket.close();
			Log.d(TAG, "freePort=" + freePort);
		}catch(IOException e){
			Log.e(TAG, "Error occured in socket:",  e);
		}
		return freePort;
	}

	/**
	 * Returns intent extras holding the list-up mode, the control-point type, fixed client version
	 * strings, the model name and the interface list. For "A1" the model name becomes the fixed
	 * prefix followed by "A1". When resultString already equals the prefix, or is null or empty,
	 * the prefix alone is used.
	 */
	public static Intent getUpnpIntentData(Context context, String resultString) {

		Intent intn = new Intent();
		// Several interface names passed as one comma-separated string.
		String ifName = "eth0,p2p1,wlan0";

        String modelname = null;
        if((resultString != null) && !resultString.isEmpty()){
        	if(resultString.equals("BRAVIA ")){
        		modelname = resultString;
        	}else{
        		modelname = "BRAVIA "+ resultString;
        	}
        }else{
        	Log.e(TAG, "ModelVariationUtil isEmpty");
        	modelname = "BRAVIA ";
        }
		intn.putExtra(UpnpServiceCp.DEVICE_LISTUP_MODE, UpnpServiceCp.MASK_OFFLINE_DEVICE);
		intn.putExtra(UpnpServiceCp.CONTROL_POINT_TYPE, UpnpServiceCp.GENERIC_DEVICE_CP);
		intn.putExtra(UpnpServiceCp.XAV_CLIENT_INFO_AV, "5.0");
		intn.putExtra(UpnpServiceCp.XAV_CLIENT_INFO_CN, "Sony Corporation");
		intn.putExtra(UpnpServiceCp.XAV_CLIENT_INFO_MN, modelname);
		intn.putExtra(UpnpServiceCp.XAV_CLIENT_INFO_MV, "3.0");
		intn.putExtra(UpnpServiceCp.XAV_PHYSICAL_UNIT_INFO_PA, modelname);
		intn.putExtra(UpnpServiceCp.NETWORK_INTERFACE, ifName);

		return intn;
	}
}
