package com.draratro.huey.dlna;

/**
 * DLNA DMR API
 *
 * This exposes of DMR function for Android(Java).
 */
final class DlnaDmrApi {
    private static final String TAG = "Huey";
    private static final String LIB_HUEY = "huey";

    /**
     * Created eagerly during class initialization, so the first use of this class loads the native
     * library. If the library cannot be loaded, System.loadLibrary throws and no instance exists.
     */
    private static final DlnaDmrApi INSTANCE = new DlnaDmrApi();

    /**
     * Assigned by the constructor while INSTANCE is being built. It must keep no initializer here:
     * static fields initialize in textual order, so an initializer would overwrite the value the
     * constructor just stored.
     */
    private static DlnaDmrJni sDlnaDmr;

    private DlnaDmrApi() {
        // The library must be loaded before any native method on DlnaDmrJni is called, or that
        // call fails to link.
        System.loadLibrary(LIB_HUEY);
        sDlnaDmr = new DlnaDmrJni();
    }

    /**
     * Get instance.
     *
     * @return instance
     */
    public static DlnaDmrApi getInstance() {
        return INSTANCE;
    }

    /**
     * Initialize.
     *
     * @param pluginPath
     *            absolute path of DMR plugin directory.
     * @param basePath
     *            absolute path of DLNA base directory. This is CP's base
     *            directory.
     * @param udnBaseFormat
     *            base format of UDN which is described in UPnP Device
     *            Architecture 1.1. "%s" is replaced by UUID when CP creates
     *            UDN.
     * @return result code.
     */
    public int initialize(String pluginPath, String basePath, String udnBaseFormat) {
        // Only pluginPath is checked. A blank value such as "  " returns -1 without reaching
        // native code. basePath and udnBaseFormat are passed through as given, including null.
        if (pluginPath == null || pluginPath.trim().length() == 0) {
            return -1;
        }

        return sDlnaDmr.dlnadmrInitialize(pluginPath, basePath, udnBaseFormat);
    }

    /**
     * Finalize.
     */
    @Override
    public void finalize() {
        sDlnaDmr.dlnadmrFinalize();
    }

    /**
     * Start.
     *
     * @return result code.
     */
    public int start() {
        return sDlnaDmr.dlnadmrStart();
    }

    /**
     * Stop.
     *
     * @return result code.
     */
    public int stop() {
        return sDlnaDmr.dlnadmrStop();
    }

    /**
     * Get status.
     *
     * @return result code.
     */
    public int getStatus() {
        return sDlnaDmr.dlnadmrGetStatus();
    }

    /**
     * Get UDN.
     *
     * It is only able to use when DMR is started. This UDN means Huey's UDN for
     * DMR, which is sent as SSDP packet.
     *
     * @return DMR UDN.
     */
    public String getUDN() {
        return sDlnaDmr.dlnadmrGetUDN();
    }

    /**
     * Set UDN.
     *
     * It is able to use when DMR is stopped. DMR sets UDN of Media Renderer
     * device which is described in device description. If you give parameter
     * which is null string ("" is also handled as null string) , setter API
     * will not set UDN, and then DMR server regards this as "UDN is not set".
     * So, please set an UDN to DMR server before starting if you build own
     * device description, and then DMR server uses this UDN for Media Renderer
     * device. If you do not build own device description on CP side, DMR server
     * changes your UDN and use when it starts server. DMR server expects that
     * UUID is already included in given UDN by CP. It means that DMR does not
     * provide UUID function.
     *
     * @param udn
     *            moreover its format must be valid as the parameter for UPnP
     *            Device Description.
     * @return result code.
     */
    public int setUDN(String udn) {
        // Null or whitespace-only values are rejected here with -1, so native code never receives
        // a blank UDN.
        if (udn == null || udn.trim().length() == 0) {
            return -1;
        }

        return sDlnaDmr.dlnadmrSetUDN(udn);
    }

    /**
     * Get FriendlyName.
     *
     * It is only able to use when DMR is started.
     *
     * @return DMR FriendlyName.
     */
    public String getFN() {
        return sDlnaDmr.dlnadmrGetFN();
    }

    /**
     * Set FriendlyName.
     *
     * It is able to use when DMR is stopped. DMR sets FriendlyName of Media
     * Renderer device, which is described in device description. But if you
     * give parameter which is null string ("" is also handled as null string)
     * which is same way of "null", setter API will not set FriendlyName. If you
     * set a Friendly Name for DMR on CP side, DMR uses this FriendlyName as
     * Media Renderer FriendlyName. This FriendlyName must be set before
     * starting DMR.
     *
     * @param friendlyName
     *            the FriendlyName, which is not to be empty.
     * @return result code.
     */
    public int setFN(String friendlyName) {
        // A blank FriendlyName returns -1 without a native call.
        if (friendlyName == null || friendlyName.trim().length() == 0) {
            return -1;
        }

        return sDlnaDmr.dlnadmrSetFN(friendlyName);
    }

    /**
     * Get using network interface name.
     *
     * It is only able to use when DMR is started.
     *
     * @return using network interface name.
     */
    public String getNwIf() {
        return sDlnaDmr.dlnadmrGetNwIf();
    }

    /**
     * Set using network interface name.
     *
     * It is able to use when DMR is stopped, and you must give a valid network
     * interface.
     *
     * @param ifName
     *            the interface name.
     * @return result code.
     */
    public int setNwIf(String ifName) {
        // A blank interface name returns -1 without a native call. Whether the name is a real
        // interface is left to native code.
        if (ifName == null || ifName.trim().length() == 0) {
            return -1;
        }

        return sDlnaDmr.dlnadmrSetNwIf(ifName);
    }

    /**
     * Get access authorization (registration) mode.
     *
     * It is only able to use when DMR is started.
     *
     * @return access authorization mode.
     */
    public int getRegMode() {
        return sDlnaDmr.dlnadmrGetRegMode();
    }

    /**
     * Set access authorization (registration) mode.
     *
     * It is able to use when DMR is stopped.
     *
     * @param regMode
     *            access authorization mode, 0 or 1. If other value is set, this
     *            is failed.
     * @return result code.
     */
    public int setRegMode(int regMode) {
        // Any value other than 0 or 1 returns -1 without a native call.
        return ((regMode == 0)
                || (regMode == 1))
                ? sDlnaDmr.dlnadmrSetRegMode(regMode) : -1;
    }

    /**
     * Get count of specified authorization mode's clients which are registered
     * in DMR.
     *
     * @param authMode
     *            client's authorization mode such as set by DMP.
     * @return count of clients which is listed in managed client list. minus
     *         value is error code.
     */
    public int getClientCount(int authMode) {
        // Modes outside isAllowedMode return -1, matching the negative error values documented for
        // this method.
        return isAllowedMode(authMode)
                ? sDlnaDmr.dlnadmrGetClientCount(authMode) : -1;
    }

    /**
     * Get a client information which is specified authorization mode, and which
     * is located the location specified by index.
     *
     * @param authMode
     *            the authorization mode of the client set by DMP.
     * @param index
     *            the index of the client registered specified authorization
     *            mode.
     * @return this client's information. If the api failed, it returns null.
     */
    public ClientInfo getClientInfo(int authMode, int index) {
        // A disallowed mode returns null. index is not range-checked here and goes to native code
        // as given.
        return isAllowedMode(authMode)
                ? sDlnaDmr.dlnadmrGetClientInfo(authMode, index) : null;
    }

    /**
     * Add a client to DMR's client list.
     *
     * @param info
     *            the information of client which access to Huey DMR.
     * @return result code.
     */
    public int addClient(ClientInfo info) {
        return (info == null) ? -1 : sDlnaDmr.dlnadmrAddClient(info);
    }

    /**
     * Remove a client from DMR's managed list.
     *
     * @param info
     *            the information of client which DMR manages blacklist and
     *            whitelist.
     * @return result code.
     */
    public int removeClient(ClientInfo info) {
        return (info == null) ? -1 : sDlnaDmr.dlnadmrRemoveClient(info);
    }

    /**
     * Update a client in DMR's managed list.
     *
     * @param info
     *            the information of client which DMR manages blacklist and
     *            whitelist.
     * @return result code.
     */
    public int updateClient(ClientInfo info) {
        return (info == null) ? -1 : sDlnaDmr.dlnadmrUpdateClient(info);
    }

    /**
     * Get the last access control point.
     *
     * @return access notify information.
     */
    public HueyNacAccessNotifyInfo getLastAccessControlPoint() {
        return sDlnaDmr.dlnadmrGetLastAccessControlPoint();
    }

    // Only service IDs 0 and 1 are accepted.
    public StateVar[] getStateVariables(int serviceID, int instanceID) {
        return ((serviceID == 0)
                || (serviceID == 1))
                ? sDlnaDmr.dlnadmrGetStateVariables(serviceID, instanceID) : null;
    }

    public int updateStatus(Object context, Object callback) {
        // Only callback is required. context may be null.
        return (callback == null) ? -1
                : sDlnaDmr.dlnadmrUpdateStatus(context, callback);
    }

    /**
     * Check access to DMR.
     *
     * @param in
     *            input parameter.
     * @param out
     *            output parameter.
     * @return result code.
     */
    public int accessCheckSync(Object in, Object out) {
        // Both arguments must be non-null, or -1 is returned before any native call.
        if (in == null) {
            return -1;
        }

        if (out == null) {
            return -1;
        }

        return sDlnaDmr.dlnadmrAccessCheckSync(in, out);
    }

    /**
     * Add callback to DMR server.
     *
     * @param callback
     *            an instance of CB for DMR.
     * @return 0 if succeeded otherwise fail.
     */
    public int addCallback(Object callback) {
        return (callback == null) ? -1
                : sDlnaDmr.dlnadmrAddCallback(callback);
    }

    /**
     * Remove callback from DMR server.
     *
     * @return result code.
     */
    public int removeCallback() {
        return sDlnaDmr.dlnadmrRemoveCallback();
    }

    /**
     * Notify error occurred.
     *
     * @param instance
     * @param errorCode
     * @param message
     * @return result code.
     */
    public int notifyErrorOccurred(int instance, int errorCode, String message) {
        // No argument is validated, so message may be null. The native method's spelling must
        // match the symbol in the library.
        return sDlnaDmr.dlandmrNotifyErrorOccurred(instance, errorCode, message);
    }

    public int notifyContentChanged(int instance, String uri) {
        // A null or whitespace-only uri returns -1.
        return ((uri == null) || (uri.trim().length() == 0)) ? -1
                : sDlnaDmr.dlnadmrNotifyContentChanged(instance, uri);
    }

    public int notifyPlaybackCompleted(int instance, String uri) {
        return ((uri == null) || (uri.trim().length() == 0)) ? -1
                : sDlnaDmr.dlnadmrNotifyPlaybackCompleted(instance, uri);
    }

    // Valid playback states are 0 through 6.
    public int notifyStateChanged(int instance, int state) {
        // The range is inclusive at both ends: 0 and 6 are forwarded, -1 and 7 return -1.
        return ((state < 0) || (state > 6)) ? -1
                : sDlnaDmr.dlnadmrNotifyStateChanged(instance, state);
    }

    // Accepted managed list modes.
    private boolean isAllowedMode(int mode) {
        // Shared by getClientCount and getClientInfo. Adding a mode here widens both.
        switch (mode) {
        case 0:
        case 1:
        case 2:
        case 100:
            return true;
        default:
            return false;
        }
    }

    public int setProperty(String key, String value) {
        // key and value reach native code unchecked, including null.
        return  sDlnaDmr.dlnadmrSetProperty(key, value);
    }

    public int addWfdSeamlessSwitchingCallback(WfdSeamlessSwitchingHandler callback) {
        return (callback == null) ? -1 :
            sDlnaDmr.dlnadmrAddWfdSeamlessSwitchingCallback(callback);
    }

    public int removeWfdSeamlessSwitchingCallback() {
        return sDlnaDmr.dlnadmrRemoveWfdSeamlessSwitchingCallback();
    }
}
