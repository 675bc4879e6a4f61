/*
 * Abstract base for a media renderer player controller driven by broadcast intents. dispatchIntent
 * reads a command name from the request and calls the matching playback method, which subclasses
 * implement. It then broadcasts a response that echoes the instance id, the command and the
 * transaction id, plus any result. In the other direction, subclasses report state, splice, error,
 * URI change and completion through helper methods. These call every registered DmrPlayerService
 * synchronously while holding the lock on the service set. The class also parses DIDL-Lite
 * metadata into a DOM document and pulls element text out by tag name.
 */
package com.draratro.huey.dlna.dmr.player;

import android.content.Context;
import android.content.Intent;

import com.draratro.huey.dlna.Log;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class DmrController {

    /** Log Tag for Huey framework */
    public static final String TAG = "Huey";

    /** Error code */
    /** An error occurred at the time of parsing metadata. */
    public static final int ERROR_PARSE_METADATA     = 1;

    /**
     * DLNA Media Renderer Player common.
     *
     * *******************************************************************************
     * sendBroadcast(dmrPlayerReq); 
     * 
     * dmrPlayerResListener = new DmrPlayerResListener();
     * registerReceiver(dmrPlayerResListener, dmrPlayerResFilter);
     *
     * *******************************************************************************
     * 
     * as follows:
     * 
     * <pre>
     * <code>public class DmrPlayerActivity extends Activity {
     *     private IntentFilter dmrPlayerResFilter;
     *     private DmrPlayerResListener dmrPlayerResListener;
     *
     *     @Override
     *     public void onCreate(Bundle savedInstanceState) {
     *         super.onCreate(savedInstanceState);
     *
     *         :
     *
     *         dmrPlayerResFilter = new IntentFilter(
     *                 DmrController.ACTION_RESPONSE);
     *         if (dmrPlayerResFilter == null) {
     *             Log.e(DmrController.TAG, "Not found Intent-filter "
     *                     + DmrController.ACTION_RESPONSE);
     *         }
     *
     *         :
     *
     *         Intent dmrPlayerReq = new Intent(DmrController.ACTION_REQUEST);
     *         if (dmrPlayerReq == null) {
     *             Log.e(DmrController.TAG, "Not found Intent-filter "
     *                     + DmrController.ACTION_REQUEST);
     *         }
     *         dmrPlayerReq.addCategory(category);
     *         dmrPlayerReq.putExtra(DmrController.EXTRA_INSTANCE_ID, mInstanceId);
     *         sendBroadcast(dmrPlayerReq);
     *         dmrPlayerResListener = new DmrPlayerResListener();
     *         registerReceiver(dmrPlayerResListener, dmrPlayerResFilter);
     *         setContentView(R.layout.main);
     *     }
     *
     *     @Override
     *     public void onStart() {
     *         super.onStart();
     *         :
     *     }
     *
     *     @Override
     *     public void onResume() {
     *         super.onResume();
     *         :
     *     }
     *
     *     @Override
     *     protected void onPause() {
     *         unregisterReceiver(dmrPlayerResListener);
     *         :
     *         super.onPause();
     *     }
     *
     *     @Override
     *     protected void onStop() {
     *         super.onStop();
     *         :
     *     }
     *
     *     @Override
     *     protected void onDestroy() {
     *         :
     *         super.onDestroy();
     *     }
     *
     *     :
     *
     *     private class DmrPlayerResListener extends BroadcastReceiver {
     *         @Override
     *         public void onReceive(Context context, Intent intent) {
     *             String action = intent.getAction();
     *             if (!action.equals(DmrController.ACTION_RESPONSE)) {
     *                 Log.e(DmrController.TAG, "Invalid Intent: "
     *                         + DmrController.ACTION_RESPONSE);
     *                 return;
     *             }
     *             if (mInstanceId != intent.getLongExtra(DmrController.EXTRA_INSTANCE_ID, 0)) {
     *                 return;
     *             }
     *
     *             String command = intent.getStringExtra(DmrController.EXTRA_COMMAND);
     *             if (command == null || command.length() == 0) {
     *                 Log.e(DmrController.TAG,
     *                         "command is empty");
     *                 return;
     *             }
     *             if (command.equals("getPosition")) {
     *                 // handle position
     *             }
     *         }
     *     }
     *
     *     :
     * }
     * </code>
     * </pre>
     *
     * 
     * @constant ACTION_DMR_PLAYER
     * @constant CATEGORY_PLAYER_PHOTO
     * @constant CATEGORY_PLAYER_AUDIO
     * @constant CATEGORY_PLAYER_VIDEO
     * @constant ACTION_REQUEST
     * @constant ACTION_RESPONSE
     */
    public static final String ACTION_DMR_PLAYER = "com.draratro.huey.dlna.dmr.player";

    /**
     * 
     * @constant CATEGORY_PLAYER_PHOTO
     */
    public static final String CATEGORY_PLAYER_PHOTO = "com.draratro.huey.dlna.dmr.photo";
    
    public static final String CATEGORY_PLAYER_AUDIO = "com.draratro.huey.dlna.dmr.audio";

    public static final String CATEGORY_PLAYER_VIDEO = "com.draratro.huey.dlna.dmr.video";

    public static final String ACTION_REQUEST = "com.draratro.huey.dlna.dmr.REQUEST";
    
    public static final String ACTION_RESPONSE = "com.draratro.huey.dlna.dmr.RESPONSE";

    /*
     * player category
     */
    public static final int CATEGORY_UNKNOWN = -1;

    public static final int CATEGORY_PHOTO = 0;

    public static final int CATEGORY_AUDIO = 1;

    public static final int CATEGORY_VIDEO = 2;

    /*
     * Extra keys
     */
    public static final String EXTRA_COMMAND  = "command";

    /**
     * Read from the request with getLongExtra and copied unchanged into the response, so senders
     * must store it as a long; an int extra reads back as the default 0.
     */
    public static final String EXTRA_INSTANCE_ID  = "instanceId";

    /**
     * Also a long; it is copied onto the response last, so a sender can pair each response with
     * its request.
     */
    public static final String EXTRA_TRANSACTION_ID  = "transactionId";

    public static final String EXTRA_URI      = "uri";

    public static final String EXTRA_METADATA = "metadata";

    public static final String EXTRA_POSITION = "position";

    public static final String EXTRA_MUTE    = "mute";

    public static final String EXTRA_STATE    = "state";

    public static final String EXTRA_LEFT_VOLUME  = "leftVolume";

    public static final String EXTRA_RIGHT_VOLUME  = "eightVolume";

    public static final String EXTRA_VOLUME  = "volume";

    public static final String EXTRA_PLAYSPEED = "playSpeed";

    public static final String EXTRA_ACTION    = "action";

    /**
     * Values for the which extra of the getVolume command; a request without that extra reads the
     * left channel.
     */
    public static final int WHICH_LEFT_VOLUME    = 0;

    public static final int WHICH_RIGHT_VOLUME   = 1;

    private static int sCategory = CATEGORY_UNKNOWN;



    /** @hide */
    public static final int SUPPORT_SETDATASOURCE        = 0x0001;
    /**
     * Capability bits returned by getPlayerCapabilities and combined with OR. For example, a
     * player that can only play and pause reports 0x0008 | 0x0010 = 0x0018.
     */
    public static final int SUPPORT_SETNEXTDATASOURCE    = 0x0002;

    public static final int SUPPORT_STOP                 = 0x0004;
    public static final int SUPPORT_PLAY                 = 0x0008;
    public static final int SUPPORT_PAUSE                = 0x0010;
    public static final int SUPPORT_SEEKTO               = 0x0020;
    public static final int SUPPORT_GETCURRENTPOSITION   = 0x0040;
    public static final int SUPPORT_GETSTATE             = 0x0080;
    public static final int SUPPORT_SETVOLUME            = 0x0100;
    public static final int SUPPORT_GETVOLUME            = 0x0200;
    public static final int SUPPORT_GETMUTE              = 0x0400;
    public static final int SUPPORT_SETMUTE              = 0x0800;

    /**
     * All 32 bits are set, which is -1 as a Java int, so this value also covers every bit not yet
     * assigned.
     */
    public static final int SUPPORT_ALL                  = 0xFFFFFFFF;

    /**
     * Replaced on every dispatchIntent call with the context of that request.
     */
    protected Context         mContext;
    /**
     * Stored by setActivity only; nothing in this class calls the player.
     */
    protected DmrPlayer  mActivity;
    /**
     * Passed as the first argument of every state, error, change and completion callback to the
     * registered services.
     */
    protected int             mInstanceId;
    /** initial player state */
    protected int             mState = 6;
    /**
     * Registered listeners, held in a HashSet, so registering the same service twice keeps one
     * entry. Every access locks the set itself, and callbacks run while that lock is held. A
     * service must therefore not register or unregister from inside its own callback on the same
     * thread, or the running iteration sees a modified set.
     */
    private final HashSet<DmrPlayerService> mServiceList = new HashSet<DmrPlayerService>();


    /**
     * Constructor
     */
    protected DmrController() {
    }

    /**
     * Get this controller.
     *
     * @param iid DLNA instance id 
     * @return dmr player controller
     */
    public static DmrController getInstance(int iid) {
        return null;
    }

    /**
     * Check player capabilities.
     * <ul>
     * <li>{@value #SUPPORT_SETDATASOURCE}</li>
     * <li>{@value #SUPPORT_SETNEXTDATASOURCE}</li>
     * <li>{@value #SUPPORT_STOP}</li>
     * <li>{@value #SUPPORT_PLAY}</li>
     * <li>{@value #SUPPORT_PAUSE}</li>
     * <li>{@value #SUPPORT_SEEKTO}</li>
     * <li>{@value #SUPPORT_GETCURRENTPOSITION}</li>
     * <li>{@value #SUPPORT_GETSTATE}</li>
     * <li>{@value #SUPPORT_SETVOLUME}</li>
     * <li>{@value #SUPPORT_GETVOLUME}</li>
     * <li>{@value #SUPPORT_GETMUTE}</li>
     * <li>{@value #SUPPORT_SETMUTE}</li>
     * </ul>
     *
     * @return supported capabilities
     */
    public abstract int getPlayerCapabilities();

    /**
     * process intent.
     *
     * @param context context of system
     * @param intent intent
     */
    public void dispatchIntent(Context context, Intent intent) {
        // The context is stored before any validation, so even a request rejected below leaves
        // mContext updated. A null context throws at once.
        setContext(context);

        String command = intent.getStringExtra(EXTRA_COMMAND);
        // A missing or empty command throws before any response is built, so the sender gets no
        // reply.
        if (command == null || command.length() == 0) {
            throw new IllegalArgumentException("EXTRA_COMMAND is empty");
        }

        // A missing transaction id defaults to 0; a negative one throws.
        long transactionId = intent.getLongExtra(EXTRA_TRANSACTION_ID, 0);
        if (transactionId < 0) {
            throw new IllegalArgumentException("EXTRA_TRANSACTION_ID must be > 0");
        }

        grabController(CATEGORY_PHOTO);

        // The response carries the request's instance id (0 when absent) and the command exactly
        // as received, including its letter case.
        Intent response = new Intent(ACTION_RESPONSE);
        response.putExtra(EXTRA_INSTANCE_ID, intent.getLongExtra(EXTRA_INSTANCE_ID, 0));
        response.putExtra(EXTRA_COMMAND, command);

        Log.d(TAG, "request: " + command);
        // Dispatch first switches on the first character, which is case-sensitive, then compares
        // the full name ignoring case. So pLAY runs play(), while Play falls to default and
        // throws. A name whose first letter matches a case but whose full name does not, such as
        // peek, runs nothing but still gets a response with no result extra.
        switch (command.charAt(0)) {
        case 'a':
            if (command.equalsIgnoreCase("availablePlaySpeed")) {
                response.putExtra(EXTRA_PLAYSPEED, availablePlaySpeed());
            }
            break;
        case 'g':
            if (command.equalsIgnoreCase("getPosition")) {
                response.putExtra(EXTRA_POSITION, getCurrentPosition());
            } else if (command.equalsIgnoreCase("getMute")) {
                response.putExtra(EXTRA_MUTE, getMute());
            } else if (command.equalsIgnoreCase("getState")) {
                response.putExtra(EXTRA_STATE, getState());
            } else if (command.equalsIgnoreCase("getVolume")) {
                // The volume returned depends on the which extra and defaults to WHICH_LEFT_VOLUME
                // when the request leaves it out.
                response.putExtra(EXTRA_VOLUME,
                        getVolume(intent.getIntExtra("which", WHICH_LEFT_VOLUME)));
            } else if (command.equalsIgnoreCase("getAction")) {
                response.putExtra(EXTRA_ACTION, getAction());
            }
            break;
        case 'n':
            if (command.equalsIgnoreCase("next")) {
                next();
            }
            break;
        case 'p':
            if (command.equalsIgnoreCase("play")) {
                play();
            } else if (command.equalsIgnoreCase("pause")) {
                pause();
            }
            break;
        case 's':
            if (command.equalsIgnoreCase("setDataSource")) {
                // Missing uri or metadata extras arrive as null, and subclasses receive them
                // unchecked.
                setDataSource(intent.getStringExtra(EXTRA_URI), intent.getStringExtra(EXTRA_METADATA));
            } else if (command.equalsIgnoreCase("setNextDataSource")) {
                setNextDataSource(intent.getStringExtra(EXTRA_URI), intent.getStringExtra(EXTRA_METADATA));
            } else if (command.equalsIgnoreCase("stop")) {
                stop();
            } else if (command.equalsIgnoreCase("seekTo")) {
                // A request without a position seeks to 0.
                seekTo(intent.getIntExtra(EXTRA_POSITION, 0));
            } else if (command.equalsIgnoreCase("setMute")) {
                setMute(intent.getBooleanExtra(EXTRA_MUTE, false));
            } else if (command.equalsIgnoreCase("setVolume")) {
                // Each channel defaults to 1.0f when its extra is missing, so a request that
                // carries only one level sets the other channel to 1.0f.
                setVolume(intent.getFloatExtra(EXTRA_LEFT_VOLUME, 1.0f),
                        intent.getFloatExtra(EXTRA_RIGHT_VOLUME, 1.0f));
            } else if (command.equalsIgnoreCase("setPlaySpeed")) {
                // The response holds setPlaySpeed's result code as an int under the playSpeed key,
                // while the request carried a string under that same key.
                response.putExtra(EXTRA_PLAYSPEED,
                        setPlaySpeed(intent.getStringExtra(EXTRA_PLAYSPEED)));
            }
            break;

        // Any other first character throws, so no response is broadcast.
        default:
            throw new IllegalArgumentException("Unknown EXTRA_COMMAND :" + command);
        }

        // Sent through the context argument, which setContext has just stored as mContext.
        response.putExtra(EXTRA_TRANSACTION_ID, transactionId);
        context.sendBroadcast(response);
    }

    /**
     * grab controller category.
     *
     * @param category player category
     */
    public synchronized void grabController(int category) {
        if (sCategory == category) return;
        if (sCategory != CATEGORY_UNKNOWN) {
            Log.d(TAG, "grabController: " + (sCategory + " -> " + category));
            sCategory = category;
        }
    }

    /**
     * set Context.
     *
     * @param context context
     */
    public void setContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        mContext = context;
    }

    /**
     * set Activity.
     *
     * @param activity player activity
     */
    public void setActivity(DmrPlayer activity) {
        mActivity = activity;
    }

    /**
     * get current state.
     *
     * @return current state
     */
    protected int getState() {
        return mState;
    }

    /**
     * set current state.
     *
     * @param state state to change
     */
    protected void setState(int state) {
        // Returns early when the state is unchanged, so services see only transitions. mState is
        // written before the notification, so a callback that calls getState already reads the new
        // value.
        if (mState == state) return;
        mState = state;
        synchronized (mServiceList) {
            Iterator<DmrPlayerService> iter = mServiceList.iterator();
            while (iter.hasNext()) {
                DmrPlayerService s = iter.next();
                s.state(mInstanceId, state);
            }
        }
        // Called outside the synchronized block, so other threads can take the lock before this
        // one goes on.
        Thread.yield();
    }

    /**
     * notify splice change to all services (synchronous).
     *
     * @param index splice index
     * @param value splice value
     */
    protected void setSpliceState(int index, String value) {
        // Unlike setState, this notifies every time, even when the same value repeats.
        synchronized (mServiceList) {
            Iterator<DmrPlayerService> iter = mServiceList.iterator();
            while (iter.hasNext()) {
                DmrPlayerService s = iter.next();
                s.updateSpliceChange(index, value);
            }
        }
        Thread.yield();
    }

    /**
     * get available play speed.
     *
     * @return availablePlaySpeedList
     */
    protected String availablePlaySpeed() {
        // Subclasses override this. dispatchIntent puts whatever string is returned into the
        // playSpeed extra of the response.
        return "";
    }

    /**
     * get action.
     *
     * @return current action
     */
    protected String getAction() {
        // The default empty string is returned in the action extra of a getAction response.
        return "";
    }

    /**
     * set Play Speed.
     *
     * @param playSpeed playSpeed string
     * @return result code
     */
    protected int setPlaySpeed(String playSpeed) {
        // By default only normal speed is accepted: 1 gives 0, while 2, an empty string or null
        // give -1, because equalsIgnoreCase is false for null.
        return "1".equalsIgnoreCase(playSpeed) ? 0 : -1;
    }

    /**
     * get document from DIDLLite metadata.
     *
     * @param metadata metadata string
     * @return document
     */
    protected Document parseDidlLiteXml(String metadata) {
        // A null string returns null without notifying services; only a parse failure reports an
        // error.
        if (metadata == null) return null;

        Document doc = null;
        // A new factory is made on every call, so the settings below apply only to this parse.
        DocumentBuilderFactory mFactory = DocumentBuilderFactory.newInstance();
        // refuse DOCTYPE declarations and entity expansion in remote metadata
        try {
            mFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        // With expansion off, entity references stay in the tree as nodes. getTextValue descends
        // into those nodes as well as into elements, so text under them is still collected.
        mFactory.setExpandEntityReferences(false);
        try {
            doc = mFactory.newDocumentBuilder().parse(
                    new ByteArrayInputStream(metadata.getBytes("UTF-8")));
        } catch (Exception e) {
            // Any failure, including malformed XML, is reported to all services as
            // ERROR_PARSE_METADATA with the exception message, and the method returns null.
            error(TAG, ERROR_PARSE_METADATA, e.getMessage());
        }
        return doc;
    }

    /**
     * get node text value.
     *
     * @param n node
     * @return text Value
     */
    private static String getTextValue(Node n) {
        if (n == null) return null;
        // Concatenates the text and CDATA found anywhere below an element, in document order;
        // comments and processing instructions return null and are skipped. For
        // <dc:title>A<![CDATA[B]]><!--x-->C</dc:title> the result is ABC. An empty element gives
        // an empty string, not null.
        int type = n.getNodeType();
        switch(type) {
        case Node.ELEMENT_NODE:
        case Node.ENTITY_REFERENCE_NODE: {
            NodeList list = n.getChildNodes();
            StringBuffer buffer = new StringBuffer();
            int len =list.getLength();
            for (int i = 0; i < len; i++) {
                String value = getTextValue(list.item(i));
                if (value != null) buffer.append(value);
            }
            return buffer.toString();
        }
        case Node.CDATA_SECTION_NODE:
        case Node.TEXT_NODE:
            return n.getNodeValue();
        default:
            break;
        }
        return null;
    }

    /**
     * get Node Values By TagName.
     *
     * @param doc document
     * @param tagName tag name
     * @return value strings
     */
    public static String[] getNodeValuesByTagName(Document doc, String tagName) {
        // Returns null, not an empty array, when either argument is null or nothing matches.
        // Otherwise it returns one entry per matching element, in document order.
        if (doc == null || tagName == null) return null;
        // Names are matched as written. The factory in parseDidlLiteXml is not set to be
        // namespace-aware, so a prefixed element such as dc:title is found only when the prefix is
        // passed too.
        NodeList nlist = doc.getElementsByTagName(tagName);
        int len = nlist.getLength();
        if (len == 0) return null;
        String[] uris = new String[len];
        for (int i = 0; i < len; i++) {
            // An element with no text puts an empty string in its slot.
            uris[i] = getTextValue(nlist.item(i));
        }
        return uris;
    }

    /**
     * notify error to all services (synchronous).
     *
     * @param tag tag
     * @param errno error number
     * @param msg error message
     */
    public void error(String tag, int errno, String msg) {
        // Logs under the caller's tag, then calls each service on the current thread while holding
        // the lock on the set, so a slow service delays whoever reported the error.
        Log.e(tag, "error: " + msg);
        synchronized (mServiceList) {
            Iterator<DmrPlayerService> iter = mServiceList.iterator();
            while (iter.hasNext()) {
                DmrPlayerService s = iter.next();
                s.error(mInstanceId, errno, msg);
            }
        }
    }

    /**
     * notify change to all services (synchronous).
     *
     * @param uri changed uri
     */
    public void change(String uri) {
        // Same synchronous fan-out as error, passing mInstanceId and the new URI.
        Log.d(TAG, "change: " + uri);
        synchronized (mServiceList) {
            Iterator<DmrPlayerService> iter = mServiceList.iterator();
            while (iter.hasNext()) {
                DmrPlayerService s = iter.next();
                s.change(mInstanceId, uri);
            }
        }
    }

    /**
     * notify completion to all services (synchronous).
     *
     * @param uri playback URI
     */
    public void completion(String uri) {
        // Same synchronous fan-out, for the end of playback.
        Log.d(TAG, "completion: " + uri);
        synchronized (mServiceList) {
            Iterator<DmrPlayerService> iter = mServiceList.iterator();
            while (iter.hasNext()) {
                DmrPlayerService s = iter.next();
                s.completion(mInstanceId, uri);
            }
        }
    }

    /**
     * set DmrPlayerService.
     *
     * @param service player service
     */
    public void registerService(DmrPlayerService service) {
        // Null is rejected with an exception; adding a service that is already present has no
        // effect.
        if (service == null) {
            throw new IllegalArgumentException("service is null");
        }
        synchronized (mServiceList) {
            mServiceList.add(service);
        }
    }

    /**
     * unset DmrPlayerService.
     *
     * @param service player service
     */
    public void unregisterService(DmrPlayerService service) {
        // Removing a service that was never registered has no effect.
        if (service == null) {
            throw new IllegalArgumentException("service is null");
        }
        synchronized (mServiceList) {
            mServiceList.remove(service);
        }
    }

    /**
     * set next URI.
     *
     * @param uri next mediaURI
     * @param metadata next metedata
     */
    public abstract void setNextDataSource(String uri, String metadata);

    /**
     * set current URI.
     *
     * @param uri current mediaURI
     * @param metadata current metedata
     */
    public abstract void setDataSource(String uri, String metadata);

    /**
     * play.
     */
    public abstract void play();

    /**
     * stop.
     */
    public abstract void stop();

    /**
     * pause.
     */
    public abstract void pause();

    /**
     * next.
     */
    public void next() {
    	// Empty implementation
    }

    /**
     * seekTo.
     *
     * @param position seek position
     */
    public abstract void seekTo(int position);

    /**
     * get current position.
     *
     * @return current position
     */
    public abstract int getCurrentPosition();
    
    /**
     * set audio stream.
     * 
     * @param iiAudioPID AudioPID
     * @param audioEncoding audioEncoding
     * @return audio result code
     */
    public int updateAudioSelection(int iiAudioPID, String audioEncoding) {
        // The default returns 0 without doing anything, and subclasses that support stream
        // selection override it. The video, connection and break methods below work the same way.
        return 0;
    }
    
    /**
     * set video stream.
     * 
     * @param iiVideoPID VideoPID
     * @param videoEncoding videoEncoding
     */
    public int updateVideoSelection(int iiVideoPID, String videoEncoding) {
        return 0;
    }
    
    /**
     * Checks whether the Remote Protocol Info is supported or not
     * 
     * @param remoteProtocolInfo Remote Protocol Info to check
     * @return result Error code
     */    
    public int prepareForConnection(String remoteProtocolInfo) {
    	return 0;
    }
    
    /**
     * Connection completion notification
     * 
     * @return transfer status
     */    
    public int connectionComplete() {
    	return 0;
    }

    /**
     * setBreakAuxStreamPlaylist.
     * @param breakID break ID
     * @param breakSlicePosition break slice position
     * @param expirationTime expiration time
     * @param auxStreamPlayList aux playlist
     * @return result Error code
     */
    public int setBreakAuxStreamPlaylist(int breakID, int breakSlicePosition, String expirationTime, String auxStreamPlayList) {
    	return 0;
    }
    
    /**
     * setBreakAuxStreamTrigger.
     * @param breakID break trigger ID
     * @param breakTriggerHigh break trigger PTS
     * @param breakTriggerLow break trigger PTS
     * @return result Error code
     */
    public int setBreakAuxStreamTrigger(int breakID, int breakTriggerHigh, long breakTriggerLow) {
    	return 0;
    }    
    
    /**
     * get current Volume.
     *
     * @param which which of WHICH_LEFT_VOLUME or WHICH_RIGHT_VOLUME
     * @return current Volume
     */
    public abstract float getVolume(int which);

    /**
     * set Volume.
     *
     * @param leftVolume Volume
     * @param rightVolume Volume
     */
    public abstract void setVolume(float leftVolume, float rightVolume);

    /**
     * get current Mute.
     *
     * @return current Mute
     */
    public abstract boolean getMute();

    /**
     * set Mute.
     *
     * @param mute Mute
     */
    public abstract void setMute(boolean mute);
}
