/*
 * Empty marker interface with no members or behaviour of its own.
 */
package ocr.save;

public interface NoteSaveMarker {}
