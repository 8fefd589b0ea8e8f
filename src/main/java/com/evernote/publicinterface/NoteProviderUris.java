package com.evernote.publicinterface;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class NoteProviderUris {

    public static final Uri evernoteUri = Uri.parse("evernote://");
    public static final Uri evervoiceNoteUri = Uri.parse("evervoicenote://");
    /**
     * The authority here is repeated as a string literal in parseUserId and withUserId. If one
     * changes without the others, user uris built from this value stop parsing and parseUserId
     * returns -1 for them.
     */
    public static final Uri contentAuthorityUri = Uri.parse("content://com.obnevio.voicenote.yinxiangprovider");
    /**
     * Entries mix bare top-level types, image and video, with full type/subtype strings, so an
     * entry is not always a complete MIME type.
     */
    public static final List<String> supportedMimeTypes = Arrays.asList(
            "image",
            "application/pdf",
            "application/vnd.evernote.ink",
            "video"
    );

    public static class SearchFilters {
        public static final Uri searchFilters = Uri.withAppendedPath(contentAuthorityUri, "searchfilter");
        public static final Uri searchFilterAll = Uri.withAppendedPath(contentAuthorityUri, "searchfilterall");
        public static final Uri linkedSearchFilters = Uri.withAppendedPath(contentAuthorityUri, "linkedsearchfilter");
    }

    public static final class SearchIndex {
        public static final Uri searchIndex = Uri.withAppendedPath(contentAuthorityUri, "searchindex");
        /** The same uri under the names that callers use. */
        public static final Uri CONTENT_URI = searchIndex;
    }

    public static final class ResourceAppData {
        public static final Uri resourceAppData = Uri.withAppendedPath(contentAuthorityUri, "resourceappdata");
        /** The same uri under the names that callers use. */
        public static final Uri uri = resourceAppData;
    }

    public static final class Resources {

        public static final Uri resources = Uri.withAppendedPath(contentAuthorityUri, "resources");
        /** The same uri under the names that callers use. */
        public static final Uri uri = resources, CONTENT_URI = resources;
    }

    public static final class ShortcutsLog {
        public static final Uri shortcutsLog = Uri.withAppendedPath(contentAuthorityUri, "shortcutslog");
    }

    public static final class Shortcuts {
        public static final Uri shortcuts = Uri.withAppendedPath(contentAuthorityUri, "shortcuts");
        public static final Uri cache = Uri.withAppendedPath(contentAuthorityUri, "cache");
        /**
         * shortcuts_increment and shortcuts_decrement are separate paths at the authority root,
         * not children of the shortcuts path.
         */
        public static final Uri shortcutsIncrement = Uri.withAppendedPath(contentAuthorityUri, "shortcuts_increment");
        public static final Uri shortcutsDecrement = Uri.withAppendedPath(contentAuthorityUri, "shortcuts_decrement");
        public static final Uri detailedShortcuts = Uri.withAppendedPath(contentAuthorityUri, "detailed_shortcuts");
        public static final Uri shortcutsCount = Uri.withAppendedPath(contentAuthorityUri, "shortcuts_count");
        public static final Uri unsyncedLinkedNotebooks = Uri.withAppendedPath(contentAuthorityUri, "unsynced_linked_nbs");
    }

    public static final class SmartTags {
        public static final Uri smartTags = Uri.withAppendedPath(contentAuthorityUri, "smarttags");
        /** The same uri under the names that callers use. */
        public static final Uri CONTENT_URI = smartTags;
    }

    public static final class Snippets {
        public static final Uri snippets = Uri.withAppendedPath(contentAuthorityUri, "snippets");
        /** The same uri under the names that callers use. */
        public static final Uri CONTENT_URI = snippets;
        /**
         * snippets_for_notebook is its own root path, not a child of the snippets path above.
         */
        public static final Uri snippetsForNotebook = Uri.withAppendedPath(contentAuthorityUri, "snippets_for_notebook");
        /** The snippets of linked notes, deleted by a selection on linked_notes. */
        public static final Uri LINKED_CONTENT_URI = snippetsForNotebook;
    }

    public static final class SharedNotes {
        public static final Uri sharedNotes = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "sharednotes");
    }

    public static final class SearchHistory {
        public static final Uri searchHistory = Uri.withAppendedPath(contentAuthorityUri, "searchhistory");
        /** The same uri under the names that callers use. */
        public static final Uri CONTENT_URI = searchHistory;
    }

    public static final class SavedSearchList {

        /**
         * A query that uses this projection gets the columns in this order, so cursor index 0 is
         * type, 1 name, 2 query and 3 guid.
         */
        public static final String[] projection = new String[]{
                "type",
                "name",
                "query",
                "guid"
        };

        public static final Uri savedSearchList = Uri.withAppendedPath(contentAuthorityUri, "savedsearches");
    }

    public static final class VelvitraMembers {
        public static final Uri velvitraMembers = Uri.withAppendedPath(contentAuthorityUri, "cospacemember");
    }

    public static final class VelvitraNotes {
        public static final Uri velvitraNotes = Uri.withAppendedPath(contentAuthorityUri, "cospacenote");
    }

    public static final class VelvitraNotebooks {
        public static final Uri velvitraNotebooks = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "cospacenotebook");
    }

    public static final class Cospaces {
        public static final Uri cospaces = Uri.withAppendedPath(contentAuthorityUri, "velvitra");
    }

    public static final class Tags {
        public static final Uri tags = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "tags");
        /** The same uri under the names that callers use. */
        public static final Uri contentUri = tags, CONTENT_URI = tags;
    }

    public static final class Notebooks {
        public static final Uri notebooks = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "notebooks");
        /** The same uri under the names that callers use. */
        public static final Uri CONTENT_URI = notebooks;

        /**
         * The path keeps its capital N, unlike most paths here, and Uri comparison is
         * case-sensitive, so it differs from a lower-case spelling.
         */
        public static final Uri recentNotebooks = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "recentNotebooks");
    }

    public static final class Notes {

        public static final Uri allNotes = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "allnotes");
        public static final Uri notes = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "notes");
        /** The same uri under the names that callers use. */
        public static final Uri uri = notes, contentUri = notes, CONTENT_URI = notes;
        public static final Uri personalNotes = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "personal_notes");
        /**
         * withAppendedPath keeps the slash, so this uri has two segments, notes and inactive, and
         * sits under the notes path rather than beside it; noteUriFor returns it for inactive
         * personal notes.
         */
        public static final Uri inactiveNotes = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "notes/inactive");
        public static final Uri notesSnippetResources = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "notessnippetresources");
        public static final Uri notesSnippetResourcesSummary = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "notesnippetresourcessummary");
        public static final Uri noteLocations = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "notelocations");
        /**
         * Two segments, allaccountnotes and contentclass, so this is a child of the
         * allAccountNotes path on the next line.
         */
        public static final Uri allAccountNotesContentClass = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "allaccountnotes/contentclass");
        public static final Uri allAccountNotes = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "allaccountnotes");
        public static final Uri relatedNotes = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "relatednotes");
        public static final Uri relatedNotesAlias = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "relatednotes");

        public static final String[] contentLengthProjection = new String[]{"content_length"};

        /**
         * appendEncodedPath neither escapes the text nor keeps it as one segment.
         * withPath("g1/content") gives .../notes/g1/content with two added segments, so a guid or
         * other text holding reserved characters has to be escaped by the caller first.
         */
        public static Uri withPath(String path) {
            return notes.buildUpon().appendEncodedPath(path).build();
        }

        /**
         * contentHash is passed to buildPathUri as the hash.
         */
        public static Uri buildNoteContentUri(int userId, String noteGuid, String contentHash, boolean mobilizedVersion, boolean checkAvailability, boolean contentClassOnly) {
            Uri.Builder path = NoteProviderUris.userUriBuilder(userId).appendPath("notes").appendPath(noteGuid).appendPath("content");
            return NoteProviderUris.buildPathUri(path, contentHash, mobilizedVersion, checkAvailability, contentClassOnly);
        }
    }

    public static final class NoteTags {
        public static final Uri noteTags = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "notetags");
        /** The same uri under the names that callers use. */
        public static final Uri uri = noteTags;
    }

    public static final class RecentlyViewedNotes {

        /**
         * With this projection, cursor index 0 is linked_notebook_guid and 1 is note_guid.
         */
        public static final String[] projection = new String[]{
                "linked_notebook_guid",
                "note_guid"
        };

        public static final Uri recentlyViewedNotes = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "recentlyviewednotes");
    }

    public static final class RecentlyViewedBusinessNotes {
        public static final Uri recentlyViewedBusinessNotes = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "recentlyviewedbusinessnotes");
    }

    public static final class RecentlyViewedPersonalNotes {
        public static final Uri recentlyViewedPersonalNotes = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "recentlyviewedpersonalnotes");
    }

    public static final class RecentlyViewedPersonalNotesExcludeVelvitra {
        public static final Uri recentlyViewedPersonalNotesExcludeNotOwnedVelvitraNotes = Uri.withAppendedPath(contentAuthorityUri, "recentlyviewedpersonalnotesexcludenotownedcospacenotes");
    }

    /**
     * Appends one of five tails to the caller's builder, changing that builder in place, and
     * builds the result: html/contentclass, scale/<hash>, scale, html/<hash> or html. The hash is
     * read only when localCopy is true and contentClassOnly is false, so it may be null in the
     * other cases.
     */
    static Uri buildPathUri(Uri.Builder builder, String contentResourceHash, boolean localCopy, boolean checkAvailability, boolean contentClassOnly) {
        Uri path;
        // contentClassOnly is tested first and overrides both other flags and the hash. E.g.
        // checkAvailability true with contentClassOnly true still ends in html/contentclass.
        if (contentClassOnly) {
            path = builder.appendPath("html").appendPath("contentclass").build();
        } else if (checkAvailability) {
            // checkAvailability picks scale instead of html. With localCopy the hash follows, e.g.
            // scale/h; without it the uri ends at scale.
            Uri.Builder scale = builder.appendPath("scale");
            if (localCopy) {
                path = scale.appendPath(contentResourceHash).build();
            } else {
                path = scale.build();
            }
        } else {
            // Default tail when neither flag is set: html, then the hash if localCopy, e.g.
            // html/h.
            Uri.Builder html = builder.appendPath("html");
            if (localCopy) {
                path = html.appendPath(contentResourceHash).build();
            } else {
                path = html.build();
            }
        }
        return path;
    }

    public static final class ReminderNotes {

        public static final Uri reminderNotes = Uri.withAppendedPath(contentAuthorityUri, "remindernotes");
        public static final Uri businessReminderNotes = Uri.withAppendedPath(contentAuthorityUri, "businessremindernotes");
    }

    public static final class NoteAttrData {
        public static final Uri noteAttrData = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "noteattrdata");
        /** The same uri under the names that callers use. */
        public static final Uri uri = noteAttrData, contentUri = noteAttrData, CONTENT_URI = noteAttrData;
    }

    public static final class SyncErrors {
        public static final Uri syncErrors = Uri.withAppendedPath(contentAuthorityUri, "syncerrors");
        /** The same uri under the names that callers use. */
        public static final Uri CONTENT_URI = syncErrors;
    }

    public static final class LinkedNotebooks {
        public static final Uri linkedNotebooks = Uri.withAppendedPath(contentAuthorityUri, "linkednotebooks");
        /** The same uri under the names that callers use. */
        public static final Uri uri = linkedNotebooks, contentUri = linkedNotebooks, CONTENT_URI = linkedNotebooks;
        public static final Uri recentLinkedNotebooks = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "recentLinkedNotebooks");
        public static final Uri recentBusinessNotebooks = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "recentBusinessNotebooks");

        /**
         * Same encoded-path rule as Notes.withPath, under linkednotebooks: withPath("n1") gives
         * .../linkednotebooks/n1.
         */
        public static Uri withPath(String path) {
            return linkedNotebooks.buildUpon().appendEncodedPath(path).build();
        }
    }

    public static final class GuidUpdates {

        public static final Uri guidUpdates = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "guidupdates");
    }

    public static final class UserProfiles {
        public static final Uri userProfiles = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "userprofiles");
        /** The same uri under the names that callers use. */
        public static final Uri uri = userProfiles;
    }

    public static final class MessageThreadChanges {

        public static final Uri messageThreadChanges = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "messagethreadchanges");

        public static Uri messageThreadChangesUri(long messageThreadId) {
            return MessageThreads.messageThreads.buildUpon()
                    .appendEncodedPath(String.valueOf(messageThreadId))
                    .appendEncodedPath("messagethreadchanges").build();
        }
    }

    public static final class Messages {
        public static final Uri messages = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "messages");
    }

    public static final class OutboundMessageThreads {

        public static final Uri outboundMessageThreads = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "outboundmessagethreads");
    }

    public static final class OutboundMessageThreadChanges {
        public static final Uri outboundMessageThreadChanges = Uri.withAppendedPath(contentAuthorityUri, "outboundmessagethreadchanges");
    }

    public static final class OutboundMessages {

        public static final Uri outboundMessages = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "outboundmessages");
    }

    public static final class Identities {
        public static final Uri identities = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "identities");
    }

    public static final class MessageThreadParticipants {
        public static final Uri messageThreadParticipants = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "messagethreadparticipants");
    }

    public static final class MessageAttachments {
        public static final Uri messageAttachments = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "messageattachments");
    }

    public static final class MessageThreads {
        public static final Uri messageThreads = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "messagethreads");
    }

    public static final class RecentSearches {
        public static final Uri businessRecentSearch = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "business_recentsearch");
        public static final Uri recentSearch = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "recentsearch");
    }

    public static final class Searches {
        public static final Uri searches = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "search");
        public static final Uri searchAll = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "searchall");
    }

    public static final class LinkedSearchHistory {
        public static final Uri linkedSearchHistory = Uri.withAppendedPath(contentAuthorityUri, "linked_searchhistory");
    }

    public static final class SearchDefinitions {
        public static final Uri searchDefinitions = Uri.withAppendedPath(contentAuthorityUri, "searchdefinition");
        /** The same uri under the names that callers use. */
        public static final Uri CONTENT_URI = searchDefinitions;
    }

    public static final class SavedSearches {
        public static final Uri savedSearches = Uri.withAppendedPath(contentAuthorityUri, "savedsearch");
        public static final Uri personalSavedSearches = Uri.withAppendedPath(contentAuthorityUri, "personal_savedsearch");
    }

    public static final class SearchResults {
        public static final Uri searchResults = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "searchresult");
    }

    public static final class LinkedSearches {
        public static final Uri linkedSearches = Uri.withAppendedPath(contentAuthorityUri, "linkedsearch");
        public static final Uri businessSearches = Uri.withAppendedPath(contentAuthorityUri, "businesssearch");
    }

    public static final class NotebookContexts {
        public static final Uri notebookContext = Uri.withAppendedPath(contentAuthorityUri, "notebookcontext");
        public static final Uri businessNotebookContext = Uri.withAppendedPath(contentAuthorityUri, "businessnotebookcontext");
        public static final Uri tagContext = Uri.withAppendedPath(contentAuthorityUri, "tagcontext");
        public static final Uri businessTagContext = Uri.withAppendedPath(contentAuthorityUri, "businesstagcontext");
    }

    public static final class BusinessFilters {
        public static final Uri businessFilter = Uri.withAppendedPath(contentAuthorityUri, "businessfilter");
    }

    public static final class Preferences {
        public static final Uri preferences = Uri.withAppendedPath(contentAuthorityUri, "preference");
        /**
         * With this projection, cursor index 0 is var_type and 1 is value. The trailing comma adds
         * no column.
         */
        public static final String[] projection = new String[]{
                "var_type",
                "value",
        };
    }

    public static final class SyncState {
        public static final Uri syncState = Uri.withAppendedPath(contentAuthorityUri, "syncstate");
    }

    public static final class BusinessTags {
        public static final Uri businessTags = Uri.withAppendedPath(contentAuthorityUri, "businesstags");
        /** The same uri under the names that callers use. */
        public static final Uri CONTENT_URI = businessTags;
    }

    public static final class LinkedNoteAttrData {
        public static final Uri linkedNoteAttrData = Uri.withAppendedPath(contentAuthorityUri, "linkednoteattrdata");
        /** The same uri under the names that callers use. */
        public static final Uri uri = linkedNoteAttrData, contentUri = linkedNoteAttrData;
    }

    public static final class LinkedNoteTags {
        public static final Uri linkedNoteTags = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "linkednotetags");
        /** The same uri under the names that callers use. */
        public static final Uri uri = linkedNoteTags;
    }

    public static final class LinkedTags {
        public static final Uri linkedTags = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "linkedtags");
        /** The same uri under the names that callers use. */
        public static final Uri uri = linkedTags, CONTENT_URI = linkedTags;
    }

    public static final class LinkedNotes {
        public static final Uri linkedNotes = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "linkednotes");
        /** The same uri under the names that callers use. */
        public static final Uri uri = linkedNotes, contentUri = linkedNotes, CONTENT_URI = linkedNotes;
        public static final Uri allLinkedNotes = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "alllinkednotes");
        public static final Uri allBusinessNotes = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "allbusinessnotes");
        public static final Uri allActiveBusinessNotes = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "allactivebusinessnotes");
        /**
         * Two segments, linkednotes and inactive, mirroring Notes.inactiveNotes; noteUriFor
         * returns it for inactive linked notes.
         */
        public static final Uri inactiveLinkedNotes = Uri.withAppendedPath(contentAuthorityUri, "linkednotes/inactive");
        public static final Uri linkedLocations = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "linkedlocations");
        public static final Uri linkedNotesAndNotebooks = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "linkednotesandnotebooks");
        public static final Uri linkedNotesSnippetResources = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "linkednotessnippetresources");
        public static final Uri linkedNotesSnippetResourcesSummary = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "linkednotessnippetresourcessummary");

        /**
         * Same encoded-path rule as Notes.withPath, applied to the linkednotes uri, so slashes in
         * path add segments and nothing is escaped.
         */
        public static Uri withPath(String path) {
            return linkedNotes.buildUpon().appendEncodedPath(path).build();
        }

        public static Uri buildLinkedNoteContentUri(int userId, String noteGuid, String contentHash, boolean mobilizedVersion, boolean checkAvailability, boolean contentClassOnly) {
            // Same layout as buildNoteContentUri but under linkednotes. E.g. userId -4, guid g,
            // hash h, mobilizedVersion and checkAvailability true and contentClassOnly false give
            // .../user/4/linkednotes/g/content/scale/h, with the sign dropped by userUriBuilder.
            Uri.Builder path = NoteProviderUris.userUriBuilder(userId).appendPath("linkednotes").appendPath(noteGuid).appendPath("content");
            return NoteProviderUris.buildPathUri(path, contentHash, mobilizedVersion, checkAvailability, contentClassOnly);
        }
    }

    public static final class LinkedResources {
        public static final Uri linkedResources = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "linkedresources");
        /** The same uri under the names that callers use. */
        public static final Uri uri = linkedResources, CONTENT_URI = linkedResources;
    }

    public static final class LinkedResourceAppData {
        public static final Uri linkedResourceAppData = Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "linkedresourceappdata");
        /** The same uri under the names that callers use. */
        public static final Uri uri = linkedResourceAppData;
    }

    public static class SnippetColumns {

        /**
         * Query results with this projection put snippet at index 0, thumb_mime_type at 1 and
         * column_resource_count at 2.
         */
        public static final String[] columns = new String[]{
                "snippet",
                "thumb_mime_type",
                "column_resource_count"
        };
    }

    public static class ImageColumns {

        /**
         * Index order for this projection: width 0, height 1, pixel_bytes 2, format 3.
         */
        public static final String[] columns = new String[]{
                "width",
                "height",
                "pixel_bytes",
                "format"
        };
    }

    /**
     * Each call returns a new builder from buildUpon, so callers can append without touching
     * contentAuthorityUri. Math.abs makes 4 and -4 give the same user/4 segment; Integer.MIN_VALUE
     * has no positive int and stays negative, giving user/-2147483648.
     */
    public static Uri.Builder userUriBuilder(int userId) {
        return NoteProviderUris.contentAuthorityUri.buildUpon().appendPath("user").appendPath(String.valueOf(Math.abs(userId)));
    }

    /**
     * isLinked picks the linked or personal family, then inactive picks the inactive child: (true,
     * true) gives linkednotes/inactive, (false, true) linkednotes, (true, false) notes/inactive
     * and (false, false) notes.
     */
    public static Uri noteUriFor(boolean inactive, boolean isLinked) {
        if (isLinked) {
            return inactive ? NoteProviderUris.LinkedNotes.inactiveLinkedNotes : NoteProviderUris.LinkedNotes.linkedNotes;
        } else {
            return inactive ? NoteProviderUris.Notes.inactiveNotes : NoteProviderUris.Notes.notes;
        }
    }

    public static int parseUserId(Uri uri) {
        if (uri == null) {
            return -1;
        }
        String scheme = uri.getScheme();
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return -1;
        }
        String authority = uri.getAuthority();
        if (!"com.obnevio.voicenote.yinxiangprovider".equals(authority)) {
            return -1;
        }
        List<String> pathSegments = uri.getPathSegments();
        // Checked before get(1), so a path of just user, or an empty path, returns -1 instead of
        // throwing IndexOutOfBoundsException.
        if (pathSegments.size() < 2) {
            return -1;
        }
        if (!"user".equals(pathSegments.get(0))) {
            return -1;
        }
        try {
            // parseInt accepts a leading sign, so user/-3 gives -3. It rejects values outside int
            // range, such as 2147483648, which then fall to -1 in the catch.
            return Integer.parseInt(pathSegments.get(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static Uri withUserId(Uri uri, int userId) {
        if (parseUserId(uri) == -1 && "com.obnevio.voicenote.yinxiangprovider".equals(uri.getAuthority())) {
            Uri.Builder builder = userUriBuilder(userId);
            List<String> segments = uri.getPathSegments();
            // getPathSegments returns decoded segments and appendPath encodes them again, so
            // escaped characters keep their meaning after the copy.
            for (String segment : segments) {
                builder.appendPath(segment);
            }
            // A new uri is built, so the caller's uri object is left as it was; only the returned
            // uri carries the prefix.
            uri = builder.build();
        }
        return uri;
    }

    /**
     * Undoes withUserId for uris with a parsable id: the first two segments, user and the id, are
     * skipped and the rest are copied onto the bare authority, so .../user/3/notes/g becomes
     * .../notes/g. Query and fragment are not copied. A uri that does not parse, including one
     * with another authority, is returned unchanged.
     */
    public static Uri stripUserId(Uri uri) {
        if (parseUserId(uri) == -1) {
            return uri;
        } else {
            List<String> pathSegments = uri.getPathSegments();
            Uri.Builder b = NoteProviderUris.contentAuthorityUri.buildUpon();
            // Starts at index 2, past user and the id that parseUserId has already confirmed are
            // there.
            for (int i = 2; i < pathSegments.size(); i++) {
                b.appendPath(pathSegments.get(i));
            }
            return b.build();
        }
    }
}
