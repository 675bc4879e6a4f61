/*
 * Callback interface a player UI implements; DmrController stores one through setActivity for its
 * subclasses to use.
 */
package com.draratro.huey.dlna.dmr.player;

import android.view.SurfaceView;

public interface DmrPlayer {

    /**
     * @return SurfaceView
     */
    public abstract SurfaceView getSurfaceView(int instanceId);

    /**
     * release controller
     * 
     */
    public abstract void releaseControl();

    /**
     * play
     * 
     */
    public abstract void play();

}
