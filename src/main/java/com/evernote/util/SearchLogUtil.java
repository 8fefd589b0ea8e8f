/*
 * Builds search log records from a SearchLogRequest and sends them to the note store, and keeps a
 * map from note guid to search context bytes in preferences. saveSearchContextMap stores a search
 * result's context bytes under each returned note; when a note is later selected,
 * buildSearchRecord looks its bytes up and puts them in the record's filter. The map is
 * Java-serialized and Base64-encoded into a single preference string. Errors while loading, saving
 * or sending are logged and not rethrown.
 */
package com.evernote.util;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.evernote.AppPrefs;
import app.text.TextHelpers;
import com.evernote.client.BaseSession;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sharing2.LogRequest;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.sharing2.NoteStoreClient;
import com.evernote.sharing2.SearchRecord;
import com.evernote.sharing2.UserType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logic for log search helpers.
 */
public final class SearchLogUtil {

    protected static final TaggedLogger LOG = TextHelpers.createWithMarker(
            SearchLogUtil.class.getSimpleName(),
            "tag",
            SearchLogUtil.class.getSimpleName(),
            null
    );

    private SearchLogUtil() {
    } // Util class

    /**
     * Prepares search record log request from given string query and returned note guids
     *
     * @param request search log request
     * @return search log request
     */
    private static LogRequest buildSearchRecord(@NonNull SearchLogRequest request) {
        final LogRequest logRequest = new LogRequest();
        final SearchRecord record = new SearchRecord();

        // Add which kind of user is searching BUSINESS or PERSONAL
        record.setUserQuery(request.query);
        record.setNoteFilter(request.noteFilter);
        // The scope follows the request's business flag: BUSINESS when true, otherwise PERSONAL.
        record.setSearchScope(request.business ? UserType.BUSINESS : UserType.PERSONAL);
        record.setSearchTime(request.searchTime);

        // noteCount is boxed, so null leaves the record's count unset.
        if (request.noteCount != null) {
            record.setNoteCount(request.noteCount);
        }

        if (request.selectedGuid != null) {
            // Selection time is the current clock, not searchTime. The request's rank is
            // zero-based, so rank 0 is sent as 1.
            record.setSelectTime(System.currentTimeMillis());
            record.setSelectedNoteGUID(request.selectedGuid);
            record.setNoteRank(request.noteRank + 1); // one indexed value for noteRank
            // Only load the search context from the preferences if it is not already provided
            if(request.searchContextBytes == null) {
                // Writes the looked-up bytes back into the request, changing the caller's object;
                // a guid missing from the map leaves them null.
                request.searchContextBytes = (byte[]) loadSearchContextMap().get(request.selectedGuid);
            }
        }

        // Context bytes, whether given or loaded, replace the request's noteFilter with a new
        // filter that holds only those bytes; without them the original filter stays.
        if (request.searchContextBytes != null ) {
            final NoteFilter noteFilter = new NoteFilter();
            noteFilter.setSearchContextBytes(request.searchContextBytes);
            record.setNoteFilter(noteFilter);
        }

        logRequest.setSearchRecord(record);
        return logRequest;
    }

    /**
     * Load the Map of search context bytes from our preferences
     */
    @NonNull
    @VisibleForTesting
    static Map<String, byte[]> loadSearchContextMap() {
        Map<String, byte[]> map = null;
        String stored = AppPrefs.searchContextBytesInfo.value();
        if (stored != null) {
            try {
                // Reverses saveSearchContextMap: Base64 without line wrapping, then Java
                // deserialization. A decoding, deserializing or cast error is logged and the
                // method falls back to an empty map.
                byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                map = (Map<String, byte[]>) objectInputStream.readObject();
            } catch (Exception error){
                LOG.error("Error while getting map of search context bytes from preferences::" +
                        "error", error);
            }
        }
        if (map == null) {
            // Return a empty map on error or if there have been no preferences saved.
            map = new HashMap<>();
        }

        return map;
    }

    private static void logSearchRecord(@NonNull LogRequest logRequest) {
        final SearchRecord record = logRequest.getSearchRecord();
        final StringBuilder sb = TextHelpers.newBuilderPair("*** Sent search log info: ", "query = ");
        sb.append(record.getUserQuery());
        sb.append("; search scope = ");
        sb.append(record.getSearchScope());
        sb.append("; noteCount = ");
        sb.append(record.getNoteCount());
        sb.append("; record.searchTime = ");
        sb.append(record.getSearchTime());
        // Selection details and filter fields are added only when present, so the line reads as
        // the record was sent.
        if (record.getSelectedNoteGUID() != null) {
            sb.append("; selected note guid = ");
            sb.append(record.getSelectedNoteGUID());
            sb.append("; note rank = ");
            sb.append(record.getNoteRank());
        }
        final NoteFilter noteFilter = record.getNoteFilter();
        if (noteFilter != null) {
            sb.append("; Filter: words = ");
            sb.append(noteFilter.getWords());
            sb.append("; order = ");
            sb.append(noteFilter.getOrder());
            sb.append("; timezone = ");
            sb.append(noteFilter.getTimeZone());
            sb.append("; notebook guid =");
            sb.append(noteFilter.getNotebookGuid());
            if (noteFilter.getSearchContextBytes() != null) {
                sb.append("; searchContextBytes = ");
                sb.append(Arrays.toString(noteFilter.getSearchContextBytes()));
            }
        }
        LOG.debug(sb.toString(), null);
    }

    /**
     * Save a map of note guids and search context bytes to our prefs.
     */
    public static synchronized void saveSearchContextMap(@Nullable NotesMetadataList result) {
        // Nothing is stored without context bytes. The load, merge and write back run under the
        // class lock, so concurrent saves do not drop each other's entries.
        if(result == null || result.getSearchContextBytes() == null){
            return;
        }

        // Load map from preferences
        Map<String, byte[]> map = loadSearchContextMap();

        // Add the current search context bytes for each of these notes to the map
        byte[] contextBytes = result.getSearchContextBytes();
        List<NoteMetadata> notes = result.getNotes();
        if (notes != null && !notes.isEmpty()) {
            for (NoteMetadata note : notes) {
                if ( ! StringUtils.isNullOrEmpty(note.getGuid())) {
                    // Every returned note shares the same byte array, and an existing entry for a
                    // guid is overwritten. Nothing in this class removes entries, so the stored
                    // map grows with each new note guid.
                    map.put(note.getGuid(), contextBytes);
                }
            }
        }

        // Write back to preferences
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(map);

            String preferenceString = Base64.encodeToString(byteArrayOutputStream.toByteArray(),
                    Base64.NO_WRAP);
            // Replaces the whole preference with the merged map.
            AppPrefs.searchContextBytesInfo.setValue(preferenceString);
        } catch (Exception error) {
            LOG.error("Error while saving map of search context bytes to preferences::" +
                    "error", error);
        }
    }

    /**
     * Sends search log info to the server.
     *
     * @param session session
     * @param request search log request
     */
    @WorkerThread
    public static void sendSearchLog(@NonNull BaseSession session, @NonNull SearchLogRequest request) {
        try {
            final NoteStoreClient noteStoreClient = session.getSyncConnection().getNoteStoreClient();
            final LogRequest logRequest = buildSearchRecord(request);
            // The debug line below is written only after the send returns without throwing.
            noteStoreClient.sendLogRequest(session.getAuthenticationToken(), logRequest);
            if (AppLocator.features().isDebugLogEnabled()) {
                logSearchRecord(logRequest);
            }
        } catch (Exception error) {
            // Network and build failures end here, so callers get no sign that the log was not
            // sent.
            LOG.error("Error while sending search log request::" +
                    "error", error);
        }
    }

    /**
     * A Holder class for the input arguments to sendSearchLog
     */
    public static class SearchLogRequest {

        public String query;
        public NoteFilter noteFilter;
        public boolean business;
        public long searchTime;
        /**
         * Null leaves noteCount unset in the record.
         */
        public Integer noteCount;
        /**
         * Non-null marks a selection: sets select time, guid and rank, and triggers the context
         * lookup.
         */
        public String selectedGuid;
        /**
         * Zero-based; sent as rank plus one.
         */
        public int noteRank;
        /**
         * When null and a guid is selected, filled in from the stored map during
         * buildSearchRecord.
         */
        public byte[] searchContextBytes;
    }
}
