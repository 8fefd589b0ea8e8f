/*
 * Background task that turns a picked image into the profile avatar bitmap and applies it to the
 * profile activity. doInBackground fixes the EXIF orientation, decodes the image at a reduced
 * sample size, crops a centered square and scales it to the extra-large avatar size. onPostExecute
 * then stores the bitmap on the activity, refreshes its views and, if a save is pending, starts
 * the username save task. A null URI yields a null bitmap, which shows the upload error toast.
 */
package com.evernote.ui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.asynctask.AsyncTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.ExifOrientationFixer;
import com.evernote.util.ImageLoadHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

class ProfileAvatarTask implements AsyncTaskCallback {
    final ProfileActivity activity;
    final Uri uri;

    ProfileAvatarTask(ProfileActivity profileActivity, Uri uri) {
        this.activity = profileActivity;
        this.uri = uri;
    }

    public Object doInBackground() throws Exception {
        Bitmap bitmap = null;
        Uri uri = this.uri;
        if (uri != null) {
            // From here on, the orientation-fixed URI is read instead of the original one.
            uri = ExifOrientationFixer.fixOrientation(Evernote.getAppContext(), this.uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // first pass only reads the image bounds
            AssetFileDescriptor assetFileDescriptor = this.activity.getContentResolver().openAssetFileDescriptor(uri, "r");
            try {
                // With inJustDecodeBounds set, this call fills only the size fields in options and
                // returns null, so the full image is never held in memory.
                BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
            } catch (Throwable th) {
                if (assetFileDescriptor != null) {
                    assetFileDescriptor.close();
                }
                throw th;
            }
            assetFileDescriptor.close();
            // The sample size comes from those bounds and the XLARGE target size; the file is
            // opened a second time because the first descriptor is already closed.
            options.inSampleSize = ImageLoadHelper.calculateInSampleSize(options, AvatarSize.XLARGE.getWidthPx(), AvatarSize.XLARGE.getHeightPx());
            options.inJustDecodeBounds = false;
            assetFileDescriptor = this.activity.getContentResolver().openAssetFileDescriptor(uri, "r");
            Bitmap decoded;
            try {
                decoded = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
            } catch (Throwable th) {
                if (assetFileDescriptor != null) {
                    assetFileDescriptor.close();
                }
                throw th;
            }
            assetFileDescriptor.close();
            if (decoded != null) {
                // crop a centered square, then scale it to the avatar size
                int min = Math.min(decoded.getWidth(), decoded.getHeight());
                int left = 0;
                int top;
                // For a 400x600 decoded image, min is 400 and equals the width, so top = 300 - 200
                // = 100 and the square covers rows 100 to 499.
                if (min == decoded.getWidth()) {
                    top = (decoded.getHeight() / 2) - (min / 2);
                } else {
                    left = (decoded.getWidth() / 2) - (min / 2);
                    top = 0;
                }
                Bitmap cropped = Bitmap.createBitmap(decoded, left, top, min, min);
                // createBitmap can return its source bitmap itself, so the source is recycled only
                // when a new bitmap was made; the scaling step below follows the same rule.
                if (cropped != decoded) {
                    decoded.recycle();
                }
                bitmap = Bitmap.createScaledBitmap(cropped, AvatarSize.XLARGE.getWidthPx(), AvatarSize.XLARGE.getHeightPx(), true);
                if (bitmap != cropped) {
                    cropped.recycle();
                }
            } else {
                bitmap = decoded;
            }
        }
        return bitmap;
    }

    public void onCancelled() {
    }

    public void onPostExecute(Exception exception, Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        // An exception and a null bitmap both count as failure.
        if (exception != null || bitmap == null) {
            ProfileActivity.LOGGER.error("Error processing photo bitmap", exception);
            ToastUtils.showResource(R.string.pic_upload_error, 1, 0);
        }
        if (bitmap != null) {
            this.activity.avatarBitmap = bitmap;
            // The action bar is refreshed only on the first avatar change.
            if (!this.activity.avatarChanged) {
                this.activity.avatarChanged = true;
                this.activity.refreshActionBar();
            }
            this.activity.avatarView.reset();
            this.activity.avatarView.setImageBitmap(this.activity.avatarBitmap);
            this.activity.refreshViews();
            // A pending save now runs through ProfileUsernameSaveTask, which also uploads this
            // avatar because avatarBitmap is set.
            if (this.activity.savePending) {
                new GenericAsyncTask(new ProfileUsernameSaveTask(this.activity)).start(null);
            }
        }
    }
}
