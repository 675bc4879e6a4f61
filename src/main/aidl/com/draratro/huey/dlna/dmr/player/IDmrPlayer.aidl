package com.draratro.huey.dlna.dmr.player;

import com.draratro.huey.dlna.dmr.player.IDmrPlayerCallback;

interface IDmrPlayer {
    void registerCallback(int iid, IDmrPlayerCallback cb);
    void unregisterCallback(int iid, IDmrPlayerCallback cb);
    int getPlayerCapabilities(int iid);
    void setDataSource(int iid, String uri, String serializedMetadata);
    int getCurrentPosition(int iid);
    boolean getMute(int iid);
    int getState(int iid);
    void next(int iid);
    void pause(int iid);
    void seekTo(int iid, int msec);
    void setMute(int iid, boolean on);
    void setNextDataSource(int iid, String uri, String serializedMetadata);
    void setVolume(int iid, float leftVolume, float rightVolume);
    void start(int iid);
    void stop(int iid);
    float getVolume(int iid, int iiChannel);
    String availablePlaySpeed(int iid);
    int setPlaySpeed(int iid, String speedSpec);
    String getAction(int iid);
    int updateAudioSelection(int iid, int iiID, String lang);
    int updateVideoSelection(int iid, int iiID, String lang);
    int prepareForConnection(int iid, String protocolInfo);
    int connectionComplete(int iid);
    int setBreakAuxStreamPlaylist(int breakID, int breakSlicePosition, String expirationTime, String auxStreamPlayList);
    int setBreakAuxStreamTrigger(int breakID, int breakTriggerHigh, long breakTriggerLow);
}
