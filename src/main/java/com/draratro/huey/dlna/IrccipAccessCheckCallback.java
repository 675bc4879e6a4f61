/*
 * Loads a plugin class from the APK path and class name that IrccipService reports, caches it, and
 * calls its accessCheckSync method with the fields of a HueyNacAccessCheckInfo, returning that
 * call's int result, or -1 when no class can be loaded.
 */
package com.draratro.huey.dlna;

import android.content.Context;

class IrccipAccessCheckCallback {

	private static final String TAG = "Huey";
	private static final String ACCESS_CHECK_SYNC = "accessCheckSync";
	/**
	 * Shared by all instances; only a successful load is cached, so a failed load is tried again
	 * on the next check.
	 */
	private static Class<?> sPluginClass = null;

	private static Class<?> checkClass(Context context) {
		if (sPluginClass != null)
			return sPluginClass;

		String pluginApkPath = IrccipService.getPluginApkPath();
		if (pluginApkPath == null)
			return null;

		String pluginClassName = IrccipService.getPluginClassName();
		if (pluginClassName == null)
			return null;

		Class<?> cl = HueyDLL.loadClass(context, pluginApkPath,
				pluginClassName);
		if (cl == null)
			return null;

		sPluginClass = cl;

		return sPluginClass;
	}
	
	int accessCheckByJavaSyncMethod(Context context,
			HueyNacAccessCheckInfo accessCheckInfo) {
		int ret = -1;

		Class<?> cl = checkClass(context);
		if (cl == null)
			return ret;

		ret = HueyDLL.invokeMethod1(context, cl, ACCESS_CHECK_SYNC,
				accessCheckInfo.getClientMacAddress(),
				accessCheckInfo.getClientIpAddress(),
				accessCheckInfo.getClientPort(),
				accessCheckInfo.getMethod(), accessCheckInfo.getURI(),
				accessCheckInfo.getLocalIpAddress(),
				accessCheckInfo.getLocalPort(),
				accessCheckInfo.isAccessFromLocal(),
				accessCheckInfo.getAvClientInfo(),
				accessCheckInfo.getPhysicalUnitInfo());

		return ret;
	}
}
