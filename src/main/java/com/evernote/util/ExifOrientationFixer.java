/*
 * Reads a JPEG from a content Uri, scans its EXIF header for an orientation index and, when that
 * index maps to a non-zero angle, has an image-processing service write a rotated copy. The scan
 * relies on findSequence consuming the stream through each matched pattern, so the three searches
 * in fixOrientation must run in this order on one stream. stripLocation separately copies the
 * image to a file and erases its location tags. Each public method returns the input Uri whenever
 * it yields no new file.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.bitmap.ImageFormat;
import com.evernote.android.multishotcamera.ExifData;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;

import app.text.TextHelpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ExifOrientationFixer {
    protected static final TaggedLogger log;
    /**
     * Maps the orientation index to degrees; fixOrientation bounds-checks the index against this
     * table's length, so an index outside it leaves the rotation at 0.
     */
    private static final int[] orientationTable = new int[]{
    };

    static {
        String simpleName = ExifOrientationFixer.class.getSimpleName();
        log = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    // Consumes the stream until the whole sequence has been read; false if the stream ends first.
    private static boolean findSequence(InputStream is, byte[] seq) throws IOException {
        int matched;
        while (true) {
            matched = 0;
            while (true) {
                int i = is.read();
                if (i != -1) {
                    // The & 255 turns the signed pattern byte into 0–255 so it can equal read()'s
                    // unsigned result. For example, with pattern X,Y on input X,X,Y, the second X
                    // fails seq[1] but equals seq[0], so matched stays 1 and Y completes the
                    // match.
                    if (i == (seq[matched] & 255)) {
                        matched++;
                        if (matched == seq.length) {
                            return true;
                        }
                    } else if (matched > 0 && i == (seq[0] & 255)) {
                        // The byte that broke a partial match may start the sequence itself.
                        matched = 1;
                    } else {
                        break;
                    }
                } else {
                    return false;
                }
            }
        }
    }

    // Reads the orientation from the JPEG's EXIF header and rotates the image to match.
    public static Uri fixOrientation(Context context, Uri inputUri) {
        int orientationIndex = -1;
        int orientationDegrees = 0;
        InputStream is = null;
        try {
            is = new BufferedInputStream(context.getContentResolver().openInputStream(inputUri), 8192);
            if (findSequence(is, new byte[0])) {
                if (findSequence(is, new byte[0])) {
                    // The first byte after the match picks the byte order, and the second is read
                    // only to skip it.
                    boolean bigEndian = is.read() == 77;
                    is.read();
                    if (findSequence(is, bigEndian ? new byte[0] : new byte[0])) {
                        // At end of stream read() returns -1, and the combined index then comes
                        // out negative, which the range check rejects.
                        int low = is.read();
                        int high = is.read();
                        // For example, bytes 0 then 6 read big-endian give 0 << 8 | 6 = 6, and
                        // bytes 6 then 0 read little-endian give 6 | 0 << 8 = 6.
                        if (bigEndian) {
                            low <<= 8;
                        } else {
                            high <<= 8;
                        }
                        orientationIndex = low | high;
                        if (orientationIndex >= 0 && orientationIndex < orientationTable.length) {
                            orientationDegrees = orientationTable[orientationIndex];
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("error parsing jpeg, detected orientation index was " + orientationIndex, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        // This runs even after a caught error. With 0 degrees, rotateImage returns inputUri at
        // once.
        return rotateImage(context, inputUri, orientationDegrees);
    }

    public static Uri stripLocation(Context context, Uri inputUri) {
        Uri outputUri;
        try {
            String name = inputUri.getLastPathSegment();
            // The .jpg/.jpeg check is case-sensitive, so a name like PHOTO.JPG also gets the JPEG
            // extension appended.
            if (TextUtils.isEmpty(name)) {
                name = "tmp.jpg";
            } else if (!name.endsWith(".jpg") && !name.endsWith(".jpeg")) {
                name = name + ImageFormat.JPEG.getExtension();
            }
            File f = DeviceHelper.createFile(name);
            InputStream is = context.getContentResolver().openInputStream(inputUri);
            FileUtils2.copyStreamToFile(is, f);
            if (new ExifData(f).eraseLocationAttributes()) {
                log.debug("eraseLocationAttributes - removed attributes", null);
                outputUri = Uri.fromFile(f);
            } else {
                log.debug("eraseLocationAttributes - no changes made", null);
                // When no attributes were removed, the copy is deleted and the caller keeps the
                // input Uri.
                FileUtils2.deleteFileByPath(f.getAbsolutePath());
                outputUri = inputUri;
            }
        } catch (Exception e) {
            log.error("eraseLocationAttributes - couldn't erase location attributes", e);
            outputUri = inputUri;
        }
        return outputUri;
    }

    public static Uri rotateImage(Context context, Uri inputUri, int rotateDegrees) {
        if (rotateDegrees == 0) {
            return inputUri;
        }
        ImageServiceConnection con = null;
        try {
            con = ImageProcessingConnector.bindImageProcessingService(context);
            if (con == null) {
                return inputUri;
            }
            File outFile = new File(AppLocator.file().getSharedTempPath(), System.currentTimeMillis() + ".jpg");
            if (con.savePhoto(inputUri.toString(), outFile.getAbsolutePath(), rotateDegrees)) {
                return Uri.fromFile(outFile);
            }
            return inputUri;
        } catch (Exception e) {
            log.error("Error fixing image rotation", e);
            ErrorReporter.reportException(e);
        } finally {
            // Unbinding covers every exit after a successful bind, including the early returns
            // inside the try.
            if (con != null) {
                ImageProcessingConnector.unbindImageProcessingService(context, con);
            }
        }
        return inputUri;
    }

}
