/*
 * Result of a note lock operation, built only through the three factories: ofError keeps an error
 * code and cause, ofUpdate records an update-note success and whether it refreshed, ofNote keeps a
 * server lock status. The final fields fix what happened; the public mutable fields are filled in
 * afterwards by the caller.
 */
package com.evernote.notelock;

import com.evernote.sharing2.NoteLockStatus;
import com.evernote.ui.avatar.Avatar;

import java.util.Map;

public final class SyncResult {
    public final NoteLockManager.LockOperation action;
    public Map<Integer, Avatar> avatars;
    public boolean handled;
    /** Whether the note has local changes not yet uploaded. */
    public boolean dirty;
    public final Throwable error;
    /**
     * Zero is read by isServerNewer as no known local sequence number.
     */
    public int localUpdateSequenceNumber;
    public String message;
    /** The name of the user who holds the note's lock, when one does and it is known. */
    public String noteGuid;
    public final NoteLockStatus note;
    public final boolean refreshed;
    public final NoteLockManager.LockErrorCode status;

    /**
     * Private, so each result comes from a factory with a consistent operation, code and payload.
     */
    private SyncResult(NoteLockManager.LockOperation lockOperation, NoteLockManager.LockErrorCode lockErrorCode, NoteLockStatus noteLockStatus, Throwable error, boolean refreshed) {
        this.action = lockOperation;
        this.status = lockErrorCode;
        this.note = noteLockStatus;
        this.error = error;
        this.refreshed = refreshed;
    }

    public static SyncResult ofError(NoteLockManager.LockOperation lockOperation, NoteLockManager.LockErrorCode lockErrorCode, Throwable error) {
        return new SyncResult(lockOperation, lockErrorCode, null, error, false);
    }

    public static SyncResult ofUpdate(boolean refreshed) {
        return new SyncResult(NoteLockManager.LockOperation.UPDATE_NOTE, NoteLockManager.LockErrorCode.SUCCESS, null, null, refreshed);
    }

    public static SyncResult ofNote(NoteLockManager.LockOperation lockOperation, NoteLockStatus noteLockStatus) {
        return new SyncResult(lockOperation, NoteLockManager.LockErrorCode.SUCCESS, noteLockStatus, null, false);
    }

    /**
     * Requires a result built by ofNote, since the other factories leave note null. Trace: local 5
     * and server 7 gives true; local 7 and server 7 gives false; local 0 gives false whatever the
     * server says.
     */
    public boolean isServerNewer() {
        NoteLockStatus noteLockStatus = this.note;
        if (!noteLockStatus.isSetNoteUpdateSequenceNumber()) {
            return false;
        }
        if (this.localUpdateSequenceNumber == 0 || this.localUpdateSequenceNumber >= noteLockStatus.getNoteUpdateSequenceNumber()) {
            return false;
        }
        return true;
    }
}
