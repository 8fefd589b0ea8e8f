/*
 * Base for the share channels. share() stores the activity, then calls the subclass hooks in a
 * fixed order: onStart, setupSdk, isInstalled, prepareData and doShare. It stops with a toast when
 * isInstalled is false. Subclasses read the stored activity in their hooks and may receive results
 * of launched activities through onActivityResult, which does nothing here. Two helpers supply a
 * default thumbnail, as PNG bytes and as a file.
 */
package com.evernote.share.channel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ShareHandler {

    protected final static TaggedLogger LOG = TaggedLogger.forClass(ShareHandler.class);

    protected Activity activity;

    public void share(Activity activity, ShareType type, ShareInfo info) {
        // Assigned first because subclass setupSdk and isInstalled read activity, for example to
        // create the QQ SDK instance.
        this.activity = activity;
        onStart();
        // setupSdk must come before isInstalled, since QqShare and WeChatShare check the objects
        // it creates.
        setupSdk();
        if (!isInstalled()) {
            // The toast text comes from the ShareType passed in, not from the handler itself.
            ToastUtils.show(type.notInstalled);
            return;
        }
        prepareData(info);
        doShare();
    }

    protected abstract void setupSdk();

    public abstract boolean isInstalled();

    protected abstract void onStart();

    protected abstract void prepareData(ShareInfo info);

    protected abstract void doShare();

    public void onActivityResult(Intent result) {}

    /**
     * Encodes the default share thumbnail as PNG, scaled down when its bitmap exceeds 32768 bytes.
     * @return the PNG bytes, or null if encoding failed
     */
    protected byte[] createThumbnailBytes() {
        byte[] create_thumb_image_byte = null;
        Bitmap createThumbnailBitmap = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), R.drawable.ic_share_thumbnail);
        int maxSize = 32768;
        if (createThumbnailBitmap.getByteCount() > maxSize) {
            // Dividing both sides by the square root scales the pixel count, and so the byte
            // count, to about the limit. A 128x256 ARGB_8888 bitmap is 131072 bytes, giving ratio
            // sqrt(4) = 2 and a 64x128 bitmap of 32768 bytes.
            double ratio = Math.sqrt(1.0 * createThumbnailBitmap.getByteCount() / maxSize);
            createThumbnailBitmap = Bitmap.createScaledBitmap(createThumbnailBitmap, (int)(createThumbnailBitmap.getWidth() / ratio), (int)(createThumbnailBitmap.getHeight() / ratio), true);
        }
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            createThumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            create_thumb_image_byte = os.toByteArray();
        } catch (Exception e) {
            LOG.error("Bitmap to byte array got exception: " + e, null);
        }
        finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LOG.error("Close output stream got exception: " + e, null);
                }
            }
        }
        // Null when encoding threw; saveThumbnailFile then returns null, and WeChatShare sends its
        // message without thumbnail bytes.
        return create_thumb_image_byte;
    }

    /**
     * save thumbnail to file; an existing file is overwritten with the new content
     */
    protected File saveThumbnailFile(byte[] thumbData) {
        File localFile = null;
        BufferedOutputStream outstream = null;
        try {
            File targetDir = AppLocator.file().getDirectory(0);
            // A single fixed name means every call writes the same file, so the path handed on
            // reflects the most recent call.
            localFile = new File(targetDir, "share_thumbnail.png");
            if (!localFile.exists()) {
                localFile.createNewFile();
            }

            // Existing content is replaced, so each call writes its own thumbData.
            // If createNewFile did not leave a file, the path is still returned as-is.
            if (!localFile.exists()) {
                return localFile;
            }

            if (thumbData == null) {
                // A null argument falls back to the default thumbnail. If that is also null, write
                // throws, the catch logs it and null is returned.
                thumbData = createThumbnailBytes();
            }
            outstream = new BufferedOutputStream(new FileOutputStream(localFile));
            outstream.write(thumbData);
            outstream.flush();
            return localFile;
        } catch (Exception e) {
            LOG.error("GetLocalImageFile got exception: " + e, null);
            return null;
        } finally {
            if (outstream != null) {
                try {
                    outstream.close();
                } catch (Exception e) {
                    LOG.error("GetLocalImageFile got exception: " + e, null);
                }
            }
        }
    }
}
