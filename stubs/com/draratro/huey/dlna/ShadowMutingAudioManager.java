package com.draratro.huey.dlna;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * STAND-IN, not the product: the part of Android's AudioManager that Robolectric's own shadow
 * lacks. Robolectric keeps a stream's mute (setStreamMute adjusts it with ADJUST_MUTE and
 * ADJUST_UNMUTE); as on Android, a muted stream reads volume 0 and its volume is back on unmute.
 */
@Implements(AudioManager.class)
public class ShadowMutingAudioManager extends ShadowAudioManager {

    @Implementation
    @Override
    protected int getStreamVolume(int streamType) {
        return isStreamMute(streamType) ? 0 : super.getStreamVolume(streamType);
    }
}
