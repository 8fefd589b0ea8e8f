/*
 * Hands out image source readers; each createReader call builds a new LegacyBitmapImporter around
 * the Context given at construction.
 */
package com.evernote.image.factory;

import android.content.Context;

import com.evernote.imports.ImageSource;
import com.evernote.imports.LegacyBitmapImporter;

/**
 * Produces image source readers.
 */
public class ReaderFactory {

	private final Context context;

	public ReaderFactory(Context context) {

		this.context = context;
	}

	public ImageSource createReader() {

                return new LegacyBitmapImporter(context);
	}
}
