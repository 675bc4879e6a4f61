/*
 * Keeps a player's state in plain fields rather than playing anything: sources, position, volumes
 * and mute are stored and read back, and each transport call sets a numeric state through
 * DmrController's setState. finish acts out reaching the end of the media, either moving on to the
 * queued next URI through change or reporting completion.
 */
package com.draratro.huey.dlna;

import com.draratro.huey.dlna.dmr.player.DmrController;

/**
 * The example app's player for one instance, as an app supplies it to the renderer: it keeps what
 * it was told to play and reports its state, changes and completion to the library.
 */
public class ExamplePlayer extends DmrController {

    /**
     * Empty strings, not null, because finish tests nextUri.length().
     */
    public String uri = "";
    public String nextUri = "";
    public int position;
    private float mLeft = 1.0f;
    private float mRight = 1.0f;
    private boolean mMute;

    public ExamplePlayer(int instanceId) {
        // mInstanceId is a field of DmrController.
        mInstanceId = instanceId;
    }

    public int state() {
        return getState();
    }

    /** The media ends: the next URI plays on, or playback completes. */
    public void finish() {
        // With a URI queued, it becomes current, the queue empties, the position resets and change
        // reports it; the state is left as it was.
        if (nextUri.length() > 0) {
            uri = nextUri;
            nextUri = "";
            position = 0;
            change(uri);
        } else {
            // Completion is reported for the current URI, then the state becomes 0, as after stop.
            completion(uri);
            setState(0);
        }
    }

    @Override
    public int getPlayerCapabilities() {
        return SUPPORT_ALL;
    }

    @Override
    public void setDataSource(String uri, String metadata) {
        this.uri = uri;
        position = 0;
        // An empty URI gives state 6 rather than 0, and the position resets either way.
        setState(uri.length() == 0 ? 6 : 0);
    }

    @Override
    public void setNextDataSource(String uri, String metadata) {
        nextUri = uri;
    }

    @Override
    public void play() {
        setState(1);
    }

    @Override
    public void stop() {
        // Stop resets the position; pause keeps it.
        position = 0;
        setState(0);
    }

    @Override
    public void pause() {
        setState(3);
    }

    @Override
    public void seekTo(int position) {
        // Stored without range checks and returned as is by getCurrentPosition.
        this.position = position;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public float getVolume(int which) {
        // Any value other than WHICH_LEFT_VOLUME reads the right channel.
        return which == WHICH_LEFT_VOLUME ? mLeft : mRight;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mLeft = leftVolume;
        mRight = rightVolume;
    }

    @Override
    public boolean getMute() {
        return mMute;
    }

    @Override
    public void setMute(boolean mute) {
        mMute = mute;
    }
}
