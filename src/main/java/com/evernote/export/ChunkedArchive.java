/*
 * Checks a source for embedded chunks and extracts them to the given storage locations.
 */
package com.evernote.export;

import java.io.IOException;

public interface ChunkedArchive {
    boolean containsChunks() throws IOException;
    void extractChunks(StorageLocations locations) throws IOException;
}
