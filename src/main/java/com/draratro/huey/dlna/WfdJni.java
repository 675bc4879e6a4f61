/*
 * Native entry points used by WfdApi; the handler reaches native code as a plain Object.
 */
package com.draratro.huey.dlna;

public class WfdJni {
    /* native methods */
    public native int wfdStart(Object handler, String ifNames);
    public native int wfdStop();
}
