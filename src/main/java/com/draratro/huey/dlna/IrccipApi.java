/*
 * Wraps the native IRCC-IP bridge in one eagerly created instance. The first use of the class
 * loads the "huey" native library and builds the IrccipJni object that every method forwards to.
 * Each public method either passes its arguments straight to the matching native call, or first
 * rejects null, blank or out-of-range input by returning -1 (null for getClientInfo) without
 * reaching native code. The class enforces no call order itself. IrccipService calls init before
 * start, and stop before fin.
 */
package com.draratro.huey.dlna;

/**
 * IrccipApi class provides APIs to use IRCC-IP capabilities.
 */
final class IrccipApi {
    private static final String LIB_HUEY = "huey";
    private static final String TAG = "Huey";

    /**
     * Built during class initialization, so the library load in the constructor runs exactly once
     * and finishes before any method can reach sIrcc.
     */
    private static final IrccipApi INSTANCE = new IrccipApi();
    /**
     * Static but assigned by the private constructor, so it is non-null whenever INSTANCE exists
     * and is shared by every caller.
     */
    private static IrccipJni sIrcc;

    /**
     * Loads the native library and creates the JNI bridge.
     */
    private IrccipApi() {
        // Must come before the IrccipJni is created, because its native methods are resolved
        // against this library when they are first called.
        System.loadLibrary(LIB_HUEY);
        sIrcc = new IrccipJni();
    }

    /**
     * Returns the singleton instance of this class.
     *
     * @return the singleton instance of this class.
     */
    public static IrccipApi getInstance() {
        return INSTANCE;
    }

    /**
     * Gets Plugin information.
     *
     * @return plugin information value returned by the native layer.
     */
    public int getPluginInfo() {
        Log.d(TAG, "IrccpApi#getPluginInfo() called");
        return sIrcc.irccipGetPluginInfo();
    }

    /**
     * Initialize IRCC-IP.
     *
     * @param pluginSoPath path of plugin so file
     * @param docRoot path of document root for web server
     * @param baseFormat base format of UDN value
     *
     * @return result of the native call, or -1 if pluginSoPath is null or blank
     */
    public int init(String pluginSoPath, String docRoot, String baseFormat) {
        // trim makes whitespace-only input count as blank, so both "  " and null return -1.
        // docRoot and baseFormat are passed on unchecked, null included.
        if (pluginSoPath == null || pluginSoPath.trim().length() == 0) {
            return -1;
        }

        return sIrcc.irccipInitialize(pluginSoPath, docRoot, baseFormat);
    }

    /**
     * Finalize IRCC-IP.
     *
     * @return result of the native call.
     */
    public int fin() {
        Log.d(TAG, "IrccpApi#fin() called");
        return sIrcc.irccipFinalize();
    }

    /**
     * Start IRCC-IP.
     *
     * @return result of the native call.
     */
    public int start() {
        Log.d(TAG, "IrccpApi#start() called");
        return sIrcc.irccipStart();
    }

    /**
     * Stop IRCC-IP.
     *
     * @return result of the native call.
     */
    public int stop() {
        Log.d(TAG, "IrccpApi#stop() called");
        return sIrcc.irccipStop();
    }

    /**
     * Get IRCC-IP status.
     *
     * @return status returned by the native layer.
     */
    public int getStatus() {
        // IrccipService compares this value with RUNNING (2) to decide whether startup has already
        // happened.
        return sIrcc.irccipGetStatus();
    }

    /**
     * Gets UDN.
     *
     * @return UDN string value.
     */
    public String getUDN() {
        return sIrcc.irccipGetUDN();
    }

    /**
     * Sets UDN.
     *
     * @param udn UDN String to set
     *
     * @return result of the native call, or -1 if udn is null or blank.
     */
    public int setUDN(String udn) {
        // Same blank rule as init: "" and "   " both return -1 without reaching native code.
        if (udn == null || udn.trim().length() == 0) {
            return -1;
        }

        return sIrcc.irccipSetUDN(udn);
    }

    /**
     * Gets FriendlyName.
     *
     * @return FriendlyName String value.
     */
    public String getFN() {
        return sIrcc.irccipGetFN();
    }

    /**
     * Sets FriendlyName.
     *
     * @param friendlyName FriendlyName String to set.
     *
     * @return result of the native call, or -1 if friendlyName is null or blank.
     */
    public int setFN(String friendlyName) {
        if (friendlyName == null || friendlyName.trim().length() == 0) {
            return -1;
        }

        return sIrcc.irccipSetFN(friendlyName);
    }

    /**
     * Gets Network Interface.
     *
     * @return Network Interface String value.
     */
    public String getNwIf() {
        return sIrcc.irccipGetNwIf();
    }

    /**
     * Sets Network Interface.
     *
     * @param ifName Network Interface String to set.
     *
     * @return result of the native call, or -1 if ifName is null or blank.
     */
    public int setNwIf(String ifName) {
        if (ifName == null || ifName.trim().length() == 0) {
            return -1;
        }

        return sIrcc.irccipSetNwIf(ifName);
    }

    /**
     * Gets registration mode.
     *
     * @return registration mode returned by the native layer.
     */
    public int getRegMode() {
        return sIrcc.irccipGetRegMode();
    }

    /**
     * Sets registration mode.
     *
     * @param regMode registration mode: 0 or 1
     *
     * @return result of the native call, or -1 if regMode is not 0 or 1.
     */
    public int setRegMode(int regMode) {
        // Only 0 and 1 reach native code; a value such as 2 returns -1 with no native call.
        if (regMode != 0 && regMode != 1) {
            return -1;
        }

        return sIrcc.irccipSetRegMode(regMode);
    }

    /**
     * Gets count of clients in mode.
     *
     * @param mode mode flag: 0, 1, 2 or 100
     *
     * @return client count, or -1 if the mode is not allowed.
     */
    public int getClientCount(int mode) {
        // Mode 100 is accepted here alongside 0, 1 and 2. Any other value, such as 3, returns -1
        // without touching native code.
        if (!isAllowedMode(mode)) {
            return -1;
        }

        return sIrcc.irccipGetClientCount(mode);
    }

    /**
     * Gets ClientInfo object.
     *
     * @param mode mode flag: 0, 1, 2 or 100
     * @param index index number
     *
     * @return ClientInfo object, or null if the mode is not allowed.
     */
    public ClientInfo getClientInfo(int mode, int index) {
        if (!isAllowedMode(mode)) {
            return null;
        }

        // index is not range-checked here; the service binder checks it against getClientCount
        // before calling.
        return sIrcc.irccipGetClientInfo(mode, index);
    }

    /**
     * Adds ClientInfo object.
     *
     * @param clientInfo ClientInfo object
     *
     * @return result of the native call, or -1 if clientInfo is null.
     */
    public int addClient(ClientInfo clientInfo) {
        // Only null is rejected here; the MAC address and mode checks are done in the service
        // binder before this is reached.
        if (clientInfo == null) {
            return -1;
        }

        return sIrcc.irccipAddClient(clientInfo);
    }

    /**
     * Removes ClientInfo object.
     *
     * @param clientInfo ClientInfo object
     *
     * @return result of the native call, or -1 if clientInfo is null.
     */
    public int removeClient(ClientInfo clientInfo) {
        if (clientInfo == null) {
            return -1;
        }

        return sIrcc.irccipRemoveClient(clientInfo);
    }

    /**
     * Updates ClientInfo object.
     *
     * @param clientInfo ClientInfo object
     *
     * @return result of the native call, or -1 if clientInfo is null.
     */
    public int updateClient(ClientInfo clientInfo) {
        if (clientInfo == null) {
            return -1;
        }

        return sIrcc.irccipUpdateClient(clientInfo);
    }

    /**
     * Updates the status.
     *
     * @param callback Callback object
     *
     * @return result of the native call, or -1 if callback is null.
     */
    public int updateStatus(Object callback) {
        if (callback == null) {
            return -1;
        }

        return sIrcc.irccipUpdateStatus(callback);
    }

    /**
     * Checks the client access in synchronous mode
     *
     * @param context Application Context object
     * @param callback Callback object
     *
     * @return result of the native call, or -1 if context or callback is null.
     */
    public int accessCheckSync(Object context, Object callback) {
        // Both arguments must be non-null; either one missing returns -1 before the native call.
        if (context == null) {
            return -1;
        }

        if (callback == null) {
            return -1;
        }

        return sIrcc.irccipAccessCheckSync(context, callback);
    }

    /**
     * Sends IRCC Code
     *
     * @param udn UDN value
     * @param iccCode IRCC code
     */
    public int sendIrcc(String udn, String iccCode) {
        // Unlike the setters, udn and iccCode are handed to native code with no null or blank
        // checks.
        Log.d(TAG, "IrccpApi#sendIrcc() called");
        return sIrcc.irccipSendIrcc(udn, iccCode);
    }

    /**
     * Checks if the parameter is an allowed mode
     *
     * @param mode mode flag
     * @return true:match one of mode, false:disallowed mode
     */
    private boolean isAllowedMode(int mode) {
        // Assigned exactly once on every path: true for 0, 1, 2 and 100, false for anything else
        // (for example 5).
        final boolean result;
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 100:
                result = true;
                break;
            default:
                result = false;
        }

        return result;
    }
}
