package com.evernote.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * An utility class for detecting encoding format of an image.
 * The image is accessed by URI.
 */
public class ImageFormatDetector {
	private static final byte[] PNG_SIGNATURE = {(byte)0x89, 'P', 'N', 'G', '\r', '\n', (byte)0x1A, '\n'};

	private final Context context;

	/**
	 * Prepares the {@link ImageFormatDetector} object.
	 */
	public ImageFormatDetector(Context context) {
		this.context = context;
	}

	/**
	 * Detect encoding format of an image referenced by the URI.
	 * Currently only PNG and JPEG formats are detected, unknown formats are "not recognized".
	 * @param uri URI referencing to an image
	 */
	public DetectedImageFormat detectFormat(Uri uri) throws IOException {
		// Twenty bytes are enough for the eight-byte PNG signature and for the JFIF or Exif marker
		// near the start of a JPEG.
		byte[] bytes = new byte[20];
		InputStream stream = null;
		int read;
		try {
			stream = context.getContentResolver().openInputStream(uri);
			read = stream.read(bytes);
			// An empty stream is an error, not an unknown format.
			if (read == -1) throw new IOException("Trying to read from 0 byte stream");
		}
		finally {
			// The stream is closed even when the read fails.
			if (stream != null) stream.close();
		}

		boolean isPng = false;
		//trying PNG first
		{
			byte[] pngSignature = new byte[8];
			System.arraycopy(bytes, 0, pngSignature, 0, pngSignature.length);
			// The length check keeps bytes left zero by a short read from counting as signature
			// bytes.
			isPng = read >= 8 && Arrays.equals(pngSignature, PNG_SIGNATURE);
		}

		if (isPng) {
			return new DetectedImageFormat(Bitmap.CompressFormat.PNG);
		}
		else {
			String s = new String(bytes).toLowerCase(Locale.US);
			// Needs a full 20-byte read; the marker text is matched case-insensitively.
			boolean isJpeg = read == 20 && (s.contains("jfif") || s.contains("exif"));

			if (isJpeg) {
				return new DetectedImageFormat(Bitmap.CompressFormat.JPEG);
			}
		}
		// A null format stands for an unrecognised image; its extension is ".no_extension".
		return new DetectedImageFormat(null);
	}
}
