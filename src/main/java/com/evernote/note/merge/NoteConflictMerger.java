/*
 * Resolves a sync conflict between a note just received from the server and the stored local copy
 * with the same guid, storing the outcome mostly through NoteSyncWriter. writeDraftSnapshot saves
 * a base snapshot to draft/n1.json under the note path, and performMerge reads that same file as
 * the base when the local copy is dirty, so the three-way path depends on the file having been
 * written earlier. performMerge picks a conflict policy from the content classes and gives an open
 * editor draft the first response. It then keeps the newer side, hands off to applyMerge, or
 * stores the server copy. applyMerge runs diffNotes twice against the shared base, once base to
 * local and once base to server, and resolves each field and tag from the two change lists,
 * forking the local draft into a new note when both sides changed the body; MapValues converts the
 * boxed numbers held in snapshot value maps.
 */
package com.evernote.note.merge;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import note.content.NoteTypeUtils;
import app.text.TextHelpers;
import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.NoteSyncWriter;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.account.Note;
import com.evernote.account.Notebook;
import com.evernote.account.ReminderSpec;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftNote;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.publicinterface.broadcast.NoteBroadcaster;
import com.evernote.search.SearchIndex;
import com.evernote.util.ErrorReporter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Has no instance state; every method is static and passes the snapshots, the server Note and the
 * sessions along as arguments.
 */
public class NoteConflictMerger {

    protected static final TaggedLogger logger = TextHelpers.createWithMarker(NoteConflictMerger.class.getSimpleName(),"tag",NoteConflictMerger.class.getSimpleName(),null);

    /**
     * Chooses what diffNotes compares the conflictingShape snapshot against: DIFF_LOCAL_N2L_N1
     * reads the other side from the localShape snapshot's map, and DIFF_SERVER_N2S_N1 reads it
     * from the server Note and its attributes.
     */
    public enum DiffSource {
        DIFF_SERVER_N2S_N1,
        DIFF_LOCAL_N2L_N1
    }
    
    /**
     * Reads numeric columns out of snapshot value maps, accepting whichever boxed type the map
     * holds and widening or narrowing it to the requested primitive. Each getter throws
     * RuntimeException with the class name for any other type. A missing key or null value fails
     * every instanceof test, so o.getClass() throws NullPointerException instead.
     */
    private static class MapValues {
        /**
         * Accepts Double, Float, Long, Short and Integer. A Long above 2^53 may lose precision in
         * the conversion; for example, 9007199254740993L reads back as 9007199254740992.0.
         */
        public static double getDouble(HashMap<String, Object> m, String key) {
            Object o = m.get(key);
            if (o instanceof Double) {
                return (Double) o;
            } else if (o instanceof Float) {
                return (Float) o;
            } else if (o instanceof Long) {
                return (Long) o;
            } else if (o instanceof Short) {
                return (Short) o;
            } else if (o instanceof Integer) {
                return (Integer) o;
            }
            throw new RuntimeException(TextHelpers.newBuilderWith("bad param").append(o.getClass().toString()).toString());
        }

        /**
         * Accepts Integer, Long and Short but not Double or Float. A Long is narrowed with
         * intValue, which keeps only the low 32 bits, so 4294967297L becomes 1.
         */
        public static int getInt(HashMap<String, Object> m, String key) {
            Object o = m.get(key);
            if (o instanceof Integer) {
                return (Integer) o;
            } else if (o instanceof Long) {
                return ((Long) o).intValue();
            } else if (o instanceof Short) {
                return ((Short) o).intValue();
            }
            throw new RuntimeException(TextHelpers.newBuilderWith("bad param").append(o.getClass().toString()).toString());
        }

        /**
         * Widens Integer and Short without loss; Double, Float and every other type fall through
         * to the exception.
         */
        public static long getLong(HashMap<String, Object> m, String key) {
            Object o = m.get(key);
            if (o instanceof Long) {
                return (Long) o;
            } else if (o instanceof Integer) {
                return ((Integer) o).longValue();
            } else if (o instanceof Short) {
                return ((Short) o).longValue();
            }
            throw new RuntimeException(TextHelpers.newBuilderWith("bad param").append(o.getClass().toString()).toString());
        }
    }

    /**
     * Output of diffNotes. changedFields holds snapshot column keys in the fixed order diffNotes
     * checks them. changedTags holds tags of the conflictingShape snapshot that the other side
     * lacks, so it lists removals only and never tags added on the other side.
     */
    public static class DiffResult {
        public ArrayList<String> changedFields;
        public ArrayList<String> changedTags;

        /**
         * Both lists start empty, so callers can use isEmpty and contains without null checks;
         * diffNotes later replaces changedFields with its own list.
         */
        public DiffResult() { 
            this.changedFields = new ArrayList<String>();
            this.changedTags = new ArrayList<String>();
        }
    }

    /**
     * Compares the conflictingShape snapshot field by field against either localShape or the
     * server note, as chosen by source, and reports each key whose values differ. In
     * DIFF_LOCAL_N2L_N1 mode server may be null and is never read. In DIFF_SERVER_N2S_N1 mode
     * localShape may be null, but server and its attributes must be non-null. applyMerge passes
     * its base snapshot as conflictingShape in both modes, so one call yields local edits and the
     * other yields server edits relative to the same base.
     */
    private static DiffResult diffNotes(DiffSource source, Note server, NoteSnapshot localShape, NoteSnapshot conflictingShape, boolean linked) {
        DiffResult result = new DiffResult();
        
        // These keys stay null unless linked, so the creator and last-editor checks near the end
        // run only for linked notes.
        String creatorIdStr = null;
        String lastEditorIdStr = null;
        
        if (linked) {
            creatorIdStr = "creator_id";
            lastEditorIdStr = "last_editor_id";
        }
        
        // Collected here and assigned to result.changedFields at the end; the order of the adds is
        // the order in which applyMerge later walks the fields.
        ArrayList<String> fields = new ArrayList<String>();

        // Strings are compared with TextUtils.equals, so two nulls count as equal, while null
        // against an empty string counts as a difference.
        String localTitle = (String) conflictingShape.values.get("title");
        String serverTitle = null;
        
        // A null source matches neither branch and reaches the throw. This is the first check that
        // uses source, so nothing has been added to fields at that point.
        if (source == DiffSource.DIFF_LOCAL_N2L_N1) {
            serverTitle =  (String) localShape.values.get("title");
        } else if (source == DiffSource.DIFF_SERVER_N2S_N1) {
            serverTitle = server.getTitle();
        } else {
            throw new RuntimeException();
        }
        
        if (TextUtils.equals(localTitle, serverTitle) == false) {
            fields.add("title");
        }
        
        // Every numeric value on the conflictingShape side goes through MapValues, so a missing
        // key throws instead of defaulting to 0.
        long localCreated = MapValues.getLong(conflictingShape.values, "created");
        // Numeric fields are set in two steps. The first expression gives the local-mode value or
        // 0, and the second overwrites it with the server getter in server mode, so each mode ends
        // with exactly one source.
        long serverCreated = (source == DiffSource.DIFF_LOCAL_N2L_N1) ? MapValues.getLong(localShape.values, "created") : 0;
        serverCreated = (source == DiffSource.DIFF_SERVER_N2S_N1) ? server.getCreated() : serverCreated;
        
        if (localCreated != serverCreated) {
            fields.add("created");
        }
        
        long localUpdated = MapValues.getLong(conflictingShape.values, "updated");
        long serverUpdated = (source == DiffSource.DIFF_LOCAL_N2L_N1) ? MapValues.getLong(localShape.values, "updated") : 0;
        serverUpdated = (source == DiffSource.DIFF_SERVER_N2S_N1) ? server.getUpdated() : serverUpdated;
        
        if (localUpdated != serverUpdated) {
            fields.add("updated");
        }

        long localDeleted = MapValues.getLong(conflictingShape.values, "deleted");
        long serverDeleted = (source == DiffSource.DIFF_LOCAL_N2L_N1) ? MapValues.getLong(localShape.values, "deleted") : 0;
        serverDeleted = (source == DiffSource.DIFF_SERVER_N2S_N1) ? server.getDeleted() : serverDeleted;
        
        if (localDeleted != serverDeleted) {
            fields.add("deleted");
        }
        
        // Any positive stored int counts as active; 0 or a negative value counts as inactive.
        boolean localActive =  MapValues.getInt(conflictingShape.values, "is_active") > 0 ? true : false;
        boolean serverActive = (source == DiffSource.DIFF_LOCAL_N2L_N1) ? MapValues.getInt(localShape.values, "is_active") > 0 : false;;
        serverActive = (source == DiffSource.DIFF_SERVER_N2S_N1) ? server.isActive() : serverActive;
        
        if (localActive != serverActive) {
            fields.add("is_active");
        }
        
        String localNotebook = (String) conflictingShape.values.get("notebook_guid");
        String serverNotebook = null;
        
        if (source == DiffSource.DIFF_LOCAL_N2L_N1) {
            serverNotebook =  (String) localShape.values.get("notebook_guid");
        } else if (source == DiffSource.DIFF_SERVER_N2S_N1) {
            serverNotebook = server.getNotebookGuid();
        } else {
            throw new RuntimeException();
        }
        
        if (TextUtils.equals(localNotebook, serverNotebook) == false) {
            fields.add("notebook_guid");
        }
       
        //now attributes
        ReminderSpec serverReminder = (server != null) ? server.getAttributes() : null;
        
        // serverReminder is null in local mode because server is null there. It is dereferenced
        // only in the server-mode arms, so local mode never touches it. The task_date key is
        // compared with the server's reminder order value.
        long subjectDateLocal = MapValues.getLong(conflictingShape.values, "task_date"); 
        long subjectDateServer = (source == DiffSource.DIFF_LOCAL_N2L_N1) ? MapValues.getLong(localShape.values, "task_date") : 0;
        subjectDateServer = (source == DiffSource.DIFF_SERVER_N2S_N1) ? serverReminder.getReminderOrder() : subjectDateServer;
        
        if (subjectDateLocal != subjectDateServer) {
            fields.add("task_date");
        }
        
        // -1 stands for an unset title quality on the server side, so an unset server value and a
        // stored -1 compare equal and are not reported.
        int titleQualityServer = -1;
        int titleQualityLocal = MapValues.getInt(conflictingShape.values, "titleQuality");
        
        if (source == DiffSource.DIFF_LOCAL_N2L_N1) {
            titleQualityServer = MapValues.getInt(localShape.values, "titleQuality");
        } else if (source == DiffSource.DIFF_SERVER_N2S_N1) {
            if (serverReminder.isSetNoteTitleQuality() == true) {
                titleQualityServer = serverReminder.getNoteTitleQuality();
            } 
        } else {
            throw new RuntimeException();
        }
        
        if (titleQualityLocal != titleQualityServer) {
            fields.add("titleQuality");
        }
        
        long taskDueLocal = MapValues.getLong(conflictingShape.values, "task_due_date"); 
        long taskDueServer = (source == DiffSource.DIFF_LOCAL_N2L_N1) ? MapValues.getLong(localShape.values, "task_due_date") : 0;
        taskDueServer = (source == DiffSource.DIFF_SERVER_N2S_N1) ? serverReminder.getReminderTime() : taskDueServer;
        
        if (taskDueLocal != taskDueServer) {
            fields.add("task_due_date");
        }
        
        long taskCompleteLocal = MapValues.getLong(conflictingShape.values, "task_complete_date"); 
        long taskCompleteServer = (source == DiffSource.DIFF_LOCAL_N2L_N1) ? MapValues.getLong(localShape.values, "task_complete_date") : 0;
        taskCompleteServer = (source == DiffSource.DIFF_SERVER_N2S_N1) ? serverReminder.getReminderDoneTime() : taskCompleteServer;
        
        if (taskCompleteLocal != taskCompleteServer) {
            fields.add("task_complete_date");
        }
        
        // Doubles are compared exactly with !=, so 37.0000001 against 37.0 is reported as a
        // change.
        double latitudeLocal = MapValues.getDouble(conflictingShape.values, "latitude"); 
        double latitudeServer = (source == DiffSource.DIFF_LOCAL_N2L_N1) ? MapValues.getDouble(localShape.values, "latitude") : 0;
        latitudeServer = (source == DiffSource.DIFF_SERVER_N2S_N1) ? serverReminder.getLatitude() : latitudeServer;
        
        if (latitudeLocal != latitudeServer) {
            fields.add("latitude");
        }
        
        double longitudeLocal = MapValues.getDouble(conflictingShape.values, "longitude"); 
        double longitudeServer = (source == DiffSource.DIFF_LOCAL_N2L_N1) ? MapValues.getDouble(localShape.values, "longitude") : 0;
        longitudeServer = (source == DiffSource.DIFF_SERVER_N2S_N1) ? serverReminder.getLongitude() : longitudeServer;
        
        if (longitudeLocal != longitudeServer) {
            fields.add("longitude");
        }
        
        double altitudeLocal = MapValues.getDouble(conflictingShape.values, "altitude"); 
        double altitudeServer = (source == DiffSource.DIFF_LOCAL_N2L_N1) ? MapValues.getDouble(localShape.values, "altitude") : 0;
        altitudeServer = (source == DiffSource.DIFF_SERVER_N2S_N1) ? serverReminder.getAltitude() : altitudeServer;;
        
        if (altitudeLocal != altitudeServer) {
            fields.add("altitude");
        }
        
        String authorLocal  = (String) conflictingShape.values.get("author");
        String authorServer = null;
        
        if (source == DiffSource.DIFF_LOCAL_N2L_N1) {
            authorServer =  (String) localShape.values.get("author");
        } else if (source == DiffSource.DIFF_SERVER_N2S_N1) {
            authorServer = serverReminder.getAuthor();
        } else {
            throw new RuntimeException();
        }
        
        if (TextUtils.equals(authorLocal, authorServer) == false) {
            fields.add("author");
        }
        
        String sourceLocal  = (String) conflictingShape.values.get("source");
        String sourceServer = null;
        
        if (source == DiffSource.DIFF_LOCAL_N2L_N1) {
            sourceServer =  (String) localShape.values.get("source");
        } else if (source == DiffSource.DIFF_SERVER_N2S_N1) {
            sourceServer = serverReminder.getSource();
        } else {
            throw new RuntimeException();
        }
        
        if (TextUtils.equals(sourceLocal, sourceServer) == false) {
            fields.add("source");
        }
        
        String sourceAppLocal  = (String) conflictingShape.values.get("source_app");
        String sourceAppServer = null;
        
        if (source == DiffSource.DIFF_LOCAL_N2L_N1) {
            sourceAppServer =  (String) localShape.values.get("source_app");
        } else if (source == DiffSource.DIFF_SERVER_N2S_N1) {
            sourceAppServer = serverReminder.getSourceApplication();
        } else {
            throw new RuntimeException();
        }
        
        if (TextUtils.equals(sourceAppLocal, sourceAppServer) == false) {
            fields.add("source_app");
        }
        
        String sourceURLLocal  = (String) conflictingShape.values.get("source_url");
        String sourceURLServer = null;
        
        if (source == DiffSource.DIFF_LOCAL_N2L_N1) {
            sourceURLServer =  (String) localShape.values.get("source_url");
        } else if (source == DiffSource.DIFF_SERVER_N2S_N1) {
            sourceURLServer = serverReminder.getSourceURL();
        } else {
            throw new RuntimeException();
        }
        
        if (TextUtils.equals(sourceURLLocal, sourceURLServer) == false) {
            fields.add("source_url");
        }
        
        // subject_date is a separate key from task_date above and is compared with the server's
        // subject date attribute.
        long subjectDateLocal2 = MapValues.getLong(conflictingShape.values, "subject_date"); 
        long subjectDateServer2 = (source == DiffSource.DIFF_LOCAL_N2L_N1) ? MapValues.getLong(localShape.values, "subject_date") : 0;
        subjectDateServer2 = (source == DiffSource.DIFF_SERVER_N2S_N1) ? serverReminder.getSubjectDate() : subjectDateServer2;;
        
        if (subjectDateLocal2 != subjectDateServer2) {
            fields.add("subject_date");
        }
        
        long shareDateLocal = MapValues.getLong(conflictingShape.values, "note_share_date"); 
        long shareDateServer = (source == DiffSource.DIFF_LOCAL_N2L_N1) ? MapValues.getLong(localShape.values, "note_share_date") : 0;
        shareDateServer = (source == DiffSource.DIFF_SERVER_N2S_N1) ? serverReminder.getShareDate() : shareDateServer;
        
        if (shareDateLocal != shareDateServer) {
            fields.add("note_share_date");
        }
        
        String contentClassLocal  = (String) conflictingShape.values.get("content_class");
        String contentClassServer = null;
        
        if (source == DiffSource.DIFF_LOCAL_N2L_N1) {
            contentClassServer =  (String) localShape.values.get("content_class");
        } else if (source == DiffSource.DIFF_SERVER_N2S_N1) {
            contentClassServer = serverReminder.getContentClass();
        } else {
            throw new RuntimeException();
        }
        
        if (TextUtils.equals(contentClassLocal, contentClassServer) == false) {
            fields.add("content_class");
        }

        String placeNameLocal  = (String) conflictingShape.values.get("place_name");
        String placeNameServer = null;
        
        if (source == DiffSource.DIFF_LOCAL_N2L_N1) {
            placeNameServer =  (String) localShape.values.get("place_name");
        } else if (source == DiffSource.DIFF_SERVER_N2S_N1) {
            placeNameServer = serverReminder.getPlaceName();
        } else {
            throw new RuntimeException();
        }
        
        if (TextUtils.equals(placeNameLocal, placeNameServer) == false) {
            fields.add("place_name");
        }
        
        // Compared with the server's conflict source note guid attribute.
        String conflictGuidLocal  = (String) conflictingShape.values.get("conflict_guid");
        String conflictGuidServer = null;
        
        if (source == DiffSource.DIFF_LOCAL_N2L_N1) {
            conflictGuidServer =  (String) localShape.values.get("conflict_guid");
        } else if (source == DiffSource.DIFF_SERVER_N2S_N1) {
            conflictGuidServer = serverReminder.getConflictSourceNoteGuid();
        } else {
            throw new RuntimeException();
        }
        
        if (TextUtils.equals(conflictGuidLocal, conflictGuidServer) == false) {
            fields.add("conflict_guid");
        }
        
        //only for linked notes
        if (linked == true) { 
            // creatorIdStr is non-null here because this block runs only when linked. Both IDs are
            // read with getInt, so a stored Long is narrowed.
            int creatorIdLocal = MapValues.getInt(conflictingShape.values, creatorIdStr); 
            int creatorIdServer = (source == DiffSource.DIFF_LOCAL_N2L_N1) ? MapValues.getInt(localShape.values, creatorIdStr) : 0;;
            creatorIdServer = (source == DiffSource.DIFF_SERVER_N2S_N1) ? serverReminder.getCreatorId() : creatorIdServer;;
            
            if (creatorIdLocal != creatorIdServer) {
                fields.add(creatorIdStr);
            }

            int lastEditorIdLocal = MapValues.getInt(conflictingShape.values, lastEditorIdStr); 
            int lastEditorIdServer = (source == DiffSource.DIFF_LOCAL_N2L_N1) ? MapValues.getInt(localShape.values, lastEditorIdStr) : 0;;
            lastEditorIdServer = (source == DiffSource.DIFF_SERVER_N2S_N1) ? serverReminder.getLastEditorId() : lastEditorIdServer;;
            
            if (lastEditorIdLocal != lastEditorIdServer) {
                fields.add(lastEditorIdStr);
            }
        }
        
        // Replaces the empty list created by the DiffResult constructor.
        result.changedFields = fields; 

        //now for tags
        if(source == DiffSource.DIFF_LOCAL_N2L_N1) {
            // Local mode: a tag counts as changed when it is in conflictingShape but missing from
            // localShape's tags. Tags that appear only in localShape are not reported.
            for(String localTag : conflictingShape.tags) {
                if(localShape.tags.contains(localTag) == false) {
                    result.changedTags.add(localTag);
                }
            }
        } else {
            // Server mode: a null tag list from the server marks every conflictingShape tag as
            // changed. For example, base tags [a, b] with server tags [b] gives changedTags [a],
            // and server tags null gives [a, b].
            List<String> serverTags = server.getTagGuids();
            
            for(String localTag : conflictingShape.tags) {
                if((serverTags == null) || (serverTags.contains(localTag) == false)) {
                    result.changedTags.add(localTag);
                }
            }
        }
        
        return result;
    }

    /**
     * Resolves one conflict between the server copy note and the stored note for guid. The policy
     * starts as moving local changes to a new note, may be replaced by the broadcaster for the
     * local content class, and is forced to OVERWRITE_WITH_LATEST when the server note's content
     * class is an RTE note. An open editor draft responds first. After that, a dirty local copy is
     * either overwritten by the newer side or three-way merged, and a clean one is replaced by the
     * server copy. linked selects the linked writer with its session, notebook and auth.
     */
    public static void performMerge(AbstractAccount account, String guid, boolean linked, Note note, BaseSession session, SyncConnection syncConnection, BaseSession linkedSession, Notebook linkedNotebook, String linkedNoteSharedAuth, String conflictingFileId) throws Exception {
        Context context = Evernote.getAppContext();
        
        // Snapshot of the stored note for guid. Its values map supplies every local field read
        // below, and it is the local side of the three-way merge.
        NoteSnapshot conflicting = new NoteSnapshot(account, guid, linked);

        // Set only by the location check below and forwarded unchanged to every writer call.
        boolean attrsChanged = false;

        int conflictingCached = 0;
        byte[] conflictingContentHash = null;
        long conflictContentLength = 0;
        double conflictingLat = 0.0;
        double conflictingLon = 0.0;
        long conflictingUpdated = 0;
        boolean conflictingDirty = false;
        String localOldNotebookGuid = null;
        String contentClass = null;

        // Both branches read the same columns from the snapshot. cached is reduced to 0 or 1 and
        // dirty to a boolean, with any positive stored value counting as set.
        if(linked == false) {
            conflictingCached = MapValues.getInt(conflicting.values, "cached") > 0 ? 1 : 0;
            // The stored hash is a hex string. It is turned into bytes and passed together with
            // the length to NoteSyncWriter.isContentEqual.
            conflictingContentHash = EvernoteStoreUtils.hexToBytes((String) conflicting.values.get("content_hash"));
            conflictContentLength = MapValues.getLong(conflicting.values, "content_length");
            conflictingLat = MapValues.getDouble(conflicting.values, "latitude");
            conflictingLon = MapValues.getDouble(conflicting.values, "longitude");
            contentClass = (String) conflicting.values.get("content_class");
            conflictingUpdated = MapValues.getLong(conflicting.values, "updated");
            conflictingDirty = MapValues.getInt(conflicting.values, "dirty") > 0 ? true : false;

            localOldNotebookGuid = (String) conflicting.values.get("notebook_guid");
        } else {
            conflictingCached = MapValues.getInt(conflicting.values, "cached") > 0 ? 1 : 0;
            conflictingContentHash = EvernoteStoreUtils.hexToBytes((String) conflicting.values.get("content_hash"));
            conflictContentLength = MapValues.getLong(conflicting.values, "content_length");
            conflictingLat = MapValues.getDouble(conflicting.values, "latitude");
            conflictingLon = MapValues.getDouble(conflicting.values, "longitude");
            contentClass = (String) conflicting.values.get("content_class");
            conflictingUpdated = MapValues.getLong(conflicting.values, "updated");
            conflictingDirty = MapValues.getInt(conflicting.values, "dirty") > 0 ? true : false;

            localOldNotebookGuid = (String) conflicting.values.get("notebook_guid");
        }

        // Precedence, from lowest to highest: this default, then the broadcaster policy for the
        // local content class, then the RTE override from the server note's content class.
        Draft.ConflictResponse defaultPolicy = Draft.ConflictResponse.MOVED_LOCAL_TO_NEW_NOTE;
        NoteBroadcaster broadcaster = NoteBroadcaster.fromKey(contentClass);
        Draft.ConflictResponse mergePolicy = defaultPolicy;

        if (broadcaster != null) {
            mergePolicy = broadcaster.getDraftConflictPolicy();
        }

        // This reads the server note's content class, unlike contentClass above, which came from
        // the local snapshot. An RTE result also skips the whole editor-draft block below.
        ContentClass mappedClass = ContentClass.fromString(note.getAttributes().getContentClass());
        boolean isRte = NoteTypeUtils.isRteNote(mappedClass);
         mergePolicy = isRte ? Draft.ConflictResponse.OVERWRITE_WITH_LATEST : mergePolicy;

        ReminderSpec attributes = note.getAttributes();

        //check whether the location differs
        if (conflictingLat != 0 && conflictingLon != 0) {
            // Location counts as changed only when the local latitude and longitude are both
            // non-zero, so a local 0.0 on either axis never sets attrsChanged, even if the server
            // has a location.
            if (attributes.getLatitude() != conflictingLat || attributes.getLongitude() != conflictingLon) {
                attrsChanged = true;
            }
        }

        // An open editing session for guid is what lets the draft answer the conflict below.
        boolean editing = EditingSessionManager.getInstance().hasSession(guid);

        logger.debug("performMerge:Note conflict...policy="+ mergePolicy + "::editing="+editing + "::dirty="+conflictingDirty, null);

        //draft file
        String draftFilePath = TextHelpers.concatThree(account.getLinkedNoteProvider().getNotePath(guid, linked, false),"/draft/","n1.json");
        // This is the same path writeDraftSnapshot writes its snapshot to, so the file holds the
        // base version for the three-way merge.
        File draftFile = new File(draftFilePath);

        // Filled when the draft block reads the base, so the three-way merge below can reuse it
        // instead of reading the file a second time.
        NoteSnapshot conflictDraftShape = null;
        Draft draft = null;

        if(!isRte) {
            if (editing == true) {
                // draft stays null when no session is open, and the prompt below is then skipped.
                draft = EditingSessionManager.getInstance().getSession(guid);
            }

            // forby and nuke both end the method right after the server copy is written; nuke also
            // clears the stored ENML and resets the open draft.
            boolean forby = false;
            boolean nuke = false;

            // Only the move-to-new-note policy with an open editor reaches the prompt. Every other
            // policy goes straight to the dirty or clean handling below.
            if (mergePolicy == Draft.ConflictResponse.MOVED_LOCAL_TO_NEW_NOTE && editing) {
                try {
                    NoteSnapshot draftShape = null;
                    // A dirty note takes its base from the draft file; a clean one compares
                    // against its own current snapshot.
                    if (conflictingDirty) {
                        draftShape = new NoteSnapshot(draftFile);
                    } else {
                        draftShape = conflicting;
                    }
                    conflictDraftShape = draftShape;

                    if (draft != null) {
                        //if the server is informing me of changes, and there are none, dont bother the user
                        NoteConflictMerger.DiffResult serverDiff = NoteConflictMerger.diffNotes(DiffSource.DIFF_SERVER_N2S_N1, note, conflicting, draftShape, linked);
                        // Any changed field or tag between the base and the server note counts.
                        // With none, no response is requested and both flags stay false, so
                        // control falls through to the dirty or clean path.
                        boolean serverChanged = (serverDiff.changedFields.isEmpty() == false) || (serverDiff.changedTags.isEmpty() == false);

                        if (serverChanged == true) {
                            // Responses not matched below leave both flags false and also fall
                            // through.
                            Draft.ConflictResponse resp = draft.handleNoteConflict(context, note);

                            if (resp == Draft.ConflictResponse.TAKE_LOCAL) {
                                // Returns before any write or dirty-flag clearing, so this method
                                // stores nothing for the server copy.
                                return;  //DONE WITH THIS CONFLICTING CHANGE
                            } else if (resp == Draft.ConflictResponse.LOCAL_DISCARDED) {
                                forby = true;
                            } else if (resp == Draft.ConflictResponse.MOVED_LOCAL_TO_NEW_NOTE) {
                                forby = true; //handled
                            } else if (resp == Draft.ConflictResponse.UPDATE_EDITOR_WITH_SERVER_COPY) {
                                nuke = true;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while reading the base or asking the draft is logged and
                    // swallowed. The flags keep whatever they held, and processing continues
                    // below.
                    logger.error("performMerge:Error in handing merge for in-editing note", ex);
                }
            }

            // Writes the server note with the content-equal argument false and clears the cached
            // HTML. It then returns before the dirty-flag and search-index steps further down.
            if (forby == true || nuke==true) {
                if (linked == true) {
                    NoteSyncWriter.saveNote(context, account, guid, note, false, attrsChanged, linkedNoteSharedAuth, linkedSession, linkedNotebook, 0, false);
                } else {
                    NoteSyncWriter.updateNote2(context, account, guid, note, false, attrsChanged, true, session, syncConnection, 0, false);
                }

                ProviderUtils.clearHtml(account, guid, linked);

                // nuke is set only inside the draft != null block, so draft is non-null when
                // resetDraft is called here.
                if (nuke) {
                    ProviderUtils.clearEnml(account, guid, linked);
                    draft.resetDraft();
                }

                return;
            }
        }

        if (conflictingDirty == true) {
            // Computed once, then passed to the replace writers and to applyMerge as both
            // contentsEqual and contentEquals.
            boolean contentsEqual = NoteSyncWriter.isContentEqual(note, conflictingContentHash, conflictContentLength);

            if (mergePolicy == Draft.ConflictResponse.OVERWRITE_WITH_LATEST) {

                logger.debug("performMerge:content class policy is to overwrite",null);

                // Only a strictly newer server timestamp wins, so a tie goes to the client. For
                // example, server updated 1000 and local 1000 takes the client branch.
                if (note.getUpdated() > conflictingUpdated) {
                    logger.debug("performMerge::OVERWRITE_WITH_LATEST::server wins",null);

                    // server wins, ignore local
                    if (linked) {
                        NoteSyncWriter.replaceLinkedNote(context, account, guid, note, contentsEqual, attrsChanged, linkedNoteSharedAuth, linkedSession);
                    } else {
                        NoteSyncWriter.replaceNote(context, account, guid, note, contentsEqual, attrsChanged, session, syncConnection);
                    }
                } else {
                    // The return below skips clearDirty, clearHtml and the search-index marks
                    // further down, so the local note stays dirty.
                    logger.debug("performMerge::OVERWRITE_WITH_LATEST::client wins::skip the update",null);

                    //client wins, skip the update
                    return;
                }
            } else {

                // three-way merge of the draft snapshot, the local note and the server note
                try {
                    // reuse the draft shape read above, if any
                    if (conflictDraftShape == null) {
                        // Read from the draft directory only when the editor block did not already
                        // load it. A failure here is caught below in the same way as a merge
                        // failure.
                        conflictDraftShape = new NoteSnapshot(draftFile);
                    }

                    // contentsEqual appears twice: applyMerge uses the first for its decisions and
                    // the second as the value it hands to the writers. The final true is forwarded
                    // as updateNote to updateNote2.
                    applyMerge(context, account, guid, linked, contentsEqual, note, conflictDraftShape, conflicting, session, syncConnection, linkedSession, linkedNotebook, linkedNoteSharedAuth, attrsChanged, contentsEqual, true);
                } catch (final Throwable t) {
                    // Fallback when the base read or the merge fails: the local draft is kept as a
                    // new note, and the server copy is then stored under guid.
                    logger.error("3way merge failed, forking", t);

                    ErrorReporter.reportException(new Exception(TextHelpers.newBuilderWith("3way fail:").append(t.toString()).toString()));

                    // A failure to fork is only logged and reported; the server copy is still
                    // written below.
                    try {
                        DraftNote.copyDraftToNewNote(context, account, guid, linkedNoteSharedAuth, linked);
                    } catch (final Throwable t2) {
                        logger.error("3way merge forking failed:", t2);
                        ErrorReporter.reportException(new Exception(TextHelpers.newBuilderWith("3 way merge forking failed,err:").append(t.toString()).toString()));
                    }

                    //now sync the server copy
                    if (linked == true) {
                        NoteSyncWriter.saveNote(context, account, guid, note, contentsEqual, attrsChanged, linkedNoteSharedAuth, linkedSession, linkedNotebook, 0, false);
                    } else {
                        NoteSyncWriter.updateNote2(context, account, guid, note, contentsEqual, attrsChanged, true, session, syncConnection, 0, false);
                    }

                    SyncService.requestSync(context, null, "3way-merge-err-fork");

                    // Records the fork with the failure text as the event label.
                    EventTracker2.trackEvent("internal_android", "note_forked_err", t.toString(), 0);
                }
            }

            //clear the dirty flag and the cached html
            NoteSyncWriter.clearDirty(account, guid);
            // Clearing the HTML and marking both the enml and meta search entries dirty happens on
            // every dirty path that gets this far: a server win under OVERWRITE_WITH_LATEST, a
            // completed merge, and the fork fallback.
            ProviderUtils.clearHtml(account, guid, linked);

            SearchIndex.markDirty2(account, guid, "enml", null);
            SearchIndex.markDirty2(account, guid, "meta", null);
        } else {
            //not dirty: if the body was cached and the content changed, the cached html must be cleared
            boolean contentEqual = false;

            // contentEqual stays false unless the body was cached, so an uncached note is written
            // as changed and has its HTML cleared. For example, cached 0 skips the hash compare
            // and clearHtml runs.
            if (conflictingCached > 0) {
                contentEqual = NoteSyncWriter.isContentEqual(note, conflictingContentHash, conflictContentLength);
            }

            logger.debug("performMerge:Cached & contentsEqual = " + contentEqual, null);

            if (linked == true) {
                NoteSyncWriter.saveNote(context, account, guid, note, contentEqual, attrsChanged, linkedNoteSharedAuth, linkedSession, linkedNotebook, 0, false);
            } else {
                NoteSyncWriter.updateNote2(context, account, guid, note, contentEqual, attrsChanged, true, session, syncConnection, 0, false);
            }

            if (contentEqual == false) {
                ProviderUtils.clearHtml(account, guid, linked);
            }
        }
    }

    /**
     * Three-way merge of one note. diffShape is the base snapshot, conflicting is the local
     * snapshot, and note is the server copy, which is modified in place and then written. The
     * method returns early after forking when both sides changed the content. contentsEqual drives
     * the decisions, while contentEquals is the value handed to the writers and is set to true
     * once local content is adopted. updateNote is forwarded only to updateNote2.
     */
    private static void applyMerge(
        final Context context,
        AbstractAccount account,
        String guid,
        boolean linked,
        boolean contentsEqual,
        Note note,
        NoteSnapshot diffShape,
        NoteSnapshot conflicting,
        BaseSession session,
        SyncConnection conn,
        BaseSession linkedSession,
        Notebook notebook,
        String auth,
        boolean attrsChanged,
        boolean contentEquals,
        boolean updateNote) throws Exception {

        // starting with the server's note, local changes are applied to it and synced

        boolean contentsChanged = !contentsEqual;

        //content differs: check whether the server changed it since the draft snapshot
        if (contentsEqual == false) {
            // Local content differs from the server's, so checking the server against the base
            // tells whether the server changed it too. For example, base length 500 with server
            // length 520 is a server change; equal lengths fall back to comparing the hashes.
            byte[] noteContentHash = note.getContentHash();
            int noteContentLength = note.getContentLength();

            boolean diffc = false;
            // The base content_length is read with getInt, so a Long value is narrowed before it
            // is compared with the server's int length.
            if (MapValues.getInt(diffShape.values, "content_length") != noteContentLength) {
                diffc = true;
            } else {
                diffc = !Arrays.equals(noteContentHash, EvernoteStoreUtils.hexToBytes((String) diffShape.values.get("content_hash")));
            }

            // Both sides changed the content, so no field merge is attempted: the draft becomes a
            // new note and the server copy is stored under guid unchanged.
            if (diffc == true) {
                //server content changed too: fork the local note
                DraftNote.copyDraftToNewNote(context, account, guid, auth, linked);

                //sync the copy of server side now
                if (linked == true) {
                    NoteSyncWriter.saveNote(context, account, guid, note, contentEquals, attrsChanged, auth, linkedSession, notebook, 0, false);
                } else {
                    NoteSyncWriter.updateNote2(context, account, guid, note, contentEquals, attrsChanged, updateNote, session, conn, 0, false);
                }

                SyncService.requestSync(context, null, "3way-merge-fork");

                EventTracker2.trackEvent("internal_android", "note_forked", "", 0);

                // Skips the field and tag merge, the note_merged event and the enml search mark.
                return;
            } else {
                logger.debug("performMerge: content has not changed on server, local only",null);

                // Content changed only locally; the local hash and length are adopted near the
                // end.
                contentsChanged = true;
            }
        }

        // Both diffs use diffShape as the base: diffLocal lists what the local copy changed, and
        // diffRemote lists what the server changed. A key that appears in both lists is a true
        // conflict.
        DiffResult diffLocal = NoteConflictMerger.diffNotes(DiffSource.DIFF_LOCAL_N2L_N1, null, conflicting, diffShape, linked);
        DiffResult diffRemote = NoteConflictMerger.diffNotes(DiffSource.DIFF_SERVER_N2S_N1, note, null, diffShape, linked);

        boolean localUpdatedIsLatest = false;

        String creatorIdStr = null;
        String lastEditorIdStr = null;

        if (linked == true) {
            creatorIdStr = "creator_id";
            lastEditorIdStr = "last_editor_id";
        }

        long serverUpdated = note.getUpdated();
        long clientLocalUpdated = MapValues.getLong(conflicting.values, "updated");

        // Local wins ties, and note's updated value then takes the local value. For example, local
        // 2000 and server 1500 sets localUpdatedIsLatest and updated to 2000, while local 1500 and
        // server 2000 keeps 2000 and lets the server side win conflicts.
        if (clientLocalUpdated >= serverUpdated) {
            localUpdatedIsLatest = true;
            note.setUpdated(clientLocalUpdated);
        }

        //if the server didnt change the field, take the local value
        //if both changed the field, take the local value if it is the latest

        ReminderSpec resolvedAttrs = note.getAttributes();

        // Only keys changed locally are visited, because keys changed only on the server already
        // hold their server values in note. Keys with no branch below, such as updated and
        // titleQuality, get no per-field update here.
        for (final String diffField : diffLocal.changedFields) {
            if (diffField.equals("title")) {
                // When the two qualities differ and one is -1, quality decides: a local -1 takes
                // the local title, and a server -1 keeps the server title. For example, local -1
                // and server 3 takes the local title even when the server was updated later. Equal
                // qualities, or two different set values, fall back to localUpdatedIsLatest,
                // whether or not the server changed the title.
                int localQuality = (int) MapValues.getInt(conflicting.values, "titleQuality");
                int serverQuality = -1;

                if (resolvedAttrs.isSetNoteTitleQuality()) {
                    serverQuality = resolvedAttrs.getNoteTitleQuality();
                }

                boolean takeLocalTitle = localUpdatedIsLatest;

                if (localQuality != serverQuality) {
                    if (localQuality == -1) {
                        takeLocalTitle = true;
                    } else if (serverQuality == -1) {
                        takeLocalTitle = false;
                    }
                }

                if (takeLocalTitle) {
                    note.setTitle((String) conflicting.values.get("title"));
                    // Taking the local title also clears the title quality flag on the server
                    // attributes.
                    resolvedAttrs.setNoteTitleQualityIsSet(false);
                }
            } else if (diffField.equals("created")) {
                // Most fields below follow the same pattern: if the server changed the same key,
                // the local value wins only when localUpdatedIsLatest; otherwise the local change
                // is taken outright.
                if (diffRemote.changedFields.contains("created")) {
                    if (localUpdatedIsLatest) {
                        note.setCreated((long) MapValues.getLong(conflicting.values, "created"));
                    }
                } else { //not a conflict, take the local value
                    note.setCreated((long) MapValues.getLong(conflicting.values, "created"));
                }
            } else if (diffField.equals("notebook_guid")) {
                if (diffRemote.changedFields.contains("notebook_guid")) {
                    if (localUpdatedIsLatest) {
                        note.setNotebookGuid((String) conflicting.values.get("notebook_guid"));
                    }
                } else { //not a conflict, take value
                    note.setNotebookGuid((String) conflicting.values.get("notebook_guid"));
                }
            } else if (diffField.equals("deleted")) {
                // Applied whether or not the server also changed the field. For example, local 0
                // and server 500 sets deleted to 0, while local 700 and server 500 keeps 500.
                long serverDeleted = note.getDeleted();
                long clientLocalDeleted = MapValues.getLong(conflicting.values, "deleted");
                //take deleted the earlier of the two values
                if (clientLocalDeleted < serverDeleted) {
                    note.setDeleted(clientLocalDeleted);
                }
            } else if (diffField.equals("is_active")) {
                if (diffRemote.changedFields.contains("is_active")) {
                    if (localUpdatedIsLatest) {
                        note.setActive(MapValues.getInt(conflicting.values, "is_active") > 0 ? true : false);
                    }
                } else { //not a conflict, take the local value
                    note.setActive(MapValues.getInt(conflicting.values, "is_active") > 0 ? true : false);
                }
            } else if (diffField.equals("task_date")) {
                if (diffRemote.changedFields.contains("task_date")) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setReminderOrder(MapValues.getLong(conflicting.values, "task_date"));
                    }
                } else { //not a conflict, take value
                    resolvedAttrs.setReminderOrder(MapValues.getLong(conflicting.values, "task_date"));
                }
            } else if (diffField.equals("task_complete_date")) {
                //on conflict, take the later completion time
                long clientLocalComplete = MapValues.getLong(conflicting.values, "task_complete_date");

                // On conflict the later completion time wins, regardless of localUpdatedIsLatest.
                // For example, local 3000 and server 2500 sets 3000, while local 2000 keeps 2500.
                if (diffRemote.changedFields.contains("task_complete_date")) {
                    if (clientLocalComplete > resolvedAttrs.getReminderDoneTime()) {
                        resolvedAttrs.setReminderDoneTime(clientLocalComplete);
                    }
                } else {
                    resolvedAttrs.setReminderDoneTime(clientLocalComplete);
                }
            } else if (diffField.equals("task_due_date")) {
                if (diffRemote.changedFields.contains("task_due_date")) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setReminderTime(MapValues.getLong(conflicting.values, "task_due_date"));
                    }
                } else { //not a conflict, take value
                    resolvedAttrs.setReminderTime(MapValues.getLong(conflicting.values, "task_due_date"));
                }
            } else if (diffField.equals("subject_date")) {
                if (diffRemote.changedFields.contains("subject_date")) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setSubjectDate(MapValues.getLong(conflicting.values, "subject_date"));
                    }
                } else { //not a conflict, take the local value
                    resolvedAttrs.setSubjectDate(MapValues.getLong(conflicting.values, "subject_date"));
                }
            } else if (diffField.equals("latitude")) {
                if (diffRemote.changedFields.contains("latitude")) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setLatitude(MapValues.getDouble(conflicting.values, "latitude"));
                    }
                } else { //not a conflict, take the local value
                    resolvedAttrs.setLatitude(MapValues.getDouble(conflicting.values, "latitude"));
                }
            } else if (diffField.equals("longitude")) {
                if (diffRemote.changedFields.contains("longitude")) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setLongitude(MapValues.getDouble(conflicting.values, "longitude"));
                    }
                } else { //not a conflict, take the local value
                    resolvedAttrs.setLongitude(MapValues.getDouble(conflicting.values, "longitude"));
                }
            } else if (diffField.equals("altitude")) {
                if (diffRemote.changedFields.contains("altitude")) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setAltitude(MapValues.getDouble(conflicting.values, "altitude"));
                    }
                } else { //not a conflict, take the local value
                    resolvedAttrs.setAltitude(MapValues.getDouble(conflicting.values, "altitude"));
                }
            } else if (diffField.equals("author")) {
                if (diffRemote.changedFields.contains("author")) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setAuthor((String) conflicting.values.get("author"));
                    }
                } else { //not a conflict, take the local value
                    resolvedAttrs.setAuthor((String) conflicting.values.get("author"));
                }
            } else if (diffField.equals("source")) {
                if (diffRemote.changedFields.contains("source")) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setSource((String) conflicting.values.get("source"));
                    }
                } else { //not a conflict, take the local value
                    resolvedAttrs.setSource((String) conflicting.values.get("source"));
                }
            } else if (diffField.equals("source_url")) {
                if (diffRemote.changedFields.contains("source_url")) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setSourceURL((String) conflicting.values.get("source_url"));
                    }
                } else { //not a conflict, take the local value
                    resolvedAttrs.setSourceURL((String) conflicting.values.get("source_url"));
                }
            } else if (diffField.equals("source_app")) {
                if (diffRemote.changedFields.contains("source_app")) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setSourceApplication((String) conflicting.values.get("source_app"));
                    }
                } else { //not a conflict, take the local value
                    resolvedAttrs.setSourceApplication((String) conflicting.values.get("source_app"));
                }
            } else if (diffField.equals("note_share_date")) {
                if (diffRemote.changedFields.contains("note_share_date")) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setShareDate(MapValues.getLong(conflicting.values, "note_share_date"));
                    }
                } else { //not a conflict, take the local value
                    resolvedAttrs.setShareDate(MapValues.getLong(conflicting.values, "note_share_date"));
                }
            } else if (diffField.equals("place_name")) {
                if (diffRemote.changedFields.contains("place_name")) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setPlaceName((String) conflicting.values.get("place_name"));
                    }
                } else { //not a conflict, take the local value
                    resolvedAttrs.setPlaceName((String) conflicting.values.get("place_name"));
                }
            } else if (diffField.equals("content_class")) {
                if (diffRemote.changedFields.contains("content_class")) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setContentClass((String) conflicting.values.get("content_class"));
                    }
                } else { //not a conflict, take the local value
                    resolvedAttrs.setContentClass((String) conflicting.values.get("content_class"));
                }
            } else if (diffField.equals(creatorIdStr)) {
                // When the note is not linked, creatorIdStr and lastEditorIdStr are null and
                // String.equals(null) is false, so this branch and the last-editor branch never
                // match; diffNotes does not report those keys in that case either.
                if (diffRemote.changedFields.contains(creatorIdStr)) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setCreatorId(MapValues.getInt(conflicting.values, creatorIdStr));
                    }
                } else { //not a conflict, take the local value
                    resolvedAttrs.setCreatorId(MapValues.getInt(conflicting.values, creatorIdStr));
                }
            } else if (diffField.equals(lastEditorIdStr)) {
                if (diffRemote.changedFields.contains(lastEditorIdStr)) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setLastEditorId(MapValues.getInt(conflicting.values, lastEditorIdStr));
                    }
                } else { //not a conflict, take the local value
                    resolvedAttrs.setLastEditorId(MapValues.getInt(conflicting.values, lastEditorIdStr));
                }
            } else if (diffField.equals("conflict_guid")) {
                if (diffRemote.changedFields.contains("conflict_guid")) {
                    if (localUpdatedIsLatest) {
                        resolvedAttrs.setConflictSourceNoteGuid((String) conflicting.values.get("conflict_guid"));
                    }
                } else { //not a conflict, take the local value
                    resolvedAttrs.setConflictSourceNoteGuid((String) conflicting.values.get("conflict_guid"));
                }
            }
        }

        //reactivate the note when only the server changed is_active and the local copy is the latest
        for (final String diffField : diffRemote.changedFields) {
            // The note ends active with no deleted time, whatever is_active value the server sent.
            if (diffField.equals("is_active")) {
                if (diffLocal.changedFields.contains("is_active") == false) {
                    if (localUpdatedIsLatest) {
                        note.setActive(true);
                        note.setDeleted(0);
                        note.setDeletedIsSet(false);
                    }
                }
            }
        }

        //now apply tags
        HashSet<String> unifiedTags = new HashSet<String>();
        // Tags added on either side survive, because changedTags lists only base tags that a side
        // no longer has. For example, base {a,b}, local {a,c} and server {b,d} give the union
        // {a,b,c,d}; removing the server's removal a and the local removal b leaves {c,d}.
        unifiedTags.addAll(conflicting.tags);

        List<String> serverTags = note.getTagGuids();
        if (serverTags != null) {
            unifiedTags.addAll(serverTags);
        }

        //remove server changes
        for(String tag : diffRemote.changedTags) {
            unifiedTags.remove(tag);
        }

        //remove local changes
        for(String tag : diffLocal.changedTags) {
            unifiedTags.remove(tag);
        }

        // The HashSet drops duplicates and does not keep the original tag order.
        note.setTagGuids(new ArrayList<String>(unifiedTags));

        // Writes the resolved attributes back onto the server note before it is saved.
        note.setAttributes(resolvedAttrs);

        //only the local content changed: take the local content
        if (contentsChanged == true) {
            // contentsChanged is true here exactly when contentsEqual was false, since the fork
            // path returned earlier. The local length and hash replace the server's, and the
            // writers are told the content is equal.
            note.setContentLength(MapValues.getInt(conflicting.values, "content_length"));
            note.setContentHash(EvernoteStoreUtils.hexToBytes((String) conflicting.values.get("content_hash")));
            contentEquals = true;
        }

        if (linked == true) {
            NoteSyncWriter.saveNote(context, account, guid, note, contentEquals, attrsChanged, auth, linkedSession, notebook, 0, true);
        } else {
            NoteSyncWriter.updateNote2(context, account, guid, note, contentEquals, attrsChanged, updateNote, session, conn, 0, true);

            // Only the non-linked path marks the enml search entry dirty after adopting local
            // content.
            if (contentsChanged == true) {
                SearchIndex.markDirty2(account, guid, "enml", null);
            }
        }

        // Reached only when no fork happened.
        EventTracker2.trackEvent("internal_android", "note_merged", "", 0);
    }

    /**
     * Stores the base snapshot for a later three-way merge at draft/n1.json under the note path,
     * which is the same file performMerge reads. When the helper store reports a draft for guid,
     * nothing is written, so an existing snapshot is not overwritten by later calls.
     */
    public static void writeDraftSnapshot(@NonNull final AbstractAccount account, String guid, boolean linked) {
        try {
            // Editing is locked for guid while the snapshot is taken. The finally block releases
            // the lock even when writing fails and ignores an IOException from unlocking.
            EditingSessionManager.getInstance().lockEditing(guid);

            //snapshot the note into the draft directory
            if (!account.getHelperStore().hasDraft(guid, linked)) {
                String np = account.getLinkedNoteProvider().getNotePath(guid, linked, false);
                File d = new File(np + "/draft");

                if (!d.exists()) {
                    d.mkdirs();
                }

                logger.debug("writing n2c json",null);

                // Must match the draftFilePath that performMerge builds from the same getNotePath
                // arguments.
                String fp = np + "/draft/n1.json";

                //json file
                NoteSnapshot conflicting = new NoteSnapshot(account, guid, linked);
                conflicting.writeTo(new File(fp));

                logger.debug("written n2c json",null);
            }
        } catch (Throwable t) {
            // Any Throwable, including errors, is logged and swallowed, so callers get no signal
            // that the snapshot was not written.
            logger.error(t,null);
        } finally {
            try {
                EditingSessionManager.getInstance().unlockEditing(guid);
            } catch (final IOException e) {
            }
        }
    }
}
