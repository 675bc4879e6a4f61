package com.draratro.huey.dlna.dmr.player;

import android.content.Context;
import android.content.Intent;

import com.draratro.huey.dlna.Log;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class DmrController {

	public static final String TAG = "Huey";
	
	/** Player error: Failed to parse metadata */
	public static final int ERROR_PARSE_METADATA = 1;

	public static final String ACTION_DMR_PLAYER = "com.draratro.huey.dlna.dmr.player";
	public static final String CATEGORY_PLAYER_PHOTO = "com.draratro.huey.dlna.dmr.photo";
	public static final String CATEGORY_PLAYER_AUDIO = "com.draratro.huey.dlna.dmr.audio";
	public static final String CATEGORY_PLAYER_VIDEO = "com.draratro.huey.dlna.dmr.video";
	
	public static final String ACTION_REQUEST = "com.draratro.huey.dlna.dmr.REQUEST";
	public static final String ACTION_RESPONSE = "com.draratro.huey.dlna.dmr.RESPONSE";
	
	/** Media type: unknown */
	public static final int CATEGORY_UNKNOWN = -1;
	/** Media type: PHOTO */
	public static final int CATEGORY_PHOTO = 0;
	/** Media type: AUDIO*/
	public static final int CATEGORY_AUDIO = 1;
	/** Media type: VIDEO */
	public static final int CATEGORY_VIDEO = 2;

	/**
	 * Common extras for DMR Player
	 */
	/** DMR action */
	public static final String EXTRA_COMMAND = "command";
	/** Action transaction ID */
	public static final String EXTRA_TRANSACTION_ID = "transactionId";
	
	/**
	 * Extras for DMR REQUEST 
	 */
	public static final String EXTRA_INSTANCE_ID = "instanceId";
	/** media file's URI */
	public static final String EXTRA_URI = "uri";
	/** Metadata for the media file */
	public static final String EXTRA_METADATA = "metadata";
	/** Position in milliseconds. */
	public static final String EXTRA_POSITION = "position";
	/** Mute status. true is mute, false is not mute  */
	public static final String EXTRA_MUTE = "mute";
	/** Player State */
	public static final String EXTRA_STATE = "state";
	/** Volume value, left channel */
	public static final String EXTRA_LEFT_VOLUME = "leftVolume";
	/** Volume value, right channel */
	public static final String EXTRA_RIGHT_VOLUME = "eightVolume";
	/** Volume value */
	public static final String EXTRA_VOLUME = "volume";
	/** Play speed value */
	public static final String EXTRA_PLAYSPEED = "playSpeed";

	/** Left channel */
	public static final int WHICH_LEFT_VOLUME = 0;
	/** Right channel */
	public static final int WHICH_RIGHT_VOLUME = 1;

	
	/**
	 * Player capabilities
	 */
	/** Player Capability: can call setDataSource */
	public static final int SUPPORT_SETDATASOURCE      = 0x00000001;
	/** Player Capability: can call setNextDataSource   */
	public static final int SUPPORT_SETNEXTDATASOURCE  = 0x00000002;
	/** Player Capability: can call stop */
	public static final int SUPPORT_STOP               = 0x00000004;
	/** Player Capability: can call play  */
	public static final int SUPPORT_PLAY               = 0x00000008;
	/** Player Capability: can call pause  */
	public static final int SUPPORT_PAUSE              = 0x00000010;
	/** Player Capability: can call seekTo  */
	public static final int SUPPORT_SEEKTO             = 0x00000020;
	/** Player Capability: can call getCurrentPosition  */
	public static final int SUPPORT_GETCURRENTPOSITION = 0x00000040;
	/** Player Capability: can call getState  */
	public static final int SUPPORT_GETSTATE           = 0x00000080;
	/** Player Capability: can call setVolume  */
	public static final int SUPPORT_SETVOLUME          = 0x00000100;
	/** Player Capability: can call getVolume  */
	public static final int SUPPORT_GETVOLUME          = 0x00000200;
	/** Player Capability: can call getMute  */
	public static final int SUPPORT_GETMUTE            = 0x00000400;
	/** Player Capability: can call setMute  */
	public static final int SUPPORT_SETMUTE            = 0x00000800;
	/** Player Capability: support all of them */
	public static final int SUPPORT_ALL                = 0xffffffff;

	/**
	 * Static, so the current category is shared by every controller in the process.
	 */
	private static int sCategory = CATEGORY_UNKNOWN;
	
	protected Context mContext;
	protected DmrPlayer mActivity;
	protected int mInstanceId; 
		
	/**
	 * Starts at 6, the highest state DmrPlayerService.state accepts.
	 */
	protected int mState = 6;
	
	/**
	 * Services notified of events. As a HashSet, it holds each service once no matter how often it
	 * registers. Access is guarded by this set's own monitor, not by the controller.
	 */
	private final HashSet<DmrPlayerService> mServiceList = new HashSet<DmrPlayerService>();

	public static DmrController getInstance(int iid) {
		return null;
	}
	
	protected DmrController() {
	}

	public void dispatchIntent(Context context, Intent intent) {
		setContext(context);
		
		String command = intent.getStringExtra(DmrController.EXTRA_COMMAND);
		// A null or empty command is rejected before grabController runs or any response is built.
		if (command == null || command.length() == 0)
			throw new IllegalArgumentException("EXTRA_COMMAND is empty");
		
		// A missing transaction ID reads as 0 and is accepted; only negative values are rejected.
		long transactionId = intent.getLongExtra(DmrController.EXTRA_TRANSACTION_ID, 0);
		if (transactionId < 0) {
			throw new IllegalArgumentException("EXTRA_TRANSACTION_ID must be > 0");
		}
		
		this.grabController(CATEGORY_PHOTO);

		// Send response
		Intent response = new Intent(DmrController.ACTION_RESPONSE);
		// The instance ID is echoed back as a long, and reads as 0 when the request has none.
		response.putExtra(DmrController.EXTRA_INSTANCE_ID, intent.getLongExtra(DmrController.EXTRA_INSTANCE_ID, 0));
		response.putExtra(DmrController.EXTRA_COMMAND, command);
		Log.d(TAG, "request: " + command);
		// Dispatch matches the first character case-sensitively, then the full name
		// case-insensitively. "Play" therefore reaches default and throws, while "play" works. A
		// known first letter with an unmatched name, such as "getFoo", runs nothing but still
		// broadcasts a response.
		switch (command.charAt(0)) {
		case 'a':
			if (command.equalsIgnoreCase("availablePlaySpeed")) {
				response.putExtra(EXTRA_PLAYSPEED, availablePlaySpeed());
			}
			break;
		case 'g':
			if (command.equalsIgnoreCase("getPosition")) {
				response.putExtra(DmrController.EXTRA_POSITION, getCurrentPosition());
			}
			else if (command.equalsIgnoreCase("getMute")) {
				response.putExtra(DmrController.EXTRA_MUTE, getMute());
			}
			else if (command.equalsIgnoreCase("getState")) {
				response.putExtra(DmrController.EXTRA_STATE, getState());
			}
			else if (command.equalsIgnoreCase("getVolume")) {
				// The "which" extra selects the channel (WHICH_LEFT_VOLUME or WHICH_RIGHT_VOLUME),
				// defaulting to left.
				response.putExtra(EXTRA_VOLUME, getVolume(intent.getIntExtra("which", DmrController.WHICH_LEFT_VOLUME)));
			}
			break;
		case 'p':
			if (command.equalsIgnoreCase("play")) {
				play();
			}
			else if (command.equalsIgnoreCase("pause")) {
				pause();
			}
			break;
		case 's':
			if (command.equalsIgnoreCase("setDataSource")) {
				setDataSource(intent.getStringExtra(DmrController.EXTRA_URI), 
								intent.getStringExtra(DmrController.EXTRA_METADATA));
			}
			else if (command.equalsIgnoreCase("setNextDataSource")) {
				setNextDataSource(intent.getStringExtra(DmrController.EXTRA_URI), 
								intent.getStringExtra(DmrController.EXTRA_METADATA));
			}
			else if (command.equalsIgnoreCase("stop")) {
				stop();
			}
			else if (command.equalsIgnoreCase("seekTo")) {
				seekTo(intent.getIntExtra(DmrController.EXTRA_POSITION, 0));
			}
			else if (command.equalsIgnoreCase("setMute")) {
				setMute(intent.getBooleanExtra(DmrController.EXTRA_MUTE, false));
			}
			else if (command.equalsIgnoreCase("setVolume")) {
				// Either channel that is absent from the request is passed as 1.
				setVolume(intent.getFloatExtra(EXTRA_LEFT_VOLUME, 1),
						  intent.getFloatExtra(EXTRA_RIGHT_VOLUME, 1));
			}
			else if (command.equalsIgnoreCase("setPlaySpeed")) {
				// The response carries setPlaySpeed's result code: 0 on success, -1 otherwise.
				response.putExtra(EXTRA_PLAYSPEED,
					setPlaySpeed(intent.getStringExtra(EXTRA_PLAYSPEED)));
			}
			break;

		default:
			throw new IllegalArgumentException("Unknown EXTRA_COMMAND :" + command);
		}
		// The transaction ID is added only after the command has run. A command that throws sends
		// no response at all.
		response.putExtra(DmrController.EXTRA_TRANSACTION_ID, transactionId);
		context.sendBroadcast(response);
	}
	
	/**
	 * Switches the active player category.
	 * 
	 * @param category - must be one of {@link CATEGORY_PHOTO}, {@link CATEGORY_AUDIO}, 
	 * {@link CATEGORY_VIDEO}, {@link CATEGORY_UNKNOWN}
	 */
	public synchronized void grabController(int category) {
		if (sCategory == category)
			return;
		
		if (sCategory != CATEGORY_UNKNOWN) {
			Log.d(TAG, "grabController: " + sCategory + " -> " + category);
			sCategory = category;
		}
	}
	
	public void setContext(Context context) {
		if (context == null)
			throw new IllegalArgumentException("context is null");
		mContext = context;
	}
	
	public void setActivity(DmrPlayer activity) {
		mActivity = activity;
	}

	/**
	 * Get player state. (see DmrState)
	 * 
	 * @return Player state
	 */
	protected int getState() {
		return mState;
	}
	
	/**
	 * Set player state. (see DmrState)
	 * @param state - Player state
	 */
	protected void setState(final int state) {
		// An unchanged state sends no notification, so repeated calls with the same value cause no
		// duplicate events.
		if (mState == state) return;
		mState = state;
		// Each DmrPlayerService.state call throws for a state outside 0..6. By then mState has
		// already changed, and services later in the iteration are not notified.
		synchronized (mServiceList) {
			for (Iterator<DmrPlayerService> iter = mServiceList.iterator();
					iter.hasNext();) {
				DmrPlayerService s = iter.next();
				s.state(mInstanceId, state);
			}
		}
		Thread.yield();
	}

	/**
	 * @return possible play speeds
	 */
	protected String availablePlaySpeed() {
		return "";
	}

	/**
	 * Set play speed
	 * @param speed
	 * @return 0 if success
	 */
	protected int setPlaySpeed(String speed) {
		// Only "1" succeeds. Any other text, including null, returns -1 without changing anything.
		return "1".equalsIgnoreCase(speed) ? 0 : -1;	/* Only success when set to normal speed */
	}
	
	/**
	 * Returns null when metadata is null or cannot be parsed. A parse failure is also reported
	 * through error() to every registered service as ERROR_PARSE_METADATA.
	 */
	protected Document parseDidlLiteXml(String metadata) {
		if (metadata == null)
			return null;
		
		DocumentBuilderFactory mFactory = DocumentBuilderFactory.newInstance();
		try {
			// Metadata comes from remote clients; refuse DOCTYPE declarations
			mFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Parser does not support the feature
		}
		// Entity references stay as nodes instead of being replaced with their text.
		mFactory.setExpandEntityReferences(false);
		Document doc = null;
		try {
			DocumentBuilder classBuilder = mFactory.newDocumentBuilder();
			ByteArrayInputStream is = new ByteArrayInputStream(metadata.getBytes("UTF-8"));
			doc = classBuilder.parse(is);
		} catch (Exception e) {
			error(TAG, ERROR_PARSE_METADATA, e.getMessage());
		}

		return doc;
	}

	
	/**
	 * Concatenates the text of an element and all its descendant elements. Only element, entity
	 * reference, text and CDATA nodes are handled; any other node type returns null.
	 */
	private static String getTextValue(Node n) {
		if (n == null)
			return null;
		
		int type = n.getNodeType();
		switch (type) {
		case Document.ELEMENT_NODE:
		case Document.ENTITY_REFERENCE_NODE:
			NodeList list = n.getChildNodes();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0, len = list.getLength(); i < len; i++) {
				String value = getTextValue(list.item(i));
				if (value != null)
					buffer.append(value);
			}
			return buffer.toString();
		case Document.TEXT_NODE:
		case Document.CDATA_SECTION_NODE:
			return n.getNodeValue();
		}
		
		return null;
	}
	
	/**
	 * Returns null, not an empty array, when either argument is null or nothing matches. Otherwise
	 * there is one entry per matching element, in document order.
	 */
	public static String[] getNodeValuesByTagName(Document doc, String tagName) {
		if (doc == null || tagName == null)
			return null;
		
		NodeList nlist = doc.getElementsByTagName(tagName);
		int len = nlist.getLength();
		if (len == 0)
			return null;
		
		String [] uris = new String[len];
		for (int i = 0; i < len; i++) {
			uris[i] = getTextValue(nlist.item(i));
		}		
		
		return uris;
	}
	
	
	
	/*
	 * Player actions
	 */
	public abstract int getPlayerCapabilities();

	public abstract void setDataSource(String uri, String metadata);	/* Set the data source (URL) to use.  */

	public abstract void setNextDataSource(String uri, String metadata);

	public abstract void play();

	public abstract void stop();

	public abstract void pause();

	public abstract void seekTo(int msec);
	
	public abstract int getCurrentPosition();

	public abstract float getVolume(int which);
	
	public abstract void setVolume(float leftVolume, float rightVolume);

	/**
	 * 
	 * @return true is mute
	 */
	public abstract boolean getMute();

	public abstract void setMute(boolean mute);

	public abstract int updateAudioSelection(int iiAudioPID,
			String audioEncoding);

	public abstract int updateVideoSelection(int iiVideoPID,
			String videoEncoding);
	

	
	/*
	 * Events
	 */
	public void error(String tag, int errno, String msg) {
		// Logs first, then forwards the error to every registered service for this instance.
		Log.e(tag, "error: " + msg);
		synchronized (mServiceList) {
			for (Iterator<DmrPlayerService> iter = mServiceList.iterator();
					iter.hasNext();) {
				DmrPlayerService s = iter.next();
				s.error(mInstanceId, errno, msg);
			}
		}
	}
	
	public void change(String uri) {
		Log.d(TAG, "change: " + uri);
		synchronized (mServiceList) {
			for (Iterator<DmrPlayerService> iter = mServiceList.iterator();
					iter.hasNext();) {
				DmrPlayerService s = iter.next();
				s.change(mInstanceId, uri);
			}
		}
	}

	public void completion(String uri) {
		Log.d(TAG, "completion: " + uri);
		synchronized (mServiceList) {
			for (Iterator<DmrPlayerService> iter = mServiceList.iterator();
					iter.hasNext();) {
				DmrPlayerService s = iter.next();
				s.completion(mInstanceId, uri);
			}
		}
	}
	
	public void registerService(DmrPlayerService service) {
		if (service == null)
			throw new IllegalArgumentException("service is null");

		synchronized (mServiceList) {
			mServiceList.add(service);
		}
	}

	public void unregisterService(DmrPlayerService service) {
		if (service == null)
			throw new IllegalArgumentException("service is null");

		synchronized (mServiceList) {
			mServiceList.remove(service);
		}
	}
}
