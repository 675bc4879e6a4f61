/*
 * Declares the native entry points that IrccipApi forwards to, one for each IRCC-IP operation. The
 * methods have no Java bodies and are bound to the "huey" library, which IrccipApi loads before it
 * constructs this class; calling one before that load fails with UnsatisfiedLinkError. Integer and
 * object results go back to callers unchanged. The Object parameters of irccipUpdateStatus and
 * irccipAccessCheckSync receive the service's callback objects and the application context.
 */
package com.draratro.huey.dlna;

/**
 * Instances carry no Java fields; IrccipApi creates one in its constructor and keeps it in a
 * static field.
 */
class IrccipJni {
    /**
     * Initialize
     */
    public native int irccipInitialize(String filepath, String docRoot, String baseFormat);

    /**
     * Finalize
     */
    public native int irccipFinalize();

    /**
     * Send IRCC-IP Code
     */
    public native int irccipSendIrcc(String udn, String ircc);

    /**
     * Start IRCC-IP
     */
    public native int irccipStart();

    /**
     * Stop IRCC-IP
     */
    public native int irccipStop();

    /**
     * Add Client
     */
    public native int irccipAddClient(ClientInfo clientInfo);

    /**
     * Remove Client
     */
    public native int irccipRemoveClient(ClientInfo clientInfo);

    /**
     * Update Client
     */
    public native int irccipUpdateClient(ClientInfo clientInfo);

    /**
     * Get Client Info
     */
    public native ClientInfo irccipGetClientInfo(int modeFlag, int index);

    /**
     * Get Client Count
     */
    public native int irccipGetClientCount(int modeFlag);

    /**
     * Get UDN
     */
    public native String irccipGetUDN();

    /**
     * Set UDN
     */
    public native int irccipSetUDN(String udn);

    /**
     * Get FN
     */
    public native String irccipGetFN();

    /**
     * Set FN
     */
    public native int irccipSetFN(String fn);

    /**
     * Get NetworkInterfaceName
     */
    public native String irccipGetNwIf();

    /**
     * Set NetworkInterfaceName
     */
    public native int irccipSetNwIf(String nwInterface);

    /**
     * Get Registration Mode
     */
    public native int irccipGetRegMode();

    /**
     * Set Registration Mode
     */
    public native int irccipSetRegMode(int registrationMode);

    /**
     * Get Plugin Info
     */
    public native int irccipGetPluginInfo();

    /**
     * Get Status
     */
    public native int irccipGetStatus();

    /**
     * Update Status
     */
    public native int irccipUpdateStatus(Object callback);

    /**
     *  Access Check Synchronously
     */
    public native int irccipAccessCheckSync(Object appContext, Object callback);
}
