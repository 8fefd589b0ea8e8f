package com.evernote.android.multishotcamera;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/** The EXIF header of one JPEG file on disk. */
public class ExifData {

    private static final String[] LOCATION_TAGS = {
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD,
    };

    private final File file;

    public ExifData(File file) {
        this.file = file;
    }

    /**
     * Removes the GPS attributes from the file and writes it back; false when it held none, in
     * which case the file is left as it was.
     */
    public boolean eraseLocationAttributes() throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        boolean changed = false;
        for (String tag : LOCATION_TAGS) {
            if (exif.getAttribute(tag) != null) {
                exif.setAttribute(tag, null);
                changed = true;
            }
        }
        if (changed) {
            exif.saveAttributes();
        }
        return changed;
    }
}
