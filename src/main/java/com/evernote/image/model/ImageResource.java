/*
 * A serializable holder for an image's data URI, storage directory, metadata file, GUID and title;
 * the directory and metadata file are exposed through StorageLocations.
 */
package com.evernote.image.model;

import android.net.Uri;

import com.evernote.export.StorageLocations;

import java.io.File;
import java.io.Serializable;

/**
 * The ImageResource class represents a single piece of image data, along with
 * its storage locations, GUID and title.
 */
public class ImageResource implements StorageLocations, Serializable {

	/**
	 * Kept as the Uri's string form. setDataUri(null) stores null, and getDataUri parses a fresh
	 * Uri on each call or returns null.
	 */
	private String mDataUri;

	private File mExternalStorageDirectory;
	private File mMetadataFile;

	private String mGuid;

	private String mTitle;


	public Uri getDataUri() {

		if (mDataUri == null) {
			return null;
		}

		return Uri.parse(mDataUri);
	}

	@Override
	public File getExternalStorageDirectory() {

		return mExternalStorageDirectory;
	}

	public String getGuid() {

		return mGuid;
	}

	@Override
	public File getMetadataFile() {

		return mMetadataFile;
	}

	public String getTitle() {

		return mTitle;
	}

	public void setDataUri(Uri uri) {

		if (uri == null) {
			mDataUri = null;
		} else {
			mDataUri = uri.toString();
		}
	}

	public void setExternalStorageDirectory(File dir) {

		mExternalStorageDirectory = dir;
	}

	public void setGuid(String guid) {

		mGuid = guid;
	}

	public void setMetadataFile(File file) {

		mMetadataFile = file;
	}

	public void setTitle(String title) {

		mTitle = title;
	}
}
