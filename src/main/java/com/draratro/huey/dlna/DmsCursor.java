/*
 * Presents the UPnP devices that the control point has discovered as an Android cursor, one row
 * per device, with a fixed set of descriptive columns. notifyDeviceListChanged rebuilds a static
 * list shared by all cursors under sLock, then wakes any thread waiting in a targeted search and
 * notifies the content resolver. Each new cursor copies the matching entries into its own row list
 * in a light form that carries just UDN, friendly name, state and error code, and reads of other
 * columns fetch full metadata from DlnaApi the first time they touch a row. respond() takes
 * request bundles that clear or age the CDS and DUX cache databases, query the current row's
 * services, actions and capabilities through DlnaApi, run a targeted search that can add a row, or
 * pass control-point ioctls.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.CharArrayBuffer;
import android.database.CursorWindow;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Rows are the entries of mDeviceList, indexed by AbstractCursor's mPos; the cursor keeps no data
 * window of its own, and fillWindow pulls every column through getString and getBlob.
 */
class DmsCursor extends AbstractCursor {

// Debugging
    private static final String TAG = "Huey";

///////////////////////////////////////////////////////////////////////////////
// Constants
///////////////////////////////////////////////////////////////////////////////

    private static final int DEVICE_TYPE_GENERIC        = 0;
    private static final int DEVICE_TYPE_DMS            = 1;
    private static final int DEVICE_TYPE_DMR            = 2;
    private static final int DEVICE_TYPE_RVU            = 3;
    private static final int DEVICE_TYPE_RUIDevice      = 4;
    private static final int DEVICE_TYPE_CVP2_DEVICE    = 5;    // For MediaServer
    /**
     * Row filter chosen by the constructor from its service type: DEVICE_TYPE_GENERIC lets every
     * shared device in, while any other value admits only devices whose own code is equal.
     * searchDeviceWithSpecificUDN also reads it to pick which DlnaApi list to refresh.
     */
    private int mDeviceType;

    /**
     * Selectors for checkCacheDbName: clear every cached database, every one except the given
     * UDN's, or only the given UDN's.
     */
    private static final int CDS_CACHE_CLEAR_ALL    = 0;
    private static final int CDS_CACHE_CLEAR_OTHERS = 1;
    private static final int CDS_CACHE_CLEAR_UDN    = 2;

    /**
     * duxCacheClear passes these to checkCacheDbName, which switches on the CDS constants, so each
     * must keep the same value as its CDS counterpart.
     */
    private static final int DUX_CACHE_CLEAR_ALL    = 0;
    private static final int DUX_CACHE_CLEAR_OTHERS = 1;
    private static final int DUX_CACHE_CLEAR_UDN    = 2;

    private static final int MSEARCH_MX_TIME        = 2;

    /**
     * Shared by every cursor and changed through setMsearchTimeout; searchDeviceWithSpecificUDN
     * gives up once more than this many milliseconds have passed since it sent its refresh.
     */
    private static int s_msearch_timeout = 10000;  // default timeout is 10 seconds.

// Service indexes
    private static final int CDS_SERVICE = 0;
    private static final int CMS_SERVICE = 1;
    private static final int AVT_SERVICE = 2;
    private static final int RCS_SERVICE = 3;
    private static final int RUI_SERVICE = 4;
    private static final int EM_SERVICE  = 5;

///////////////////////////////////////////////////////////////////////////////
// Static Members
///////////////////////////////////////////////////////////////////////////////

    private static final Lock sDeviceLock = new ReentrantLock();
    /**
     * Signalled by notifyDeviceListChanged after every rebuild and awaited by
     * searchDeviceWithSpecificUDN. It has its own lock so the waiter can sleep without holding
     * sLock, which the rebuild needs.
     */
    private static final Condition sDeviceFound = sDeviceLock.newCondition();

    /**
     * One discovered device: its classification code and its metadata. In the shared list the
     * metadata carries only the fields notifyDeviceListChanged sets; rows start from that and may
     * later swap in full metadata. bundle is read only by getExtras and nulled when lists are
     * emptied; nothing in this class assigns it.
     */
    static class Device {
        DeviceMetadata deviceMetadata;
        Bundle bundle;
        int deviceType;
    }

    /**
     * Shared list, guarded by sLock, that notifyDeviceListChanged empties and rebuilds wholesale
     * on each call and that constructors and searches build rows from; cursors never hand out its
     * Device objects.
     */
    private static ArrayList<Device> s_deviceList = new ArrayList<Device>();
    /**
     * Set by every constructor, so the most recent cursor's context is the one used; until a
     * cursor exists notifyDeviceListChanged returns 0 without touching the list.
     */
    private static Context s_context;
    /**
     * Guards s_deviceList, reads of s_context and the row reads in this class; methods named
     * _NoLock expect their caller to hold it.
     */
    private static Object sLock = new Object();

    /**
     * Column names in row order; the position of each name is the value of its IDX_ constant, and
     * getColumnIndex matches against these names ignoring case.
     */
    private final static String[] myColumns = {
        new String("_id"),
        new String(UpnpServiceCp.LOCATION),
        new String(UpnpServiceCp.HOST),
        new String(UpnpServiceCp.MAC_ADDRESS),
        new String(UpnpServiceCp.DEVICE_TYPE),
        new String(UpnpServiceCp.SERVICE_TYPE),
        new String(UpnpServiceCp.FRIENDLY_NAME),
        new String(UpnpServiceCp.PRESENTATION_URL),
        new String(UpnpServiceCp.MANUFACTURER),
        new String(UpnpServiceCp.MANUFACTURER_URL),
        new String(UpnpServiceCp.MODEL_DESCRIPTION),
        new String(UpnpServiceCp.MODEL_NAME),
        new String(UpnpServiceCp.MODEL_NUMBER),
        new String(UpnpServiceCp.MODEL_URL),
        new String(UpnpServiceCp.SERIAL_NUMBER),
        new String(UpnpServiceCp.UDN),
        new String(UpnpServiceCp.UPC),
        new String(UpnpServiceCp.X_DLNADOC),
        new String(UpnpServiceCp.X_DLNACAP),
        new String(UpnpServiceCp.ICONLIST),
        new String(UpnpServiceCp.X_AV_PHYSICAL_UNIT_INFO),
        new String(UpnpServiceCp.X_AV_SERVER_INFO),
        new String(UpnpServiceCp.STANDARD_CDS),
        new String(UpnpServiceCp.VIDEO_ROOT),
        new String(UpnpServiceCp.MUSIC_ROOT),
        new String(UpnpServiceCp.PHOTO_ROOT),
        new String(UpnpServiceCp.VIDEO_AUTO_SYNC_CONTAINER),
        new String(UpnpServiceCp.VIDEO_LIVE_TUNER_CONTAINER),
        new String(UpnpServiceCp.X_WAKEUP_ON_LAN),
        new String(UpnpServiceCp.MAX_BGMCOUNT),
        new String(UpnpServiceCp.STANDARD_DMR),
        new String(UpnpServiceCp.DEVICE_STATE),
        new String(UpnpServiceCp.DEVICE_ERROR_CODE),
        new String(UpnpServiceCp.IsXSRSSupported),
        new String(UpnpServiceCp.IsPMHServer),
        new String(UpnpServiceCp.CHILD_COUNT)
    };

// Column indexes
    private static final int IDX_ID                         = 0;
    /**
     * Each value must equal the position of its name in myColumns. isNull treats IDX_CHILD_COUNT
     * as the highest valid column and reports anything above it as null.
     */
    private static final int IDX_LOCATION                   = 1;
    private static final int IDX_HOST                       = 2;
    private static final int IDX_MAC_ADDRESS                = 3;
    private static final int IDX_DEVICE_TYPE                = 4;
    private static final int IDX_SERVICE_TYPE               = 5;
    private static final int IDX_FRIENDLY_NAME              = 6;
    private static final int IDX_PRESENTATION_URL           = 7;
    private static final int IDX_MANUFACTURER               = 8;
    private static final int IDX_MANUFACTURER_URL           = 9;
    private static final int IDX_MODEL_DESCRIPTION          = 10;
    private static final int IDX_MODEL_NAME                 = 11;
    private static final int IDX_MODEL_NUMBER               = 12;
    private static final int IDX_MODEL_URL                  = 13;
    private static final int IDX_SERIAL_NUMBER              = 14;
    private static final int IDX_UDN                        = 15;
    private static final int IDX_UPC                        = 16;
    private static final int IDX_X_DLNADOC                  = 17;
    private static final int IDX_X_DLNACAP                  = 18;
    private static final int IDX_ICONLIST                   = 19;
    private static final int IDX_X_AV_PHYSICAL_UNIT_INFO    = 20;
    private static final int IDX_X_AV_SERVER_INFO           = 21;
    private static final int IDX_STANDARD_CDS               = 22;
    private static final int IDX_VIDEO_ROOT                 = 23;
    private static final int IDX_MUSIC_ROOT                 = 24;
    private static final int IDX_PHOTO_ROOT                 = 25;
    private static final int IDX_VIDEO_AUTO_SYNC_CONTAINER  = 26;
    private static final int IDX_VIDEO_LIVE_TUNER_CONTAINER = 27;
    private static final int IDX_X_WAKEUP_ON_LAN            = 28;
    private static final int IDX_MAX_BGMCOUNT               = 29;
    private static final int IDX_STANDARD_DMR               = 30;
    private static final int IDX_DEVICE_STATE               = 31;
    private static final int IDX_DEVICE_ERROR_CODE          = 32;
    private static final int IDX_XSRS_SERVER                = 33;
    private static final int IDX_PMH_SERVER                 = 34;
    private static final int IDX_CHILD_COUNT                = 35;

///////////////////////////////////////////////////////////////////////////////
// Member Variables
///////////////////////////////////////////////////////////////////////////////

    private DlnaApi mDlna;
    /**
     * This cursor's own rows, filled by the constructor and grown by searchDeviceWithSpecificUDN;
     * getCount is its size and mPos indexes into it.
     */
    private ArrayList<Device> mDeviceList = new ArrayList<Device>();

///////////////////////////////////////////////////////////////////////////////
// Constructor/Destructor
///////////////////////////////////////////////////////////////////////////////

    public static int notifyDeviceListChanged(int num,
                                               String[] udnList,
                                               String[] fnList,
                                               String[] deviceTypeList,
                                               int[] deviceState,
                                               int[] deviceError) {
        // Takes a new discovery result: the five arrays are parallel and num entries long, entry i
        // describing one device. The whole method runs under sLock so no cursor can build rows
        // from a half-built list. Returns the new list size, which equals num, or 0 when no cursor
        // has yet set s_context.
        synchronized (sLock) {

            if (null == s_context) {
              return 0;
            }

            // Clear s_deviceList...
            int n = s_deviceList.size();
            // Drops the metadata references of the old entries before clearing; rows already built
            // by cursors hold their own Device objects and are not affected.
            for (int i=0; i<n; i++) {
                Device d = s_deviceList.get(i);
                d.deviceMetadata = null;
                d.bundle = null;
                d = null;
            }
            s_deviceList.clear();

            // Regenerate s_deviceList...
            for (int i=0; i<num; i++) {
                Device d = new Device();
                // The type string is tested for substrings in a fixed order and the first match
                // wins, so a type containing both MediaServer and MediaRenderer becomes
                // DEVICE_TYPE_DMS. A type matching none of the four becomes DEVICE_TYPE_GENERIC.
                String type = deviceTypeList[i];
                if (type.matches(".*MediaServer.*")) {
                    d.deviceType = DEVICE_TYPE_DMS;
                    // Only a media server whose state is 1 gets a full metadata fetch here. When
                    // its X_DLNACAP value contains CVP-2_Server it is reclassified as
                    // DEVICE_TYPE_CVP2_DEVICE, so a cursor built for MediaServer then leaves it
                    // out.
                    if (deviceState[i] == 1) {
                      String str;
                      DeviceMetadata dm = null;
                      dm = DlnaApi.getInstance().getDeviceMetadata(udnList[i]);
                      if (dm != null) {
                        if ((str = dm.getXDlnaCap()) != null) {
                          if (str.matches(".*CVP-2_Server.*")) {
                              d.deviceType = DEVICE_TYPE_CVP2_DEVICE;
                          }
                        }
                      }
                    }
                } else if (type.matches(".*MediaRenderer.*")) {
                    d.deviceType = DEVICE_TYPE_DMR;
                } else if (type.matches(".*RVUServer.*")) {
                    d.deviceType = DEVICE_TYPE_RVU;
                } else if (type.matches(".*RemoteUIServerDevice.*")) {
                    d.deviceType = DEVICE_TYPE_RUIDevice;
                } else {
                    d.deviceType = DEVICE_TYPE_GENERIC;
                }

                // The stored metadata is a new object with just UDN, friendly name, state and
                // error code set; every other column is filled later by getDM_NoLock when a row
                // asks for it.
                d.deviceMetadata = new DeviceMetadata();
                d.deviceMetadata.setUdn(new String(udnList[i]));
                d.deviceMetadata.setFriendlyName(new String(fnList[i]));
                d.deviceMetadata.setDeviceState(deviceState[i]);
                d.deviceMetadata.setDeviceErrorCode(deviceError[i]);
                s_deviceList.add(d);
                // Clears the caller's array slots after reading them, so once this returns the
                // caller sees null entries in udnList, fnList and deviceTypeList; setting the
                // parameters themselves to null below only affects this method.
                udnList[i]= null;
                fnList[i] = null;
                deviceTypeList[i] = null;
            }
            udnList = null;
            fnList = null;
            deviceTypeList = null;
            deviceState = null;
            deviceError = null;

            // Notify waiting user of the new device(s)
            sDeviceLock.lock();
            // signalAll may only be called while holding sDeviceLock; waking every waiter lets
            // each pending search recheck for its own UDN.
            sDeviceFound.signalAll();
            sDeviceLock.unlock();

            // Tells content observers of CONTENT_URI that the device set changed, still while
            // holding sLock.
            s_context.getContentResolver().notifyChange(UpnpServiceCp.CONTENT_URI, null);

            return s_deviceList.size();
        }
    }


    /**
     * Returns the row at mPos, or null when mPos is -1 before the first row, at or past the end,
     * or the list is empty, by catching the index exception. Callers in this class hold sLock
     * while calling it.
     */
    private Device getCurrentDevice_NoLock() {
        try {
            Device o = mDeviceList.get(mPos);
            return o;
        }
        catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Picks the row filter from serviceType by the same substring tests as the discovery code,
     * plus CVP-2_Server. For example a service type containing MediaRenderer gives DEVICE_TYPE_DMR
     * and only DMR rows; null or an unmatched string gives DEVICE_TYPE_GENERIC and every device.
     */
    public DmsCursor(Context c, String serviceType) {
        super();

        // Static, so this replaces the context seen by all cursors and lets
        // notifyDeviceListChanged act from now on.
        s_context = c;

        mDeviceType = DEVICE_TYPE_GENERIC;
        if (null != serviceType) {
            if (serviceType.matches(new String(".*MediaServer.*"))) {
                mDeviceType = DEVICE_TYPE_DMS;
            } else if (serviceType.matches(new String(".*MediaRenderer.*"))) {
                mDeviceType = DEVICE_TYPE_DMR;
            } else if (serviceType.matches(new String(".*RVUServer.*"))) {
                mDeviceType = DEVICE_TYPE_RVU;
            } else if (serviceType.matches(new String(".*RemoteUIServerDevice.*"))) {
                mDeviceType = DEVICE_TYPE_RUIDevice;
            } else if (serviceType.matches(new String(".*CVP-2_Server.*"))) {
                mDeviceType = DEVICE_TYPE_CVP2_DEVICE;
            }
        }

        mDlna = DlnaApi.getInstance();

        // copy device list in APP's memory space.
        synchronized (sLock) {
            // Takes a snapshot under sLock, so later rebuilds of the shared list do not change
            // this cursor's rows. Each row gets a new Device and a new DeviceMetadata built from
            // the shared one and flagged tiny, so getDM_NoLock knows to fetch full details on
            // demand.
            int n = s_deviceList.size();
            for (int i=0; i<n; i++) {
                if (mDeviceType != DEVICE_TYPE_GENERIC) {
                    if (s_deviceList.get(i).deviceType != mDeviceType) {
                        continue;
                    }
                }
                Device d = new Device();
                d.deviceType = s_deviceList.get(i).deviceType;
                d.deviceMetadata = new DeviceMetadata(s_deviceList.get(i).deviceMetadata);
                d.deviceMetadata.setBTinyMode(true);
                mDeviceList.add(d);
            }
            // Rows start before the first device, so the first move to the next row lands on it.
            mPos = -1;
        }
    }

    /**
     * After the base close the rows are emptied, so getCount returns 0 and every column read falls
     * back to its no-row result.
     */
    @Override
    public void close() {
        super.close();

        int n = mDeviceList.size();
        for (int i=0; i<n; i++) {
            Device d = mDeviceList.get(i);
            d.deviceMetadata = null;
            d.bundle = null;
            d = null;
        }
        mDeviceList.clear();
    }

///////////////////////////////////////////////////////////////////////////////
// Implement the Cursor Interface
///////////////////////////////////////////////////////////////////////////////

    public void copyStringToBuffer(int column, CharArrayBuffer buffer) {
    }

    public void deactivate() {
      Log.v(TAG, "DmsCursor.deactivate");
    }

    /**
     * Only the icon list column has binary data; it comes from the row's full metadata, which is
     * fetched first if the row is still tiny. Any other column, no current row or no icon list
     * gives null.
     */
    public byte[] getBlob(int column) {
        if (IDX_ICONLIST == column) {
          synchronized (sLock) {
            DeviceMetadata dm = getDM_NoLock();
            if (null == dm || null == dm.getIconList()) {
                return null;
            }
            return dm.getIconList().toByteArray();
          }
        }

        return null;
    }

    public int getColumnCount() {
        return DmsCursor.myColumns.length;
    }

    /**
     * Resolves the name through DmsProvider.COLUMNAME_MAP first, so an alias maps onto a real
     * column, then scans myColumns ignoring case; the UDN column name in any letter case returns
     * 15. Unknown names are logged and give -1.
     */
    public int getColumnIndex(String columnName) {
        // Look up the column name we were given in the map.
        final String thesaurus = DmsProvider.COLUMNAME_MAP.get(columnName);

        if (thesaurus != null) {
            // Translate the name using the thesaurus.
            columnName = thesaurus;
        }

        for (int i=0; i<DmsCursor.myColumns.length; i++) {
            if (columnName.equalsIgnoreCase(DmsCursor.myColumns[i]))
                return i;
        }

        Log.w(TAG, "Unknown columnName: " + columnName);

        return -1;
    }

    /**
     * Translates through the alias map and then calls getColumnIndex, which looks the name up in
     * the map again, and turns a -1 into IllegalArgumentException.
     */
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        final String thesaurus = DmsProvider.COLUMNAME_MAP.get(columnName);

        if (thesaurus != null) {
            columnName = thesaurus;
        }

        final int index = getColumnIndex(columnName);

        if (index == -1) {
            throw new IllegalArgumentException();
        }

        return index;
    }

    /**
     * Only the upper bound is checked; an index at or past the column count is logged and gives
     * null.
     */
    public String getColumnName(int column) {
        if (column < DmsCursor.myColumns.length) {
            return DmsCursor.myColumns[column];
        }

        Log.e(TAG, "getColumnName: Out of index: "+column);
        return null;
    }

    public String[] getColumnNames() {
        return DmsCursor.myColumns;
    }

    /**
     * Number of rows in this cursor's snapshot, counting any added by a targeted search.
     */
    public int getCount() {
        return mDeviceList.size();
    }

    public double getDouble(int column) {

        return 0.0;
    }

    /**
     * Returns the current row's bundle refreshed with the last error number and message that
     * DlnaApi reports for the row's UDN. With no DlnaApi, no current row or no bundle on the row,
     * the shared empty bundle is returned.
     */
    public Bundle getExtras(){

        Bundle bundle = null;
        String udn;

        if (null == mDlna) {
            return Bundle.EMPTY;
        }

        synchronized (sLock) {
          Device d = getCurrentDevice_NoLock();
          if (d != null) {
              bundle = d.bundle;
          }
          if (bundle != null) {

              // update current bundle with last error info.
              udn = d.deviceMetadata.getUdn();
              bundle.putInt("ErrorNo", mDlna.getLastError(udn));
              bundle.putString("ErrorMsg", new String(mDlna.getLastErrorMsg(udn)));
              return bundle;
          }
        }

        return Bundle.EMPTY;
    }

    public float getFloat(int column) {
        return 0.0f;
    }

    /**
     * Only device state, error code and child count have integer values, read from the row's
     * metadata as it stands, without a full fetch; every other column, and any column with no
     * current row, gives 0.
     */
    public int getInt(int column) {

        DeviceMetadata dm = null;

        synchronized (sLock) {

            if ((IDX_DEVICE_STATE == column) || (IDX_DEVICE_ERROR_CODE == column) || (IDX_CHILD_COUNT == column)) {
                Device d = getCurrentDevice_NoLock();
                if (d != null) {
                    dm = d.deviceMetadata;
                }

                if (dm == null) {
                    Log.w(TAG, "getInt: dm==null)");
                    return 0;
                }
                switch (column) {
                case IDX_DEVICE_STATE:
                    return dm.getDeviceState();
                case IDX_DEVICE_ERROR_CODE:
                    return dm.getDeviceErrorCode();
                case IDX_CHILD_COUNT:
                    return dm.getChildCount();
                default:
                    break;
                }
            }
            return 0;
        }
    }

    /**
     * Same values as getInt, widened to long.
     */
    public long getLong(int column) {
        return getInt(column);
    }

    public short getShort(int column) {
        return 0;
    }

    /**
     * Two paths: friendly name, UDN, state and error code are answered from whatever metadata the
     * row holds, which the tiny form already carries, so these reads never start a fetch. Every
     * other column goes through getDM_NoLock, which may load full metadata from DlnaApi first.
     * With no current row either path gives an empty string.
     */
    public String getString(int column) {
        String retStr = null;
        DeviceMetadata dm = null;

        synchronized (sLock) {
            if ((IDX_FRIENDLY_NAME == column) || (IDX_UDN == column) || (IDX_DEVICE_STATE == column) || (IDX_DEVICE_ERROR_CODE == column)) {
                Device d = getCurrentDevice_NoLock();
                if (d != null) {
                    dm = d.deviceMetadata;
                }
                if (dm == null) {
                    Log.w(TAG, "getString: dm==null)");
                    return new String("");
                }
                switch (column) {
                case IDX_FRIENDLY_NAME:
                    retStr = new String(dm.getFriendlyName());
                    break;

                case IDX_UDN:
                    retStr = new String(dm.getUdn());
                    break;

                case IDX_DEVICE_STATE:
                    retStr = Integer.toString(dm.getDeviceState());
                    break;

                case IDX_DEVICE_ERROR_CODE:
                    retStr = Integer.toString(dm.getDeviceErrorCode());
                    break;
                default:
                    break;
                }
                return retStr;
            }
            // Reached only for columns outside the four handled above, so the IDX_FRIENDLY_NAME,
            // IDX_UDN, state and error cases in the switch below are not reached through this
            // path.
            dm = getDM_NoLock();
            if (dm == null) {
                Log.w(TAG, "getString: dm==null)");
                return new String("");
            }

            switch (column) {
            // The _id column is the row position itself, so the first row reads as 0.
            case IDX_ID:
                retStr = new String(String.valueOf(mPos));
                break;
            case IDX_LOCATION:
                retStr = new String(dm.getLocation());
                break;
            case IDX_HOST:
                retStr = new String(dm.getHost());
                break;
            case IDX_MAC_ADDRESS:
                retStr = new String(dm.getMacAddress());
                break;
            case IDX_DEVICE_TYPE:
                retStr = new String(dm.getDeviceType());
                break;
            case IDX_SERVICE_TYPE:
                retStr = new String(dm.getServiceType());
                break;
            case IDX_FRIENDLY_NAME:
                retStr = new String(dm.getFriendlyName());
                break;
            case IDX_PRESENTATION_URL:
                retStr = new String(dm.getPresentationUrl());
                break;
            case IDX_MANUFACTURER:
                retStr = new String(dm.getManufacturer());
                break;
            case IDX_MANUFACTURER_URL:
                retStr = new String(dm.getManufacturerUrl());
                break;
            case IDX_MODEL_DESCRIPTION:
                retStr = new String(dm.getModelDescription());
                break;
            case IDX_MODEL_NAME:
                retStr = new String(dm.getModelName());
                break;
            case IDX_MODEL_NUMBER:
                retStr = new String(dm.getModelNumber());
                break;
            case IDX_MODEL_URL:
                retStr = new String(dm.getModelUrl());
                break;
            case IDX_SERIAL_NUMBER:
                retStr = new String(dm.getSerialNumber());
                break;
            case IDX_UDN:
                retStr = new String(dm.getUdn());
                break;
            case IDX_UPC:
                retStr = new String(dm.getUpc());
                break;
            case IDX_X_DLNADOC:
                retStr = new String(dm.getXDlnaDoc());
                break;
            case IDX_X_DLNACAP:
                retStr = new String(dm.getXDlnaCap());
                break;
            // The icon list is binary and served only by getBlob; here it is logged and left null,
            // as is any unknown column in the default case.
            case IDX_ICONLIST:
                Log.e(TAG, "getString: invalid index: "+column);
                break;
            case IDX_X_AV_PHYSICAL_UNIT_INFO:
                retStr = new String(dm.getXAvPhysicalUnitInfo());
                break;
            case IDX_X_AV_SERVER_INFO:
                retStr = new String(dm.getXAvServerInfo());
                break;
            case IDX_STANDARD_CDS:
                retStr = new String(dm.getStandardCds());
                break;
            case IDX_VIDEO_ROOT:
                retStr = new String(dm.getVideoRoot());
                break;
            case IDX_MUSIC_ROOT:
                retStr = new String(dm.getMusicRoot());
                break;
            case IDX_PHOTO_ROOT:
                retStr = new String(dm.getPhotoRoot());
                break;
            case IDX_VIDEO_AUTO_SYNC_CONTAINER:
                retStr = new String(dm.getVideoAutoSyncContainer());
                break;
            case IDX_VIDEO_LIVE_TUNER_CONTAINER:
                retStr = new String(dm.getVideoLiveTunerContainer());
                break;
            case IDX_X_WAKEUP_ON_LAN:
                retStr = new String(dm.getXWakeupOnLAN());
                break;
            case IDX_MAX_BGMCOUNT:
                retStr = new String(dm.getMaxBgmCount());
                break;
            case IDX_STANDARD_DMR:
                retStr = new String(dm.getStandardDmr());
                break;
            case IDX_DEVICE_STATE:
                retStr = new String(Integer.toString(dm.getDeviceState()));
                break;
            case IDX_DEVICE_ERROR_CODE:
                retStr = new String(Integer.toString(dm.getDeviceErrorCode()));
                break;
            // Boolean flags come back as the text true or false.
            case IDX_XSRS_SERVER:
                if (dm.getIsXSRSSupported() == true) {
                    retStr = "true";
                } else {
                    retStr = "false";
                }
                break;
            case IDX_PMH_SERVER:
                if (dm.getISPMHServer() == true) {
                    retStr = "true";
                } else {
                    retStr = "false";
                }
                break;
            case IDX_CHILD_COUNT:
                retStr = new String(Integer.toString(dm.getChildCount()));
                break;
            default:
                Log.e(TAG, "getString: Out of index: "+column);
                break;
            }

            return retStr;
       }
    }

    public boolean getWantsAllOnMoveCalls() {
        return false;
    }

    public boolean isClosed() {
        return false;
    }

    /**
     * Reports null only for column numbers outside 0 to IDX_CHILD_COUNT; an in-range column is
     * never null here, even where getString returns null for it.
     */
    public boolean isNull(int column) {
        return (column < 0 || column > IDX_CHILD_COUNT);
    }

///////////////////////////////////////////////////////////////////////////////
// Private Functions
///////////////////////////////////////////////////////////////////////////////

    private DeviceMetadata getDM_NoLock() {

        // Returns the current row's metadata, upgrading a tiny row in place the first time: the
        // full record is looked up by UDN, marked not tiny and stored back into the row so later
        // reads reuse it. If the lookup returns null the tiny record stays and keeps its flag, so
        // the next read tries again. The caller must hold sLock.
        DeviceMetadata dm = null;
        Device d = getCurrentDevice_NoLock();
        if (d != null) {
          dm = d.deviceMetadata;
        }

        if (dm != null && dm.isBTinyMode()) {
            // fill device metadata.
            dm = mDlna.getDeviceMetadata(dm.getUdn());
            if (dm != null) {
                // set tiny mode as false.
                dm.setBTinyMode(false);
                d.deviceMetadata = dm;
            } else {
                dm = d.deviceMetadata;
            }
        }
        return dm;
    }

    /**
     * Decides whether a cache database falls under a clearing request; dbName is the file name
     * without its .db suffix. ALL matches every file; OTHERS matches names that differ from udn
     * ignoring case, so a null udn matches every file; UDN needs an exact, case-sensitive match,
     * so a null udn matches none. Unknown commands match nothing.
     */
    private final boolean checkCacheDbName(int command, String dbName, String udn)
    {
        switch (command)
        {
        case CDS_CACHE_CLEAR_ALL:
            return true;

        case CDS_CACHE_CLEAR_OTHERS:
            if (!dbName.equalsIgnoreCase(udn)) {
                return true;
            }
            break;

        case CDS_CACHE_CLEAR_UDN:
            if (dbName.equals(udn)) {
                return true;
            }
            break;
        }

        return false;
    }

    /**
     * Deletes the per-device CDS cache databases chosen by command from the app's database
     * directory, then asks DlnaApi to clear its column cache for udn. Only files named uuid:...db
     * are considered; uuid:1234.db, for example, is compared as uuid:1234. A failed delete is
     * logged and the scan goes on. The empty bundle is returned in every case, also when the
     * directory cannot be listed.
     */
    private final Bundle cdsCacheClear(int command, String udn)
    {
        File dbFile;
        File dirFile = null;
        String[] fileList;

        synchronized (sLock) {
          // s_context is static and reset by each constructor, so it is read under sLock; the
          // parent of a path from getDatabasePath is the database directory that holds the cache
          // files.
          dirFile = s_context.getDatabasePath("_").getParentFile();
        }

        if ((dirFile == null) || (dirFile.list() == null)) {
            return Bundle.EMPTY;
        }

        fileList = dirFile.list();

        for (String name : fileList)
        {
            // Skips every file that is not a CDS cache database, such as the dux: files that
            // duxCacheClear handles.
            if (!name.startsWith("uuid:") || !name.endsWith(".db"))
	        continue;

            if (checkCacheDbName(command,
                                 name.substring(0, name.length() - 3),
                                 udn))
            {
                dbFile = new File(dirFile, name);
                if (!dbFile.delete()) {
                    Log.e(TAG, "cacheControl: remove failed: " + dbFile.toString());
                }
            }
        }

        // clear column cache
        mDlna.clearColumnCache(udn);

        return Bundle.EMPTY;
    }

    /**
     * Passes the day count unchanged to the static CdsCursor setter; no range check is made here.
     */
    private final Bundle cdsCacheSetExpires(int days)
    {
        CdsCursor.setCdsCacheExpireDates(days);

        return Bundle.EMPTY;
    }

    /**
     * Same scan as cdsCacheClear for files named dux:uuid:...db; substring from 4 drops the dux:
     * prefix as well as .db, so dux:uuid:1234.db is compared as uuid:1234, the same form as a CDS
     * cache name and the udn argument.
     */
    private final Bundle duxCacheClear(int command, String udn)
    {
        File dbFile;
        File dirFile = null;
        String[] fileList;

        synchronized (sLock) {
          dirFile = s_context.getDatabasePath("_").getParentFile();
        }
        if ((dirFile == null) || (dirFile.list() == null)) {
            return Bundle.EMPTY;
        }

        fileList = dirFile.list();

        for (String name : fileList)
        {
            if (!name.startsWith("dux:uuid:") || !name.endsWith(".db"))
                continue;

            if (checkCacheDbName(command,
                                 name.substring(4, name.length() - 3),
                                 udn))
            {
                dbFile = new File(dirFile, name);
                if (!dbFile.delete()) {
                    Log.e(TAG, "cacheControl: remove failed: " + dbFile.toString());
                }
            }
        }

        // clear column cache
        mDlna.clearColumnCache(udn);

        return Bundle.EMPTY;
    }

    /**
     * Hands the days to DuxCursor through its static setter of the same name as the CDS one.
     */
    private final Bundle duxCacheSetExpires(int days)
    {
        DuxCursor.setCdsCacheExpireDates(days);
        return Bundle.EMPTY;
    }

    /**
     * Finds the UDN column, reads it from the current row and asks DlnaApi for the state variables
     * of service nService, one of the service index constants. respond moves the cursor first when
     * a position is given, so the answer is for that row. The variable array is put into the
     * bundle before sv.free() runs; null from DlnaApi gives the empty bundle.
     */
    private final Bundle getServiceStateVariables(int nService)
    {
        Bundle bundle;
        StateVariables sv = null;
        int n = getColumnIndex(UpnpServiceCp.UDN);

        if (n >= 0) {
            sv = mDlna.getStateVariables(getString(n), nService);
        }

        if (sv != null) {
            bundle = new Bundle();
            bundle.putParcelableArray(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES, sv.getVariables());

            sv.free();
            return bundle;
        }

        return Bundle.EMPTY;
    }

    /**
     * Unlike the other queries this uses the UDN passed in the request, not the current row's, so
     * the cursor move respond makes beforehand has no effect on the answer. A bundle holding the
     * value is returned in every case.
     */
    private final Bundle getSystemUpdateID(String udn)
    {
        Bundle bundle;
        bundle = new Bundle();
        bundle.putInt(UpnpServiceCp.RESPOND_GET_SYSTEM_UPDATE_ID, mDlna.getSystemUpdateID(udn));
        return bundle;
    }

    /**
     * Returns the action names of service nService on the current row's device, or the empty
     * bundle when DlnaApi returns null.
     */
    private final Bundle getActions(int nService)
    {
        Bundle bundle;
        String [] actions = null;

        int n = getColumnIndex(UpnpServiceCp.UDN);

        if (n >= 0) {
            actions= mDlna.getActions(getString(n), nService);
        }

        if (actions != null) {
            bundle = new Bundle();
            bundle.putStringArray(UpnpServiceCp.RESPOND_GET_ACTIONS, actions);
            return bundle;
        }

        return Bundle.EMPTY;
    }

    /**
     * Describes one embedded device of the current row's device, picked by the index path
     * chldschema, in one bundle: its metadata fields, its service URNs, and the actions and state
     * variables of one of those services. position is not read here, since respond has already
     * moved the cursor. Returns the empty bundle when DlnaApi finds no such embedded device.
     */
    private final Bundle getEmbeddedDevices(int position, int[] chldschema)
    {
        Bundle bundle;
        String [] services;
        String [] actions = null;
        DeviceMetadata dm = null;
        StateVariables sv = null;
        int nservice= -1;
        int n = getColumnIndex(UpnpServiceCp.UDN);

        if (n >= 0) {
            dm = mDlna.getEmbeddedDeviceMetadata(getString(n), chldschema);
        }

        if (dm != null) {
            bundle = new Bundle();
            bundle.putString(UpnpServiceCp.UDN, dm.getUdn());
            bundle.putString(UpnpServiceCp.MAC_ADDRESS, dm.getMacAddress());
            bundle.putString(UpnpServiceCp.FRIENDLY_NAME, dm.getFriendlyName());
            bundle.putString(UpnpServiceCp.MANUFACTURER, dm.getManufacturer());
            bundle.putString(UpnpServiceCp.MANUFACTURER_URL, dm.getManufacturerUrl());
            bundle.putString(UpnpServiceCp.MODEL_DESCRIPTION, dm.getModelDescription());
            bundle.putString(UpnpServiceCp.DEVICE_STATE, Integer.toString(dm.getDeviceState()));
            bundle.putInt(UpnpServiceCp.CHILD_COUNT, dm.getChildCount());
            bundle.putString(UpnpServiceCp.HOST, dm.getHost());
            bundle.putString(UpnpServiceCp.DEVICE_TYPE, dm.getDeviceType());
            bundle.putString(UpnpServiceCp.MODEL_NAME, dm.getModelName());
            bundle.putString(UpnpServiceCp.LOCATION, dm.getLocation());
            bundle.putString(UpnpServiceCp.MUSIC_ROOT, dm.getMusicRoot());
            bundle.putString(UpnpServiceCp.PHOTO_ROOT, dm.getPhotoRoot());
            bundle.putString(UpnpServiceCp.VIDEO_ROOT, dm.getVideoRoot());
            bundle.putString(UpnpServiceCp.SERIAL_NUMBER, dm.getSerialNumber());
            bundle.putString(UpnpServiceCp.PRESENTATION_URL, dm.getPresentationUrl());
            bundle.putString(UpnpServiceCp.SERVICE_TYPE, dm.getServiceType());
            bundle.putString(UpnpServiceCp.X_AV_PHYSICAL_UNIT_INFO,dm.getXAvPhysicalUnitInfo());
            bundle.putString(UpnpServiceCp.X_AV_SERVER_INFO, dm.getXAvServerInfo());
            bundle.putString(UpnpServiceCp.X_DLNACAP, dm.getXDlnaCap());
            bundle.putString(UpnpServiceCp.X_DLNADOC, dm.getXDlnaDoc());
            bundle.putString(UpnpServiceCp.X_WAKEUP_ON_LAN, dm.getXWakeupOnLAN());
            bundle.putBoolean(UpnpServiceCp.IsXSRSSupported, dm.getIsXSRSSupported());
            bundle.putBoolean(UpnpServiceCp.IsPMHServer, dm.getISPMHServer());
            bundle.putString(UpnpServiceCp.MODEL_URL, dm.getModelUrl());
            bundle.putString(UpnpServiceCp.X_WAKEUP_ON_LAN, dm.getXWakeupOnLAN());
            bundle.putString(UpnpServiceCp.MAX_BGMCOUNT, dm.getMaxBgmCount());
            bundle.putString(UpnpServiceCp.STANDARD_DMR, dm.getStandardDmr());
            bundle.putString(UpnpServiceCp.SERVICE_TYPE, dm.getServiceType());

            Log.d(TAG, "service type  (" + dm.getServiceType()+ ")");


            services = null;

            if (n >= 0) {
                services = mDlna.getEmbeddedServices(getString(n),chldschema);
            }


            if (services != null) {
                bundle.putStringArray(UpnpServiceCp.RESPOND_GET_SERVICES, services);
                for(int i = 0; i < services.length;i++)
                {
                    String service = services[i];
                    Log.d(TAG, "Service   (" + service + ")");
                }

            }

            // Each recognised URN overwrites nservice, so the last recognised service in the list
            // wins: for ContentDirectory:1 followed by ConnectionManager:1, nservice ends as
            // CMS_SERVICE, 1. With no recognised URN it stays -1, and that -1 is what the action
            // and state-variable lookups below receive.
            if (services != null)
            {
                for(int j = 0; j < services.length;j++)
                {

                    if(services[j].equals("urn:schemas-upnp-org:service:ContentDirectory:1"))
                    {
                        nservice = CDS_SERVICE;
                        Log.d(TAG, "CDSSERVICE");
                    }
                    else if(services[j].equals("urn:schemas-upnp-org:service:ConnectionManager:1"))
                    {
                        nservice = CMS_SERVICE;
                        Log.d(TAG, "CMSSERVICE");
                    }
                    else if(services[j].equals("urn:schemas-upnp-org:service:AVTransport:1"))
                    {
                        nservice = AVT_SERVICE;
                        Log.d(TAG, "AVTSERVICE");
                    }
                    else if(services[j].equals("urn:schemas-upnp-org:service:RenderingControl:1"))
                    {
                        nservice = RCS_SERVICE;
                        Log.d(TAG, "RCSSERVICE");
                    }

                    else if(services[j].equals("urn:schemas-upnp-org:service:RemoteUIServer:1"))
                    {
                        nservice = RUI_SERVICE;
                        Log.d(TAG, "RUISERVICE");
                    }
                    else if(services[j].equals("urn:schemas-upnp-org:service:EnergyManagement:1"))
                    {
                        nservice = EM_SERVICE;
                        Log.d(TAG, "EMSERVICE");
                    }
                }

            }
            Log.d(TAG, "nservice  (" + nservice+ ")");

            // These two lookups run whatever the service list held, using the nservice chosen
            // above; a null result just leaves its key out of the bundle.
            actions = mDlna.getEmbeddedActions(getString(n),nservice,chldschema);
            if (actions != null) {
                bundle.putStringArray(UpnpServiceCp.RESPOND_GET_ACTIONS, actions);
                for(int i = 0; i < actions.length;i++)
                {
                    String action = actions[i];
                    Log.d(TAG, "action  (" + action + ")");
                }
            }


            sv = mDlna.getEmbeddedStateVariables(getString(n),nservice,chldschema);


            // The variables are put into the bundle and logged before sv.free() releases the
            // holder.
            if (sv != null) {
                bundle.putParcelableArray(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES, sv.getVariables());
                    StateVar []statevar = sv.getVariables();
                for(int i = 0; i < statevar.length;i++)
                {
                    Log.d(TAG, "datatype::" + statevar[i].getDataType());
                    Log.d(TAG, "name::" + statevar[i].getName());
                }

                sv.free();

            }

            return bundle;
        }

        return Bundle.EMPTY;
    }
    /**
     * Lists the service URNs of the current row's device; null from DlnaApi gives the empty
     * bundle.
     */
    private final Bundle getServices()
    {
        Bundle bundle;
        String [] services = null;

        int n = getColumnIndex(UpnpServiceCp.UDN);

        if (n >= 0) {
            services = mDlna.getServices(getString(n));
        }

        if (services != null) {
            bundle = new Bundle();
            bundle.putStringArray(UpnpServiceCp.RESPOND_GET_SERVICES, services);

            return bundle;
        }

        return Bundle.EMPTY;
    }

    /**
     * Same pattern for the current row's search capabilities: a string array under its response
     * key, or the empty bundle on null.
     */
    private final Bundle getSearchCapabilities()
    {
        Bundle bundle;
        String [] searchCapabilities = null;

        int n = getColumnIndex(UpnpServiceCp.UDN);

        if (n >= 0) {
            searchCapabilities = mDlna.getSearchCapabilities(getString(n));
        }

        if (searchCapabilities != null) {
            bundle = new Bundle();
            bundle.putStringArray(UpnpServiceCp.RESPOND_GET_SEARCH_CAPABILITIES, searchCapabilities);

            return bundle;
        }

        return Bundle.EMPTY;
    }

    /**
     * Same pattern for the current row's sort capabilities.
     */
    private final Bundle getSortCapabilities()
    {
        Bundle bundle;
        String [] sortCapabilities = null;
        int n = getColumnIndex(UpnpServiceCp.UDN);

        if (n >= 0) {
            sortCapabilities = mDlna.getSortCapabilities(getString(n));
        }

        if (sortCapabilities != null) {
            bundle = new Bundle();
            bundle.putStringArray(UpnpServiceCp.RESPOND_GET_SORT_CAPABILITIES, sortCapabilities);

            return bundle;
        }

        return Bundle.EMPTY;
    }

    /**
     * instanceId is passed through unchanged; respond supplies -1 when the request carries no
     * InstanceID key.
     */
    private final Bundle getDeviceCapabilities(int instanceId)
    {
        Bundle bundle;
        DmrDeviceCapabilities deviceCapabilities = null;
        int n = getColumnIndex(UpnpServiceCp.UDN);

        if (n >= 0) {
            deviceCapabilities = mDlna.getDeviceCapabilities(getString(n), instanceId);
        }

        if (deviceCapabilities != null) {
            bundle = new Bundle();
            bundle.putParcelable(UpnpServiceCp.RESPOND_GET_DEVICE_CAPABILITIES, deviceCapabilities);
            return bundle;
        }

        return Bundle.EMPTY;
    }
    /**
     * position is not used; the answer is for the current row, which respond has already set.
     */
    private final Bundle getProtocolInfo(int position)
    {

        Bundle bundle;
        ProtocolInfo pi = null;
        int n = getColumnIndex(UpnpServiceCp.UDN);

        if (n >= 0) {
            pi = mDlna.getProtocolInfo(getString(n));
        }

        if (pi != null) {
            bundle = new Bundle();
            bundle.putParcelable(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO, pi);

            return bundle;
        }

        return Bundle.EMPTY;
    }

    /**
     * Changes the static timeout for every cursor; zero or negative values are logged and the
     * previous timeout kept. A value of 3000 makes later searches stop about three seconds after
     * their refresh when no match turns up.
     */
    private final Bundle setMsearchTimeout(int ms)
    {
        if (ms > 0) {
            s_msearch_timeout = ms;
        } else {
            Log.w(TAG, "Invalid timeout: "+ms);
        }

        return Bundle.EMPTY;
    }

    /**
     * Forwards control-point commands 1 and 2 to DlnaApi with arg and returns its integer result
     * under the matching response key; any other command forwards nothing and gives the empty
     * bundle.
     */
    private final Bundle ioctl(int command, int arg)
    {
        int ret = 0;
        Bundle bundle = new Bundle();

        switch (command) {
        case 1:
            // control point control
            ret = mDlna.ioctl(1, arg);
            bundle.putInt(UpnpServiceCp.RESPOND_IOCTL_CONTROL_POINT, ret);
            break;

        case 2:
            // control point status
            ret = mDlna.ioctl(2, arg);
            bundle.putInt(UpnpServiceCp.RESPOND_IOCTL_GET_CONTROL_POINT_STATUS, ret);
            break;

        default:
            Log.w(TAG, "Unkown ioctl: "+command);

            // no return value if no command is executed.
            bundle = Bundle.EMPTY;
            break;
        }

        return bundle;
    }

    /**
     * Starts a refresh for one UDN and blocks the calling thread until that device is a row of
     * this cursor, the timeout passes, or the thread is interrupted. It returns the empty bundle
     * on every path; the caller sees the outcome through getCount and the rows.
     */
    private final Bundle searchDeviceWithSpecificUDN(String udn)
    {
        long startTime;
        long curTime;
        int msec;

        // udn should contain "uuid:" string.
        if (udn == null) {
            return Bundle.EMPTY;
        }

        // The cursor's device type picks the refresh call: DMS and DMR cursors refresh only their
        // own kind, every other type uses the general device list.
        if (mDeviceType == DEVICE_TYPE_DMS) {
            mDlna.refreshDmsList(2, udn);
        } else if (mDeviceType == DEVICE_TYPE_DMR) {
            mDlna.refreshDmrList(2, udn);
        } else {
            mDlna.refreshDeviceList(2, udn);
        }

        startTime = System.currentTimeMillis();

        while (true) {
            // Each pass checks under sLock, first this cursor's rows, so a device already present
            // ends the search without a duplicate row, then the shared list, appending a match as
            // a new tiny row at the end. Matching asks whether the requested string contains the
            // stored UDN, so a request of uuid:1234::urn:some-type still finds uuid:1234.
            synchronized (sLock) {
                // check device whether it exists in the current list or not.
                if (isDeviceFound(udn)) {
                    break;
                }

                // check device whether it is found or not.
                int index = isDeviceFoundInInternalList(udn);
                if (index != -1) {
                    Device d = new Device();
                    d.deviceType = s_deviceList.get(index).deviceType;
                    d.deviceMetadata = new DeviceMetadata(s_deviceList.get(index).deviceMetadata);
                    d.deviceMetadata.setBTinyMode(true);
                    mDeviceList.add(d);
                    Log.d(TAG, "device found: "+udn);
                    break;
                }
            }

            // check presence timeout...
            curTime = System.currentTimeMillis();
            // Elapsed time is checked only between passes, so a search can run up to one 500 ms
            // wait past the timeout: with the default 10000, a pass at 9900 ms still waits once
            // more before the next check ends it.
            msec = (int) (curTime - startTime);

            if (msec > s_msearch_timeout) {
                Log.d(TAG, "M-SEARCH timeout");
                break;
            }

            // wait for CP impl to find the specified device or 500 ms to expire
            try {
               // The wait takes sDeviceLock only after sLock is released, so
               // notifyDeviceListChanged can rebuild and signal meanwhile. A signal sent between
               // the list check and the await is not seen by this pass, and the 500 ms bound caps
               // how long that delays the next check. Interruption ends the search.
               sDeviceLock.lock();
               try {
                sDeviceFound.await(500, TimeUnit.MILLISECONDS);
               } finally {
               sDeviceLock.unlock();
               }
            } catch (InterruptedException e) {
                break;
            }
        }

        return Bundle.EMPTY;
    }

///////////////////////////////////////////////////////////////////////////////
// Override the respond() Interface
///////////////////////////////////////////////////////////////////////////////

    public final Bundle respond(Bundle extras) {

        // Dispatches on the first known key present, in the order written; each cache and query
        // key returns at once. Requests that act on a row take an optional cursorPosition, and
        // when it is 0 or more the cursor is moved there first so the query reads that row.
        if (extras.containsKey(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_ALL)) {
            return cdsCacheClear(CDS_CACHE_CLEAR_ALL, null);
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_OTHERS)) {
            return cdsCacheClear(CDS_CACHE_CLEAR_OTHERS, extras.getString(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_OTHERS));
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_UDN)) {
            return cdsCacheClear(CDS_CACHE_CLEAR_UDN, extras.getString(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_UDN));
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_SET_CDS_CACHE_EXPIRE_DAYS)) {
            return cdsCacheSetExpires(extras.getInt(UpnpServiceCp.RESPOND_SET_CDS_CACHE_EXPIRE_DAYS));
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_CLEAR_DUX_CACHE_ALL)) {
            return duxCacheClear(DUX_CACHE_CLEAR_ALL, null);
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_CLEAR_DUX_CACHE_OTHERS)) {
            return duxCacheClear(DUX_CACHE_CLEAR_OTHERS, extras.getString(UpnpServiceCp.RESPOND_CLEAR_DUX_CACHE_OTHERS));
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_CLEAR_DUX_CACHE_UDN)) {
            return duxCacheClear(DUX_CACHE_CLEAR_UDN, extras.getString(UpnpServiceCp.RESPOND_CLEAR_DUX_CACHE_UDN));
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_SET_DUX_CACHE_EXPIRE_DAYS)) {
            return duxCacheSetExpires(extras.getInt(UpnpServiceCp.RESPOND_SET_DUX_CACHE_EXPIRE_DAYS));
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES)) {
            // With no cursorPosition the -1 default leaves the current row as it is; a position
            // past the last row makes moveToPosition leave no current row, and the UDN read that
            // follows comes back empty.
            int position = extras.getInt("cursorPosition", -1);
            if (position >= 0) {
                moveToPosition(position);
            }

            return getServiceStateVariables(extras.getInt(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES));
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SYSTEM_UPDATE_ID)) {
            int position = extras.getInt("cursorPosition", -1);
            if (position >= 0) {
                moveToPosition(position);
            }
            return getSystemUpdateID(extras.getString(UpnpServiceCp.RESPOND_GET_SYSTEM_UPDATE_ID));
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_ACTIONS)) {
            int position = extras.getInt("cursorPosition", -1);
            if (position >= 0) {
                moveToPosition(position);
            }
            return getActions(extras.getInt(UpnpServiceCp.RESPOND_GET_ACTIONS));
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SERVICES)) {
            // This branch reads cursorPosition without a default, so an absent key gives 0 and the
            // cursor moves to the first row.
            int position = extras.getInt("cursorPosition");
                if (position >= 0) {
                    moveToPosition(position);
                }
            return getServices();
        } else
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SEARCH_CAPABILITIES)) {
            int position = extras.getInt("cursorPosition", -1);
            if (position >= 0) {
                moveToPosition(position);
            }
            return getSearchCapabilities();
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SORT_CAPABILITIES)) {
            int position = extras.getInt("cursorPosition", -1);
            if (position >= 0) {
                moveToPosition(position);
            }
            return getSortCapabilities();
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_DEVICE_CAPABILITIES)) {
            int position = extras.getInt("cursorPosition", -1);
            int instanceID = extras.getInt("InstanceID", -1);
            if (position >= 0) {
                moveToPosition(position);
            }
            return getDeviceCapabilities(instanceID);
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO)) {
            int position = extras.getInt("cursorPosition", -1);
            if (position >= 0) {
                moveToPosition(position);
            }
            return getProtocolInfo(position);
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_MSEARCH_TIMEOUT)) {
            // A timeout request does not return here; control goes on to the second chain, so a
            // bundle with both a timeout and RESPOND_MSEARCH_UDN sets the timeout and then
            // searches, while a timeout alone ends in super.respond.
            setMsearchTimeout(extras.getInt(UpnpServiceCp.RESPOND_MSEARCH_TIMEOUT));
        }

        // a timeout request may be combined with the requests below
        if (extras.containsKey(UpnpServiceCp.RESPOND_MSEARCH_UDN)) {
            return searchDeviceWithSpecificUDN(extras.getString(UpnpServiceCp.RESPOND_MSEARCH_UDN));
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_IOCTL_CONTROL_POINT)) {
            int arg = extras.getInt(UpnpServiceCp.RESPOND_IOCTL_CONTROL_POINT);
            return ioctl(1, arg);
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_IOCTL_GET_CONTROL_POINT_STATUS)) {
            return ioctl(2, 0);
        }
        else
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_EMBEDDED_DEVICES)) {
                // As for the services query, an absent cursorPosition reads as 0 and moves to the
                // first row.
                int position = extras.getInt("cursorPosition");
                if (position >= 0) {
                    moveToPosition(position);
                }
                return getEmbeddedDevices(position,extras.getIntArray(UpnpServiceCp.RESPOND_GET_EMBEDDED_DEVICES));
        }
        else{
            // Keys handled by neither chain go to AbstractCursor's own respond.
            return super.respond(extras);
        }
    }

    /**
     * Fills window with rows from position onward until the rows run out or the window cannot take
     * another row. Each column is read through getString, except the icon list through getBlob,
     * and a null value is stored as a null cell. A position equal to getCount passes the check but
     * fills nothing, since the first moveToNext fails.
     */
    public void fillWindow(int position, CursorWindow window) {

      if (position < 0 || position > getCount()) {
        return;
      }
      // The reference taken here is released in the finally block on every path, including when an
      // IllegalStateException cuts the fill short.
      window.acquireReference();

      try {

        // move the cursor temporarily while filling the window
        int oldpos = mPos;
        // moveToNext moves to mPos + 1, so starting one before position makes the first row filled
        // the one at position; the old position is put back after the loop.
        mPos = position - 1;

        window.clear();
        window.setStartPosition(position);
        int columnNum = getColumnCount();
        window.setNumColumns(columnNum);

        // mPos is the absolute row number; CursorWindow subtracts the start position set above to
        // find the slot in the window.
        while (moveToNext() && window.allocRow()) {
          for (int i = 0; i < columnNum; i++) {
            if (i == IDX_ICONLIST) {
              // icon case
              byte[] blob = getBlob(i);
              if (blob != null) {
                if (!window.putBlob(blob, mPos, i)) {
                  // A put that does not fit frees the partly written row and stops filling that
                  // row's columns.
                  window.freeLastRow();
                  break;
                }
              } else {
                if (!window.putNull(mPos, i)) {
                window.freeLastRow();
                break;
                }
              }
            } else {
              String field = getString(i);
              if (field != null) {
                if (!window.putString(field, mPos, i)) {
                  window.freeLastRow();
                  break;
                }
              } else {
                if (!window.putNull(mPos, i)) {
                  window.freeLastRow();
                  break;
                }
              }
            }
          }
        }

        // restore the cursor position
        mPos = oldpos;

      } catch (IllegalStateException e){
        // simply ignore it
      } finally {
        window.releaseReference();
      }
      return;
 
    }

    /**
     * Index in the shared list of the first device whose UDN is contained in deviceUdn, or -1 when
     * none is. It reads s_deviceList without locking, so callers must hold sLock, as
     * searchDeviceWithSpecificUDN does.
     */
    private final int isDeviceFoundInInternalList(String deviceUdn) {
        int n = s_deviceList.size();
        for (int i=0; i<n; i++) {
            Device d = s_deviceList.get(i);
            if (d != null) {
                DeviceMetadata dm = d.deviceMetadata;
                if ((dm != null) && deviceUdn.contains(dm.getUdn())) {
                   return i;
               }
            }
        }

        return -1;
    }

    /**
     * True when one of this cursor's rows has a UDN contained in deviceUdn, using the same
     * contains test as the shared-list search so both lookups agree on what counts as a match.
     */
    private final boolean isDeviceFound(String deviceUdn) {
        int n = mDeviceList.size();
        for (int i=0; i<n; i++) {
            Device d = mDeviceList.get(i);
            if (d != null) {
                DeviceMetadata dm = d.deviceMetadata;
                if ((dm != null) && deviceUdn.contains(dm.getUdn())) {
                   return true;
                }
            }
        }

        return false;
    }
}
