package com.draratro.huey.dlna;

/**
 * Declares the native entry points. Calling any of them before its native implementation is loaded
 * and bound throws UnsatisfiedLinkError. Unlike the IUpnpServiceCp calls, these getters return
 * objects directly rather than blobs.
 */
class DlnaDmcJni {
    public native int dlnadmcSetAVTransportURI(String dmrUDN, int instanceID, String currentURI, String currentURIMetaData);
    public native int dlnadmcSetNextAVTransportURI(String dmrUDN, int instanceID, String nextURI, String nextURIMetaData);
    public native MediaInfo dlnadmcGetMediaInfo(String dmrUDN, int instanceID);
    public native TransportInfo dlnadmcGetTransportInfo(String dmrUDN, int instanceID);
    public native PositionInfo dlnadmcGetPositionInfo(String dmrUDN, int instanceID);
    public native DmrDeviceCapabilities dlnadmcGetDeviceCapabilities(String dmrUDN, int instanceID);
    public native TransportSettings dlnadmcGetTransportSettings(String dmrUDN, int instanceID);

    public native int dlnadmcStop(String dmrUDN, int instanceID);
    public native int dlnadmcPlay(String dmrUDN, int instanceID, String speed);
    public native int dlnadmcPause(String dmrUDN, int instanceID);
    public native int dlnadmcSeek(String dmrUDN, int instanceID, int unit, String target);
    public native int dlnadmcNext(String dmrUDN, int instanceID);
    public native int dlnadmcPrevious(String dmrUDN, int instanceID);
    public native int dlnadmcSetPlayMode(String dmrUDN, int instanceID, String NewPlayMode);
    public native String[] dlnadmcGetCurrentTransportActions(String dmrUDN, int instanceID);

    public native PresetNameList dlnadmcRcListPreset(String dmrUDN, int instanceID);
    public native int dlnadmcRcSelectPreset(String dmrUDN, int instanceID, String presetName);
    public native int dlnadmcRcGetVolume(String dmrUDN, int instanceID, String channel);
    public native int dlnadmcRcSetVolume(String dmrUDN, int instanceID, String channel, int volume);
    public native int dlnadmcRcGetVolumeDB(String dmrUDN, int instanceID, String channel);
    public native int dlnadmcRcSetVolumeDB(String dmrUDN, int instanceID,String channel, int newVolume);
    public native int dlnadmcRcGetMute(String dmrUDN, int instanceID, String channel);
    public native int dlnadmcRcSetMute(String dmrUDN, int instanceID, String channel, boolean mute);

    public native int dlnadmcCallSoapAction(String udn, String serviceType, String action, String[] vnames, String[] vvalues);

    // seek units passed to the native layer
    public static final int SEEK_UNIT_TRACK_NR = 0;  //!< AvtSeekUnit::TrackNr  -  <Target> contains the track number to seek. Range is 1..n
    public static final int SEEK_UNIT_ABS_TIME = 1;  //!< AvtSeekUnit::AbsTime -  <Target> contains a Time value (hh:mm:ss[.fff]) relative to the beginning of the whole media resource
    public static final int SEEK_UNIT_REL_TIME = 2;  //!< AvtSeekUnit::RelTime -  <Target> contains a Time value (hh:mm:ss[.fff]) relative to the current operation position
    public static final int SEEK_UNIT_ABS_COUNT = 3; //!< AvtSeekUnit::AbsCount -  <Target> contains a value of the counter which is incremented or decremented by a fixed unit (= bytes)
    public static final int SEEK_UNIT_REL_COUNT = 4; //!< AvtSeekUnit::RelCount -  <Target> contains a value of the counter which is incremented or decremented by a fixed unit (= bytes)
    public static final int SEEK_UNIT_CHANNEL_FREQ = 5; //!< AvtSeekUnit::ChannelFreq - <Target> contains the center frequency of a channel to which to tune
    public static final int SEEK_UNIT_TAPE_INDEX = 6; //!< AvtSeekUnit::TapeIndex - <Target> contains the name of an index
    public static final int SEEK_UNIT_FRAM = 7; // !< AvtSeekUnit::Frame   - <Target> contains the number of the frame to seek
    public static final int SEEK_UNIT_X_DLNA_REL_BYTE = 8;
}
