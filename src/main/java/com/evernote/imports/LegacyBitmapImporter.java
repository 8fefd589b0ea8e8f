/*
 * Concrete importer that only passes the context to BitmapImporter.
 */
package com.evernote.imports;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(10)
public class LegacyBitmapImporter extends BitmapImporter {

	public LegacyBitmapImporter(Context context) {
		super(context);
	}

}
