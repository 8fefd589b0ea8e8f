/*
 * Static helpers that keep no state, most of them a thin wrapper over one platform, RxJava or EJML
 * call; the matrix helpers change the matrix they are given in place and return nothing, while
 * concatTwo draws into a new bitmap and leaves its input as it was.
 */
package app.market;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;

import org.ejml.data.DMatrixRMaj;
import org.ejml.dense.row.CommonOps_DDRM;

import java.util.Locale;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Small helpers that the app's files share: cursor values to booleans, the matrices of the ink
 * filter, rounded thumbnails, and null checks of injected values.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    /** SQLite keeps booleans as 0 and 1. */
    public static boolean intToBoolean(int value) {
        // Only exactly 1 counts as true: 0, 2 or -1 all give false.
        return value == 1;
    }

    public static boolean intToBool(int value) {
        return intToBoolean(value);
    }

    public static boolean toBoolean(int value) {
        return intToBoolean(value);
    }

    /**
     * Returns its argument, so a caller can check and assign in one expression; a null throws with
     * the given message.
     */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static String format(int value) {
        // Locale.US keeps the digits ASCII whatever the device language, so 42 gives "42".
        return String.format(Locale.US, "%d", value);
    }

    public static Locale getLocale(Configuration configuration) {
        // Android N and later keep a list of locales whose first entry is the primary one; older
        // releases have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    public static void addDisposable(CompositeDisposable disposables, Disposable disposable) {
        disposables.add(disposable);
    }

    /** A copy of the bitmap with its corners rounded by the radius in pixels. */
    public static Bitmap concatTwo(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The rounded rectangle drawn first is the mask: SRC_IN keeps the bitmap's pixels only
        // where that mask is opaque, so the corners outside it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public static DMatrixRMaj createMatrix(int rows, int cols) {
        return new DMatrixRMaj(rows, cols);
    }

    public static void resetMatrix(DMatrixRMaj matrix) {
        CommonOps_DDRM.setIdentity(matrix);
    }

    public static void fill(DMatrixRMaj matrix, double value) {
        CommonOps_DDRM.fill(matrix, value);
    }

    public static void scale(double alpha, DMatrixRMaj matrix) {
        CommonOps_DDRM.scale(alpha, matrix);
    }
}
