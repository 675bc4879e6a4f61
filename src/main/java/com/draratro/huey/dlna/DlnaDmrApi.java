/*
 * Wraps the native DMR library behind one instance that is created eagerly. Loading the class
 * builds INSTANCE, whose constructor loads the "huey" native library and then creates the shared
 * DlnaDmrJni object that every method forwards to. Most methods check their arguments first. They
 * return -1, or null for object results, without reaching native code when a string is null or
 * blank, a handler or object is null, or an int is outside the accepted set. Otherwise the native
 * return value is passed back unchanged.
 */
package com.draratro.huey.dlna;

final class DlnaDmrApi {
	private static final String TAG = "Huey";
	
	private static final String LIB_HUEY = "huey";
	private static final DlnaDmrApi INSTANCE = new DlnaDmrApi();
	
	private static DlnaDmrJni sDlnaDmr;
	
	/**
	 * Called only through INSTANCE, so it runs once during class initialization. The library is
	 * loaded before DlnaDmrJni is created so that its native declarations can bind when first
	 * called.
	 */
	private DlnaDmrApi() {
        System.loadLibrary(LIB_HUEY);
        
        sDlnaDmr = new DlnaDmrJni();
	}
	
	public static DlnaDmrApi getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Only pluginPath is checked: a value such as "  " trims to length 0 and yields -1. The other
	 * five arguments go to native code unchecked, null included.
	 */
	public int initialize(String pluginPath, String baseDir, String udnBaseFormat, DlnaDmrRegion dlnaDmrRegion, String resolution, int dlnadmrModelName) {
		if (pluginPath == null || pluginPath.trim().length() == 0) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrInitialize(pluginPath, baseDir, udnBaseFormat, dlnaDmrRegion, resolution, dlnadmrModelName);
	}
	
	@Override
	public void finalize() {
		sDlnaDmr.dlnadmrFinalize();
	}
	
	public int start() {
		return sDlnaDmr.dlnadmrStart();
	}
	
	public int stop() {
		return sDlnaDmr.dlnadmrStop();
	}
	
	public int getStatus() {
		return sDlnaDmr.dlnadmrGetStatus();
	}
	
	public String getUDN() {
		return sDlnaDmr.dlnadmrGetUDN();
	}
	
	public int setUDN(String uuid) {
		if (uuid == null || uuid.trim().length() == 0) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrSetUDN(uuid);
	}
	
	public String getFN() {
		return sDlnaDmr.dlnadmrGetFN();
	}
	
	public int setFN(String name) {
		if (name == null || name.trim().length() == 0) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrSetFN(name);
	}
	
	public String getNwIf() {
		return sDlnaDmr.dlnadmrGetNwIf();
	}
	
	public int setNwIf(String nwif) {
		if (nwif == null || nwif.trim().length() == 0) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrSetNwIf(nwif);
	}
	
	public int getRegMode() {
		return sDlnaDmr.dlnadmrGetRegMode();
	}
	
	/**
	 * Only 0 and 1 pass; for example, 2 returns -1 with no native call.
	 */
	public int setRegMode(int mode) {
		if (mode != 0
			&& mode != 1) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrSetRegMode(mode);
	}
	
	public int getClientCount(int type) {
		// A type such as 3 fails isAllowedMode and returns -1 before native code runs.
		if (!isAllowedMode(type)) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrGetClientCount(type);
	}
	
	public ClientInfo getClientInfo(int type, int index) {
		// Only type is checked here; index is forwarded unchecked, so any range rule for it is
		// left to native code.
		if (!isAllowedMode(type)) {
			return null;
		}
		
		return sDlnaDmr.dlnadmrGetClientInfo(type, index);
	}
	
	public int addClient(ClientInfo ci) {
		if (ci == null) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrAddClient(ci);
	}
	
	public int removeClient(ClientInfo ci) {
		if (ci == null) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrRemoveClient(ci);
	}
	
	public int updateClient(ClientInfo ci) {
		if (ci == null) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrUpdateClient(ci);
	}
	
	public HueyNacAccessNotifyInfo getLastAccessControlPoint() {
		return sDlnaDmr.dlnadmrGetLastAccessControlPoint();
	}
	
	public StateVar[] getStateVariables(int serviceId, int instanceId) {
		// serviceId must be 0 or 1, while instanceId is forwarded as given.
		if (serviceId != 0
			&& serviceId != 1) {
			return null;
		}
		
		return sDlnaDmr.dlnadmrGetStateVariables(serviceId, instanceId);
	}
	
	public int updateStatus(Object caller, Object func) {
		// Only func is required; caller may be null here, unlike in accessCheckSync, where both
		// must be non-null.
		if (func == null) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrUpdateStatus(caller, func);
	}
	
	public int accessCheckSync(Object notify, Object caller) {
		if (notify == null) {
			return -1;
		}
		
		if (caller == null) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrAccessCheckSync(notify, caller);
	}
	
	public int addCallback(Object caller) {
		if (caller == null) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrAddCallback(caller);
	}
	
	public int removeCallback() {
		return sDlnaDmr.dlnadmrRemoveCallback();
	}
	
	public int notifyErrorOccurred(int instanceId, int errorCode, String errorDesc) {
		// Forwards with no checks, so errorDesc may be null or blank, unlike the URI notifications
		// below.
		return sDlnaDmr.dlandmrNotifyErrorOccurred(instanceId, errorCode, errorDesc);
	}
	
	public int notifyContentChanged(int instanceId, String uri) {
		if (uri == null || uri.trim().length() == 0) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrNotifyContentChanged(instanceId, uri);
	}
	
	public int notifyPlaybackCompleted(int instanceId, String uri) {
		if (uri == null || uri.trim().length() == 0) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrNotifyPlaybackCompleted(instanceId, uri);
	}		
		
	public int notifyStateChanged(int instanceId, int state) {
		// Accepts states 0 through 6 inclusive; 7 or -1 returns -1.
		if (state < 0 || state > 6) {
			return -1;
		}
		
		return sDlnaDmr.dlnadmrNotifyStateChanged(instanceId, state);
	}
	
	public int notifySpliceStreamStateChanged(int id, String state) {
		// No checks: state may be null or blank.
		return sDlnaDmr.dlnadmrNotifySpliceStreamChanged(id, state);
	}
	
	// Client list modes accepted by the native layer
	private boolean isAllowedMode(int mode) {
		boolean ret = false;
		
		// Exactly four values pass: 0, 1, 2 and 100. Any other int, including negatives, leaves
		// ret false.
		switch (mode) {
		case 0:
		case 1:
		case 2:
		case 100:
			ret = true;
			break;
		}
		
		return ret;
	}
	
  public int setProperty(String key, String value) {
    // Neither key nor value is checked before the native call.
    return sDlnaDmr.dlnadmrSetProperty(key, value);
  }

  /**
   * The add calls return -1 for a null handler, while the matching remove calls take no argument
   * and always forward.
   */
  public int addWfdSeamlessSwitchingCallback(WfdSeamlessSwitchingHandler requestHandler) {
    if (requestHandler == null) {
      return -1;
    }

    return sDlnaDmr.dlnadmrAddWfdSeamlessSwitchingCallback(requestHandler);
  }

  public int addWifiInfoCallback(WifiInfoHandler requestHandler) {
    if (requestHandler == null) {
      return -1;
    }

    return sDlnaDmr.dlnadmrAddWifiInfoCallback(requestHandler);
  }

  public int removeWifiInfoCallback() {
    return sDlnaDmr.dlnadmrRemoveWifiInfoCallback();
  }

  public int removeWfdSeamlessSwitchingCallback() {
    return sDlnaDmr.dlnadmrRemoveWfdSeamlessSwitchingCallback();
  }

  public void setBmsLog(String log) {
    sDlnaDmr.dlnadmrSetBmsLog(log);
  }

  public void setWifiFailCount() {
    sDlnaDmr.dlnadmrSetWifiFailCount();
  }

  public void setRVUContext(boolean enabled) {
    sDlnaDmr.dlnadmrSetRVUContext(enabled);
  }
}
