/*
 * Checks the generated binder stub of a bitmap-fetching interface. Through a binder that hides its
 * local interface, asInterface gives a proxy, and both a bitmap and a null result travel through
 * parcels. Given the stub itself, asInterface hands it back unchanged, and given null it gives
 * null.
 */
package app.transmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapTransmitServiceTest {

    /**
     * The stub answers every fetch with this bitmap, which may be null.
     */
    private static BitmapTransmitService.Stub serving(final Bitmap bitmap) {
        return new BitmapTransmitService.Stub() {
            @Override
            public Bitmap fetchBitmap() {
                return bitmap;
            }
        };
    }

    /** A binder of another process: no local interface, every call goes through a parcel. */
    private static IBinder remote(final BitmapTransmitService.Stub stub) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // With no local interface, asInterface must build a proxy that marshals each call,
                // rather than return the stub.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Each transaction's parcels go to the stub's own onTransact, which unmarshals the
                // call and writes the reply.
                return stub.onTransact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void aBitmapCrossesTheBinderAndNullStaysNull() throws Exception {
        Bitmap sent = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        Bitmap received = BitmapTransmitService.Stub.asInterface(remote(serving(sent))).fetchBitmap();
        // The received bitmap is read back from the reply parcel, so only its size, 6 by 4, is
        // compared.
        assertEquals(6, received.getWidth());
        assertEquals(4, received.getHeight());

        assertNull(BitmapTransmitService.Stub.asInterface(remote(serving(null))).fetchBitmap());
    }

    @Test
    public void aLocalBinderIsUsedDirectly() {
        BitmapTransmitService.Stub stub = serving(null);
        // A binder that is the stub itself is handed back as the same object, with no proxy.
        assertSame(stub, BitmapTransmitService.Stub.asInterface(stub));
        assertNull(BitmapTransmitService.Stub.asInterface(null));
    }
}
