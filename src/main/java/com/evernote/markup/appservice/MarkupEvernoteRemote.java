/*
 * Defines the binder interface between the markup screens and the app service, in the shape
 * Android generates from AIDL: Stub is the service side, Proxy is the client side, and asInterface
 * chooses between them. Each Proxy method writes the interface descriptor and its arguments into a
 * Parcel, sends them with a transaction code from 1 to 5, and reads back any exception.
 * Stub.onTransact checks the descriptor, reads the arguments in the same order and calls the
 * matching method. The codes, the argument order and the descriptor string must match on both
 * sides, since a Parcel carries no field names.
 */
package com.evernote.markup.appservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MarkupEvernoteRemote extends IInterface {
    public static abstract class Stub extends Binder implements MarkupEvernoteRemote {
        private static class Proxy implements MarkupEvernoteRemote {
            /**
             * The raw binder of the other side; every call goes through its transact.
             */
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void pinLockOnStart(String localClassName) throws RemoteException {
                // data and reply come from the Parcel pool and are returned to it in finally, so
                // they are recycled even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The descriptor goes first so the receiving onTransact can reject a parcel
                    // meant for another interface.
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    data.writeString(localClassName);
                    // Flag 0 makes this a two-way call, so the caller blocks until the service
                    // writes the reply.
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows an exception that the service side recorded in the
                    // reply; after writeNoException it returns quietly.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void pinLockOnStop(String localClassName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    data.writeString(localClassName);
                    // Code 2 must match the case in onTransact that calls pinLockOnStop.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void trackEvent(String category, String action, String label, long value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    // Three strings and then a long; onTransact reads them back in exactly this
                    // order, so reordering one side alone would shift every argument.
                    data.writeString(category);
                    data.writeString(action);
                    data.writeString(label);
                    data.writeLong(value);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void trackDataWarehouseEvent(String feature, String category, String action) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    data.writeString(feature);
                    data.writeString(category);
                    data.writeString(action);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void trackPageView(String pageTitle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    data.writeString(pageTitle);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // attachInterface registers this object under the descriptor, which is what lets
            // queryLocalInterface find it for a caller in the same process.
            attachInterface(this, "com.evernote.markup.appservice.IMarkupEvernoteAppService");
        }

        public static MarkupEvernoteRemote asInterface(IBinder obj) {
            // A null binder gives a null interface instead of a Proxy.
            if (obj == null) {
                return null;
            }
            // In the same process the Stub itself comes back and calls are direct; otherwise a
            // Proxy wraps the binder and each call is marshalled.
            IInterface iin = obj.queryLocalInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
            if (iin == null || !(iin instanceof MarkupEvernoteRemote)) {
                return new Proxy(obj);
            }
            return (MarkupEvernoteRemote) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface checks the descriptor written by Proxy before any argument
                    // is read.
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    pinLockOnStart(data.readString());
                    // The reply gets an empty exception slot so that Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    pinLockOnStop(data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    // Java evaluates arguments left to right, so the three strings and the long
                    // are read in the order Proxy wrote them.
                    trackEvent(data.readString(), data.readString(), data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    trackDataWarehouseEvent(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    trackPageView(data.readString());
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query by writing the interface name into the reply; no
                // descriptor check is made for this code.
                case 1598968902:
                    reply.writeString("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    return true;
                default:
                    // Codes not listed above are left to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Methods callable through the binder; each can throw RemoteException when a cross-process
     * call fails.
     */
    void pinLockOnStart(String localClassName) throws RemoteException;

    void pinLockOnStop(String localClassName) throws RemoteException;

    void trackDataWarehouseEvent(String feature, String category, String action) throws RemoteException;

    void trackEvent(String category, String action, String label, long value) throws RemoteException;

    void trackPageView(String pageTitle) throws RemoteException;
}
