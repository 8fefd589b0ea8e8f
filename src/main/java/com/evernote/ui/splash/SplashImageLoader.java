/*
 * Picks the splash bitmap, preferring an image file in the app data directory over a bundled
 * drawable. On the first call after the stored check value falls below 1667, the bundled image is
 * forced if the last launch was longer ago than the configured number of hours. Every call records
 * the current time as the latest launch.
 */
package com.evernote.ui.splash;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.config.ConfigManager;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import java.io.File;

class SplashImageLoader {

    static {
        TaggedLogger.forClass(SplashImageLoader.class);
    }

    private SharedPreferences prefs = Prefs.getPrefsFileByName("SplashModel");

    public SplashImageLoader() {

    }

    public Bitmap loadBitmap(int layoutMode) {
        // A missing value reads as 0, so a fresh install always counts as first time.
        int appVersion = prefs.getInt("splash_app_version_check", 0);
        int version = 1667;
        boolean firstTime = false;
        if (appVersion < version) {
            prefs.edit().putInt("splash_app_version_check", version).apply();
            firstTime = true;
        }
        // The hour setting defaults to 72; 72 times 3,600,000 ms is 259,200,000 ms. With no stored
        // launch time the gap is measured from 0, so a first run takes the bundled image.
        boolean forceLocal = firstTime && System.currentTimeMillis() - prefs.getLong("splash_latest_launch_time", 0) > ConfigManager.getInstance().getValue("splash_force_local_res", 72) * 3600000L;
        // Written after the check so the gap is measured from the previous launch.
        prefs.edit().putLong("splash_latest_launch_time", System.currentTimeMillis()).apply();

        File imageFile = new File(AppLocator.file().getAppDataDir(), "splash_res");
        Bitmap result;
        // decodeFile returns null if the file cannot be decoded; that null is passed on to the
        // caller as is.
        if (!forceLocal && imageFile.exists()) {
            result = BitmapFactory.decodeFile(imageFile.getPath());
        } else {
            // Any layout mode other than 1 or 2 uses the smallest drawable.
            int resourceId = R.drawable.local_res_l;
            switch (layoutMode) {
                case 0:
                    resourceId = R.drawable.local_res_l;
                    break;
                case 1:
                    resourceId = R.drawable.local_res_xl;
                    break;
                case 2:
                    resourceId = R.drawable.local_res_xxl;
                    break;
            }
            result = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), resourceId);
        }

        return result;
    }


}
