/*
 * Adjusts a splash bitmap and the ConstraintLayout params of the ImageView that shows it. Bitmaps
 * at least twice as wide as tall are cropped around the centre to the window width. The view's
 * aspect ratio then follows the window on large screens, or the bitmap in phone portrait. The
 * returned bitmap is the one the caller should display.
 */
package com.evernote.ui.splash;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.TabletDetector;

import app.text.TextHelpers;

public final class SplashLayoutHelper {

    protected static final TaggedLogger log = TaggedLogger.forClass(SplashLayoutHelper.class);

    private SplashLayoutHelper() {

    }

    //设置图片比例
    public static Bitmap fitBitmapToView(ImageView view, Bitmap bitmap) {
        log.debug(TextHelpers.newBuilderWith("originalBitmap width = ").append(bitmap.getWidth()).append(", height = ").append(bitmap.getHeight()).toString(), (Throwable) null);


        // Stays 0 unless a wide bitmap is wider than the window.
        int newX = 0;
        Bitmap tmpBmp = null;
        //竖屏
        if (bitmap.getWidth() / bitmap.getHeight() < 1) {
            // Integer division: the quotient is below 1 only when width is less than height, so
            // such a bitmap is used unchanged.
            tmpBmp = bitmap;
        }

        //宽高比过大时居中裁剪
        if (bitmap.getWidth() / bitmap.getHeight() >= 2) {
            // Integer division again: a 2400x1000 bitmap gives 2, while a 1999x1000 bitmap gives 1
            // and is not cropped.
            int newWidth = DeviceHelper.getWindowWidth();


            if (bitmap.getWidth() > newWidth) {
                // For 2400 wide in a 1080 window, newX is 660 and the crop keeps 2400 - 1320 =
                // 1080 columns.
                newX = (bitmap.getWidth() - newWidth) / 2;
            }


            // If the bitmap is not wider than the window, newX stays 0 and the full bitmap is
            // copied.
            tmpBmp = Bitmap.createBitmap(bitmap, newX, 0, bitmap.getWidth() - newX * 2, bitmap.getHeight());
        }


        // Bitmaps that are neither portrait nor twice as wide fall through here unchanged.
        Bitmap resultBmp = tmpBmp == null ? bitmap : tmpBmp;
        log.debug(TextHelpers.newBuilderWith("resultBmp width = ").append(resultBmp.getWidth()).append(", height = ").append(resultBmp.getHeight()).toString(), (Throwable) null);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            // A view with no params gets 0x0 bounds pinned to the parent's left, right and top, so
            // the dimension ratio below decides its size.
            params = new ConstraintLayout.LayoutParams(0, 0);
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        if (TabletDetector.isLargeScreen()) {
            // Large screens ignore the bitmap and use 1.2 times the window width over the screen
            // height.
            params.dimensionRatio = String.valueOf(DeviceHelper.getWindowWidth() * 1.2f / DeviceHelper.getScreenHeight());
        } else {
            if (Evernote.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Phone landscape leaves whatever ratio the params already had.
                params.dimensionRatio = String.valueOf(resultBmp.getWidth() * 1.0f / resultBmp.getHeight());
            }

        }
        TextHelpers.appendAndLog(TextHelpers.newBuilderWith("dimensionRatio = "), params.dimensionRatio, log, null);
        view.setLayoutParams(params);

        return resultBmp;
    }
}
