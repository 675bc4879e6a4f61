package com.draratro.huey.dlna;

import org.robolectric.annotation.Implements;

/**
 * STAND-IN, not the product: libhuey's media controller (DlnaDmcJni natives), driving the
 * renderers of the in-memory HueyNetwork.
 */
@Implements(DlnaDmcJni.class)
public class ShadowDlnaDmcJni {
}
