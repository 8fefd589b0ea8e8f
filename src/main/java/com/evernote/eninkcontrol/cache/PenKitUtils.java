/*
 * Tracks, in two static flags, whether the pen engine runtime is present and whether the app has
 * marked it ready. It also saves page thumbnails from the pen view. detectEngine must run before
 * isEngineAvailable or isReady can return true.
 */
package com.evernote.eninkcontrol.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.eninkcontrol.pageview.HuaWeiView;
import com.evernote.logging.tagged.TaggedLogger;
import com.huawei.stylus.penengine.HwPenEngineManager;

import app.text.TextHelpers;

import java.io.File;

/**
 * This class allows to detect PenKit
 */
public class PenKitUtils {

    private static boolean ready = false;
    private static boolean engineAvailable = false;

    public static boolean isReady() {
        return engineAvailable && ready;
    }

    public static boolean isEngineAvailable() {
        return engineAvailable;
    }
	/**
	 * If the runtime check throws, the error is logged and the earlier value of engineAvailable is
	 * returned unchanged.
	 */
	public static boolean detectEngine(Context context) {
		try {
			engineAvailable = HwPenEngineManager.isEngineRuntimeAvailable(context);
		} catch (Exception e) {
			TaggedLogger.Companion.error(TextHelpers.appendExceptionMessage(e, TextHelpers.newBuilderWith("PenkitUtils isPenKitAvailable e = ")));
		}
		return engineAvailable;
	}


	public static void saveThumbnail (HuaWeiView page, File f) {
		Rect range = page.getContentRange();
		// An empty content range still produces a file: a 1 x 1 blank PNG.
		if (range.width() <= 0 || range.height() <= 0) {
			Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			if (bitmap != null)
				EInkGlHelper.saveBitmapAsPng(bitmap, f, true);
		}
		else {
			// The bitmap spans the content width and runs from the page top to 40 px below the
			// content. For example, top 100 and bottom 300 give a height of 200 + 100 + 40 = 340,
			// matching the source rect's bottom + 40.
			Bitmap bitmap = Bitmap.createBitmap(range.width(), range.height() + range.top + 40, Bitmap.Config.ARGB_8888);
			page.getThumbnail(bitmap, new RectF(range.left, 0, range.right, range.bottom + 40));
			if (bitmap != null)
				EInkGlHelper.saveBitmapAsPng(bitmap, f, true);
		}
	}

    public static void setReady(boolean ready) {
        PenKitUtils.ready = ready;
    }

}
