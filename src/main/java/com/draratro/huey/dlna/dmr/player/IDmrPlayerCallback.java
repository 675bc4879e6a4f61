/*
 * Defines the one-way Binder interface through which the player service reports errors, content
 * changes, completions, state changes and splice changes to its clients. Stub is the receiving
 * side: a client subclasses it, and onTransact unpacks each incoming Parcel and calls the matching
 * method. Proxy is the sending side: it writes the interface token and the arguments into a Parcel
 * in the order onTransact reads them, then sends it under the matching code. asInterface picks
 * between the two for a given IBinder.
 */
package com.draratro.huey.dlna.dmr.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback to be implemented by clients wanting to receive state updates from the DMR Player Service.
 */
public interface IDmrPlayerCallback extends IInterface {
	void onError(int iid, int what, String msg) throws RemoteException;
    void onChange(int iid, String newUri) throws RemoteException;
    void onCompletion(int iid, String uri) throws RemoteException;
    void onState(int iid, int state) throws RemoteException;
    void onSpliceChange(int iid, String newUri) throws RemoteException;
    
    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements IDmrPlayerCallback {
    	/**
    	 * Transaction codes: a Proxy method and its onTransact case must use the same number, and
    	 * no two methods may share one.
    	 */
    	static final int ON_ERROR = 1;
    	static final int ON_CHANGE = 2;
    	static final int ON_COMPLETION = 3;
    	static final int ON_STATE = 4;
    	static final int ON_SPLICE_CHANGE = 5;
        
    	/**
    	 * Written as the interface token by every Proxy call and checked by enforceInterface on
    	 * receipt, so both sides must use the same string.
    	 */
    	private static final String DESCRIPTOR = "com.draratro.huey.dlna.dmr.player.IDmrPlayerCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() { attachInterface(this, DESCRIPTOR); }

        /**
         * Cast an IBinder object into an IDmrPlayerCallback interface,
         * generating a proxy if needed.
         */
        public static IDmrPlayerCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            // When the binder lives in this process, queryLocalInterface returns the Stub itself
            // and calls skip parceling; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDmrPlayerCallback) return (IDmrPlayerCallback)iin;
            return new Proxy(obj);
        }

        @Override public IBinder asBinder() { return this; }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads fields in exactly the order the Proxy wrote them; swapping two reads
            // would mis-decode the call.
            switch (code) {
            case INTERFACE_TRANSACTION: {
                // Answers the framework's descriptor query; it is the only case that writes to
                // reply, since the callback calls are one-way.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case ON_ERROR: {
                // enforceInterface consumes the token the Proxy wrote first and throws if it names
                // another interface, which also leaves the read position at the arguments.
                data.enforceInterface(DESCRIPTOR);
                int iid = data.readInt();
                int what = data.readInt();
                String extra = data.readString();
                this.onError(iid, what, extra);
                return true;
            }
            case ON_CHANGE: {
                data.enforceInterface(DESCRIPTOR);
                int iid = data.readInt();
                String newUri = data.readString();
                this.onChange(iid, newUri);
                return true;
            }
            case ON_SPLICE_CHANGE: {
                data.enforceInterface(DESCRIPTOR);
                int iid = data.readInt();
                String spliceList = data.readString();
                this.onSpliceChange(iid, spliceList);
                return true;
            }

            case ON_COMPLETION: {
                data.enforceInterface(DESCRIPTOR);
                int iid = data.readInt();
                String uri = data.readString();
                this.onCompletion(iid, uri);
                return true;
            }
            case ON_STATE: {
                data.enforceInterface(DESCRIPTOR);
                int iid = data.readInt();
                int state = data.readInt();
                this.onState(iid, state);
                return true;
            }
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sends each callback across the process boundary through mRemote, the binder the client
         * passed in.
         */
        private static class Proxy implements IDmrPlayerCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onError(int iid, int what, String extra) throws RemoteException {
            	// Parcels come from a shared pool; recycling in finally returns this one even when
            	// transact throws.
            	Parcel data = Parcel.obtain();
                try {
                	data.writeInterfaceToken(DESCRIPTOR);
                	data.writeInt(iid);
                    data.writeInt(what);
                    data.writeString(extra);
                    // FLAG_ONEWAY makes transact return without waiting for the client, so no
                    // reply Parcel is passed and the service's broadcast loop moves on at once.
                    mRemote.transact(ON_ERROR, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onChange(int iid, String newUri) throws RemoteException {
            	Parcel data = Parcel.obtain();
                try {
                	data.writeInterfaceToken(DESCRIPTOR);
                	data.writeInt(iid);
                	data.writeString(newUri);
                    // Same layout as onError minus the code: token, InstanceID, then the URI.
                    mRemote.transact(ON_CHANGE, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            @Override
            public void onSpliceChange(int iid, String spliceList) throws RemoteException {
            	Parcel data = Parcel.obtain();
                try {
                	data.writeInterfaceToken(DESCRIPTOR);
                	data.writeInt(iid);
                	data.writeString(spliceList);
                    // Sent under ON_SPLICE_CHANGE so the receiver routes it to onSpliceChange
                    // rather than onChange, although the payload layout is identical.
                    mRemote.transact(ON_SPLICE_CHANGE, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onCompletion(int iid, String uri) throws RemoteException {
            	Parcel data = Parcel.obtain();
                try {
                	data.writeInterfaceToken(DESCRIPTOR);
                	data.writeInt(iid);
                	data.writeString(uri);
                    // Token, InstanceID and the finished URI, matching the ON_COMPLETION case's
                    // reads.
                    mRemote.transact(ON_COMPLETION, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            
            @Override
            public void onState(int iid, int state) throws RemoteException {
            	Parcel data = Parcel.obtain();
                try {
                	data.writeInterfaceToken(DESCRIPTOR);
                	data.writeInt(iid);
                	data.writeInt(state);
                    // The state is sent as a plain int and is not range-checked here; the
                    // service's state method checks it before broadcasting.
                    mRemote.transact(ON_STATE, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
