/*
 * Forwards each IrccipJni native method to one static LocalDevice, so every shadow instance shares
 * the same device state; the friendly-name and network-interface setters write its fields directly
 * and always return 0.
 */
package com.draratro.huey.dlna;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN, not the product: libhuey's IRCC-IP device (IrccipJni natives), with its identity,
 * clients and status in memory; remote clients' accesses wait for the Java side's access check.
 */
@Implements(IrccipJni.class)
public class ShadowIrccipJni {

    static final LocalDevice sDevice = new LocalDevice("irccip");

    /** A remote client's access to the device; returns the Java side's decision. */
    public static int remoteAccess(String mac, String ip, long timeoutMs) throws InterruptedException {
        return sDevice.remoteAccess(mac, ip, "POST", "/IRCC/control", timeoutMs);
    }

    @Implementation
    protected int irccipInitialize(String pluginPath, String docRoot, String baseFormat) {
        return sDevice.initialize(baseFormat);
    }

    @Implementation
    protected int irccipFinalize() {
        return sDevice.finish();
    }

    @Implementation
    protected int irccipStart() {
        return sDevice.start();
    }

    @Implementation
    protected int irccipStop() {
        return sDevice.stop();
    }

    @Implementation
    protected int irccipAddClient(ClientInfo clientInfo) {
        return sDevice.addClient(clientInfo);
    }

    @Implementation
    protected int irccipRemoveClient(ClientInfo clientInfo) {
        return sDevice.removeClient(clientInfo);
    }

    @Implementation
    protected int irccipUpdateClient(ClientInfo clientInfo) {
        return sDevice.updateClient(clientInfo);
    }

    @Implementation
    protected ClientInfo irccipGetClientInfo(int modeFlag, int index) {
        return sDevice.clientInfo(modeFlag, index);
    }

    @Implementation
    protected int irccipGetClientCount(int modeFlag) {
        return sDevice.clientCount(modeFlag);
    }

    @Implementation
    protected String irccipGetUDN() {
        return sDevice.udn;
    }

    @Implementation
    protected int irccipSetUDN(String udn) {
        return sDevice.setUdn(udn);
    }

    @Implementation
    protected String irccipGetFN() {
        return sDevice.friendlyName;
    }

    @Implementation
    protected int irccipSetFN(String fn) {
        sDevice.friendlyName = fn;
        return 0;
    }

    @Implementation
    protected String irccipGetNwIf() {
        return sDevice.nwIf;
    }

    @Implementation
    protected int irccipSetNwIf(String nwInterface) {
        sDevice.nwIf = nwInterface;
        return 0;
    }

    @Implementation
    protected int irccipGetRegMode() {
        return sDevice.regMode;
    }

    @Implementation
    protected int irccipSetRegMode(int registrationMode) {
        return sDevice.setRegMode(registrationMode);
    }

    /** The plug-in's information: 0 once a plug-in was loaded at initialisation, else -1. */
    @Implementation
    protected int irccipGetPluginInfo() {
        return sDevice.initialized ? 0 : -1;
    }

    @Implementation
    protected int irccipGetStatus() {
        return sDevice.getStatus();
    }

    @Implementation
    protected int irccipUpdateStatus(Object callback) {
        return ((IrccipStatusCallback) callback).updateStatus(sDevice.getStatus());
    }

    /** Blocks until a remote client's access needs a decision, or a while passes. */
    @Implementation
    protected int irccipAccessCheckSync(Object context, Object callback) {
        return sDevice.accessCheck(
                info -> ((IrccipAccessCheckCallback) callback).accessCheckByJavaSyncMethod((Context) context, info));
    }
}
