/*
 * Chooses a splash layout mode from the screen shape when constructed. It then loads the bitmap
 * off the main thread through SplashImageLoader, keeping it so later calls reuse it. The result is
 * handed on the main thread to the listener, which must be a HomeActivity. Clearing the listener
 * before delivery drops the result, and load errors are only logged.
 */
package com.evernote.ui.splash;

import android.graphics.Bitmap;

import com.evernote.ui.HomeActivity;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.TabletDetector;
import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;

public class SplashPresenter {

    protected static final TaggedLogger log = TaggedLogger.forClass(SplashPresenter.class);

    public static boolean isShown = false;

    private SplashListener listener;

    private SplashImageLoader loader = new SplashImageLoader();

    private Bitmap bitmap;

    public int layoutMode;

    public SplashPresenter() {
        // Mode 2 is the largest drawable, mode 1 the tall variant, and mode 0 the default.
        if (TabletDetector.isTablet2()) { // 大屏
            layoutMode = 2;
        } else {
            // 1080x2400 gives 0.45, below 0.51, so mode 1; 1080x1920 gives 0.5625, so mode 0.
            if (1f * DeviceHelper.getScreenWidth() / DeviceHelper.getScreenHeight() < 0.51f) { // 窄屏
                layoutMode = 1;
            } else { // 普通屏幕
                layoutMode = 0;
            }
        }
    }

    public void setListener(SplashListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void loadAndShow() {
        Single.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // The first load stores the bitmap in the field, so later calls return it without
                // reading from disk again.
                if (bitmap == null) {
                    long t = System.currentTimeMillis();
                    bitmap = loader.loadBitmap(layoutMode);
                    log.info(TextHelpers.newBuilderWith("splash_time 加载图片时间 ").append(System.currentTimeMillis() - t).toString(), (Throwable) null);
                }
                return bitmap;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        // The listener is read on the main thread at delivery time, so calling
                        // clearListener before then suppresses the update.
                        if (listener != null) {
                            ((HomeActivity) listener).setSplashBitmap(bitmap);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only the message is logged; the stack trace is not passed on.
                        log.error(throwable.getMessage(), (Throwable)null);
                    }
                });
    }
}
