/*
 * Checked exception with no message that TrailerChunkReader throws when the trailing tag does not
 * match.
 */
package com.evernote.export;

public class ChunkFormatException extends Exception {
}
