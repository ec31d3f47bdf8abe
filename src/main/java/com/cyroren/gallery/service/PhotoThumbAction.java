/*
 * Binder interface through which a caller asks a service to write thumbnails for a list of image
 * paths into an output folder. Stub is the service side: it decodes each incoming transaction and
 * calls generateThumbs on itself. Proxy is the caller side: it writes the arguments into a Parcel
 * and sends them through the remote binder. asInterface picks between the two, and returns the
 * local object when caller and service share a process.
 */
package com.cyroren.gallery.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PhotoThumbAction extends IInterface {

	void generateThumbs(String[] paths, String output) throws RemoteException;

	abstract class Stub extends Binder implements PhotoThumbAction {
		private static final String DESCRIPTOR = "com.cyroren.gallery.service.PhotoThumbAction";
		/**
		 * There is one method, so there is one transaction code. Proxy and onTransact must agree
		 * on this code, on the descriptor and on the order of arguments.
		 */
		static final int TRANSACTION_generateThumbs = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static PhotoThumbAction asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof PhotoThumbAction))) {
				return ((PhotoThumbAction) iin);
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return (true);
				}
				case TRANSACTION_generateThumbs: {
					// Fails unless the caller first wrote the same descriptor token, as Proxy
					// does. The array and then the output path are read in the order Proxy wrote
					// them.
					data.enforceInterface(DESCRIPTOR);
					String[] list = data.createStringArray();
					String output = data.readString();
					this.generateThumbs(list, output);
					reply.writeNoException();
					return (true);
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements PhotoThumbAction {

			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override public void generateThumbs(String[] list, String output)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStringArray(list);
					data.writeString(output);
					// Flags of 0 make the call wait for the reply. readException rethrows on this
					// side any exception the service reported. Both parcels are recycled in the
					// finally block.
					remote.transact(TRANSACTION_generateThumbs, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
