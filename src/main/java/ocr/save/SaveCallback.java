/*
 * Empty callback type; the only implementation shown, SaveCallbackWrapper, carries the emitter.
 */
package ocr.save;

public interface SaveCallback {
}
