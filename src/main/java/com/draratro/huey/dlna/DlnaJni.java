/*
 * Declares the native entry points of the DLNA stack as instance methods with no fields, so the
 * class keeps no Java state and each call goes straight into native code. Database handles come
 * back as long values from the two get-database calls and are passed back into the close,
 * transaction, browse, search and Dux insert calls. Callback and listener objects cross as plain
 * Object parameters, and most device queries are keyed by a UDN string.
 */
package com.draratro.huey.dlna;

import java.util.List;

class DlnaJni {

    public native int dlnaSetDbDir(String path); 
    /**
     * Returns a long database handle built from the name and factory object; the long db
     * parameters of the calls below take handles of this kind.
     */
    public native long dlnaGetWritableDatabase(String name, Object factory); 
    public native long dlnaGetWritableDuxDatabase(String name, Object factory); 
    public native int dlnaCloseDatabase(long db); 
    /**
     * Begin and end each take a long handle of the kind returned by the get-database calls.
     */
    public native int dlnaBeginTransaction(long db); 
    public native int dlnaEndTransaction(long db); 
    public native int dlnaSetXAvClientInfo(String lan_port, String x_av_client_info, String protocol, String name, String handle); 
    public native int dlnaSetXAvPhysicalUnitInfo (String xAvPhysicalUnitInfo, String deviceType);
    public native int dlnaSetNwInterface(String interfaza);

    public native int dlnaSetEventPort(int min, int max);
    public native int dlnaSetSoapNum(int num);
    public native int dlnaStart(Object callback, int dbHandle);
    public native int dlnaStop();
    public native int dlnaIoctl(int cmd, int arg);
    /**
     * The six refresh and clear-and-refresh calls share one parameter shape: a callback object, an
     * int type and a renderer UDN string.
     */
    public native int dlnaRefreshDeviceList(Object dmsCallback, int type, String dmrUdn); 
    public native int dlnaRefreshDmsList(Object dmsCallback, int type, String dmrUdn); 
    public native int dlnaRefreshDmrList(Object dmsCallback, int type, String dmrUdn); 
    public native int dlnaClearAndRefreshDeviceList(Object dmsCallback, int type, String dmrUdn); 
    public native int dlnaClearAndRefreshDmsList(Object dmsCallback, int type, String dmrUdn); 
    public native int dlnaClearAndRefreshDmrList(Object dmsCallback, int type, String dmrUdn);
    
    
    public native int dlnaUpdateDeviceList(Object dmsCallback); 
    public native int dlnaClearColumnCache(String columnUdn); 
    public native int dlnaIsExistServer(String columnId); 
    public native String[] dlnaGetSearchCapabilities(String udn); 
    public native String[] dlnaGetSortCapabilities(String udn); 
    public native int dlnaGetSystemUpdateID(String udn); 
    /**
     * Browse and search both take the database handle first and return a BrowseResult object
     * rather than an int code.
     */
    public native BrowseResult dlnaBrowse(long db, String udn, String objectId, int browseFlag, 
            String filter, int startingIndex, int requestedCount, 
            String sortCriteria); 

    /**
     *@param  dlnaduxbrowse_callback Dux browse callback. This callback is Java class object
     *@param  db, long : Database handle
     */
    public native int dlnaDuxBrowse(Object dlnaduxbrowse_callback, long db, String udn, String objectId, int startingIndex); 

    /**
     *@param  browseid int : Dux browse handle which is returned from dlnaDuxBrowse().
     */
    public native void dlnaDuxCancel(int browseid); 

    public native void dlnaDuxDbInsert(long db); 
    public native BrowseResult dlnaSearch(long db, String udn, String objectId, 
            String searchCriteria, String filter, int startingIndex, int requestedCount, 
            String sortCriteria); 
    public native ProtocolInfo dlnaGetProtocolInfo(String udn); 
    public native DeviceMetadata dlnaGetDeviceMetadata(String udn); 
    public native StateVariables dlnaGetStateVariables(String udn, int avtIndex); 
    public native String[] dlnaGetActions(String udn, int avtIndex); 
    public native String[] dlnaGetServices(String udn); 
    /**
     * The error code and its message are queried separately, each by UDN.
     */
    public native int dlnaGetLastError(String udn); 
    public native String dlnaGetLastErrorMsg(String udn); 
    public native int dlnaSetProperty(String key, String value); 
    public native int dlnaSubscribe(String udn, String serviceId); 
    /**
     * Unsubscribe takes an int sid, while dlnaServiceRenewal below takes a String sid, so the two
     * subscription families use different identifier types.
     */
    public native int dlnaUnsubscribe(int sid); 
    public native int dlnaNotifyGenaEvents(Object gena); 
    public native List<HTML5Ui> dlnaGetCompatableUIs(String udn,String serviceType,String Hweb5UiType);
    public native int dlnaSetUILifeTime(String Udn ,String ServiceType, int value);
    
    public native EmsInterfaceInfo dlnaGetInterfaceInfo(String udn);
    /**
     * Subscription returns an EmsSubscriptionResult object, and renewal and release then take the
     * UDN with a String sid or an int index.
     */
    public native EmsSubscriptionResult dlnaServiceSubscription(String udn,String emsName,String urlBase,String eventURL);
    public native String dlnaServiceRenewal(String udn, String sid, int timeout);
    public native int dlnaServiceRelease(String udn, int emsIndex);
    public native void dlnaRemoveOfflineDevice(String udn,Object dlnaDmsCallback);
    public native int dlnaSendWOPSignaling(String udn, String serviceId, int inactivityTime, int hibernateTime);
    /**
     * The embedded variants locate the device through an int array of parent device indexes given
     * alongside the UDN.
     */
    public native DeviceMetadata dlnaGetEmbeddedDeviceMetadata(String udn, int[] parentDeviceIndex );
    public native String[] dlnaGetEmbeddedServices( String udn, int[] parentDeviceIndex );
    public native String[] dlnaGetEmbeddedActions( String udn, int emsIndex, int[] parentDeviceIndex );
    public native StateVariables dlnaGetEmbeddedStateVariables( String udn, int emsIndex, int[] parentDeviceIndex );
    
    /**
     * Creates an async task from a callback object and a path; dlnaDestroyAsynctask takes no
     * handle or arguments.
     */
    public native int dlnaCreateAsyncTask(Object dlnaDmsCallback, String path); 
    public native void dlnaDestroyAsynctask(); 
    public native boolean dlnaisDiagRunning(); 
    public native void  dlnacancelDiagnosis(); 
    public native void dlnaSendWOL(String macaddress, String network, int port);

}
