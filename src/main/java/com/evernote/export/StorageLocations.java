/*
 * Supplies the file that receives extracted metadata and the directory that receives extracted
 * resource files.
 */
package com.evernote.export;

import java.io.File;

public interface StorageLocations {
    File getMetadataFile();
    File getExternalStorageDirectory();
}
