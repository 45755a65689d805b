/*
 * Binder interface for a push service with four remote calls. Stub runs in the service: onTransact
 * unpacks each Parcel by transaction code and calls the abstract methods. Proxy runs in the
 * client: each method writes the interface token and arguments, transacts, rethrows any remote
 * exception, then reads the result. asInterface hands out the local Stub in the same process and a
 * Proxy otherwise. Both sides must agree on codes and field order.
 */
package com.pelvalor.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelvalor.android.protocol.QyxMsg;

public interface IPushService extends IInterface {
	abstract class Stub extends Binder implements IPushService {
		/**
		 * Written as the interface token by Proxy and checked by enforceInterface, so both ends
		 * must use the identical string.
		 */
		private static final String DESCRIPTOR = "com.pelvalor.android.aidl.IPushService";
		/**
		 * Proxy and onTransact must use the same numbers; a peer built with different numbering
		 * would dispatch calls to the wrong method.
		 */
		static final int TRANSACTION_regRecvMsgCallback = 1;
		static final int TRANSACTION_sendMessage = 2;
		static final int TRANSACTION_delSendingMessage = 3;
		static final int TRANSACTION_setLogout = 4;

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IPushService interface, generating a
		 * proxy if needed.
		 */
		public static IPushService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Returns the object registered by attachInterface when the binder is local, so
			// same-process calls skip Parcel marshalling entirely.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IPushService))) {
				return ((IPushService) iin);
			}
			return new IPushService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_regRecvMsgCallback: {
				data.enforceInterface(DESCRIPTOR);
				String cust_id = data.readString();
				String token = data.readString();
				this.regRecvMsgCallback(cust_id, token);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendMessage: {
				data.enforceInterface(DESCRIPTOR);
				QyxMsg qyxMsg;
				// Presence flag from Proxy.sendMessage: zero means null, otherwise the message
				// fields follow.
				if ((0 != data.readInt())) {
					qyxMsg = QyxMsg.CREATOR.createFromParcel(data);
				} else {
					qyxMsg = null;
				}
				int _result = this.sendMessage(qyxMsg);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_delSendingMessage:{
				data.enforceInterface(DESCRIPTOR);
				String msgNo = data.readString();
				boolean b = this.delSendingMessage(msgNo);
				reply.writeNoException();
				// Booleans travel as ints, 1 or 0, which Proxy reads back with a nonzero test.
				reply.writeInt(((b) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_setLogout:{
				data.enforceInterface(DESCRIPTOR);
				boolean b = this.setLogout(0!=data.readInt());
				reply.writeNoException();
				reply.writeInt(((b) ? (1) : (0)));
				return true;
			}
			}
			// Codes not handled above fall to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IPushService {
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

			@Override
			public void regRecvMsgCallback(String cust_id, String token) throws RemoteException {
				// Parcels come from a pool and are recycled in finally even when transact or
				// readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(cust_id);
					_data.writeString(token);
					mRemote.transact(Stub.TRANSACTION_regRecvMsgCallback, _data, _reply, 0);
					// Rethrows an exception the service wrote instead of writeNoException;
					// otherwise the reply is empty.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int sendMessage(QyxMsg qyxMsg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((qyxMsg != null)) {
						_data.writeInt(1);
						qyxMsg.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
					_reply.readException();
					// Read after the exception check, in the same order onTransact wrote them.
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean delSendingMessage(String msgNo) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(msgNo);
					mRemote.transact(Stub.TRANSACTION_delSendingMessage, _data, _reply, 0);
					_reply.readException();
					return ((0 != _reply.readInt()) ? (true) : (false));
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setLogout(boolean is_logout) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Encoded as 1 or 0; the Stub maps any nonzero value to true.
					_data.writeInt(is_logout ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setLogout, _data, _reply, 0);
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	void regRecvMsgCallback(String cust_id,String token) throws RemoteException;

	int sendMessage(QyxMsg qyxMsg) throws RemoteException;
	
	boolean delSendingMessage(String msgNo) throws RemoteException;
	
	boolean setLogout(boolean isLogout) throws RemoteException;
}
