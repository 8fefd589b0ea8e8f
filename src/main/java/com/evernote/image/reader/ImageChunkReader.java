package com.evernote.image.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.export.ChunkedArchive;
import com.evernote.export.DetectedImageFormat;
import com.evernote.export.ImageFormatDetector;
import com.evernote.export.StorageLocations;
import com.evernote.export.StreamingChunkReader;
import com.evernote.export.TrailerChunkReader;
import com.evernote.image.model.ImageResource;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Reads the chunks of a single image resource, delegating to a reader chosen
 * by the image's format (JPEG or PNG).
 */
public class ImageChunkReader implements ChunkedArchive {

	private final Context context;
	private final ImageResource source;

	private ImageFormatDetector detector;

	private ChunkedArchive decoder;

	private Uri dataUri;

	/**
	 * Creates a reader for the given image resource.
	 * @throws IOException if the format cannot be read, or the image is neither JPEG nor PNG
	 */
	public ImageChunkReader(Context context, ImageResource source) throws IOException {

		// The message says uri, but what is checked is the resource; a resource whose data URI is
		// null still passes here.
		if (context == null || source == null) {
			throw new NullPointerException("Context and uri must not be null");
		}

		this.context = context;
		this.source = source;

		detector = new ImageFormatDetector(context);
		// Format is detected before the URI is cached; both use the same getDataUri() value.
		DetectedImageFormat format = detector.detectFormat(source.getDataUri());

		dataUri = source.getDataUri();

		// Only JPEG and PNG are handled. JPEG chunks are read from a trailer and PNG chunks by
		// streaming; any other format fails construction, so decoder is never null on a built
		// instance.
		if (format.getFormat() == Bitmap.CompressFormat.JPEG) {
			decoder = new TrailerChunkReader(context, dataUri);
		} else if (format.getFormat() == Bitmap.CompressFormat.PNG) {
			decoder = new StreamingChunkReader(context, dataUri);
		} else {
			throw new UnsupportedEncodingException("Not jpeg or png, don't know how to read this");
		}
	}

	/**
	 * Both overrides forward to the decoder chosen for the detected format.
	 */
	@Override
	public boolean containsChunks() throws IOException {
          return decoder.containsChunks();
	}

	@Override
	public void extractChunks(StorageLocations dataFile) throws IOException {
          decoder.extractChunks(dataFile);
	}

	/**
	 * Returns the data URI of the source resource.
	 */
	public Uri getDataUri() {

		return dataUri;
	}
}
