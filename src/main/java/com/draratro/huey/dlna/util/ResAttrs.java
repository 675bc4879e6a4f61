/*
 * Pairs one protocolInfo string with an optional resolution string; ResUtil fills lists of these,
 * leaving resolution null when no size applies.
 */
package com.draratro.huey.dlna.util;

/*
 * Resource attribute list
 */
public class ResAttrs {

    public String mProtocolInfo;
    public String mResolution;
    
    public ResAttrs(String protocolInfo, String resolution) {
        mProtocolInfo = protocolInfo;
        mResolution = resolution;
    }
}
