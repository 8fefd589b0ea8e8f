/*
 * Hand-written Binder interface with one call, fetchBitmap, usable within one process or across
 * processes. Stub is the serving side: a subclass implements fetchBitmap, and onTransact unpacks
 * incoming calls to it. asInterface gives callers either that local Stub directly or a Proxy that
 * marshals the call through the Binder. Both sides must use the same descriptor and transaction
 * code.
 */
package app.transmit;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Transmits a Bitmap across processes through a Binder.
 */
public interface BitmapTransmitService extends IInterface {

    Bitmap fetchBitmap() throws RemoteException;

    abstract class Stub extends Binder implements BitmapTransmitService {

        /**
         * Interface token written by Proxy and checked by enforceInterface; a mismatch makes the
         * serving side reject the call.
         */
        private static final String DESCRIPTOR = "com.obnevio.ITransmitBitmapService";

        static final int TRANSACTION_fetchBitmap = 1;
        
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static BitmapTransmitService asInterface(IBinder obj) {
            if (obj == null) return null;
            // In the same process the Stub itself is returned, so fetchBitmap runs as a plain
            // method call without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof BitmapTransmitService)
                return (BitmapTransmitService)iin;
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // INTERFACE_TRANSACTION is the system's descriptor query; replying with
                    // DESCRIPTOR identifies this interface.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_fetchBitmap: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap bitmap = this.fetchBitmap();
                    // Reply layout is: exception header, then an int flag (1 bitmap follows, 0
                    // null), then the bitmap. Proxy reads in this same order.
                    reply.writeNoException();
                    if (bitmap != null) {
                        reply.writeInt(1);
                        bitmap.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else reply.writeInt(0);
                    return true;
                }
            }
            // Codes other than the two handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements BitmapTransmitService {

            private IBinder remote;
            
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bitmap fetchBitmap() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bitmap result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the transaction block until the serving side replies.
                    this.remote.transact(TRANSACTION_fetchBitmap, data, reply, 0);
                    // Rethrows any exception the serving side wrote into the reply, before any
                    // data is read.
                    reply.readException();
                    if (0 != reply.readInt()) {
                        result = Bitmap.CREATOR.createFromParcel(reply);
                    } else result = null;
                } finally {
                    // Both parcels are recycled even when transact or reading throws, returning
                    // them to the pool.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
