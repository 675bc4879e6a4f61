/*
 * Controls one remote UPnP/DLNA media renderer through the IUpnpServiceCp remote interface, with
 * an API shaped like Android's MediaPlayer. create() checks that the renderer exists, loads its
 * sink protocol list into supported MIME-type and profile sets, and stops it. setDataSource picks
 * the best res entry, sends it with SetAVTransportURI and parses its DIDL-Lite metadata, while
 * setNextDataSource and appendNextDataSource queue more items in mPlayList. start() issues Play
 * and launches StatePollingThread, which polls transport and position info, advances the queue
 * when a track ends and reports to listeners through EventHandler. mStateLock serializes transport
 * commands between callers and the poller, and mThreadLock guards starting and joining the poller.
 */
package com.draratro.huey.dlna;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Xml;

import com.draratro.huey.dlna.util.DomUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public final class DlnaDmcPlayer {
    /**
     * The eight public codes run from 10001 to 10008; StatePollingThread.notifyError delivers them
     * as the extra argument of OnErrorListener.onError, never as return values of the synchronous
     * calls.
     */
    private static final int ERROR_BASE = 10000;
    public static final int ERROR_REMOTE_EXCEPTION = ERROR_BASE + 1;
    public static final int ERROR_ILLEGAL_STATE = ERROR_BASE + 2;
    public static final int ERROR_NULL_TRANSPORTINFO = ERROR_BASE + 3;
    public static final int ERROR_NULL_POSITIONINFO = ERROR_BASE + 4;
    public static final int ERROR_SETDATASOURCE = ERROR_BASE + 5;
    public static final int ERROR_START = ERROR_BASE + 6;
    public static final int ERROR_TRANSITIONING_TIMEOUT = ERROR_BASE + 7;
    public static final int ERROR_DMR_OUT_OF_CONTROL = ERROR_BASE + 8;

    /**
     * Evaluated once when the class loads, against the class's simple name as tag, while the log
     * lines themselves use TAG; changing the log level later does not switch these debug logs.
     */
    private static final boolean DEBUG = android.util.Log.isLoggable(DlnaDmcPlayer.class.getSimpleName(), android.util.Log.VERBOSE);
    private static final String TAG = "Huey";

    /**
     * Upper bound for the poller's sleep between checks; adjustPollingInterval shortens it when
     * less than this much track time remains.
     */
    private static final long DEFAULT_POLLING_INTERVAL = 3000;
    /**
     * Lower bound for the poller's sleep and the fixed delay between retries in setSinkInfo,
     * waitForState and the polling loop.
     */
    private static final long MINIMUM_POLLING_INTERVAL = 300;
    /**
     * Every check is written as retry-- < 0, so a count of 20 tolerates 21 failures and gives up
     * on the 22nd consecutive one, both in setSinkInfo and in the polling loop.
     */
    private static final int RETRY_COUNT = 20;

    private static final String IMAGE = "image";
    private static final String AUDIO = "audio";
    private static final String VIDEO = "video";

    /**
     * How long the poller keeps re-reading a renderer flagged by mBravia that reports STOPPED
     * while a queued item is pending, before it treats the stop as the end of the track.
     */
    private static final long BRAVIA_STOP_TIMEOUT = 7000;

    private Context mContext = null;
    private IUpnpServiceCp mUpnpCp = null;
    /**
     * Identifies the renderer in every mUpnpCp call; provider rows are matched against it
     * case-insensitively.
     */
    private String mDmrUDN = null;
    /**
     * Stays 0 in this class; some calls pass a literal 0 in its place.
     */
    private int mInstanceID = 0;

    /**
     * Filled by setSupportedMimeType from the renderer's sink protocolInfo list with
     * content-format strings such as video/mp4; entries are only added, so a repeated setSinkInfo
     * merges into what is already there.
     */
    private final Set<String> mSupportedMimeTypesImage = new HashSet<String>();
    private final Set<String> mSupportedMimeTypesAudio = new HashSet<String>();
    private final Set<String> mSupportedMimeTypesVideo = new HashSet<String>();

    /**
     * getPreferredLevel ranks a resource only when its DLNA.ORG_PN profile is in
     * mSupportedProfiles and its protocol field is in mSupportedProtocols; a protocol is recorded
     * only from sink entries that name a profile.
     */
    private final Set<String> mSupportedProfiles = new HashSet<String>();
    private final Set<String> mSupportedProtocols = new HashSet<String>();
    /**
     * One map shared by the image, audio and video setters; a supported profile missing here ranks
     * 0.
     */
    private final Map<String, Integer> mProfilePriority = new HashMap<String, Integer>();

    private EventHandler mEventHandler = null;

    /**
     * Null until setWakeMode is called, in which case stayAwake does nothing.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Non-null while a poller exists; created under mThreadLock, cleared by joinStatePollingThread
     * or by the thread itself when its loop ends; isPlaying reads it.
     */
    private StatePollingThread mStatePollingThread;

    /**
     * Pending items only: the item playing now is held in mCurrentUri and mCurrentMetadataUri, the
     * head is the one sent with SetNextAVTransportURI, and the poller removes it when it advances.
     */
    private ConcurrentLinkedQueue<AvTransportUri> mPlayList = new ConcurrentLinkedQueue<AvTransportUri>();
    /**
     * Stored in milliseconds; the poller uses it when the renderer reports a track duration of
     * zero.
     */
    private int mDefaultTrackDuration = 0; // msec
    /**
     * True once the queue head has been sent with SetNextAVTransportURI, so later appends do not
     * send it again; cleared whenever a new current URI is set or the queue is replaced.
     */
    private boolean mAlreadySetNextAvTransportUri = false;
    /**
     * Comma-joined SeekMode values cached on the first seekTo and reused for the player's
     * lifetime.
     */
    private String mSeekModeAllowedValues = null;
    /**
     * Holds one token per nextDataSource call that the running poller has not yet acted on;
     * nextDataSource adds under its monitor and the poller drains it.
     */
    private final ConcurrentLinkedQueue<Integer> mStatePollingThreadController = new ConcurrentLinkedQueue<Integer>();
    private String mDmrManufacturer = null;
    /**
     * Set by getRendererInformations; when false no SetNextAVTransportURI is sent and the poller
     * loads each next item itself after a stop.
     */
    private Boolean mContinuousPlaybackSupported = false;

    /**
     * URI and metadata last set with SetAVTransportURI, or adopted by the poller after the
     * renderer moved to the queued item on its own; matchUri compares the renderer's reported
     * track against them.
     */
    private String mCurrentUri = null;
    private String mCurrentMetadataUri = null;
    /**
     * Attributes of the res element whose text matches the current URI, such as size and duration,
     * which createCountString turns into byte offsets.
     */
    private Map<String, String> mMetadataMap = null;
    /**
     * Parameters parsed from the fourth field of the current item's protocolInfo, with a leading
     * bare value stored under mimeType.
     */
    private Map<String, String> mContentType = null;

    /**
     * BGM URI to protocolInfo map, guarded by mBgmLock; getCurrentMetadataUri consumes and clears
     * it, metadataUri only reads it.
     */
    private Map<String, String> mBgmResList = null;
    private final Object mBgmLock = new Object();
    /**
     * Set once by getRendererInformations from the renderer's server-info column and never
     * cleared; several retry and seek rules differ when it is true.
     */
    private boolean mBravia = false;
    private String mAvServerInfo = null;
    /**
     * Last track URI seen by the poller or by createCountString; a different value triggers
     * re-parsing of the track metadata.
     */
    private String mCurrentTrackUri = null;
    private Document mMetadataDoc = null;

    /**
     * Guards creation and joining of the poller; the poller only ever tries this lock, so it never
     * blocks on a caller that holds it while waiting in join.
     */
    private final ReentrantLock mThreadLock = new ReentrantLock();

    /**
     * Only ever set to true, by getSupportedAction when the renderer lists SetNextAVTransportURI.
     */
    private boolean mIsNextAVTransportURISupported = false;

    /**
     * Serializes transport commands between caller threads and the poller, which holds it for one
     * loop pass; it must be reentrant because the poller calls start() and pause() while already
     * holding it.
     */
    private final ReentrantLock mStateLock = new ReentrantLock(); 

    /**
     * Upper-cased names of the renderer's current transport actions, or null when the last fetch
     * failed; start, stop and pause refresh it only while it is non-null.
     */
    private Set<String> mTransportActions = null;
    /**
     * The state the player last asked for; the poller adopts it while the renderer is
     * TRANSITIONING and, with continuous playback, treats any other reported state as outside
     * interference.
     */
    private int mTargetState = TransportInfo.TRANSPORT_STATE_NO_MEDIA_PRESENT;

    /**
     * Pairs a resource URI with the DIDL-Lite metadata that is sent with it in SetAVTransportURI
     * or SetNextAVTransportURI.
     */
    private class AvTransportUri {
        private String mUri;
        private String mUriMetaData;

        public AvTransportUri(String uri, String uriMetaData) {
            mUri = uri;
            mUriMetaData = uriMetaData;
        }

        public String uri() {
            return mUri;
        }

        public String uriMetaData() {
            return mUriMetaData;
        }
    }

    /**
     * Flattens the BGM map into alternating URI and protocolInfo entries, so two BGM tracks give a
     * four-element array, and hands it with the cursor's row position to Cursor.respond, which
     * returns the metadata string under MetaDataURI.
     */
    private String getCurrentMetadataUri(Cursor c) {
        String[] bgmResList = null;
        Bundle extras;

        synchronized (mBgmLock) {
            if (mBgmResList != null) {
                bgmResList = new String[mBgmResList.size() * 2];

                int n = 0;
                Set<String> keys = mBgmResList.keySet();
                Iterator<String> iter = keys.iterator();
                while (iter.hasNext()) {
                    String uri = iter.next();
                    bgmResList[n++] = uri;
                    bgmResList[n++] = mBgmResList.get(uri);
                }
            }

            extras = new Bundle();
            extras.putStringArray("MetaDataURI", bgmResList);
            extras.putInt("cursorPosition", c.getPosition());

            // Clearing the map here means a setBgmSource call applies only to the next
            // cursor-based item; the map-based setDataSource path reads it through metadataUri and
            // leaves it in place.
            mBgmResList = null;
        }
        // Cursor.respond runs outside mBgmLock, so the provider's work does not block setBgmSource
        // callers.
        return c.respond(extras).getString("MetaDataURI");
    }

    private static final String ERROR_ILLEGAL_ARGUMENT_NO_PREFERRED_RES = "Preferred res not found";
    private static final String ERROR_ILLEGAL_ARGUMENT_EMPTY_CURSOR = "Empty cursor";

    /**
     * Resolves the cursor's res columns to one URI and builds its metadata; a null or empty cursor
     * is rejected before either step.
     */
    private AvTransportUri getAvTransportUri(Cursor c) {
        if (c == null || 0 == c.getCount()) {
            throw new IllegalArgumentException(ERROR_ILLEGAL_ARGUMENT_EMPTY_CURSOR);
        }

        // Unlike the map overloads, a null URI from getPreferredResName is not rejected here and
        // is carried into the pair as is.
        return new AvTransportUri(getPreferredResName(c), getCurrentMetadataUri(c));
    }

    /**
     * Adds the cursor's item to the tail of the queue without disturbing items already queued.
     */
    public final int appendNextDataSource(Context context, Cursor c) {
        return appendNextDataSource(context, getAvTransportUri(c));
    }

    /**
     * Uses an empty metadata string for the queued item.
     */
    public final int appendNextDataSource(Context context, Map<String, String> resList) {
        return appendNextDataSource(context, resList, "");
    }

    public final int appendNextDataSource(Context context, Map<String, String> resList, String metadataUri) {
        String uri = getPreferredResName(resList);
        if (null == uri) {
            throw new IllegalArgumentException(ERROR_ILLEGAL_ARGUMENT_NO_PREFERRED_RES);
        }
        return appendNextDataSource(context, new AvTransportUri(uri, metadataUri));
    }

    /**
     * Replaces the entire queue with the cursor's item.
     */
    public final int setNextDataSource(Context context, Cursor c) {
        return setNextDataSource(context, getAvTransportUri(c));
    }

    public final int setNextDataSource(Context context, Map<String, String> resList) {
        return setNextDataSource(context, resList, "");
    }

    public final int setNextDataSource(Context context, Map<String, String> resList, String metadataUri) {
        String uri = getPreferredResName(resList);
        if (null == uri) {
            throw new IllegalArgumentException(ERROR_ILLEGAL_ARGUMENT_NO_PREFERRED_RES);
        }
        return setNextDataSource(context, new AvTransportUri(uri, metadataUri));
    }

    /**
     * Clears the queue and the sent-next flag so that the new item is sent even when a previous
     * head had already been sent; returns 0 whatever the renderer answered.
     */
    private final int setNextDataSource(Context context, AvTransportUri atu) {
        if (DEBUG) {
            Log.d(TAG, "setNextDataSource: "  + atu.mUri);
        }
        mContext = context;
        mPlayList.clear();
        mPlayList.add(atu);
        mAlreadySetNextAvTransportUri = false;
        // The result is ignored; when continuous playback is off the item simply waits in the
        // queue for the poller.
        setNextAvTransportUri();
        return 0;
    }

    /**
     * Sends the queue head with SetNextAVTransportURI; returns -1 when it was already sent, the
     * queue is empty or continuous playback is unsupported, otherwise the renderer's last result.
     */
    private final int setNextAvTransportUri() {
        if (mAlreadySetNextAvTransportUri || 0 >= mPlayList.size() || !mContinuousPlaybackSupported) {
            return -1;
        }
        // peek leaves the item in the queue, because the poller removes it only once the renderer
        // has actually moved to it.
        AvTransportUri nextUri = mPlayList.peek();

        if (nextUri == null) {
            return -1;
        }

        int ret = 0;
        long startTime = System.currentTimeMillis();
        // Errors 705 and 7504 are retried every 200 ms within a one-second window, about five
        // attempts; any other error or a RemoteException ends the loop at once.
        do {
            try {
                ret = mUpnpCp.setNextAVTransportURI(mDmrUDN, mInstanceID, nextUri.mUri, nextUri.mUriMetaData);
                if (0 == ret) {
                    mAlreadySetNextAvTransportUri = true;
                    if (DEBUG) {
                        Log.d(TAG, "setNextAvTransportUri: " + nextUri.mUri);
                    }
                    break;
                }
                if (705 == ret || 7504 == ret) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                    if (DEBUG) {
                        Log.d(TAG, "setNextAvTransportUri: " + ret + " retry");
                    }
                } else {
                    Log.e(TAG, "setNextAvTransportUri: Error(" + ret + "): " + mUpnpCp.getLastErrorMsg(mDmrUDN));
                    break;
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Error occured in setNextAVTransportURI: ", e);
                break;
            }
        } while ((System.currentTimeMillis() - startTime < 1000));

        return ret;
    }

    public final int setNextDataSource(Context context, String nextUri, String nextMetaUri) {
        return setNextDataSource(context, new AvTransportUri(nextUri, nextMetaUri));
    }

    /**
     * Only the head is ever sent, so an item appended behind an already-sent head waits until the
     * poller advances and calls setNextAvTransportUri again.
     */
    private final int appendNextDataSource(Context context, AvTransportUri atu) {
        if (DEBUG) {
            Log.d(TAG, "appendNextDataSource: " + atu.mUri);
        }
        mContext = context;
        mPlayList.add(atu);
        setNextAvTransportUri();
        return 0;
    }

    /**
     * Converts seconds to milliseconds, so 5 gives 5000; the poller falls back to it when the
     * renderer reports no duration.
     */
    public void setDefaultTrackDuration(int sec) {
        mDefaultTrackDuration = sec * 1000;
    }

    /**
     * The queue is cleared before the cursor is validated, so even a rejected cursor leaves no
     * pending items.
     */
    public final int setDataSource(Context context, Cursor c) {
        mPlayList.clear();
        if (null == c || 0 == c.getCount()) {
            throw new IllegalArgumentException(ERROR_ILLEGAL_ARGUMENT_EMPTY_CURSOR);
        }
        AvTransportUri avt = getAvTransportUri(c);
        return setDataSource(context, avt);
    }

    /**
     * Queries the item URI through the resolver, moves to its first row and delegates; the cursor
     * is closed after the call.
     */
    public final int setDataSource(Context context, ContentResolver content, String itemUri) {
        Uri uri = Uri.parse(itemUri);
        Cursor c = content.query(uri, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        int rval = setDataSource(context, c);
        c.close();
        return rval;
    }

    /**
     * Builds a minimal DIDL-Lite document for a slideshow item: one item with the slideShow flag
     * set to 1 and one bgmURI element per BGM entry, protocolInfo as attribute and URI as text;
     * any serializer failure yields an empty string, which setAvTransportInfo treats as no
     * metadata.
     */
    private final String metadataUri() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            serializer.startTag("", "DIDL-Lite");
                serializer.attribute("", "xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
                serializer.attribute("", "xmlns:dc", "http://purl.org/dc/elements/1.1/");
                serializer.attribute("", "xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
                serializer.attribute("", "xmlns:av", "urn:schemas-sony-com:av");
                serializer.startTag("", "item");
                    serializer.startTag("", "av:slideShow");
                        serializer.text("1");
                    serializer.endTag("", "av:slideShow");
                    // Read under mBgmLock but left in place, unlike getCurrentMetadataUri.
                    synchronized (mBgmLock) {
                        if (mBgmResList != null) {
                            Set<String> keys = mBgmResList.keySet();
                            Iterator<String> iter = keys.iterator();
                            while (iter.hasNext()) {
                                serializer.startTag("", "av:bgmURI");
                                    String uri = iter.next();
                                    serializer.attribute("", "av:protocolInfo", mBgmResList.get(uri));
                                    serializer.text(uri);
                                serializer.endTag("", "av:bgmURI");
                            }
                        }
                    }
                serializer.endTag("", "item");
            serializer.endTag("", "DIDL-Lite");
            serializer.endDocument();
        } catch (Exception e) {
            return "";
        }
        return writer.toString();
    }

    /**
     * Sends generated slideshow metadata rather than caller-supplied metadata, and throws when no
     * res entry qualifies.
     */
    public final int setDataSource(Context context, Map<String, String> resList) {
        mPlayList.clear();
        String uri = getPreferredResName(resList);
        if (null == uri) {
            throw new IllegalArgumentException(ERROR_ILLEGAL_ARGUMENT_NO_PREFERRED_RES);
        }
        String metaData = metadataUri();
        return setDataSource(context, uri, metaData);
    }

    /**
     * Same selection as above, but the caller's metadata string is sent unchanged.
     */
    public final int setDataSource(Context context, Map<String, String> resList, String metadataUri) {
        mPlayList.clear();
        String uri = getPreferredResName(resList);
        if (null == uri) {
            throw new IllegalArgumentException(ERROR_ILLEGAL_ARGUMENT_NO_PREFERRED_RES);
        }
        return setDataSource(context, uri, metadataUri);
    }

    private final int setDataSource(Context context, AvTransportUri atu) {
        return setDataSource(context, atu.mUri, atu.mUriMetaData);
    }

    /**
     * Tries SetAVTransportURI once; on 705, which setAvTransportInfo also reports for 7504, it
     * stops the renderer through prepare() and retries for up to one second. Returns 0 or the
     * renderer's error code.
     */
    public final int setDataSource(Context context, String currentUri, String currentMetaUri) {
        mContext = context;

        int ret = setAvTransportInfo(context, currentUri, currentMetaUri, false);
        if (ret == 705) {
            // Stopping first means the second attempt runs against a STOPPED transport.
            prepare();
            ret = setAvTransportInfo(context, currentUri, currentMetaUri, true); 
        }
        return ret;
    }

    /**
     * Sends SetAVTransportURI and, on success, resets every piece of per-item state derived from
     * the old item before deriving it again from the new metadata; with retry false the loop body
     * runs once.
     */
    private final int setAvTransportInfo(Context context, String currentUri, String currentMetaUri, boolean retry) {
        if (TextUtils.isEmpty(currentUri)) {
            // An empty CurrentURI must go with an empty CurrentURIMetaData.
            currentMetaUri = "";
        }

        int ret = 0;
        long startTime = System.currentTimeMillis();
        do {
            try {
                ret = mUpnpCp.setAVTransportURI(mDmrUDN, mInstanceID, currentUri, currentMetaUri);
                if (ret == 0) {
                    // A new current item makes any earlier sent-next status void, so
                    // setNextAvTransportUri will send the queue head again.
                    mAlreadySetNextAvTransportUri = false;
                    mCurrentUri = currentUri;
                    mCurrentMetadataUri = currentMetaUri;
                    mMetadataDoc = null;    // clear
                    mMetadataMap = null;
                    mContentType = null;
                    // Metadata is parsed only when non-empty; a protocolInfo such as
                    // a:b:c:k1=v1;k2=v2 yields content-type parameters from its fourth field.
                    if (mCurrentMetadataUri != null && mCurrentMetadataUri.length() > 0) {
                        mMetadataDoc = parseDidlLiteXml(mCurrentMetadataUri);
                        mMetadataMap = getMetadataForUri(mMetadataDoc, mCurrentUri);
                    }
                    if (mMetadataMap != null) {
                        String protocolInfo = mMetadataMap.get("protocolInfo");
                        if (protocolInfo != null) {
                            String[] ss = protocolInfo.split(":");
                            if (ss != null && ss.length >= 4) {
                                mContentType = parseHeader(ss[3]);
                            }
                        }
                    }
                    // A failed fetch leaves null, which also stops start, stop and pause from
                    // refreshing the set until the next successful setAvTransportInfo.
                    mTransportActions = getCurrentTransportActions();
                    // An empty URI, as reset() sends, means nothing is loaded, so the target state
                    // becomes NO_MEDIA_PRESENT.
                    if (TextUtils.isEmpty(mCurrentUri)) {
                        mTargetState = TransportInfo.TRANSPORT_STATE_NO_MEDIA_PRESENT;
                    }
                    if (DEBUG) {
                        Log.d(TAG, "setDataSource/SetTransportURI(" + currentUri + "): OK(" + ret);
                    }
                    return ret;
                } else if (705 == ret || 7504 == ret) {
                    // 7504 is folded into 705 so callers such as setDataSource and the poller only
                    // have to test for 705.
                    ret = 705;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                    if (DEBUG) {
                        Log.d(TAG, "setDataSource/SetTransportURI: " + ret + " retry");
                    }
                } else {
                    Log.e(TAG, "setAVTransportURI: Error(" + ret + "): " + mUpnpCp.getLastErrorMsg(mDmrUDN));
                    return ret;
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Error occured in setAVTransportURI: ", e);
                return ret;
            }
        } while (retry && (System.currentTimeMillis() - startTime < 1000));

        return ret;
    }

    /**
     * Returns null for null input or any parse error, logging the error; the string is parsed as
     * UTF-8 bytes.
     */
    protected Document parseDidlLiteXml(String metadata) {
        if (metadata == null) {
            return null;
        }
        DocumentBuilderFactory mFactory = DocumentBuilderFactory.newInstance();
        Document doc = null;
        try {
            DocumentBuilder builder = mFactory.newDocumentBuilder();
            // external entities are never resolved
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            doc = builder.parse(new ByteArrayInputStream(metadata.getBytes("UTF-8")));
        }
        catch (Exception e) {
            Log.e(TAG, "parseDidlLiteXml: " + e.toString());
        }

        return doc;
    }

    /**
     * Splits the URI on ampersands and compares the first piece exactly with the text of each res
     * element; for a match at index i it returns the attributes of the i-th res element, so it
     * relies on both lookups listing res elements in the same order. Returns null when nothing
     * matches or the element has no attributes.
     */
    private static Map<String, String> getMetadataForUri(Document doc, String uri) {
        if (doc == null || uri == null) {
            return null;
        }
        Map<String, String> meta = null;
        String[] uris = uri.split("&");
        if (uris.length < 1) {
            return null;
        }
        String[] ress = DomUtil.getNodeValuesByTagName(doc, "res");
        if (ress == null) {
            return null;
        }
        int reslen = ress.length;
        for (int i = 0; i < reslen; i++) {
            if (ress[i].equals(uris[0])) {
                NodeList nl = doc.getElementsByTagName("res");
                Node n = nl.item(i);
                NamedNodeMap attrs = n.getAttributes();
                int attrLength = attrs.getLength();
                if (attrLength == 0) {
                    break;
                }
                meta = new HashMap<String, String>();
                for (int j = 0; j < attrLength; j++) {
                    Node attr = attrs.item(j);
                    meta.put(attr.getNodeName(), attr.getNodeValue());
                }
                break;
            }
        }
        return meta;
    }

    /**
     * Splits on semicolons and then on equals signs, so "video/mp4;a=1;b" gives mimeType=video/mp4
     * and a=1 while b is dropped; a first piece containing an equals sign becomes a normal pair
     * instead of the mime type.
     */
    private static Map<String, String> parseHeader(String header) {
        if (header == null) {
            return null;
        }
        String [] s = header.split(";");
        if (s.length == 0) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < s.length; i++) {
            String [] v = s[i].split("=");
            if (i == 0 && v.length == 1) {
                map.put("mimeType", s[0]);
            } else if (v.length == 2) {
                map.put(v[0], v[1]);
            }
        }
        return map;
    }

    /**
     * Reads the first eight hex digits as a 32-bit value with bit 0 least significant, so flags
     * starting with 40000000 have bit 30 set and flags starting with 20000000 have bit 29 set.
     */
    private static boolean isFlagsSet(String flags, int bit) {
        if (bit< 0 || bit > 31) {
            Log.e(TAG, "isFlagsSet: invalid bit value: " + bit);
            return false;
        }

        long f = Long.parseLong(flags.substring(0,8), 16);          // MSB 32bits
        return (f & (1L << bit)) != 0;
    }

    /**
     * Merges entries into mProfilePriority after checking each one; the first null or empty
     * profile or null or negative priority throws, and entries copied before it stay in place.
     */
    public final void setProfilePriority(Map<String, Integer> profilePriority) {
        if (profilePriority == null || profilePriority.isEmpty()) {
            throw new IllegalArgumentException("profilePriority map is empty");
        }
        Set<String> keys = profilePriority.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String profile = iter.next();
            if (profile == null || profile.length() == 0) {
                throw new IllegalArgumentException("profile is null or empty");
            } else if (profilePriority.get(profile) == null || profilePriority.get(profile) < 0) {
                throw new IllegalArgumentException("profileProirity value is null or less than 0");
            } else {
                mProfilePriority.put(profile, profilePriority.get(profile));
            }
        }
    }

    /**
     * The image, audio and video variants all write the same shared priority map.
     */
    public final void setProfilePriorityImage(Map<String, Integer> profilePriority) { setProfilePriority(profilePriority); }
    public final void setProfilePriorityAudio(Map<String, Integer> profilePriority) { setProfilePriority(profilePriority); }
    public final void setProfilePriorityVideo(Map<String, Integer> profilePriority) { setProfilePriority(profilePriority); }

    /**
     * Stops the renderer until it reports a stopped or no-media state.
     */
    public final void prepare() {
        // Holding mStateLock keeps the stop loop from interleaving with a pass of the polling
        // loop.
        mStateLock.lock();
        try {
            prepareWithLock();
        } finally {
            mStateLock.unlock(); 
        }
    }

    /**
     * Reads the transport state up to ten times, 200 ms apart, sending Stop whenever it is neither
     * STOPPED nor NO_MEDIA_PRESENT; it ends early on one of those states, on undecodable info or
     * on a RemoteException. mTargetState becomes STOPPED even if that state was never seen. The
     * poller calls it directly while it already holds mStateLock.
     */
    private final void prepareWithLock() {
        TransportInfo ti = null;
        for (int i = 0; i < 10; i++) {
            try {
                byte[] b = mUpnpCp.getTransportInfo(mDmrUDN, 0);
                ti = TransportInfo.blob2TransportInfo(b);
                if (null != ti && TransportInfo.TRANSPORT_STATE_STOPPED != ti.getState() && TransportInfo.TRANSPORT_STATE_NO_MEDIA_PRESENT != ti.getState()) {
                    mUpnpCp.stop(mDmrUDN, mInstanceID);
                    // Decoded info objects are freed as soon as their state has been read.
                    ti.free();
                    ti = null;
                } else {
                    break;
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Error occured in prepare: ", e);
                break;
            }
            try {
                Thread.sleep(200);  // sleep guard
            } catch (InterruptedException e) {
            }
        }
        // Only the break on an accepted state leaves an unfreed object here.
        if (null != ti) {
            ti.free();
            ti = null;
        }

        mTargetState = TransportInfo.TRANSPORT_STATE_STOPPED;
    }

    /**
     * Start playback.
     *
     * @throws IllegalStateException if the renderer refuses to play
     */
    public final void start() {
        // Plays at normal speed.
        start("1");
    }

    /**
     * The speed string is passed unchanged to the renderer's Play action.
     */
    public final void start(String playSpeed) {
        mStateLock.lock();
        try {
            startWithLock(playSpeed);
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Acquires the wake lock, sends Play with retries, throws IllegalStateException if Play never
     * succeeded, and otherwise sets the target to PLAYING and makes sure the poller is running.
     */
    private final void startWithLock(String playSpeed) {
        stayAwake(true);

        int ret = -1;
        int err = 0;
        // The loop window is 7 s when the latest error is 701 and 2 s otherwise; the condition is
        // re-evaluated each pass, so a 701 seen after 2.5 s keeps the loop going until 7 s.
        long startTime = System.currentTimeMillis();
        do {
            try {
                ret = mUpnpCp.play(mDmrUDN, mInstanceID, playSpeed);
            } catch (IllegalStateException e) {
            } catch (RemoteException e) {
                Log.e(TAG, "Error occured in start: ", e);
                break;
            }
            if (0 == ret) {
                // The action set is refreshed only when it was fetched successfully before.
                if (mTransportActions != null) {
                    mTransportActions = getCurrentTransportActions();
                }
                break;
            } else {
                try {
                    err = mUpnpCp.getLastError(mDmrUDN);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error occured in start: ", e);
                }
                // 701, 705 and 7504 are retried every 200 ms, except that 705 ends the loop at
                // once on a renderer flagged by mBravia.
                if (701 == err || 705 == err || 7504 == err) {
                    if (mBravia && 705 == err) {
                        break;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                    if (DEBUG) {
                        Log.d(TAG, "start: " + err + " retry");
                    }
                } else {
                    try {
                        Log.e(TAG, "start: Error(" + err + "): " + mUpnpCp.getLastErrorMsg(mDmrUDN));
                    } catch (RemoteException e) {
                    }
                    // A failed Play with no recorded error keeps the loop running until the window
                    // closes.
                    if (err != 0) {
                        break;
                    }
                }
            }
        } while ((System.currentTimeMillis() - startTime < (701 == err ? 7000 : 2000)));

        try {
            String errMsg = mUpnpCp.getLastErrorMsg(mDmrUDN); 
            // On failure the renderer's last error message becomes the exception message, and
            // mTargetState and the poller stay as they were.
            if (0 != ret) {
                throw new IllegalStateException(errMsg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in start: ", e);
        }
        // startStatePollingThread does nothing when a poller already exists, which is what lets
        // the poller itself call start() for the next item.
        mTargetState = TransportInfo.TRANSPORT_STATE_PLAYING;
        startStatePollingThread();

        if (DEBUG) {
            Log.d(TAG, "start() ret=" + ret);
        }
    }

    /**
     * Stops playback.
     *
     * @throws IllegalStateException if the renderer refuses to stop
     */
    public final void stop() {
        // The poller is joined before mStateLock is taken, because it takes that lock on every
        // pass; joining while holding it could wait forever for a thread blocked on the same lock.
        joinStatePollingThread();
        mStateLock.lock();
        try {
            stopWithLock();
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Releases the wake lock and sends Stop; a non-zero result throws and leaves mTargetState
     * unchanged, while a RemoteException is only logged and the target still becomes STOPPED.
     */
    private final void stopWithLock() {
        stayAwake(false);

        try {
            if (0 != mUpnpCp.stop(mDmrUDN, mInstanceID)) {
                String errMsg = mUpnpCp.getLastErrorMsg(mDmrUDN); 
                throw new IllegalStateException(errMsg);
            } else {
                if (mTransportActions != null) {
                    mTransportActions = getCurrentTransportActions();
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in stop: ", e);
        }
        mTargetState = TransportInfo.TRANSPORT_STATE_STOPPED;
    }

    /**
     * Pauses playback. Call start() to resume.
     *
     * @throws IllegalStateException if the renderer refuses to pause
     */
    public final void pause() {
        // Unlike stop(), pause() leaves the poller running; while paused the relative time stops
        // advancing, so the remaining time stays non-negative and the poller stays in its plain
        // polling branch.
        mStateLock.lock();
        try {
            pauseWithLock();
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Releases the wake lock and sends Pause; a refused Pause throws and leaves mTargetState
     * unchanged.
     */
    private final void pauseWithLock() {
        stayAwake(false);

        try {
            if (0 != mUpnpCp.pause(mDmrUDN, mInstanceID)) {
                String errMsg = mUpnpCp.getLastErrorMsg(mDmrUDN); 
                throw new IllegalStateException(errMsg);
            } else {
                if (mTransportActions != null) {
                    mTransportActions = getCurrentTransportActions();
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in stop: ", e);
        }
        mTargetState = TransportInfo.TRANSPORT_STATE_PAUSED_PLAYBACK;
    }

    /**
     * Sets the wake lock that is held while playing.
     * The parameter is a combination of {@link android.os.PowerManager} wake flags.
     *
     * @param context the Context to use
     * @param mode  the power/wake mode to set
     * @see android.os.PowerManager
     */
    public final void setWakeMode(Context context, int mode) {
        // Any existing lock is released and replaced by one built from the new flags, and the new
        // lock is acquired again only if the old one was held, so changing the mode keeps the
        // current hold state.
        boolean washeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE is always added to the caller's flags.
        mWakeLock = pm.newWakeLock(mode|PowerManager.ON_AFTER_RELEASE, DlnaDmcPlayer.class.getName());
        // Without reference counting one release() undoes any number of acquire() calls, which
        // stayAwake depends on.
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }

    /**
     * Acquires or releases only when the held state differs from the request, so repeated calls
     * are harmless.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        updateSurfaceScreenOn();
    }

    private void updateSurfaceScreenOn() {
    }

    /**
     * True while a poller reference exists, which includes the paused state and the time until the
     * thread clears the reference on exit; stop, release and reset make it false.
     */
    public boolean isPlaying() {
        return mStatePollingThread != null;
    }

    /**
     * Formats milliseconds as H:MM:SS with an optional .mmm part: 3723500 gives 1:02:03.500 and
     * 90000 gives 0:01:30; hours are not padded.
     */
    private static String createTimeString(int milliseconds) {
        int sec = milliseconds / 1000;
        milliseconds %= 1000;
        int min = sec / 60;
        sec %= 60;
        int hour = min / 60;
        min %= 60;
        StringBuilder sb = new StringBuilder();
        sb.append(hour);
        sb.append(":");
        sb.append(zeroPad(min, 2));
        sb.append(":");
        sb.append(zeroPad(sec, 2));
        if (milliseconds != 0) {
            sb.append(".");
            sb.append(zeroPad(milliseconds,3));
        }
        return sb.toString();
    }

    /**
     * Left-pads with zeros to the minimum width: zeroPad(5, 2) gives 05, and longer values such as
     * 1234 with width 3 come back unchanged.
     */
    private static final String zeroPad(int inValue, int inMinDigits) {
        String val = String.valueOf(inValue);
        if (val.length() < inMinDigits) {
            char[] buf = new char[inMinDigits];
            for (int i = 0; i < inMinDigits; i++) {
                buf[i] = '0';
            }
            val.getChars(0, val.length(), buf, inMinDigits - val.length());
            val = new String(buf);
        }
        return val;
    }

    /**
     * False when the manufacturer is unknown; otherwise decided by a fixed prefix of the
     * manufacturer string.
     */
    private boolean isWindowsMediaDMR() {
        return ((mDmrManufacturer == null) ? false : mDmrManufacturer.startsWith("Microsoft")) == true;
    }

    /**
     * Continuous playback needs SetNextAVTransportURI in the renderer's action list and is turned
     * off for renderers that isWindowsMediaDMR matches.
     */
    private boolean isNextAVTransportUriSupported() {
        boolean isSupported = mIsNextAVTransportURISupported;
        if (isWindowsMediaDMR()) {
            isSupported = false;
        }
        return isSupported;
    }

    /**
     * Returns the renderer's current actions upper-cased, so lookups such as X_DLNA_SEEKTIME
     * ignore the renderer's case; any exception gives null.
     */
    private Set<String> getCurrentTransportActions() {
        try {
            String[] actions = mUpnpCp.getCurrentTransportActions(mDmrUDN, mInstanceID);
            Set<String> set = new HashSet<String>();
            for (String s : actions) {
                set.add(s.toUpperCase());
            }
            return set;
        } catch (Exception e) {
            Log.e(TAG, "getCurrentTransportActions: " + e);
            return null;
        }
    }

    /**
     * Finds the provider row whose UDN matches case-insensitively, asks it through Cursor.respond
     * for the state variables of the given service and returns the one with the given name,
     * ignoring case; null when the row or variable is missing.
     */
    private StateVar getStateVar(String udn, int serviceType, String name) {
        Cursor c = mContext.getContentResolver().query(UpnpServiceCp.CONTENT_URI, UpnpServiceCp.PROJECTION, null, null, null);
        int pos = -1;
        if (c.moveToFirst()) {
            int idx = c.getColumnIndex(UpnpServiceCp.UDN);
            do {
                if (udn.equalsIgnoreCase(c.getString(idx))) {
                    pos = c.getPosition();
                    break;
                }
            } while (c.moveToNext());
        }
        if (pos == -1) {
            c.close();
            return null;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES, serviceType);
        bundle.putInt("cursorPosition", pos);
        Bundle ret = c.respond(bundle);
        // The bundle needs a class loader that knows StateVar before its Parcelable array can be
        // read.
        ret.setClassLoader(StateVar.class.getClassLoader());
        Parcelable[] parcelables = ret.getParcelableArray(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES);

        c.close();

        if (parcelables == null) {
            return null;
        } else {
            for (Parcelable p : parcelables) {
                StateVar var = (StateVar)p;
                if (var.getName().equalsIgnoreCase(name)) {
                    return var;
                }
            }
        }
        return null;
    }

    /**
     * Joins the allowed values of A_ARG_TYPE_SeekMode with commas, for example REL_TIME,ABS_COUNT;
     * null when the renderer does not describe the variable.
     */
    private String getSeekModeAllowedValues() {
        String[] allowedValues;
        // service type 2: AVTransport
        StateVar seekMode = getStateVar(mDmrUDN, UpnpServiceCp.SERVICE_AV_TRANSPORT, "A_ARG_TYPE_SeekMode");
        if (seekMode == null) {
            return null;
        }

        allowedValues = seekMode.getAllowedValues();

        StringBuilder sb = new StringBuilder();
        for (int i = 0, length = allowedValues.length; i < length; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(allowedValues[i]);
        }
        return sb.toString();
    }

    /**
     * Looks through media renderer rows, whose device type contains the renderer type between
     * colons, for the row with this player's UDN and returns the named column; null when there is
     * no such row or column.
     */
    private String getDmrCursorColumn(Context context, String columnName) {
        Cursor c = context.getContentResolver().query(
                UpnpServiceCp.CONTENT_URI,
                UpnpServiceCp.PROJECTION, 
                UpnpServiceCp.DEVICE_TYPE+" like '%:"+UpnpServiceCp.MEDIA_RENDERER+":%'",
                null, null);
        if(c == null) {
            return null;
        }

        String value = null;
        try {
            if(c.moveToFirst() == false) {
                return null;
            }

            do {
                // continue in a do-while jumps to the moveToNext condition, so non-matching rows
                // are skipped rather than retried.
                if(c.getString(c.getColumnIndex(UpnpServiceCp.UDN)).equalsIgnoreCase(mDmrUDN) == false) {
                    continue;
                }
                int index = c.getColumnIndex(columnName);
                if(index >= 0) {
                    value = c.getString(index);
                }
                // The first matching row ends the search even when it lacks the column.
                break;
            } while(c.moveToNext());
        } finally {
            c.close();
        }
        return value;
    }

    /**
     * Returns -1 when the renderer's maximum BGM count is missing or not an integer.
     */
    public int getMaxBgmCount(Context context) {
        int maxBgmCount = -1;

        String maxBgmCountString = getDmrCursorColumn(context, UpnpServiceCp.MAX_BGMCOUNT);
        if (maxBgmCountString != null) {
            try {
                maxBgmCount = Integer.valueOf(maxBgmCountString);
            } catch (NumberFormatException e) {
            }
        }
        return maxBgmCount;
    }

    /**
     * Both time units use the H:MM:SS form and both count units use a byte estimate; an unknown
     * mode gives null, which makes seekTo move on to the next allowed unit.
     */
    private String createSeekUnitString(int msec, int seekMode) throws RemoteException {
        String target;
        switch(seekMode) {
            case DlnaDmcJni.SEEK_UNIT_REL_TIME:
                target = createTimeString(msec);
                break;

            case DlnaDmcJni.SEEK_UNIT_ABS_TIME:
                target = createTimeString(msec);
                break;

            case DlnaDmcJni.SEEK_UNIT_ABS_COUNT:
            case DlnaDmcJni.SEEK_UNIT_X_DLNA_REL_BYTE:
                target = createCountString(msec);
                break;

            default:
                target = null;
                break;
        }
        return target;
    }

    /**
     * Estimates a byte offset as size times msec divided by duration from the current res
     * attributes, loading the track metadata from position info first if no track URI is known
     * yet; returns null when size or duration is missing or not positive.
     */
    private String createCountString(int msec) {
        if (mCurrentTrackUri == null) {
            byte[] b;
            try {
                b = mUpnpCp.getPositionInfo(mDmrUDN, mInstanceID);
            } catch (RemoteException e) {
                return null;
            }
            PositionInfo pi = PositionInfo.blob2PositionInfo(b);
            if (pi == null) {
                return null;
            }
            mCurrentTrackUri = pi.getTrackURI();
            mMetadataDoc = parseDidlLiteXml(pi.getTrackMetaData());
            pi.free();
            pi = null;
            mMetadataMap = getMetadataForUri(mMetadataDoc, mCurrentTrackUri);
        }
        if (mMetadataMap == null) {
            return null;
        }
        BigInteger size;
        int duration = 0;
        try {
            size = new BigInteger(mMetadataMap.get("size"));
            duration = parseTime(mMetadataMap.get("duration"));
        } catch (Exception e) {
            size = BigInteger.ZERO;
        }
        // For a 100,000,000-byte file lasting 200,000 ms, seeking to 50,000 ms gives 25000000.
        if (size.compareTo(BigInteger.ZERO) > 0 && duration > 0) {
            return String.valueOf((long)(size.doubleValue() * msec / duration));
        }
        return null;
    }

    /**
     * Default order: time-based units first, count-based units as fallback.
     */
    private static final String[] mSeekUnitCheckOrderTime = new String[] {
        "REL_TIME",
        "ABS_TIME",
        "ABS_COUNT",
        "X_DLNA_REL_BYTE",
    };

    /**
     * Count-first order, used when the renderer or the content favours byte seeking.
     */
    private static final String[] mSeekUnitCheckOrderCount = new String[] {
        "ABS_COUNT",
        "X_DLNA_REL_BYTE",
        "REL_TIME",
        "ABS_TIME",
    };

    /**
     * REL_TIME is matched ignoring case while the other names must match exactly; an unknown unit
     * gives -1.
     */
    private static int seekTimeUnitToMode(String unit) {
        int mode = -1;
        if (unit.equalsIgnoreCase("REL_TIME")) {
            mode = 2;
        } else if (unit.equals("ABS_TIME")) {
            mode = 1;
        } else if (unit.equals("ABS_COUNT")) {
            mode = 3; 
        } else if (unit.equals("X_DLNA_REL_BYTE")) {
            mode = 8;
        }
        return mode;
    }

    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     * @throws IllegalStateException if no context is set
     * @throws IOException if seeking is not supported or fails
     */
    public void seekTo(int msec) throws IllegalStateException, IOException {

        if (mContext == null) {
            throw new IllegalStateException("Context is null");
        }
        if (msec < 0) {
            throw new IllegalArgumentException("msec value is negative");
        }

        // Fetched once and cached; a renderer that does not describe its seek modes gives
        // IOException on every call.
        if (mSeekModeAllowedValues == null) {
            mSeekModeAllowedValues = getSeekModeAllowedValues();
            if (mSeekModeAllowedValues == null) {
                throw new IOException("Seek not supported");
            }
        }

        // Time order is the default; it switches to count order only when the renderer's current
        // actions offer byte seek but not time seek.
        String[] unitCheckOrder = mSeekUnitCheckOrderTime;
        if (mTransportActions != null &&
               !mTransportActions.contains("X_DLNA_SEEKTIME") &&
               mTransportActions.contains("X_DLNA_SEEKBYTE")) {
            unitCheckOrder = mSeekUnitCheckOrderCount;
        }

        // This override applies only on a renderer flagged by mBravia while no poller is running,
        // and uses the current item's DLNA.ORG_OP value, or DLNA.ORG_FLAGS bits 30 clear and 29
        // set when OP is absent or not two characters.
        if (mContentType != null && mBravia && mStatePollingThread == null) {
            // prefer byte seek when the content only allows byte based seeking
            String opParam = mContentType.get("DLNA.ORG_OP");
            if (opParam != null && opParam.length() == 2) {
                if (opParam.charAt(0) == '0' && opParam.charAt(1) == '1') {
                    unitCheckOrder = mSeekUnitCheckOrderCount;
                }
            } else {
                String flagsParam = mContentType.get("DLNA.ORG_FLAGS");
                if (flagsParam != null && !isFlagsSet(flagsParam, 30) && isFlagsSet(flagsParam, 29)) {
                    unitCheckOrder = mSeekUnitCheckOrderCount;
                }
            }
        }
        // Renderers matched by isWindowsMediaDMR always get time order, overriding both rules
        // above.
        if (isWindowsMediaDMR()) {
            unitCheckOrder = mSeekUnitCheckOrderTime;
        }
        try {
            String target = null;
            int seekMode = -1;
            int rval = -1;
            for (String unit : unitCheckOrder) {
                // contains is a substring test on the comma-joined list, for example ABS_TIME is
                // found in REL_TIME,ABS_TIME.
                if (mSeekModeAllowedValues.contains(unit)) {
                    seekMode = seekTimeUnitToMode(unit);
                    // create string
                    target = createSeekUnitString(msec, seekMode);
                    // call
                    if (target != null) {
                        rval = mUpnpCp.seek(mDmrUDN, mInstanceID, seekMode, target);
                        // The first unit whose target can be built and whose Seek returns 0 ends
                        // the call; a failed Seek falls through to the next allowed unit.
                        if (rval == 0) {
                            if (DEBUG) {
                                Log.d(TAG, "seek: " + mInstanceID + ", " + seekMode + ", " + target);
                            }
                            return;
                        }
                    }
                }
            }
            // Reached when no unit succeeded; the message combines the renderer's last error text,
            // its code and the last Seek result.
            throw new IOException("Seek failed: " + mUpnpCp.getLastErrorMsg(mDmrUDN) + ": " + mUpnpCp.getLastError(mDmrUDN) + ": " + rval);
        } catch (RemoteException e) {
            throw new IOException("Seek failed: " + e.toString());
        }
    }

    /**
     * Returns null on RemoteException or undecodable data; internal callers free() decoded info
     * after reading it, and this method hands the object to its caller without doing so.
     */
    public final TransportInfo getTransportInfo() {
        TransportInfo ti = null;
        try {
            byte[] b = mUpnpCp.getTransportInfo(mDmrUDN, mInstanceID);
            ti = TransportInfo.blob2TransportInfo(b);
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in getTransportInfo: ", e);
        }
        return ti;
    }

    /**
     * Gets the current playback position.
     *
     * @return the position info, or null on failure
     */
    public final PositionInfo getCurrentPosition() {
        // Returns null on RemoteException or undecodable data; the decoded object is handed to the
        // caller unfreed.
        PositionInfo pi = null;
        try {
            byte[] b = mUpnpCp.getPositionInfo(mDmrUDN, mInstanceID);
            pi = pi = PositionInfo.blob2PositionInfo(b);
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in getPositionInfo: ", e);
        }
        return pi;
    }

    /**
    * Gets the duration of the current track.
    *
    * @return the duration in milliseconds, or -1 if it is not available.
    */
    public final int getDuration() {
        // Parses the reported track duration with parseTime, so NOT_IMPLEMENTED also gives -1 and
        // an unparsable value gives 0.
        try {
            byte[] b = mUpnpCp.getPositionInfo(mDmrUDN, mInstanceID);
            PositionInfo pi = pi = PositionInfo.blob2PositionInfo(b);
            if (pi == null) {
                return -1;
            }
            int duration = parseTime(pi.getTrackDuration());
            pi = null;
            return duration;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
    * Stops state polling, releases the wake lock and drops all listeners.
    */
    public final void release() {
        // Drops listeners after the poller is joined, so no callback from a late poller pass can
        // reach them; the renderer itself is not stopped.
        joinStatePollingThread();
        stayAwake(false);
        updateSurfaceScreenOn();
        mOnCompletionListener = null;
        mOnChangeListener = null;
        mOnErrorListener = null;
    }

    /**
    * Stops state polling and clears the renderer's transport URI.
    */
    public void reset() {
        // Clearing the URI with an empty string also sets the target state to NO_MEDIA_PRESENT
        // when the renderer accepts it.
        joinStatePollingThread();
        setAvTransportInfo(mContext, "", "", true);
        stayAwake(false);
        mEventHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The poller calls dispatchMessage directly, which runs handleMessage on the calling thread,
     * so listeners are invoked on the polling thread rather than on this handler's looper.
     */
    private class EventHandler extends Handler
    {
        private DlnaDmcPlayer mMediaPlayer;

        public EventHandler(DlnaDmcPlayer mp, Looper looper) {
            super(looper);
            mMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Completion also releases the wake lock, since the renderer has nothing more to play.
            case MEDIA_PLAYBACK_COMPLETE:
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mMediaPlayer);
                }
                stayAwake(false);
                return;

            case MEDIA_CHANGE:
                if (mOnChangeListener != null) {
                    mOnChangeListener.onChange(mMediaPlayer);
                }
                return;

            case MEDIA_ERROR:
                if (mOnErrorListener != null) {
                    // what is always MEDIA_ERROR here and arg1 carries one of the ERROR_ codes.
                    mOnErrorListener.onError(mMediaPlayer, msg.what, msg.arg1);
                }
                return;

            default:
                Log.e(TAG, "Unknown message type " + msg.what);
                return;
            }
        }
    }
    /**
     * Register a callback to be invoked when the end of a media source
     * has been reached during playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Register a callback to be invoked when the next data source starts.
     *
     * @param listener the callback that will be run
     */
    public void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
    }

    /**
     * Register a callback to be invoked when an error has happened
     * during an asynchronous operation.
     *
     * @param listener the callback that will be run
     */
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Returns the last error.
     *
     * @return the last error
     */
    public int getLastError() {
        // Returns 0 when there is no control point or the call fails, so 0 cannot tell success
        // apart from failure to ask.
        if (mUpnpCp == null) {
            return 0;
        } else {
            try {
                return mUpnpCp.getLastError(mDmrUDN);
            } catch (RemoteException e) {
                Log.e(TAG, "Error occured in getLastError: ", e);
                return 0;
            }
        }
    }

    /**
     * Returns last error message.
     *
     * @return last error message
     */
    public String getLastErrorMsg() {
        if (mUpnpCp == null) {
            return null;
        } else {
            try {
                return mUpnpCp.getLastErrorMsg(mDmrUDN);
            } catch (RemoteException e) {
                Log.e(TAG, "Error occured in getLastErrorMsg: ", e);
                return null;
            }
        }
    }

    // ProtocolInfo: <Protocol>:<network>:<contentFormat>:<additionalInfo>
    private String getMimeType(String protocolInfoString) {
        // Returns the third colon-separated field, for example video/mp4 from
        // http-get:*:video/mp4:*.
        String[] parts = protocolInfoString.split(":");
        if (parts.length < 3) {
            return null;
        }
        return parts[2];
    }

    /**
     * Reads renderer details first, then asks for the protocol info until it has a sink list, and
     * fills the supported MIME types and profiles from it.
     */
    public final void setSinkInfo() throws IOException {
        getRendererInformations(mContext);

        if (null == mUpnpCp) {
            throw new IOException("UpnpServiceCp is null");
        }
        ProtocolInfo pi = null;
        try {
            // With a count of 20 the loop makes up to 22 requests separated by 300 ms sleeps,
            // about 6.3 s before giving up.
            int retry = RETRY_COUNT;
            while (true) {
                pi = getProtocolInfo();
                if (pi != null && pi.getSink() != null) {
                    break;
                }
                pi = null;
                int err = mUpnpCp.getLastError(mDmrUDN);
                // Any code whose remainder modulo 1000 is 403 ends the retries at once instead of
                // waiting them out.
                if (err % 1000 == 403) {  // get error code.
                    Log.e(TAG, "403:forbidden at GetProtocolInfo");
                    throw new IOException("403:forbidden at GetProtocolInfo");
                }
                if (retry-- < 0) {
                    Log.e(TAG, "ProtocolInfo is null");
                    throw new IOException("ProtocolInfo is null");
                }
                try {
                    Thread.sleep(MINIMUM_POLLING_INTERVAL);
                } catch (InterruptedException e) {
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in setSinkInfo: ", e);
            throw new IOException("Error occured in setSinkInfo");
        }

        String[] sinkInfo = pi.getSink();
        pi = null;
        if (null == sinkInfo) {
            throw new IOException("SinkInfo is null");
        }

        setSupportedMimeType(sinkInfo);
        setSupportedProfile(sinkInfo);
        sinkInfo = null;
    }

    /**
     * Records the DLNA.ORG_PN profile of each sink entry and, for those that have one, the entry's
     * protocol field.
     */
    private void setSupportedProfile(String[] protocolInfo) {
        int count = protocolInfo.length;
        for (int i = 0; i < count; i++) {
            String pi = getFormatProfileName(getFormatProfile(protocolInfo[i]));
            if (null != pi) {
                mSupportedProfiles.add(pi);

                String protocol = getProtocolName(protocolInfo[i]);
                if (null != protocol) {
                    mSupportedProtocols.add(protocol);
                }
            }
        }
    }

    /**
     * Sorts each sink content format by substring into the image, audio or video set; formats
     * containing none of the three are dropped.
     */
    private void setSupportedMimeType(String[] protocolInfo) {
        int count = protocolInfo.length;
        for (int i = 0; i < count; i++) {
            String mm = protocolInfo[i];
            String mimeType = getMimeType(mm);
            if (mimeType != null) {
                if (mimeType.contains(IMAGE)) {
                    mSupportedMimeTypesImage.add(mimeType);
                } else if (mimeType.contains(AUDIO)) {
                    mSupportedMimeTypesAudio.add(mimeType);
                } else if (mimeType.contains(VIDEO)) {
                    mSupportedMimeTypesVideo.add(mimeType);
                }
            }
        }
    }
    
    /**
     * Splits on slash or semicolon, so audio/mpeg gives type audio and subtype mpeg, and checks
     * the subtype against the set for that type; other types are unsupported.
     */
    private boolean isSupportedMimeType(String mimeType) {
        if (null == mimeType) {
            return false;
        }
        String[] parts = mimeType.split("/|;");         // mimeType = type/subtype
        if (parts.length >= 2) {
            if (parts[0].equalsIgnoreCase(IMAGE)) {
                return isSupported(mSupportedMimeTypesImage, parts[1]);
            }
            if (parts[0].equalsIgnoreCase(AUDIO)) {
                return isSupported(mSupportedMimeTypesAudio, parts[1]);
            }
            if (parts[0].equalsIgnoreCase(VIDEO)) {
                return isSupported(mSupportedMimeTypesVideo, parts[1]);
            }
        }
        if (DEBUG) {
            Log.v(TAG, "isSupportedMimeType: " + mimeType + " false");
        }
        return false;
    }

    /**
     * A sink subtype of * accepts every subtype of its type; otherwise the subtypes must match
     * ignoring case.
     */
    private boolean isSupported(Set<String> supportedMimeTypes, String mediaType) {
        for (String t : supportedMimeTypes) {
            String[] types = t.split("/|;");         // sinkinfo = type/subtype
            if (types.length >= 2 && (types[1].equalsIgnoreCase(mediaType) || types[1].equals("*"))) {
                return true;
            }
        }
        return false;
    }

    // ProtocolInfo: <Protocol>:<network>:<contentFormat>:<additionalInfo>
    private String getFormatProfile(String protocolInfoString) {
        // Returns the fourth colon-separated field holding the DLNA parameters, or null when the
        // entry has fewer than four fields.
        String[] parts = protocolInfoString.split(":");
        if (parts.length < 4) {
            return null;
        }
        return parts[3];
    }

    private String getProtocolName(String protocolInfoString) {
        String[] parts = protocolInfoString.split(":");
        if (parts.length == 0) {
            return null;
        }
        return parts[0];
    }

    /**
     * Picks the DLNA.ORG_PN value from the semicolon-separated parameters, for example MP3 from
     * DLNA.ORG_PN=MP3;DLNA.ORG_OP=01; pieces that are not a single key=value pair are skipped.
     */
    private String getFormatProfileName(String profile) {
        if (profile == null) {
            return null;
        }
        String[] parts = profile.split(";");
        for (int i = 0; i < parts.length; i++) {
            String[] pair = parts[i].split("=");
            if (pair.length != 2) {
                continue;
            }
            if (pair[0].equalsIgnoreCase("DLNA.ORG_PN")) {
                return pair[1];
            }
        }
        return null;
    }

    /**
     * Returns -1 when the resource's profile or protocol is not supported by the renderer,
     * otherwise its configured priority or 0; a supported profile with priority 5 therefore beats
     * any unlisted supported profile.
     */
    private int getPreferredLevel(String info) {
        String profile = getFormatProfileName(getFormatProfile(info));
        if (profile == null) {
            return -1;
        } else if (!mSupportedProfiles.contains(profile)) {
                return -1;
        } else {
            String protocol = getProtocolName(info);
            if (protocol != null && mSupportedProtocols.contains(protocol)) {
                if (mProfilePriority.containsKey(profile)) {
                    return mProfilePriority.get(profile);
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        }
    }

    /**
     * Fallback that returns the first resource, in map iteration order, whose content format the
     * renderer accepts.
     */
    private String getPreferredResNameByMimeType(Map<String, String> resourcesList) {
        String res = null;
        Set<String> keys = resourcesList.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String pi = iter.next();
            String r = resourcesList.get(pi);
            String mimeType = mimeType = getMimeType(pi);
            if (isSupportedMimeType(mimeType)) {
                res = r;
                break;
            }
        }
        return res;
    }

    /**
     * Chooses the resource with the highest preferred level, skipping empty entries and loopback
     * hosts the renderer cannot reach; the comparison is strict, so ties keep whichever came first
     * in map order and level -1 is never picked.
     */
    private String getPreferredResName(Map<String, String> resourcesList) {
        String protocolInfo = null;
        String res = null;
        int maxLevel = -1;

        Set<String> keys = resourcesList.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String pi = iter.next();
            String r = resourcesList.get(pi);
            if (0 == r.length() || 0 == pi.length()) {
                continue;
            }
            Uri uri = Uri.parse(r);
            String host = uri.getHost();
            if (host != null && host.equalsIgnoreCase("127.0.0.1")) {
                continue;
            }
            int level = getPreferredLevel(pi);

            if (level > maxLevel) {
                protocolInfo = pi;
                res = r;
                maxLevel = level;
            }
        }

        if (DEBUG) {
            Log.v(TAG, "getPreferredResName(): protocolInfo=" + protocolInfo + " ,res=" + res);
        }

        // When no resource ranked by profile, the MIME-type match decides instead.
        if (res == null) {
            res = getPreferredResNameByMimeType(resourcesList);
        }

        return res;
    }

    private String getPreferredResName(Cursor c) {
        return getPreferredResName(getRes(c));
    }

    /**
     * Index 0 maps to the plain res column name and index n to that name plus -n, such as res-1.
     */
    private static String getResTagName(int i) {
        String tag = null;
        if (i == 0) {
            tag = DlnaCdsStore.RES;
        } else {
            tag = DlnaCdsStore.RES + "-" + i;
        }
        return tag;
    }

    private Map<String, String> getRes(Cursor c) {
        Map<String, String> resources = new HashMap<String, String>();
        int i = 0;
        while(true) {
            String tag = getResTagName(i);
            if (null == tag) {
                break;
            }
            int pidx = c.getColumnIndex(tag+"@protocolInfo");
            if(pidx < 0) {
                break;
            }
            String protocolInfo = c.getString(pidx);
            if (null == protocolInfo || 0 == protocolInfo.length()) {
                break;
            }
            pidx = c.getColumnIndex(tag);
            if(pidx < 0) {
                break;
            }
            String res = c.getString(pidx);
            if (null == res || 0 == res.length()) {
                break;
            }

            // Keyed by protocolInfo, so two resources with identical protocolInfo keep only the
            // later one.
            resources.put(protocolInfo, res);
            i++;
        }
        if (DEBUG) {
            i = 0;
            Set<String> keys = resources.keySet();
            Iterator<String> iter = keys.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String val = resources.get(key);
                Log.v(TAG, "getRes[" + i + "]: " + key + " : " + val);
                i++;
            }
        }
        return resources;
    }

    /**
     * Finds this renderer's provider row and sets mIsNextAVTransportURISupported when its
     * AVTransport action list contains SetNextAVTransportURI; does nothing without a control
     * point, context or matching row.
     */
    private final void getSupportedAction(Context context) {
        if (null == mUpnpCp) {
            return;
        }
        if (context == null) {
            return;
        }
        Cursor c = context.getContentResolver().query(
                UpnpServiceCp.CONTENT_URI,
                UpnpServiceCp.PROJECTION, 
                UpnpServiceCp.DEVICE_TYPE+" like '%:"+UpnpServiceCp.MEDIA_RENDERER +":%'",
                null, null);
        if(c == null) {
            return;
        }

        try {
            if(c.moveToFirst() == false) {
                return;
            }

            do {
                if(c.getString(c.getColumnIndex(UpnpServiceCp.UDN)).equalsIgnoreCase(mDmrUDN) == false) {
                    continue;
                }

                Bundle bundle = new Bundle();
                bundle.putInt(UpnpServiceCp.RESPOND_GET_ACTIONS, UpnpServiceCp.SERVICE_AV_TRANSPORT);
                Bundle ret = c.respond(bundle);
                ret.setClassLoader(String.class.getClassLoader());
                String[] actions = ret.getStringArray(UpnpServiceCp.RESPOND_GET_ACTIONS);
                if (actions != null) {
                    for (int i = 0; i < actions.length; i++) {
                        String action = actions[i];
                        if (action.equalsIgnoreCase("SetNextAVTransportURI")) {
                            mIsNextAVTransportURISupported = true;
                            break;
                        }
                    }
                }
                break;
            } while(c.moveToNext());
        } finally {
            c.close();
        }
    }

    /**
     * Reads the renderer's server info, where a fixed model marker sets mBravia, and its
     * manufacturer, then decides continuous playback from the action list; setSinkInfo runs it
     * first.
     */
    private void getRendererInformations(Context context) {
        mAvServerInfo = getDmrCursorColumn(context, UpnpServiceCp.X_AV_SERVER_INFO);
        if (mAvServerInfo != null && mAvServerInfo.contains("mn=\"BRAVIA")) {
            mBravia = true;
        }
        mDmrManufacturer = getDmrCursorColumn(context, UpnpServiceCp.MANUFACTURER);
        // check action available
        {
            getSupportedAction(context);
            mContinuousPlaybackSupported = isNextAVTransportUriSupported();
        }
    }

    /**
     * The unlocked check is a fast path; the check under mThreadLock makes sure only one poller is
     * created and started.
     */
    private void startStatePollingThread() {
        if (mStatePollingThread != null) {
            return;
        }

        mThreadLock.lock();
        try {
            if (mStatePollingThread == null) {
                mStatePollingThread = new StatePollingThread(mContext, mEventHandler);
                mStatePollingThread.start();
            }
        } finally {
            mThreadLock.unlock();
        }
    }

    /**
     * Sets the finish flag and interrupts any sleep so the loop ends promptly, then waits for it
     * under mThreadLock and clears the reference itself.
     */
    private void joinStatePollingThread() {
        mThreadLock.lock();
        try {
            if (mStatePollingThread != null) {
                mStatePollingThread.requestTerminate();
                mStatePollingThread.interrupt();
                try {
                    mStatePollingThread.join();
                } catch (InterruptedException e) {
                }
                mStatePollingThread = null;
            }
        } finally {
            mThreadLock.unlock();
        }
    }

    /**
     * Parses H:M:S, M:S or S into milliseconds: 1:30 gives 90000, 1:02:03.5 gives 3723500 with .5
     * scaled by pow10 to 500 ms, and 0:00:10.1/2 gives 10500; a zero denominator falls back to
     * decimal scaling. null or NOT_IMPLEMENTED give -1, and parse errors are logged and give 0.
     */
    public static int parseTime(String timeInString /* msec */) {
        int val = 0;
        if (timeInString == null || timeInString.equalsIgnoreCase("NOT_IMPLEMENTED")) {
            val = -1;
        } else {
            // H:M:S, optionally followed by .fraction or .numerator/denominator
            String[] v;
            try {
                v = timeInString.split("[.:/]");
                switch (v.length) {
                case 0:
                    val = 0;
                    break;
                case 1:
                    val = Integer.parseInt(v[0]) * 1000;
                    break;
                case 2:
                    val = (((Integer.parseInt(v[0]) * 60) + Integer.parseInt(v[1])) * 1000);
                    break;
                case 3:
                    val = ((Integer.parseInt(v[0]) * 60 + Integer.parseInt(v[1])) * 60 + Integer.parseInt(v[2]))*1000;
                    break;
                case 4:
                    val = ((Integer.parseInt(v[0]) * 60 + Integer.parseInt(v[1])) * 60 + Integer.parseInt(v[2]))*1000
                          + (Integer.parseInt(v[3]) * 1000 / pow10(v[3].length()));
                    break;
                default:
                    if (Integer.parseInt(v[4]) == 0) {
                        val = ((Integer.parseInt(v[0]) * 60 + Integer.parseInt(v[1])) * 60 + Integer.parseInt(v[2]))*1000
                            + (Integer.parseInt(v[3]) * 1000 / pow10(v[3].length()));
                    } else {
                        val = ((Integer.parseInt(v[0]) * 60 + Integer.parseInt(v[1])) * 60 + Integer.parseInt(v[2]))*1000
                            + (Integer.parseInt(v[3]) * 1000 / Integer.parseInt(v[4]));
                    }
                    break;
                }
            } catch (Exception e) {
                Log.e(TAG, timeInString + ": " + e.toString());
            }
        }
        return val;
    }

    /**
     * Returns 10 to the n, so a three-digit fraction such as 250 is scaled by 1000 to 250 ms.
     */
    private static int pow10(int n) {
        int val = 1;
        for (int i = 0; i < n; i++) {
            val *= 10;
        }
        return val;
    }

    /**
     * Watches the renderer while a track plays and, when it ends, loads the next queued item,
     * restores the intended state and reports the change, or reports completion when nothing is
     * left.
     */
    private class StatePollingThread extends Thread {
        private Context mContext;
        /**
         * Set by requestTerminate from a caller and by the loop itself when playback completes or
         * fails.
         */
        private boolean mFinished = false;
        private Handler mHandler;
        /**
         * True when the poller has decided that a STOPPED renderer is meant to stay stopped; any
         * non-STOPPED reading clears it.
         */
        private boolean mPausedStop = false;

        public StatePollingThread(Context context, Handler handler) {
            mContext = context;
            mHandler = handler;
        }

        public void requestTerminate() {
            mFinished = true;
        }

        /**
         * Polls the transport state every 300 ms until it equals the wanted state, the thread is
         * asked to finish, or 30 s pass; returns false on timeout, termination or RemoteException.
         */
        private boolean waitForState(int state) {
            long startWaitTime = System.currentTimeMillis();
            int currentState = -1;
            try {
                for (;;) {
                    if (mFinished == true || System.currentTimeMillis() - startWaitTime >= 30000) {
                        break;
                    }
                    byte[] b = mUpnpCp.getTransportInfo(mDmrUDN, 0);
                    TransportInfo ti = TransportInfo.blob2TransportInfo(b);
                    if (ti == null) {
                        try {
                            Thread.sleep(MINIMUM_POLLING_INTERVAL);
                        } catch (InterruptedException e) {
                            if (mFinished) {
                                break;
                            }
                        }
                    } else {
                        currentState = ti.getState();
                        ti.free();
                        ti = null;
                        if (currentState == state) {
                            return true;
                        } else {
                            try {
                                Thread.sleep(MINIMUM_POLLING_INTERVAL);
                            } catch (InterruptedException e) {
                                if (mFinished) {
                                    break;
                                }
                            }
                        }
                    }
                }
                if (mFinished == false) {
                    Log.e(TAG, "waitForPlayingState: Can not detect: " + state + "(" + currentState + ")");
                }
                return false;
            } catch (RemoteException e) {
                Log.e(TAG, "Error occured in waitForState: ", e);
            }
            return false;
        }

        /**
         * Sleeps a tenth of the remaining time when under 3000 ms, clamped to at least 300 ms:
         * 10000 gives 3000, 2000 gives 300, and a negative remainder also gives 300.
         */
        private long adjustPollingInterval(long difference) {
            long pollingInterval = DEFAULT_POLLING_INTERVAL;
            if (difference < DEFAULT_POLLING_INTERVAL) {
                pollingInterval = difference / 10;
            }
            if (pollingInterval <= MINIMUM_POLLING_INTERVAL) {
                pollingInterval = MINIMUM_POLLING_INTERVAL;
            }
            return pollingInterval;
        }

        /**
         * Matches when the reported URI starts with the expected one, or when the metadata
         * contains the reported URI cut at its first ? or &, so path?x=1 matches metadata that
         * contains path.
         */
        private boolean matchUri(String currentUri, String uri, String metadata) {
            if (currentUri == null) {
                return false;
            } else if (uri != null && currentUri.startsWith(uri)) {
                return true;
            }
            int p = currentUri.indexOf("?");
            if (p < 0) {
                p = currentUri.indexOf("&");
            }
            if (metadata != null && metadata.contains(p > 0 ? currentUri.substring(0, p) : currentUri)) {
                return true;
            }
            return false;
        }

        /**
         * Each pass takes mStateLock, reads state and position, and either sleeps until the next
         * check or ends the track by loading the queue head and driving the renderer to the target
         * state; every branch that sleeps releases the lock first and clears needUnlock so the
         * finally block does not unlock twice, except the mBravia STOPPED wait.
         */
        @Override
        public void run() {
            // wait for PLAYING state
            waitForState(TransportInfo.TRANSPORT_STATE_PLAYING);
            // Wall-clock base used when the renderer reports no relative time or no duration;
            // reset on each MEDIA_CHANGE.
            long startingTime = System.currentTimeMillis();
            // Counts consecutive failures; the continue statements skip the reset at the end of
            // the loop, so only the plain polling branch or a caught exception restores it.
            int retryCount = RETRY_COUNT;
            long braviaStopTimeout = -1;
            while (mFinished == false) {
                boolean needUnlock = true;
                mStateLock.lock();
                try {
                    byte[] b = mUpnpCp.getTransportInfo(mDmrUDN, 0);
                    TransportInfo ti = TransportInfo.blob2TransportInfo(b);
                    // Undecodable transport info is retried; the 22nd consecutive failure reports
                    // an error and ends the loop.
                    if (ti == null) {
                        try {
                            needUnlock = false;
                            mStateLock.unlock();
                            Thread.sleep(MINIMUM_POLLING_INTERVAL);
                        } catch (InterruptedException e) {
                            if (mFinished) {
                                break;
                            }
                        }
                        if (retryCount-- < 0) {
                            notifyError(ERROR_NULL_TRANSPORTINFO, "TransportInfo is NULL");
                            mFinished = true;
                        }
                        continue;
                    }
                    int state = ti.getState();
                    ti.free();
                    ti = null;
                    if (mPausedStop && TransportInfo.TRANSPORT_STATE_STOPPED != state) {
                        mPausedStop = false;    // transport state is changed by someone
                    }

                    // The sleep here is outside any inner try, so an interrupt lands in the outer
                    // catch; 22 consecutive TRANSITIONING readings, roughly 6.6 s, count as a
                    // timeout.
                    if (TransportInfo.TRANSPORT_STATE_TRANSITIONING == state) {
                        needUnlock = false;
                        mStateLock.unlock();
                        Thread.sleep(MINIMUM_POLLING_INTERVAL);
                        if (retryCount-- < 0) {
                            notifyError(ERROR_TRANSITIONING_TIMEOUT, "TRANSITIONING timeout");
                            mFinished = true;
                        }
                        continue;
                    } else if (TransportInfo.TRANSPORT_STATE_STOPPED == state && mPlayList.size() > 0 && mContinuousPlaybackSupported && mBravia) {
                        // Bravia QuickFix: keep polling a STOPPED BRAVIA for up to BRAVIA_STOP_TIMEOUT
                        if (braviaStopTimeout == -1) {
                            braviaStopTimeout = System.currentTimeMillis() + BRAVIA_STOP_TIMEOUT;
                        }
                        try {
                            Thread.sleep(MINIMUM_POLLING_INTERVAL);
                        } catch (InterruptedException e) {
                        }
                        // The lock stays held through this sleep; once the deadline passes the
                        // stop falls through and is handled as the end of the track.
                        if (braviaStopTimeout > System.currentTimeMillis()) {
                            continue;
                        }
                        Log.e(TAG, "Bravia QuickFix: Timeout");
                    }

                    b = mUpnpCp.getPositionInfo(mDmrUDN, 0);
                    PositionInfo pi = PositionInfo.blob2PositionInfo(b);
                    if (pi == null) {
                        needUnlock = false;
                        mStateLock.unlock();
                        Thread.sleep(MINIMUM_POLLING_INTERVAL);
                        if (retryCount-- < 0) {
                            notifyError(ERROR_NULL_POSITIONINFO, "PositionInfo is NULL");
                            mFinished = true;
                        }
                        continue;
                    }

                    String trackUri = pi.getTrackURI();
                    // Metadata is re-parsed only when the reported track URI changes, compared
                    // ignoring case.
                    if (mCurrentTrackUri == null || !mCurrentTrackUri.equalsIgnoreCase(trackUri)) {
                        mCurrentTrackUri = trackUri;
                        mMetadataDoc = parseDidlLiteXml(pi.getTrackMetaData());
                        mMetadataMap = getMetadataForUri(mMetadataDoc, mCurrentTrackUri);
                    }

                    long relativeTimeMillis = parseTime(pi.getRelTime()); // -1==NOT_IMPLEMENTED
                    // Without a reported relative time, elapsed wall-clock time since startingTime
                    // stands in for it.
                    if (relativeTimeMillis == -1) {
                        relativeTimeMillis = System.currentTimeMillis() - startingTime;
                    }
                    long trackDurationMillis = parseTime(pi.getTrackDuration()); // 0==unknown
                    // A zero duration uses the default duration with wall-clock time, so with
                    // setDefaultTrackDuration(5) and 3200 ms elapsed the remaining time is 1800.
                    if (trackDurationMillis == 0) {
                        trackDurationMillis = mDefaultTrackDuration;
                        relativeTimeMillis = System.currentTimeMillis() - startingTime;
                    }

                    long diff = trackDurationMillis - relativeTimeMillis;
                    // A negative duration such as NOT_IMPLEMENTED gives a remaining time of 0, so
                    // such tracks end only by a state change, never by time.
                    if (trackDurationMillis <= 0) {
                        diff = 0;               // NOT_IMPLEMENTED
                    }

                    // Each pending token beyond the first drops one queue head: with three tokens
                    // and queue A, B, C, D, A and B are removed and C is loaded next; diff -1 then
                    // forces the track-end path.
                    if (!mStatePollingThreadController.isEmpty()) {
                        while (mStatePollingThreadController.size() > 1) {
                            if (mPlayList.size() > 1) {
                                mPlayList.remove();
                            }
                            mStatePollingThreadController.remove();
                        }
                        mStatePollingThreadController.remove();
                        diff = -1;
                    }

                    // check URI: neither the current nor the queued next URI is playing
                    if (!matchUri(pi.getTrackURI(), mCurrentUri, mCurrentMetadataUri)
                            && (!mContinuousPlaybackSupported || mPlayList.size() == 0
                            || !matchUri(pi.getTrackURI(), mPlayList.element().uri(), mPlayList.element().uriMetaData()))) {
                        // The renderer is playing neither the current item nor the queued one, so
                        // an error and then a completion are reported and the poller ends.
                        notifyError(ERROR_DMR_OUT_OF_CONTROL, "currentURI is modified by someone");
                        Message msg = Message.obtain();
                        msg.what = MEDIA_PLAYBACK_COMPLETE;
                        mHandler.dispatchMessage(msg);
                        if (DEBUG) {
                            Log.d(TAG, "StatePollingThread MEDIA_PALYBACK_COMPLETE");
                        }
                        mFinished = true;
                        break;
                    }

                    if (DEBUG) {
                        Log.d(TAG, "R: " + state + ": " + diff + ": " + relativeTimeMillis + ": " + trackDurationMillis);
                    }

                    // The plain polling branch: the renderer is not stopped, or stopped on
                    // purpose, time remains, and the current item is still playing; for example
                    // 170000 of 180000 ms played sleeps 3000 ms.
                    if ((TransportInfo.TRANSPORT_STATE_STOPPED != state || mPausedStop) && diff >= 0 && 
                        (!mContinuousPlaybackSupported || matchUri(pi.getTrackURI(), mCurrentUri, mCurrentMetadataUri))) {
                        // normal path.
                        mStateLock.unlock();
                        needUnlock = false;
                        Thread.sleep(adjustPollingInterval(diff));
                        retryCount = RETRY_COUNT;
                        braviaStopTimeout = -1;
                        continue;
                    }

                    boolean bSetNextDatasource = false;

                    // During TRANSITIONING the player's own target stands in for the renderer's
                    // state.
                    int targetState = state;
                    if (targetState == TransportInfo.TRANSPORT_STATE_TRANSITIONING) {
                        targetState = mTargetState;
                    }
                    if (!mContinuousPlaybackSupported) {
                        // derive the target state from the player state
                        switch (state) {
                        // A stop after a track means the renderer finished, so the next item
                        // should play unless the poller earlier chose to stay stopped.
                        case TransportInfo.TRANSPORT_STATE_STOPPED:
                            targetState = mPausedStop ? TransportInfo.TRANSPORT_STATE_STOPPED : TransportInfo.TRANSPORT_STATE_PLAYING;
                            break;
                        case TransportInfo.TRANSPORT_STATE_PAUSED_PLAYBACK:
                        case TransportInfo.TRANSPORT_STATE_PLAYING:
                            break;
                        default:
                            targetState = TransportInfo.TRANSPORT_STATE_STOPPED;
                            mPausedStop = true;
                            break;
                        }
                    } else if (state != mTargetState) {
                        // With continuous playback, a state other than the target while items are
                        // still queued is taken as outside interference, unless the poller itself
                        // chose to stay stopped.
                        if (!mPausedStop && mPlayList.size() > 0) {
                            notifyError(ERROR_DMR_OUT_OF_CONTROL, "transport state is modified by someone");
                            Message msg = Message.obtain();
                            msg.what = MEDIA_PLAYBACK_COMPLETE;
                            mHandler.dispatchMessage(msg);
                            if (DEBUG) {
                                Log.d(TAG, "StatePollingThread MEDIA_PALYBACK_COMPLETE");
                            }
                            mFinished = true;
                            break;
                        }
                    }

                    // update target Uri and switch to 1st elem.
                    nextSource:
                    if (mFinished == false && mPlayList.size() > 0) {
                        // The labeled block lets a failed load break out to the completion
                        // dispatch below.
                        AvTransportUri ati = mPlayList.remove();
                        // Renderers matched by isWindowsMediaDMR are stopped first and treated as
                        // STOPPED, so the next item is always set explicitly.
                        if (isWindowsMediaDMR()) {
                            prepareWithLock();
                            state = TransportInfo.TRANSPORT_STATE_STOPPED;
                        }
                        // check NextURI is already set
                        if (state == TransportInfo.TRANSPORT_STATE_STOPPED || !matchUri(pi.getTrackURI(), ati.uri(), ati.uriMetaData())) {
                            // If the renderer is stopped or has not moved to the queued item by
                            // itself, the item is set as current explicitly.
                            int ret = setAvTransportInfo(mContext, ati.uri(), ati.uriMetaData(), true);
                            if (ret != 0) {
                                // Only a 705 while not stopped earns a second attempt, after
                                // stopping the renderer; any other failure ends playback.
                                if (705 != ret || state == TransportInfo.TRANSPORT_STATE_STOPPED) {
                                    notifyError(ERROR_SETDATASOURCE, "setDataSource failed: "
                                        + ret
                                        + ": "
                                        + ati.uri()
                                        + ", "
                                        + ati.uriMetaData());
                                    break nextSource; // playback completes
                                }
                                prepareWithLock(); // ignore alternative state.
                                state = TransportInfo.TRANSPORT_STATE_STOPPED;
                                ret = setAvTransportInfo(mContext, ati.uri(), ati.uriMetaData(), true);
                                if (0 != ret) {
                                    notifyError(ERROR_SETDATASOURCE, "setDataSource failed: "
                                        + mUpnpCp.getLastErrorMsg(mDmrUDN)
                                        + ": "
                                        + ati.uri()
                                        + ", "
                                        + ati.uriMetaData());
                                    break nextSource; // playback completes
                                }
                            }
                        } else {
                            // The renderer already moved to the queued item through
                            // SetNextAVTransportURI, so only local state is updated.
                            mCurrentUri = ati.uri();
                            mCurrentMetadataUri = ati.uriMetaData();
                            mAlreadySetNextAvTransportUri = false;
                        }
                        // Sends the following queued item so the renderer can move on by itself at
                        // the next track end.
                        if (mContinuousPlaybackSupported) {
                            setNextAvTransportUri();
                        }
                        if (state != targetState) {
                            try {
                                switch (targetState) {
                                case TransportInfo.TRANSPORT_STATE_PLAYING:
                                    // The try fails when a caller is inside joinStatePollingThread
                                    // waiting for this thread, so start is skipped instead of
                                    // deadlocking; start() re-enters mStateLock, which this thread
                                    // already holds.
                                    if (mThreadLock.tryLock()) {
                                        try {
                                            DlnaDmcPlayer.this.start();
                                        } finally {
                                            mThreadLock.unlock();
                                        }
                                    }
                                    break;
                                case TransportInfo.TRANSPORT_STATE_PAUSED_PLAYBACK:
                                    try {
                                        if (mThreadLock.tryLock()) {
                                            try {
                                                pause();    // when transport state is not PLAYING/TRANSITIONING, Illegal
                                            } finally {
                                                mThreadLock.unlock();
                                            }
                                        }
                                        break;
                                    } catch (IllegalStateException e) {
                                        // A refused pause on a stopped renderer is accepted as a
                                        // stopped target, and mPausedStop keeps later passes from
                                        // treating that stop as a track end.
                                        if (state == TransportInfo.TRANSPORT_STATE_STOPPED) {
                                            targetState = TransportInfo.TRANSPORT_STATE_STOPPED;
                                            mTargetState = targetState;
                                            mPausedStop = true;
                                            break;
                                        }
                                        // Otherwise the renderer is made to play first and is
                                        // paused once PLAYING is seen.
                                        if (mThreadLock.tryLock()) {
                                            try {
                                                DlnaDmcPlayer.this.start();    // IllegalStateException if refused
                                                if (!waitForState(TransportInfo.TRANSPORT_STATE_PLAYING)) {
                                                    throw new IllegalStateException("Fail to enter PLAYING state before PAUSED_PLAYBACK");
                                                }
                                                pause();
                                            } finally {
                                                mThreadLock.unlock();
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    Log.e(TAG, "Illegal target state: " + targetState);
                                    break;
                                }
                            } catch (IllegalStateException e) {
                                notifyError(ERROR_START, "Fail to set state " + targetState + " for next coantent");
                            }
                        }

                        // Success reports MEDIA_CHANGE and restarts the wall clock for the new
                        // item; failure reports an error and falls through to completion.
                        if (!waitForState(targetState)) {
                            notifyError(ERROR_ILLEGAL_STATE, "Can't put in target state: " + targetState);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = MEDIA_CHANGE;
                            mHandler.dispatchMessage(msg);
                            if (DEBUG) {
                                Log.d(TAG, "StatePollingThread MEDIA_CHANGE");
                            }
                            startingTime = System.currentTimeMillis();
                            bSetNextDatasource = true;
                        }
                    }

                    if (bSetNextDatasource) {
                        continue;
                    }
                    // Reached when the queue is empty or the next item could not be loaded or
                    // started.
                    Message msg = Message.obtain();
                    msg.what = MEDIA_PLAYBACK_COMPLETE;
                    mHandler.dispatchMessage(msg);
                    if (DEBUG) {
                        Log.d(TAG, "StatePollingThread MEDIA_PALYBACK_COMPLETE");
                    }
                    mFinished = true;
                    break;
                } catch (InterruptedException e) {
                    // joinStatePollingThread() and nextDataSource() interrupt this thread.
                } catch (RemoteException e) {
                    // A RemoteException is reported but does not end the loop; the next pass tries
                    // again.
                    notifyError(ERROR_REMOTE_EXCEPTION, "Error occured in run: " + e.toString());
                } finally {
                    if (needUnlock) {
                        mStateLock.unlock();
                    }
                }
                // reset retry state
                retryCount = RETRY_COUNT;
                braviaStopTimeout = -1; 
            }
            // A finished thread drops its own reference so that a later start() can poll again.
            // tryLock: a joiner holds mThreadLock while joining and clears the reference itself.
            if (mThreadLock.tryLock()) {
                try {
                    if (mStatePollingThread == this) {
                        mStatePollingThread = null;
                    }
                } finally {
                    mThreadLock.unlock();
                }
            }
            if (DEBUG) {
                Log.d(TAG, "StatePollingThread terminate");
            }
        }

        /**
         * Delivered synchronously through dispatchMessage, so the error listener runs on the
         * polling thread before the error is logged.
         */
        private void notifyError(int errno, String message) {
            Message msg = Message.obtain();
            msg.what = MEDIA_ERROR;
            msg.arg1 = errno;
            msg.obj = null;
            mHandler.dispatchMessage(msg);
            Log.e(TAG, "MEDIA_ERROR: " + errno + ": " + message);
        }
    }

    /**
     * Used when no poller runs: loads the queue head as the current item at once and sends the
     * following item; false when the queue is empty or the renderer refuses.
     */
    private boolean nextDataSourceForce() {
        if (0 >= mPlayList.size()) {
            return false;
        }

        AvTransportUri ati = mPlayList.remove();
        if (setAvTransportInfo(mContext, ati.uri(), ati.uriMetaData(), true) != 0) {
            return false;
        }
        if (mContinuousPlaybackSupported) {
            setNextAvTransportUri();
        }
        return true;
    }

    /**
     * With a running poller, adds a token and interrupts its sleep so the next pass advances the
     * queue; the monitor serializes concurrent calls, and the check is repeated inside because the
     * poller may have ended meanwhile.
     */
    public boolean nextDataSource() {
        if (mStatePollingThread == null) {
            return nextDataSourceForce();
        }

        synchronized (mStatePollingThreadController) {
            if (0 >= mPlayList.size() || mStatePollingThread == null) {
                return false;
            }
            mStatePollingThreadController.add(1);
            mStatePollingThread.interrupt();
            return true;
        }
    }

    /**
     * Rejects a list longer than the renderer's maximum; when the maximum is unknown it is -1, so
     * even an empty map is rejected, while null is accepted and clears the BGM list.
     */
    public final int setBgmSource(Context context, Map<String, String> resList) {
        if (resList != null && getMaxBgmCount(context) < resList.size()) { 
            return -1;
        }

        synchronized (mBgmLock) {
            mBgmResList = resList;
        }
        return 0;
    }

    /**
     * Returns null when the renderer returns no data or on any exception, logging the latter.
     */
    public MediaInfo getMediaInfo() {
        MediaInfo mi = null;
        try {
            byte[] blob = mUpnpCp.getMediaInfo(mDmrUDN, mInstanceID);
            if (blob == null) {
                return null;
            }
            mi = MediaInfo.blob2MediaInfo(blob);
        } catch (Exception e) {
            Log.e(TAG, "getMediaInfo: " + e.toString());
        }
        return mi;
    }

    /**
     * Returns null on any exception; setSinkInfo treats a missing sink list as a reason to retry.
     */
    public ProtocolInfo getProtocolInfo() {
        ProtocolInfo pi = null;
        try {
            byte[] blob = mUpnpCp.getDmrProtocolInfo(mDmrUDN);
            pi = ProtocolInfo.blob2ProtocolInfo(blob);
        } catch (Exception e) {
            Log.e(TAG, "getProtocolInfo: " + e.toString());
        }
        return pi;
    }

    /**
     * MEDIA_PLAYBACK_COMPLETE and MEDIA_CHANGE stay internal to EventHandler, while MEDIA_ERROR is
     * public because listeners receive it as the what argument.
     */
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_CHANGE            = 6;
    public static final int MEDIA_ERROR              = 100;

    private OnCompletionListener mOnCompletionListener;
    private OnChangeListener mOnChangeListener;
    private OnErrorListener mOnErrorListener;

    public interface OnCompletionListener
    {
        void onCompletion(DlnaDmcPlayer mp);
    }

    /*
     * Interface definition for a callback to be invoked when the source
     * of the player has been changed.
     */
    public interface OnChangeListener
    {
        void onChange(DlnaDmcPlayer mp);
    }

    /*
     * Interface definition of a callback to be invoked when there
     * has been an error during an asynchronous operation.
     */
    public interface OnErrorListener
    {
        /**
         * Called to indicate an error.
         *
         * @param mp      the player the error pertains to
         * @param what    the type of error that has occurred: {@link #MEDIA_ERROR}
         * @param extra   one of the ERROR_* codes of {@link DlnaDmcPlayer}
         */
         void onError(DlnaDmcPlayer mp, int what, int extra);
    }

    /**
     * Binds the event handler to the calling thread's looper, or to the main looper when the
     * caller has none.
     */
    private DlnaDmcPlayer(Context context, IUpnpServiceCp upnpCp, String dmrUDN) {
        mContext = context;
        mUpnpCp = upnpCp;
        mDmrUDN = dmrUDN;

        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
    }

    /**
     * Null arguments throw, while a missing renderer, a RemoteException or a failed setSinkInfo
     * gives null; a returned player has its sink info loaded and the renderer stopped.
     */
    public static DlnaDmcPlayer create(Context context, IUpnpServiceCp upnpCp, String dmrUDN) {
        if(context == null) {
            throw new IllegalArgumentException("context is null");
        }

        if(upnpCp == null) {
            throw new IllegalArgumentException("upnpCp is null");
        }

        if(dmrUDN == null) {
            throw new IllegalArgumentException("dmrUDN is null");
        }

        try {
            if(upnpCp.isExistDevice(dmrUDN) == false) {
                Log.w(TAG, "DMR not found:" + dmrUDN);
                return null;
            }
        } catch (RemoteException e) {
            Log.w(TAG, "isExistDevice() failed:", e);
            return null;
        }
        try {
            DlnaDmcPlayer player = new DlnaDmcPlayer(context, upnpCp, dmrUDN);
            player.setSinkInfo();
            player.prepare(); // prepare STOPPED state.

            return player;
        } catch (IOException e) {
            Log.w(TAG, "create failed:", e);
        }

        return null;
    }

};
