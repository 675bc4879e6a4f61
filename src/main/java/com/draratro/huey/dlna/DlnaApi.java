package com.draratro.huey.dlna;

import java.util.List;

/**
 * This class contains the methods of API for by and large.<br>
 * To get instance of this class, call {@link #getInstance()} method.<br>
 * 
 * @hide
 */
final class DlnaApi {
    /**
     * DLNA DMP
     */
    private static DlnaJni mDlnaDMP;

    /**
     * DLNA DMC
     */
    private static DlnaDmcJni mDlnaDMC;

    /**
     * Callback function for result notification
     */
    private DeviceListCallback mCallback;

    /**
     * Initialize DlnaApi class.
     */
    private DlnaApi() {
        // The native library must be loaded before the JNI wrappers are built, because their
        // native methods bind to it. This runs during class initialization, so a load failure
        // shows up as ExceptionInInitializerError on first use of the class and as
        // NoClassDefFoundError after that.
        System.loadLibrary("huey");
        // These fields are static but are set here. The private constructor runs only once, for
        // INSTANCE, so each wrapper is created exactly once.
        mDlnaDMP = new DlnaJni();
        mDlnaDMC = new DlnaDmcJni();
        // This one DeviceListCallback is used by every call that passes mCallback: start, the
        // refresh and clear-and-refresh searches, updateDeviceList and removeOfflineDevice.
        mCallback = new DeviceListCallback();
    }

    /**
     * Singleton instance of this class.
     */
    private static final DlnaApi INSTANCE = new DlnaApi();

    /**
     * Gets singleton instance of DlnaApi
     * 
     * @returns singleton instance of this class
     */
    public static DlnaApi getInstance() {
        // The instance is created eagerly when the class initializes, so every caller shares the
        // same native wrappers and the same callback.
        return INSTANCE;
    }

    /**
     * Sets the directory path that is used when creating the Database file.
     * 
     * @param dbDir Database directory path
     * @return Result code
     */
    public int setDbDir(String dbDir) {
        return mDlnaDMP.dlnaSetDbDir(dbDir);
    }

    /**
     * Makes a Database that both row and column are writable from database file.
     * 
     * @param udn UDN
     * @param dbAccessCallback database access callback function
     * @return Database instance
     */
    public long getWritableDatabase(String udn, Object dbAccessCallback) {
        // The returned long is a native database handle. It is the dlnaDmp value that
        // closeDatabase, beginTransaction, endTransaction, browse, search and duxBrowse take.
        return mDlnaDMP.dlnaGetWritableDatabase(udn, dbAccessCallback);
    }

    /**
     * Makes a Database that both row and column are writable from database file.
     * 
     * @param udn UDN
     * @param dbAccessCallback database access callback object
     * @return Database instance
     */
    public long getWritableDuxDatabase(String udn, Object dbAccessCallback) {
        // This differs from getWritableDatabase only in the native entry point it calls.
        return mDlnaDMP.dlnaGetWritableDuxDatabase(udn, dbAccessCallback);
    }

    /**
     * Closes DLNA registries.
     * 
     * @param dlnaDmp Database instance
     * @return Result code
     */
    public int closeDatabase(long dlnaDmp) {
        return mDlnaDMP.dlnaCloseDatabase(dlnaDmp);
    }

    /**
     * Begins database transaction.
     * 
     * @return Result code
     */
    public int beginTransaction(long dlnaDmp) {
        return mDlnaDMP.dlnaBeginTransaction(dlnaDmp);
    }

    /**
     * Ends database transaction.
     * 
     * @return Result code
     */
    public int endTransaction(long dlnaDmp) {
        return mDlnaDMP.dlnaEndTransaction(dlnaDmp);
    }

    /**
     * Registers the x_av_client_info.
     * 
     * @param protocoluint Protocol unit
     * @param address Host address
     * @param deviceName Device name
     * @param devicemodel Device model
     * @param deviceserial Device serial
     * @return Result code
     */
    public int setXAvClientInfo(String protocoluint, String address, String deviceName,
            String devicemodel, String deviceserial) {
        return mDlnaDMP.dlnaSetXAvClientInfo(protocoluint, address, deviceName, devicemodel,
                deviceserial);
    }

    /**
     * Registers the x_av_physical_unit_info.
     * 
     * @param phy_addr physical addresss
     * @param geo_loc Geo location
     * @return Result code
     */
    public int setXAvPhysicalUnitInfo(String phy_addr, String geo_loc) {
        return mDlnaDMP.dlnaSetXAvPhysicalUnitInfo(phy_addr, geo_loc);
    }

    /**
     * Sets the network interface. *variable length
     * 
     * @param netinterface network interface.
     * @return Result code
     */
    public int setNwInterface(String netinterface) {
        return mDlnaDMP.dlnaSetNwInterface(netinterface);
    }

    /**
     * Sets the port number set for EVENT.
     * 
     * @param port_dms_cp DMS/CP EVENT services port
     * @param port_dmr_cp DMR/CP EVENT services port
     * @return Result code
     */
    public int setEventPort(int port_dms_cp, int port_dmr_cp) {
        return mDlnaDMP.dlnaSetEventPort(port_dms_cp, port_dmr_cp);
    }

    /**
     * The count is passed straight to the DMP layer with no range check here.
     */
    public int setSoapNum(int soapNum) {
        return mDlnaDMP.dlnaSetSoapNum(soapNum);
    }

    /**
     * Set the property of an attribute specified by name.
     * 
     * @param name Attribute name
     * @param value Attribute value
     */
    public int setProperty(String name, String value) {
        return mDlnaDMP.dlnaSetProperty(name, value);
    }

    /**
     * Starts DLNA service.
     * 
     * @param flag Start flag
     * @return Result code
     */
    public int start(int flag) {
        // The shared mCallback is handed to the native layer here, together with the flag.
        return mDlnaDMP.dlnaStart(mCallback, flag);
    }

    /**
     * Stops DLNA service.
     * 
     * @return Result code
     */
    public int stop() {
        // This no-argument stop acts on the DMP service. stop(String, int) further down sends the
        // UPnP Stop action to a renderer, and it runs under sLock.
        return mDlnaDMP.dlnaStop();
    }

    /**
     * Ioctl(DMC).
     * 
     * @param flags Flags
     * @param value Value
     * @return For success return 0, or return negative number
     */
    public int ioctl(int flags, int value) {
        // Although it is labelled DMC, this goes through the DMP wrapper and is not serialized by
        // sLock.
        return mDlnaDMP.dlnaIoctl(flags, value);
    }

    /**
     * Search the devices in the network.
     * 
     * @param searchTime Search time
     * @param searchTarget Search target
     * @return Result code
     */
    public int refreshDeviceList(int searchTime, String searchTarget) {
        // Search results are reported through the shared mCallback. The return value is only a
        // result code.
        return mDlnaDMP.dlnaRefreshDeviceList(mCallback, searchTime, searchTarget);
    }

    /**
     * Search the DMS devices in the network.
     * 
     * @param searchTime Search time
     * @param searchTarget Search target
     * @return Result code
     */
    public int refreshDmsList(int searchTime, String searchTarget) {
        return mDlnaDMP.dlnaRefreshDmsList(mCallback, searchTime, searchTarget);
    }

    /**
     * Search the DMR devices in the network.
     * 
     * @param searchTime Search time
     * @param searchTarget Search target
     * @return Result code
     */
    public int refreshDmrList(int searchTime, String searchTarget) {
        return mDlnaDMP.dlnaRefreshDmrList(mCallback, searchTime, searchTarget);
    }

    /**
     * Clear DMS/DMR device list.
     * 
     * @param searchTime Search time
     * @param searchTarget Search target
     * @return For success return 0, or return negative number
     */
    public int clearAndRefreshDeviceList(int searchTime, String searchTarget) {
        // This clears the list and then searches, reporting through the same mCallback as the
        // plain refresh methods.
        return mDlnaDMP.dlnaClearAndRefreshDeviceList(mCallback, searchTime, searchTarget);
    }

    /**
     * Clear DMS device list.
     * 
     * @param searchTime Search time
     * @param searchTarget Search target
     * @return For success return 0, or return negative number
     */
    public int clearAndRefreshDmsList(int searchTime, String searchTarget) {
        return mDlnaDMP.dlnaClearAndRefreshDmsList(mCallback, searchTime, searchTarget);
    }

    /**
     * Clear DMR device list.
     * 
     * @param searchTime Search time
     * @param searchTarget Search target
     * @return For success return 0, or return negative number
     */
    public int clearAndRefreshDmrList(int searchTime, String searchTarget) {
        return mDlnaDMP.dlnaClearAndRefreshDmrList(mCallback, searchTime, searchTarget);
    }

    /**
     * Update the present UPnP device list.
     * 
     * @return Result code
     */
    public int updateDeviceList() {
        return mDlnaDMP.dlnaUpdateDeviceList(mCallback);
    }

    public int clearColumnCache(String udn) {
        return mDlnaDMP.dlnaClearColumnCache(udn);
    }

    /**
     * Check if Udn which is sent as argument exists or not.
     * 
     * @param udn UDN
     * @return Return true if device exists and false if device not exists
     */
    public boolean isExistDevice(String udn) {
        // Any non-zero native result counts as existing, negative values included. Only 0 means
        // absent.
        if (mDlnaDMP.dlnaIsExistServer(udn) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Get the search capabilities from DMS.
     * 
     * @param udn UDN
     * @return Search capabilities from DMS
     */
    public String[] getSearchCapabilities(String udn) {
        return mDlnaDMP.dlnaGetSearchCapabilities(udn);
    }

    /**
     * Get the sort capabilities from DMS.
     * 
     * @param udn UDN
     * @return Sort capabilities from DMS
     */
    public String[] getSortCapabilities(String udn) {
        return mDlnaDMP.dlnaGetSortCapabilities(udn);
    }

    /**
     * Get the system_update_id from DMS.
     * 
     * @param udn UDN
     * @return System update ID from DMS
     */
    public int getSystemUpdateID(String udn) {
        return mDlnaDMP.dlnaGetSystemUpdateID(udn);
    }

    /**
     * Perform ContentDirectory:Browse request on the Server UDN.
     * 
     * @param dlnaDmp Database instance
     * @param udn UDN
     * @param objectID Object ID (s)
     * @param browseFlag Browse Flag
     * @param filter Filter (s)
     * @param startIndex Starting index
     * @param requestCount Requested number of objects
     * @param sortCriteria Sort criteria (s)
     * @return If succeed return result, or return null.
     */
    public BrowseResult browse(long dlnaDmp, String udn, String objectID, int browseFlag,
            String filter,
            int startIndex, int requestCount, String sortCriteria) {
        return mDlnaDMP.dlnaBrowse(dlnaDmp, udn, objectID, browseFlag, filter, startIndex,
                requestCount,
                sortCriteria);
    }

    public int duxBrowse(DuxBrowseListner nDuxListnerObject, long dlnaDmp, String udn,
            String objectId, int startingIndex) {
        return mDlnaDMP.dlnaDuxBrowse(nDuxListnerObject, dlnaDmp, udn, objectId, startingIndex);
    }

    // To cancel DUX request
    public void duxCancel(int mRequestID) {
        mDlnaDMP.dlnaDuxCancel(mRequestID);
    }

    // DUX Database insert of orignial value of Browse
    public void duxDbInsert(long nDuxAlgoObject) {
        mDlnaDMP.dlnaDuxDbInsert(nDuxAlgoObject);
    }

    /**
     * Perform ContentDirectory:Search request on the Server UDN.
     * 
     * @param dlnaDmp Database instance
     * @param udn UDN
     * @param objectID Object ID (s)
     * @param searchScriteria Search criteria (s)
     * @param filter Filter (s)
     * @param startingIndex Starting index
     * @param requestCount Requested number of objects
     * @param sortCriteria Sort criteria (s)
     * @return If succeed return result, or return null.
     */
    public BrowseResult search(long dlnaDmp, String udn, String objectID, String searchScriteria,
            String filter, int startingIndex, int requestCount, String sortCriteria) {
        return mDlnaDMP.dlnaSearch(dlnaDmp, udn, objectID, searchScriteria, filter,
                startingIndex,
                requestCount,
                sortCriteria);
    }

    /**
     * This method gets the DeviceMedadata from Udn specified.
     * 
     * @param udn UDN
     * @return If succeed return DeviceMetadata, or return null
     */
    public DeviceMetadata getDeviceMetadata(String udn) {
        return mDlnaDMP.dlnaGetDeviceMetadata(udn);
    }

    /**
     * Get device information (child device).
     * 
     * @param udn UDN
     * @param choiceSchema Choice schema
     * @return If succeed return DeviceMetadata object, or return null
     */
    public DeviceMetadata getEmbeddedDeviceMetadata(String udn, int[] choiceSchema) {
        return mDlnaDMP.dlnaGetEmbeddedDeviceMetadata(udn, choiceSchema);
    }

    /**
     * Get StateVariables.
     * 
     * @param udn UDN
     * @param serviceNumber Service number
     * @return If succeed return StateVariables, or return null
     */
    public StateVariables getStateVariables(String udn, int serviceNumber) {
        return mDlnaDMP.dlnaGetStateVariables(udn, serviceNumber);
    }

    /**
     * Get StateVariables (child device).
     * 
     * @param udn UDN
     * @param serviceNumber Service number
     * @param choiceSchema Choice schema
     * @return If succeed return StateVariables, or return null
     */
    public StateVariables getEmbeddedStateVariables(String udn, int serviceNumber,
            int[] choiceSchema) {
        return mDlnaDMP.dlnaGetEmbeddedStateVariables(udn, serviceNumber, choiceSchema);
    }

    /**
     * Get action information.
     * 
     * @param udn UDN
     * @param serviceNumber Service number
     * @return If succeed return array of actions, or return null
     */
    public String[] getActions(String udn, int serviceNumber) {
        return mDlnaDMP.dlnaGetActions(udn, serviceNumber);
    }

    /**
     * Get action information (child device).
     * 
     * @param udn UDN
     * @param serviceNumber Service number
     * @param choiceSchema Choice schema
     * @return If succeed return array of actions, or return null
     */
    public String[] getEmbeddedActions(String udn, int serviceNumber, int[] choiceSchema) {
        return mDlnaDMP.dlnaGetEmbeddedActions(udn, serviceNumber, choiceSchema);
    }

    /**
     * Reference the getServices method of device (Udn).
     * 
     * @param udn UDN
     * @return If succeed return array of services, or return null.
     */
    public String[] getServices(String udn) {
        return mDlnaDMP.dlnaGetServices(udn);
    }

    /**
     * Reference the getServices method of device (child device).
     * 
     * @param udn UDN
     * @param choiceSchema Choice schema
     * @return If succeed return array of services, or return null.
     */
    public String[] getEmbeddedServices(String udn, int[] choiceSchema) {
        return mDlnaDMP.dlnaGetEmbeddedServices(udn, choiceSchema);
    }

    /**
     * Get ERROR value from UPnP.
     * 
     * @param udn UDN
     * @return Error code
     */
    public int getLastError(String udn) {
        return mDlnaDMP.dlnaGetLastError(udn);
    }

    /**
     * Get ERROR message from UPnP.
     * 
     * @param udn UDN
     * @return Error message
     */
    public String getLastErrorMsg(String udn) {
        return mDlnaDMP.dlnaGetLastErrorMsg(udn);
    }

    /**
     * Calls UPnP SetAVTransportURI.
     * 
     * @param udn UDN
     * @param instanceId Instance id of DMR
     * @param currentURI Current URI
     * @param currentURIMetadata Current metadata for device
     * @return For success return 0, or return negative number
     */
    public int setAVTransportURI(String udn, int instanceId, String currentURI,
            String currentURIMetadata) {
        // Every DMC call, for any device, locks the one static sLock. Only one renderer-control
        // request runs at a time in the process, and a call that does not return blocks all other
        // DMC calls.
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcSetAVTransportURI(udn, instanceId, currentURI,
                    currentURIMetadata);
        }
    }

    /**
     * Calls UPnP SetNextAVTransportURI.
     * 
     * @param udn UDN
     * @param instanceId Instance id of DMR
     * @param nextURI Next URI
     * @param nextURIMetadata Next Metadata for device
     * @return For success return 0, or return negative number
     */
    public int setNextAVTransportURI(String udn, int instanceId, String nextURI,
            String nextURIMetadata) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcSetNextAVTransportURI(udn, instanceId, nextURI,
                    nextURIMetadata);
        }
    }

    /**
     * Calls UPnP GetMediaInfo.
     * 
     * @param udn UDN
     * @param instanceId Instance id of DMR
     * @return If succeed return MediaInfo class, or if device not exist return null
     */
    public MediaInfo getMediaInfo(String udn, int instanceId) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcGetMediaInfo(udn, instanceId);
        }
    }

    /**
     * Calls UPnP GetTransportInfo.
     * 
     * @param udn UDN
     * @param instanceId Instance id of DMR
     * @return If succeed return TrasnportInfo class, or if device not exist return null
     */
    public TransportInfo getTransportInfo(String udn, int instanceId) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcGetTransportInfo(udn, instanceId);
        }
    }

    /**
     * Calls UPnP GetPositionInfo.
     * 
     * @param udn UDN
     * @param instanceId Instance id of DMR
     * @return If succeed return PositionInfo class, or if device not exist return null
     */
    public PositionInfo getPositionInfo(String udn, int instanceId) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcGetPositionInfo(udn, instanceId);
        }
    }

    /**
     * Calls UPnP GetDeviceCapabilities.
     * 
     * @param udn UDN
     * @param instanceId Instance id of DMR
     * @return If success return Device Capabilites or return null
     */
    public DmrDeviceCapabilities getDeviceCapabilities(String udn, int instanceId) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcGetDeviceCapabilities(udn, instanceId);
        }
    }

    /**
     * Calls UPnP GetTransportSettings.
     * 
     * @param udn UDN
     * @param instanceId Instance id of DMR
     * @return If success return Transport Settings or return null
     */
    public TransportSettings getTransportSettings(String udn, int instanceId) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcGetTransportSettings(udn, instanceId);
        }
    }

    /**
     * Calls UPnP Stop.
     * 
     * @param udn UDN
     * @param InstanceID Instance id of DMR
     * @return Result code
     */
    public int stop(String udn, int InstanceID) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcStop(udn, InstanceID);
        }
    }

    /**
     * Calls UPnP Play.
     * 
     * @param udn UDN
     * @param instanceId Instance id of DMR
     * @param speed Playback speed
     * @return For success return 0, or return negative number
     */
    public int play(String udn, int instanceId, String speed) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcPlay(udn, instanceId, speed);
        }
    }

    /**
     * Calls UPnP Pause.
     * 
     * @param udn UDN
     * @param instanceId Instance id of DMR
     * @return For success return 0, or return negative number
     */
    public int pause(String udn, int instanceId) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcPause(udn, instanceId);
        }
    }

    /**
     * Calls UPnP Seek.
     * 
     * @param udn UDN
     * @param instanceId Instance id of DMR
     * @param unit Seek unit (type of metric for seek)
     * @param target Target
     * @return For success return 0, or return negative number
     */
    public int seek(String udn, int instanceId, int unit, String target) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcSeek(udn, instanceId, unit, target);
        }
    }

    /**
     * Calls UPnP Next.
     * 
     * @param udn UDN
     * @param instanceId Instance id of DMR
     * @return For success return 0, or return negative number
     */
    public int next(String udn, int instanceId) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcNext(udn, instanceId);
        }
    }

    /**
     * Calls UPnP Previous.
     * 
     * @param udn UDN
     * @param instanceId Instance id of DMR
     * @return For success return 0, or return negative number
     */
    public int previous(String udn, int instanceId) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcPrevious(udn, instanceId);
        }
    }

    /**
     * Calls UPnP SetPlayMode.
     * 
     * @param udn UDN
     * @param instanceId Instance id of DMR
     * @param playMode Play mode
     * @return For success return 0, or return negative number
     */
    public int setPlayMode(String udn, int instanceId, String playMode) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcSetPlayMode(udn, instanceId, playMode);
        }
    }

    /**
     * Calls UPnP GetCurrentTransportActions.
     * 
     * @param udn UDN
     * @param instanceId Instance id of DMR
     * @return If success return Array of Current Transport Actions or return null
     */
    public String[] getCurrentTransportActions(String udn, int instanceId) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcGetCurrentTransportActions(udn, instanceId);
        }
    }

    /**
     * Get Protocol information.
     * 
     * @param udn UDN
     * @return Protocol information
     */
    public ProtocolInfo getProtocolInfo(String udn) {
        // Unlike the DMC calls around it, this uses the DMP wrapper and takes no lock.
        return mDlnaDMP.dlnaGetProtocolInfo(udn);
    }

    /**
     * Calls UPnP ListPreset.
     * 
     * @param udn UDN
     * @param instanceId Instance ID of DMR
     * @return For success return result, or return null
     */
    public PresetNameList listPreset(String udn, int instanceId) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcRcListPreset(udn, instanceId);
        }
    }

    /**
     * Calls UPnP SelectPreset.
     * 
     * @param udn UDN
     * @param instanceId Instance ID of DMR
     * @param presetName Preset name
     * @return For success return 0, or return negative number
     */
    public int selectPreset(String udn, int instanceId, String presetName) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcRcSelectPreset(udn, instanceId, presetName);
        }
    }

    /**
     * Calls UPnP GetVolume.
     * 
     * @param udn UDN
     * @param instanceId Instance ID of DMR
     * @param channel Channel
     * @return Result of the request
     */
    public int getVolume(String udn, int instanceId, String channel) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcRcGetVolume(udn, instanceId, channel);
        }
    }

    /**
     * Calls UPnP SetVolume.
     * 
     * @param udn UDN
     * @param instanceId Instance ID of DMR
     * @param channel Channel
     * @param desiredVolume Desired volume
     * @return For success return 0, or return negative number
     */
    public int setVolume(String udn, int instanceId, String channel, int desiredVolume) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcRcSetVolume(udn, instanceId, channel, desiredVolume);
        }
    }

    /**
     * Calls UPnP GetVolumeDB.
     * 
     * @param udn UDN
     * @param instanceId Instance ID of DMR
     * @param channel Channel
     * @return For success return volume value, or return negative number
     */
    public int getVolumeDB(String udn, int instanceId, String channel) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcRcGetVolumeDB(udn, instanceId, channel);
        }
    }

    /**
     * Calls UPnP SetVolumeDB.
     * 
     * @param udn UDN
     * @param instanceId Instance ID of DMR
     * @param channel Channel
     * @param volumeDB Volume value (dB)
     * @return Result of the request
     */
    public int setVolumeDB(String udn, int instanceId, String channel, int volumeDB) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcRcSetVolumeDB(udn, instanceId, channel, volumeDB);
        }
    }

    /**
     * Calls UPnP GetMute.
     * 
     * @param udn UDN
     * @param instanceId Instance ID of DMR
     * @param channel Channel
     * @return Result of the request
     */
    public int getMute(String udn, int instanceId, String channel) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcRcGetMute(udn, instanceId, channel);
        }
    }

    /**
     * Calls UPnP SetMute.
     * 
     * @param udn UDN
     * @param instanceId Instance ID of DMR
     * @param channel Channel
     * @param muteState Mute state
     * @return For success return 0, or return negative number
     */
    public int setMute(String udn, int instanceId, String channel, boolean muteState) {
        synchronized (sLock) {
            return mDlnaDMC.dlnadmcRcSetMute(udn, instanceId, channel, muteState);
        }
    }

    /**
     * Calls custom actions
     * 
     * @param udn UDN
     * @param serviceName Service Name
     * @param actionName Action Name
     * @param inputArguments Array of input arguments for the action
     * @param inputValue Array of values for the action
     * @return Result of the action call
     */
    public int callSoapAction(String udn, String serviceName, String actionName,
            String[] inputArguments, String[] inputValue) {
        synchronized (sLock) {
            // Custom actions share sLock with the standard transport and rendering-control calls,
            // so they wait behind them.
            return mDlnaDMC.dlnadmcCallSoapAction(udn, serviceName, actionName, inputArguments,
                    inputValue);
        }
    }

    /**
     * For GENA subscribe request.
     * 
     * @param udn UDN
     * @param serviceName Service Name
     * @return For success return subscription key, or return 0
     */
    public int subscribe(String udn, String serviceName) {
        // This goes through DMP without sLock, so it can run while a DMC call holds the lock. A
        // result of 0 means failure; any other value is the key to pass to unsubscribe.
        return mDlnaDMP.dlnaSubscribe(udn, serviceName);
    }

    /**
     * For GENA unsubscribe request.
     * 
     * @param subscriptionKey Subscription key
     * @return For success return 0, or return negative number
     */
    public int unsubscribe(int subscriptionKey) {
        return mDlnaDMP.dlnaUnsubscribe(subscriptionKey);
    }

    /**
     * To notify GENA event notification to registered observer. only have to be called from
     * registered observer implementation.
     * 
     * @param observer Observer instance
     * @return For success return 0, or return negative number
     */
    public int dlnaNotifyGenaEvents(HueyGenaObserver observer) {
        // No lock is taken here, so notification can run at the same time as DMC calls.
        return mDlnaDMP.dlnaNotifyGenaEvents(observer);
    }

    /**
     * Get compatible UI for a device.
     * 
     * @param udn UDN
     * @param profileStr Input device profile string
     * @param features Filter string
     * @return List of HTML5Ui
     */
    public List<HTML5Ui> getCompatableUIs(String udn, String profileStr, String features) {
        return mDlnaDMP.dlnaGetCompatableUIs(udn, profileStr, features);
    }

    /**
     * Set Lifetime for the HTML5 UI.
     * 
     * @param udn UDN
     * @param ui UI URI
     * @param ttl The lifetime (seconds).
     * @return For success return 0, or negative number
     */
    public int setUILifeTime(String udn, String ui, int ttl) {
        return mDlnaDMP.dlnaSetUILifeTime(udn, ui, ttl);
    }

    /**
     * Get EMS Interface Information.
     * 
     * @param udn UDN
     * @return For success return EMS Interface Information, or return null
     */
    public EmsInterfaceInfo getInterfaceInfo(String udn) {
        return mDlnaDMP.dlnaGetInterfaceInfo(udn);
    }

    /**
     * Perform EMS subscription.
     * 
     * @param udn UDN
     * @param uniqueServiceName Unique service name
     * @param resourceURI Resource URI
     * @param subscriptionRequest Requested subscription duration
     * @return For success return Subscription result, or return null
     */
    public EmsSubscriptionResult serviceSubscription(String udn, String uniqueServiceName,
            String resourceURI, String subscriptionRequest) {
        return mDlnaDMP.dlnaServiceSubscription(udn, uniqueServiceName, resourceURI,
                subscriptionRequest);
    }

    /**
     * Rennew EMS subscription.
     * 
     * @param udn UDN
     * @param subscriptionDuration Subscription Duration
     * @param subscriptionId Subscription ID
     * @return For success return Renew result, or return null
     */
    public String serviceRenewal(String udn, String subscriptionDuration, int subscriptionId) {
        return mDlnaDMP.dlnaServiceRenewal(udn, subscriptionDuration, subscriptionId);
    }

    /**
     * Releases EMS subscription.
     * 
     * @param udn UDN
     * @param subscriptionId Subscription ID
     * @return For success return 0, or return negative number
     */
    public int serviceRelease(String udn, int subscriptionId) {
        return mDlnaDMP.dlnaServiceRelease(udn, subscriptionId);
    }

    /**
     * Removes a device in offline state.
     * 
     * @param udn UDN
     */
    public void removeOfflineDevice(String udn) {
        mDlnaDMP.dlnaRemoveOfflineDevice(udn, mCallback);
    }

    /**
     * Sending Wake on Signaling to DMS.
     * 
     * @param udn UDN
     * @param wakeOnPattern Wake on pattern
     * @param interfaceMode Interface mode
     * @param supportedTransport Supported transport
     * @return Result code
     */
    public int sendWOPSignaling(String udn, String wakeOnPattern, int interfaceMode,
            int supportedTransport) {
        return mDlnaDMP.dlnaSendWOPSignaling(udn, wakeOnPattern, interfaceMode,
                supportedTransport);
    }

    /**
     * Executes server diagnostics.
     * 
     * @param callback Callback function
     * @param nwInterface Nw interface
     * @return For success return 0, or return negative number
     */
    public int executeServerDiagnostics(HueyServerDiagnostics callback, String nwInterface) {
        // This is implemented by the native async-task entry point. destroyAsynctask,
        // isDiagRunning and cancelDiagnosis are the other diagnostics calls on the same DMP
        // wrapper.
        return mDlnaDMP.dlnaCreateAsyncTask(callback, nwInterface);
    }

    public void destroyAsynctask() {
        mDlnaDMP.dlnaDestroyAsynctask();
    }

    public boolean isDiagRunning() {
        return mDlnaDMP.dlnaisDiagRunning();
    }

    public void cancelDiagnosis() {
        mDlnaDMP.dlnacancelDiagnosis();
    }

    public void sendWOL(String interfacename, String macaddr, int port) {
        // Only the call itself is logged, not the interface name, MAC address or port.
        Log.d("DLNAAPI", "sendWOL");
        mDlnaDMP.dlnaSendWOL(interfacename, macaddr, port);
    }

    /**
     * This is declared after INSTANCE, so it is assigned only after the constructor has run. The
     * constructor must not synchronize on it, because it is still null at that point.
     */
    private final static Object sLock = new Object();
}
