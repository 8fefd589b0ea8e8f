package com.evernote.export;

import android.graphics.Bitmap;

/**
 * Data class for holding encoding format of an image, as used by {@link com.evernote.export.ImageFormatDetector}
 */
public class DetectedImageFormat {
	private Bitmap.CompressFormat format;

	/**
	 * Creates object that represents the encoding format id of an image.
	 * @param format {@link android.graphics.Bitmap.CompressFormat} value
	 */
	public DetectedImageFormat(Bitmap.CompressFormat format) {
		this.format = format;
	}

	/**
	 * See {@link DetectedImageFormat#DetectedImageFormat(android.graphics.Bitmap.CompressFormat)}
	 * @return {@link android.graphics.Bitmap.CompressFormat} value
	 */
	public Bitmap.CompressFormat getFormat() {
		return format;
	}

	/**
	 * Get extension (including the dot) for this format. E.g. for JPEG it will be ".jpg"
	 * @return extension for this format
	 */
	public String getExtension() {
		// A null or other format falls through to ".no_extension".
		if (format == Bitmap.CompressFormat.JPEG) return ".jpg";
		if (format == Bitmap.CompressFormat.PNG)  return ".png";
		return ".no_extension";
	}
}
