/*
 * Declares RecordingCallback, an interface with no members, for this package.
 */
package app.audio.transcribe

interface RecordingCallback
