/*
 * Defines the event callbacks a player client receives and the Binder code that carries them
 * across processes. The client implements Stub, whose onTransact unpacks each incoming call and
 * invokes the matching method. Proxy, which asInterface returns for a remote binder, packs the
 * arguments into a Parcel and sends them one-way. Both ends must agree on the descriptor, the
 * transaction codes and the order in which fields are written and read.
 */
package com.draratro.huey.dlna.dmr.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDmrPlayerCallback extends IInterface {

	void onChange(int iid, String uri) throws RemoteException;

	void onCompletion(int iid, String uri) throws RemoteException;

	void onError(int iid, int errno, String msg) throws RemoteException;
	
	void onState(int iid, int state) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IDmrPlayerCallback {
		private static final String DESCRIPTOR = "com.draratro.huey.dlna.dmr.player.IDmrPlayerCallback";

		/**
		 * Proxy and Stub both use these codes, so each code must stay paired with the same method
		 * on both ends.
		 */
		static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onChange = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onCompletion = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onState = IBinder.FIRST_CALL_TRANSACTION + 3;
		
		public Stub() {
			// Attaching itself under DESCRIPTOR lets asInterface find this object through
			// queryLocalInterface when caller and callback are in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IDmrPlayerCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A local match is returned as is, so calls skip Parcel marshalling; otherwise a Proxy
			// wraps the remote binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (null != iin && iin instanceof IDmrPlayerCallback) {
				return (IDmrPlayerCallback) iin;
			}
			return new IDmrPlayerCallback.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query without reading any data.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onError: {
				// enforceInterface checks the token that Proxy wrote with writeInterfaceToken and
				// throws if it names another interface.
				data.enforceInterface(DESCRIPTOR);
				int iid = data.readInt();
				int errno = data.readInt();
				String msg = data.readString();
				this.onError(iid, errno, msg);
				return true;
			}
			case TRANSACTION_onChange: {
				data.enforceInterface(DESCRIPTOR);
				int iid = data.readInt();
				String uri = data.readString();
				this.onChange(iid, uri);
				return true;
			}
			case TRANSACTION_onCompletion: {
				data.enforceInterface(DESCRIPTOR);
				int iid = data.readInt();
				String uri = data.readString();
				this.onCompletion(iid, uri);
				return true;
			}
			case TRANSACTION_onState: {
				data.enforceInterface(DESCRIPTOR);
				int iid = data.readInt();
				int state = data.readInt();
				this.onState(iid, state);
				return true;
			}
			default:
				break;
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements IDmrPlayerCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * Only onError uses this. It writes iid, errno and msg in the same order that
			 * onTransact reads them back.
			 */
			private void transact(int iid, int errno, String msg, int code)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(iid);
					data.writeInt(errno);
					data.writeString(msg);
					// FLAG_ONEWAY makes the call return without waiting for the client's handler,
					// so no reply parcel is passed.
					mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the parcel to the pool even when transact
					// throws.
					data.recycle();
				}
			}
			
			@Override
			public void onError(int iid, int errno, String msg)
					throws RemoteException {
				transact(iid, errno, msg, TRANSACTION_onError);				
			}

			@Override
			public void onChange(int iid, String uri) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(iid);
					data.writeString(uri);
					mRemote.transact(Stub.TRANSACTION_onChange, data, null,
							IBinder.FLAG_ONEWAY);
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
					mRemote.transact(Stub.TRANSACTION_onCompletion, data, null,
							IBinder.FLAG_ONEWAY);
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
					// The state goes as a plain int; DmrPlayerService.state has already limited it
					// to 0..6 before calling here.
					data.writeInt(state);
					mRemote.transact(Stub.TRANSACTION_onState, data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
		}
	}
}
