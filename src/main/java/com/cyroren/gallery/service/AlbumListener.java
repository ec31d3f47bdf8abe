/*
 * Defines a one-method Binder interface, checkAlbum, with a Stub that receives calls and a Proxy
 * that sends them. A service subclasses Stub to supply checkAlbum. A client passes the IBinder it
 * receives to asInterface, which returns the local object itself in the same process or a Proxy
 * otherwise. The Proxy writes the descriptor token, transacts with TRANSACTION_checkAlbum and
 * rethrows any remote exception. Stub.onTransact checks the token, runs checkAlbum and writes an
 * empty success reply.
 */
package com.cyroren.gallery.service;

public interface AlbumListener extends android.os.IInterface {

    public static abstract class Stub extends android.os.Binder implements AlbumListener {

        private static final java.lang.String DESCRIPTOR = "com.cyroren.gallery.service.AlbumListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object, so same-process callers skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an AlbumListener interface,
         * generating a proxy if needed.
         */
        public static AlbumListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls go straight to
            // it.
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof AlbumListener))) {
                return ((AlbumListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without running any method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_checkAlbum: {
                    // Rejects a parcel whose leading token differs from DESCRIPTOR, pairing with
                    // writeInterfaceToken in the Proxy.
                    data.enforceInterface(DESCRIPTOR);
                    this.checkAlbum();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the two above get Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements AlbumListener {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void checkAlbum() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking call that waits for the reply parcel.
                    remote.transact(Stub.TRANSACTION_checkAlbum, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply, so remote
                    // failures surface here.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Both sides must use this same code, the first user transaction number.
         */
        static final int TRANSACTION_checkAlbum = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void checkAlbum() throws android.os.RemoteException;
}
