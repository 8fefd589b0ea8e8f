/*
 * Synchronous Thrift client for the note store. Each public call builds its arguments, either with
 * Args or with a dedicated args struct whose write method is passed as the step. It then sends the
 * arguments through send and reads the reply through receive into a result holder. A shared
 * pattern follows: return the value if the reply carried one, otherwise throw the first exception
 * it carried, otherwise fail with a missing-result error. Both protocols and seqId are shared by
 * every call, so each send must be matched by its receive before the next send.
 */
package com.evernote.sharing2;

import com.evernote.account.Contact;
import com.evernote.account.EnhancedNoteContent;
import com.evernote.account.ItemMeta;
import com.evernote.account.ItemRef;
import com.evernote.account.Note;
import com.evernote.account.NoteResource;
import com.evernote.account.PathSampler;
import com.evernote.account.RecipientSettings;
import com.evernote.account.SharedNotebook;
import com.evernote.account.Tag;
import com.evernote.api.share.NotebookSyncState;
import com.evernote.api.share.SharedNotebookSpec;
import com.evernote.auth.BlobValue;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.edam.notestore.NoteCounts;
import com.evernote.edam.notestore.NoteEmailRequest;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataSpec;
import com.evernote.edam.notestore.RelatedQuery;
import com.evernote.edam.notestore.RelatedResultSpec;
import com.evernote.edam.notestore.SearchSuggestionQuery;
import com.evernote.edam.notestore.SearchSuggestionResult;
import com.evernote.edam.notestore.SyncMetricsOptions;
import com.evernote.edam.notestore.UpdateNoteIfUsnResult;
import com.evernote.edam.sharing2.NoteMetadataRequest;
import com.evernote.edam.sharing2.SharedNote;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.notestore.NoteResultSpec;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client for the note store service. Each call writes one request message (type 1) and reads back
 * its reply; a reply of type 3 carries an application exception. Calls on one instance must not
 * overlap, since each reads the reply of the request it has just written.
 *
 * <p>Where the service's argument and result structs exist in this package they are used; the
 * other calls write their arguments with {@link Args} and read their result with {@link Result}.
 */
public class NoteStoreClient implements TServiceClient {
    /**
     * Replies are read from this protocol; only receive uses it.
     */
    protected TProtocol inputProtocol;
    /**
     * Requests are written to this protocol, and send flushes its transport after each message.
     */
    protected TProtocol outputProtocol;
    /** Incremented before each request; a reply must carry the id of the request just sent. */
    protected int seqId;

    /**
     * seqId starts at 0, so the first request on a new client carries id 1.
     */
    public NoteStoreClient(TProtocol iprot, TProtocol oprot) {
        this.inputProtocol = iprot;
        this.outputProtocol = oprot;
    }

    @Override
    public TProtocol getOutputProtocol() {
        return this.outputProtocol;
    }

    public TProtocol getInputProtocol() {
        return this.inputProtocol;
    }

    // Notes

    public Note getNote(String authenticationToken, String guid, boolean withContent, boolean withResourcesData,
            boolean withResourcesRecognition, boolean withResourcesAlternateData) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // Fields are added in id order 1 to 6. The four booleans are always written, while a null
        // token or guid is left out, so a null guid sends fields 1, 3, 4, 5 and 6.
        send("getNote", new Args("getNote").string(1, "authenticationToken", authenticationToken).string(2, "guid", guid)
                .bool(3, "withContent", withContent).bool(4, "withResourcesData", withResourcesData)
                .bool(5, "withResourcesRecognition", withResourcesRecognition)
                .bool(6, "withResourcesAlternateData", withResourcesAlternateData));
        // Every Note-returning call ends here: the Note if present, otherwise the first exception
        // in the reply.
        return receiveNote("getNote");
    }

    public Note getNoteWithResultSpec(String authenticationToken, String guid, NoteResultSpec resultSpec) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // The result spec is passed as its own write method. A null spec leaves field 3 out
        // instead of writing an empty struct.
        send("getNoteWithResultSpec", new Args("getNoteWithResultSpec").string(1, "authenticationToken", authenticationToken)
                .string(2, "guid", guid).struct(3, "resultSpec", resultSpec == null ? null : resultSpec::write));
        return receiveNote("getNoteWithResultSpec");
    }

    public Note createNote(String authenticationToken, Note note) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("createNote", new Args("createNote").string(1, "authenticationToken", authenticationToken)
                .struct(2, "note", note == null ? null : note::write));
        return receiveNote("createNote");
    }

    public Note createNoteForCOS(String authenticationToken, Note note) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // The args struct is built when the method reference is evaluated, before send writes the
        // message header. Its write then runs inside the message as the arguments step.
        send("createNoteForCOS", new CreateNoteForCosArgs(authenticationToken, note)::write);
        return receiveNote("createNoteForCOS");
    }

    public Note updateNote(String authenticationToken, Note note) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("updateNote", new UpdateNoteArgs(authenticationToken, note)::write);
        return receiveNote("updateNote");
    }

    public Note copyNote(String authenticationToken, String noteGuid, String toNotebookGuid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("copyNote", new CopyNoteArgs(authenticationToken, noteGuid, toNotebookGuid)::write);
        return receiveNote("copyNote");
    }

    public UpdateNoteIfUsnResult updateNoteIfUsnMatches(String authenticationToken, Note note) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("updateNoteIfUsnMatches", new Args("updateNoteIfUsnMatches").string(1, "authenticationToken", authenticationToken)
                .struct(2, "note", note == null ? null : note::write));
        // The value arrives in field 0 as a struct and is read into a fresh UpdateNoteIfUsnResult.
        // A reply without field 0 and without any exception becomes a missing-result error.
        return receive("updateNoteIfUsnMatches", new Result<UpdateNoteIfUsnResult>(TType.STRUCT, p -> {
            UpdateNoteIfUsnResult r = new UpdateNoteIfUsnResult();
            r.read(p);
            return r;
        }));
    }

    public int expungeNote(String authenticationToken, String guid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("expungeNote", new Args("expungeNote").string(1, "authenticationToken", authenticationToken).string(2, "guid", guid));
        // The count comes from field 0. A real 0 is told apart from an absent value by the
        // reader's set flag, not by the number.
        return receiveCount("expungeNote");
    }

    public int expungeNotes(String authenticationToken, List<String> noteGuids) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // The guids go out as a list of strings in field 2; a null list leaves the field out.
        send("expungeNotes", new Args("expungeNotes").string(1, "authenticationToken", authenticationToken)
                .strings(2, "noteGuids", noteGuids));
        return receiveCount("expungeNotes");
    }

    public int expungeInactiveNotes(String authenticationToken) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("expungeInactiveNotes", new Args("expungeInactiveNotes").string(1, "authenticationToken", authenticationToken));
        return receiveCount("expungeInactiveNotes");
    }

    public void emailNote(String authenticationToken, NoteEmailRequest parameters) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("emailNote", new EmailNoteArgs(authenticationToken, parameters)::write);
        // The reply is void, so only the exceptions it carries matter, and none at all means
        // success.
        receiveVoid("emailNote");
    }

    public String shareNote(String authenticationToken, String guid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("shareNote", new Args("shareNote").string(1, "authenticationToken", authenticationToken).string(2, "guid", guid));
        // The value is checked before any exception, so a reply holding both returns the value.
        StringResultReader result = new StringResultReader(this);
        receive("shareNote", result::read);
        if (result.value != null) {
            return result.value;
        }
        // throwFirst always throws when it is given a method name, so the return below only
        // satisfies the compiler.
        throwFirst("shareNote", result.userException, result.notFoundException, result.otherException);
        return null;
    }

    /**
     * Shares the note with the template's recipients (contacts or a message thread) at its
     * privilege, creating or updating their shares; the notes shared come back as references.
     */
    public List<ItemRef> shareNote(String authenticationToken, SharedNoteTemplate shareTemplate) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("createOrUpdateSharedNotes", new Args("createOrUpdateSharedNotes").string(1, "authenticationToken", authenticationToken)
                .struct(2, "shareTemplate", shareTemplate == null ? null : shareTemplate::write));
        // Field 0 is a list of ItemRef structs; readList creates each one empty and fills it with
        // ItemRef.read.
        return receive("createOrUpdateSharedNotes", new Result<List<ItemRef>>(TType.LIST, p -> readList(p, ItemRef::new, ItemRef::read)));
    }

    /** The note's content as the spec asks for it: its ENML and/or its real-time-editing document. */
    public EnhancedNoteContent getEnhancedNoteContent(String authenticationToken, PathSampler spec) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getEnhancedNoteContent", new Args("getEnhancedNoteContent").string(1, "authenticationToken", authenticationToken)
                .struct(2, "spec", spec == null ? null : spec::write));
        return receive("getEnhancedNoteContent", new Result<EnhancedNoteContent>(TType.STRUCT, p -> {
            EnhancedNoteContent r = new EnhancedNoteContent();
            r.read(p);
            return r;
        }));
    }

    public void stopSharingNote(String authenticationToken, String guid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("stopSharingNote", new Args("stopSharingNote").string(1, "authenticationToken", authenticationToken).string(2, "guid", guid));
        receiveVoid("stopSharingNote");
    }

    public SharedNote getSharedNote(String authenticationToken, String noteGuid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getSharedNote", new Args("getSharedNote").string(1, "authenticationToken", authenticationToken).string(2, "noteGuid", noteGuid));
        return receive("getSharedNote", new Result<SharedNote>(TType.STRUCT, p -> {
            SharedNote r = new SharedNote();
            r.read(p);
            return r;
        }));
    }

    public NoteMetadata getNoteMetadata(String authenticationToken, NoteMetadataRequest request) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getNoteMetadata", new Args("getNoteMetadata").string(1, "authenticationToken", authenticationToken)
                .struct(2, "request", request == null ? null : request::write));
        // The request struct goes in field 2, and the NoteMetadata comes back in field 0 through
        // the generic Result.
        return receive("getNoteMetadata", new Result<NoteMetadata>(TType.STRUCT, p -> {
            NoteMetadata r = new NoteMetadata();
            r.read(p);
            return r;
        }));
    }

    // Edit locks

    public NoteLockStatus getNoteLockStatus(String authenticationToken, String noteGuid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getNoteLockStatus", new GetNoteLockStatusArgs(authenticationToken, noteGuid)::write);
        // The three lock calls share the generic Result path: a NoteLockStatus struct in field 0,
        // or one of three exceptions.
        return receiveLockStatus("getNoteLockStatus");
    }

    public NoteLockStatus acquireNoteLock(String authenticationToken, String noteGuid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("acquireNoteLock", new AcquireNoteLockArgs(authenticationToken, noteGuid)::write);
        return receiveLockStatus("acquireNoteLock");
    }

    public NoteLockStatus releaseNoteLock(String authenticationToken, String noteGuid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("releaseNoteLock", new ReleaseNoteLockArgs(authenticationToken, noteGuid)::write);
        return receiveLockStatus("releaseNoteLock");
    }

    /** The text snippets (at most maxSnippetLength characters each) of the given notes, by note guid. */
    public Map<String, String> getNoteSnippets(String authenticationToken, List<String> noteGuids, int maxSnippetLength) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getNoteSnippets", new Args("getNoteSnippets").string(1, "authenticationToken", authenticationToken)
                .strings(2, "noteGuids", noteGuids).i32(3, "maxSnippetLength", maxSnippetLength));
        // Field 0 is read only if its type is MAP. Any other type is skipped, and the call then
        // ends in a missing-result error unless an exception was set.
        return receive("getNoteSnippets", new Result<Map<String, String>>(TType.MAP, p -> {
            TMap map = p.readMapBegin();
            // Twice the entry count, so the default load factor never forces a resize while the
            // map is filled.
            Map<String, String> snippets = new java.util.HashMap<String, String>(2 * map.size);
            for (int i = 0; i < map.size; ++i) {
                // The key is read before the value, matching the wire order of each map entry. If
                // a guid repeats, the snippet read last is kept.
                String guid = p.readString();
                snippets.put(guid, p.readString());
            }
            p.readMapEnd();
            return snippets;
        }));
    }

    // Searches

    public NoteList findNotes(String authenticationToken, NoteFilter filter, int offset, int maxNotes) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // offset and maxNotes are always sent as fields 3 and 4, even when 0, while a null filter
        // leaves field 2 out.
        send("findNotes", new Args("findNotes").string(1, "authenticationToken", authenticationToken)
                .struct(2, "filter", filter == null ? null : filter::write).i32(3, "offset", offset).i32(4, "maxNotes", maxNotes));
        return receive("findNotes", new Result<NoteList>(TType.STRUCT, p -> {
            NoteList r = new NoteList();
            r.read(p);
            return r;
        }));
    }

    public NotesMetadataList findNotesMetadata(String authenticationToken, NoteFilter filter, int offset, int maxNotes,
            NotesMetadataSpec resultSpec) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("findNotesMetadata", new Args("findNotesMetadata").string(1, "authenticationToken", authenticationToken)
                .struct(2, "filter", filter == null ? null : filter::write).i32(3, "offset", offset).i32(4, "maxNotes", maxNotes)
                .struct(5, "resultSpec", resultSpec == null ? null : resultSpec::write));
        return receive("findNotesMetadata", new Result<NotesMetadataList>(TType.STRUCT, p -> {
            NotesMetadataList r = new NotesMetadataList();
            r.read(p);
            return r;
        }));
    }

    public NoteCounts findNoteCounts(String authenticationToken, NoteFilter filter, boolean withTrash) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // withTrash is always sent as field 3 because booleans are never omitted; a null filter is
        // left out.
        send("findNoteCounts", new Args("findNoteCounts").string(1, "authenticationToken", authenticationToken)
                .struct(2, "filter", filter == null ? null : filter::write).bool(3, "withTrash", withTrash));
        return receive("findNoteCounts", new Result<NoteCounts>(TType.STRUCT, p -> {
            NoteCounts r = new NoteCounts();
            r.read(p);
            return r;
        }));
    }

    public RelatedResult findRelated(String authenticationToken, RelatedQuery query, RelatedResultSpec resultSpec) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("findRelated", new FindRelatedArgs(authenticationToken, query, resultSpec)::write);
        // This reply has its own reader. Its value field is returned if set; otherwise its three
        // exception fields go to throwFirst in the order shown below.
        SearchFilterReader result = new SearchFilterReader(this);
        receive("findRelated", result::read33);
        if (result.suggestion != null) {
            return result.suggestion;
        }
        throwFirst("findRelated", result.query, result.range, result.sort);
        return null;
    }

    public SearchSuggestionResult findSearchSuggestions(String authenticationToken, SearchSuggestionQuery query,
            SearchSuggestionResultSpec resultSpec) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("findSearchSuggestions", new Args("findSearchSuggestions").string(1, "authenticationToken", authenticationToken)
                .struct(2, "query", query == null ? null : query::write).struct(3, "resultSpec", resultSpec == null ? null : resultSpec::write));
        return receive("findSearchSuggestions", new Result<SearchSuggestionResult>(TType.STRUCT, p -> {
            SearchSuggestionResult r = new SearchSuggestionResult();
            r.read(p);
            return r;
        }));
    }

    public List<Contact> findContacts(String authenticationToken, ContactsQuery query) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("findContacts", new FindContactsArgs(authenticationToken, query)::write);
        // No not-found exception applies to this call. Null fills that slot, so only the user and
        // system exceptions can be thrown.
        ListResultEnvelope result = new ListResultEnvelope(this);
        receive("findContacts", result::read);
        if (result.success != null) {
            return result.success;
        }
        throwFirst("findContacts", result.userException, null, result.systemException);
        return null;
    }

    public List<TimeZone> findTimeZones(String authenticationToken, TimeZoneSpec timeZoneSpec, int maxTimeZones) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("findTimeZones", new FindTimeZonesArgs(authenticationToken, timeZoneSpec, maxTimeZones)::write);
        // Each list element is a fresh TimeZone filled in place by TimeZone.read.
        return receive("findTimeZones", new Result<List<TimeZone>>(TType.LIST, p -> readList(p, () -> new TimeZone(), TimeZone::read)));
    }

    /** Sends the search log's record of one search. */
    public LogResponse sendLogRequest(String authenticationToken, LogRequest logRequest) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("sendLogRequest", new Args("sendLogRequest").string(1, "authenticationToken", authenticationToken)
                .struct(2, "logRequest", logRequest == null ? null : logRequest::write));
        return receive("sendLogRequest", new Result<LogResponse>(TType.STRUCT, p -> {
            LogResponse r = new LogResponse();
            r.read(p);
            return r;
        }));
    }

    // Notebooks

    public List<ItemMeta> listNotebooks(String authenticationToken) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("listNotebooks", new Args("listNotebooks").string(1, "authenticationToken", authenticationToken));
        // The notebooks come back as a list of ItemMeta structs, each created and then read by
        // readList.
        return receive("listNotebooks", new Result<List<ItemMeta>>(TType.LIST, p -> readList(p, () -> new ItemMeta(), ItemMeta::read)));
    }

    public ItemMeta getNotebook(String authenticationToken, String guid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getNotebook", new Args("getNotebook").string(1, "authenticationToken", authenticationToken).string(2, "guid", guid));
        // This builds a new generic Result whose field 0 is one ItemMeta struct.
        return receive("getNotebook", notebookResult());
    }

    public ItemMeta getDefaultNotebook(String authenticationToken) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getDefaultNotebook", new Args("getDefaultNotebook").string(1, "authenticationToken", authenticationToken));
        return receive("getDefaultNotebook", notebookResult());
    }

    public ItemMeta getUserNotebook(String authenticationToken) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getUserNotebook", new GetUserNotebookArgs(authenticationToken)::write);
        // Unlike getNotebook, this reply goes through receiveNotebook's reader, which passes no
        // not-found exception.
        return receiveNotebook("getUserNotebook");
    }

    public ItemMeta getPublicNotebook(int userId, String publicUri) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // No token is sent here; the notebook is found from the user id and public URI alone, in
        // fields 1 and 2.
        send("getPublicNotebook", new Args("getPublicNotebook").i32(1, "userId", userId).string(2, "publicUri", publicUri));
        return receive("getPublicNotebook", notebookResult());
    }

    public int expungeNotebook(String authenticationToken, String guid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // A dedicated args struct is used, but the reply goes through the same count reader as the
        // other expunge calls.
        send("expungeNotebook", new ExpungeNotebookArgs(authenticationToken, guid)::write);
        return receiveCount("expungeNotebook");
    }

    public ItemMeta createNotebook(String authenticationToken, ItemMeta notebook) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("createNotebook", new Args("createNotebook").string(1, "authenticationToken", authenticationToken)
                .struct(2, "notebook", notebook == null ? null : notebook::write));
        return receive("createNotebook", notebookResult());
    }

    public int updateNotebook(String authenticationToken, ItemMeta notebook) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("updateNotebook", new Args("updateNotebook").string(1, "authenticationToken", authenticationToken)
                .struct(2, "notebook", notebook == null ? null : notebook::write));
        return receiveCount("updateNotebook");
    }

    public ItemMeta setNotebookRecipientSettings(String authenticationToken, String notebookGuid, RecipientSettings recipientSettings) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("setNotebookRecipientSettings", new SetNotebookRecipientSettingsArgs(authenticationToken, notebookGuid, recipientSettings)::write);
        return receiveNotebook("setNotebookRecipientSettings");
    }

    public void setNotebookRestricted(String authenticationToken, String notebookGuid, boolean restricted) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("setNotebookRestricted", new Args("setNotebookRestricted").string(1, "authenticationToken", authenticationToken)
                .string(2, "notebookGuid", notebookGuid).bool(3, "restricted", restricted));
        receiveVoid("setNotebookRestricted");
    }

    public SearchHint getNotebookSharingSettings(String authenticationToken, String notebookGuid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getNotebookSharingSettings", new Args("getNotebookSharingSettings").string(1, "authenticationToken", authenticationToken)
                .string(2, "notebookGuid", notebookGuid));
        SearchSpecReader result = new SearchSpecReader(this);
        receive("getNotebookSharingSettings", result::read34);
        if (result.hint != null) {
            return result.hint;
        }
        throwFirst("getNotebookSharingSettings", result.query, result.range, result.sort);
        return null;
    }

    public ChatEventListener manageNotebookShares(String authenticationToken, SharedNotebookSpec parameters) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // The sharing parameters are sent as a struct in field 2, and field 0 of the reply is read
        // as a ChatEventListener.
        send("manageNotebookShares", new Args("manageNotebookShares").string(1, "authenticationToken", authenticationToken)
                .struct(2, "parameters", parameters == null ? null : parameters::write));
        return receive("manageNotebookShares", new Result<ChatEventListener>(TType.STRUCT, p -> {
            ChatEventListener r = new ChatEventListener();
            r.read(p);
            return r;
        }));
    }

    public ShareRestrictions getInvitationRestrictions(String authenticationToken, String notebookGuid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getInvitationRestrictions", new Args("getInvitationRestrictions").string(1, "authenticationToken", authenticationToken)
                .string(2, "notebookGuid", notebookGuid));
        return receive("getInvitationRestrictions", new Result<ShareRestrictions>(TType.STRUCT, p -> {
            ShareRestrictions r = new ShareRestrictions();
            r.read(p);
            return r;
        }));
    }

    public NotebookSyncState fetchSyncState(String authenticationToken, NotebookShareTemplate shareTemplate) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("fetchSyncState", new Args("fetchSyncState").string(1, "authenticationToken", authenticationToken)
                .struct(2, "shareTemplate", shareTemplate == null ? null : shareTemplate::write));
        return receive("fetchSyncState", new Result<NotebookSyncState>(TType.STRUCT, p -> {
            NotebookSyncState r = new NotebookSyncState();
            r.read(p);
            return r;
        }));
    }

    // Linked and shared notebooks

    public BlobValue authenticateToSharedNotebook(String shareKeyOrGlobalId, String authenticationToken) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // The share key is field 1 and the token field 2, the reverse of most calls, where the
        // token is field 1.
        send("authenticateToSharedNotebook", new Args("authenticateToSharedNotebook").string(1, "shareKeyOrGlobalId", shareKeyOrGlobalId)
                .string(2, "authenticationToken", authenticationToken));
        return receiveAuthentication("authenticateToSharedNotebook");
    }

    public BlobValue authenticateToSharedNote(String guid, String noteKey, String authenticationToken) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // Three string fields are sent, and any one that is null is left out of the request.
        send("authenticateToSharedNote", new Args("authenticateToSharedNote").string(1, "guid", guid).string(2, "noteKey", noteKey)
                .string(3, "authenticationToken", authenticationToken));
        return receiveAuthentication("authenticateToSharedNote");
    }

    public SharedNotebook getSharedNotebookByAuth(String authenticationToken) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getSharedNotebookByAuth", new GetSharedNotebookByAuthArgs(authenticationToken)::write);
        return receiveSharedNotebook("getSharedNotebookByAuth");
    }

    public SharedNotebook createLinkedNotebook(String authenticationToken, SharedNotebook linkedNotebook) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("createLinkedNotebook", new Args("createLinkedNotebook").string(1, "authenticationToken", authenticationToken)
                .struct(2, "linkedNotebook", linkedNotebook == null ? null : linkedNotebook::write));
        return receiveSharedNotebook("createLinkedNotebook");
    }

    public int expungeLinkedNotebook(String authenticationToken, String guid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("expungeLinkedNotebook", new Args("expungeLinkedNotebook").string(1, "authenticationToken", authenticationToken).string(2, "guid", guid));
        return receiveCount("expungeLinkedNotebook");
    }

    public List<SharedNotebook> listLinkedNotebooks(String authenticationToken) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("listLinkedNotebooks", new ListLinkedNotebooksArgs(authenticationToken)::write);
        return receiveSharedNotebooks("listLinkedNotebooks");
    }

    public List<SharedNotebook> listSharedNotebooks(String authenticationToken) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("listSharedNotebooks", new Args("listSharedNotebooks").string(1, "authenticationToken", authenticationToken));
        return receiveSharedNotebooks("listSharedNotebooks");
    }

    // Tags

    public Tag getTag(String authenticationToken, String guid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getTag", new Args("getTag").string(1, "authenticationToken", authenticationToken).string(2, "guid", guid));
        return receive("getTag", tagResult());
    }

    public Tag createTag(String authenticationToken, Tag tag) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("createTag", new Args("createTag").string(1, "authenticationToken", authenticationToken)
                .struct(2, "tag", tag == null ? null : tag::write));
        return receive("createTag", tagResult());
    }

    public int updateTag(String authenticationToken, Tag tag) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("updateTag", new Args("updateTag").string(1, "authenticationToken", authenticationToken)
                .struct(2, "tag", tag == null ? null : tag::write));
        return receiveCount("updateTag");
    }

    public int expungeTag(String authenticationToken, String guid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("expungeTag", new ExpungeTagArgs(authenticationToken, guid)::write);
        return receiveCount("expungeTag");
    }

    // Resources

    public NoteResource getResourceByHash(String authenticationToken, String noteGuid, byte[] contentHash, boolean withData,
            boolean withRecognition, boolean withAlternateData) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // The hash is written in field 3 as binary, under the STRING wire type that Thrift uses
        // for binary data.
        send("getResourceByHash", new Args("getResourceByHash").string(1, "authenticationToken", authenticationToken)
                .string(2, "noteGuid", noteGuid).binary(3, "contentHash", contentHash).bool(4, "withData", withData)
                .bool(5, "withRecognition", withRecognition).bool(6, "withAlternateData", withAlternateData));
        return receive("getResourceByHash", new Result<NoteResource>(TType.STRUCT, p -> {
            NoteResource r = new NoteResource();
            r.read(p);
            return r;
        }));
    }

    public byte[] getResourceRecognition(String authenticationToken, String guid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getResourceRecognition", new GetResourceRecognitionArgs(authenticationToken, guid)::write);
        BinaryPayloadSpec result = new BinaryPayloadSpec(this);
        receive("getResourceRecognition", result::read);
        if (result.payload != null) {
            return result.payload;
        }
        // The exceptions are passed in the order user, not-found and decode failure, which is the
        // order throwFirst checks.
        throwFirst("getResourceRecognition", result.appFeedbackInfo, result.edamNotFoundException, result.contentDecodeException);
        return null;
    }

    public String getResourceSearchText(String authenticationToken, String guid) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getResourceSearchText", new Args("getResourceSearchText").string(1, "authenticationToken", authenticationToken).string(2, "guid", guid));
        return receiveString("getResourceSearchText");
    }

    public String getResourceApplicationDataEntry(String authenticationToken, String guid, String key) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getResourceApplicationDataEntry", new Args("getResourceApplicationDataEntry").string(1, "authenticationToken", authenticationToken)
                .string(2, "guid", guid).string(3, "key", key));
        return receiveString("getResourceApplicationDataEntry");
    }

    // Sync state and account settings

    public SyncConfig getSyncState(String authenticationToken) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getSyncState", new Args("getSyncState").string(1, "authenticationToken", authenticationToken));
        // Both sync-state calls read their reply through receiveSyncState's reader.
        return receiveSyncState("getSyncState");
    }

    /** What changed in the account after afterUSN (at most maxEntries items), as the filter asks for it. */
    public SyncChunk getFilteredSyncChunk(String authenticationToken, int afterUSN, int maxEntries, SyncChunkFilter filter) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getFilteredSyncChunk", new Args("getFilteredSyncChunk").string(1, "authenticationToken", authenticationToken)
                .i32(2, "afterUSN", afterUSN).i32(3, "maxEntries", maxEntries).struct(4, "filter", filter == null ? null : filter::write));
        // A new generic Result is built per call, with field 0 holding one SyncChunk struct.
        return receive("getFilteredSyncChunk", syncChunkResult());
    }

    /** What changed in the linked notebook after afterUSN, read with the token of the notebook's own store. */
    public SyncChunk getLinkedNotebookSyncChunk(String authenticationToken, SharedNotebook linkedNotebook, int afterUSN, int maxEntries,
            boolean fullSyncOnly) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // afterUSN, maxEntries and fullSyncOnly are primitives, so the dedicated args struct
        // always receives them.
        send("getLinkedNotebookSyncChunk", new GetLinkedNotebookSyncChunkArgs(authenticationToken, linkedNotebook, afterUSN, maxEntries,
                fullSyncOnly)::write);
        return receive("getLinkedNotebookSyncChunk", syncChunkResult());
    }

    public SyncConfig getSyncStateWithMetrics(String authenticationToken, SyncMetricsOptions clientMetrics) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getSyncStateWithMetrics", new Args("getSyncStateWithMetrics").string(1, "authenticationToken", authenticationToken)
                .struct(2, "clientMetrics", clientMetrics == null ? null : clientMetrics::write));
        return receiveSyncState("getSyncStateWithMetrics");
    }

    /** The user's stored preferences of the given names. */
    public Preferences getPreferences(String authenticationToken, List<String> preferenceNames) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("getPreferences", new GetPreferencesArgs(authenticationToken, preferenceNames)::write);
        ObjectResultEnvelope result = new ObjectResultEnvelope(this);
        receive("getPreferences", result::read);
        if (result.success != null) {
            return result.success;
        }
        // No not-found exception applies to this call; throwFirst passes over the null in that
        // slot.
        throwFirst("getPreferences", result.userException, null, result.systemException);
        return null;
    }

    public void updateUserSetting(String authenticationToken, NotebookPreference setting, String value) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        send("updateUserSetting", new UpdateUserSettingArgs(authenticationToken, setting, value)::write);
        receiveVoid("updateUserSetting");
    }

    /** Stores the given preferences (each a name and its values) and returns the preferences' new update count. */
    public int updatePreferences(String authenticationToken, Map<String, List<String>> preferencesToUpdate) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // Field 2 is written by a custom step because it is a map of lists. A null map leaves the
        // field out, but every entry's list must be non-null, since writeStrings reads its size.
        send("updatePreferences", new Args("updatePreferences").string(1, "authenticationToken", authenticationToken)
                .field(2, "preferencesToUpdate", TType.MAP, preferencesToUpdate == null ? null : p -> {
                    // The map header declares STRING keys, LIST values and the entry count.
                    p.writeMapBegin(new TMap(TType.STRING, TType.LIST, preferencesToUpdate.size()));
                    for (Map.Entry<String, List<String>> e : preferencesToUpdate.entrySet()) {
                        p.writeString(e.getKey());
                        // Each value is written as a nested string list directly after its key.
                        writeStrings(p, e.getValue());
                    }
                    p.writeMapEnd();
                }));
        return receiveCount("updatePreferences");
    }

    // Replies read with the tree's result structs

    private Note receiveNote(String method) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // A Note reply is read into a dedicated envelope, whose success field is returned when
        // present.
        ObjectResultEnvelopeWithNotFound result = new ObjectResultEnvelopeWithNotFound(this);
        receive(method, result::read);
        if (result.success != null) {
            return result.success;
        }
        throwFirst(method, result.userException, result.systemException, result.notFoundException);
        return null;
    }

    private ItemMeta receiveNotebook(String method) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        SearchSortReader result = new SearchSortReader(this);
        receive(method, result::read35);
        if (result.meta != null) {
            return result.meta;
        }
        throwFirst(method, result.query, null, result.sort);
        return null;
    }

    /**
     * Count replies rely on a set flag instead of null, because 0 is a valid count.
     */
    private int receiveCount(String method) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        ShareCountResult result = new ShareCountResult(this);
        receive(method, result::read);
        if (result.isSetCount()) {
            return result.count;
        }
        throwFirst(method, result.userException, result.notFoundException, result.otherException);
        // This line is never reached, because throwFirst with a method name always throws; the int
        // return type still needs a value.
        return 0;
    }

    private String receiveString(String method) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // This uses the same reader type as shareNote, for any call whose field 0 is a string.
        StringResultReader result = new StringResultReader(this);
        receive(method, result::read);
        if (result.value != null) {
            return result.value;
        }
        throwFirst(method, result.userException, result.notFoundException, result.otherException);
        return null;
    }

    private SyncConfig receiveSyncState(String method) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        UserResultReader result = new UserResultReader(this);
        receive(method, result::read);
        if (result.result != null) {
            return result.result;
        }
        throwFirst(method, result.userException, result.notFoundException, result.otherException);
        return null;
    }

    private BlobValue receiveAuthentication(String method) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // If no blob value was read, the reader's three exception fields go to throwFirst in the
        // order shown.
        ValueUnion result = new ValueUnion(this);
        receive(method, result::read);
        if (result.blobValue != null) {
            return result.blobValue;
        }
        throwFirst(method, result.listRef, result.mapRef, result.setRef);
        return null;
    }

    private SharedNotebook receiveSharedNotebook(String method) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // Returns a single SharedNotebook, or the reader's exceptions in the order user,
        // not-found, other.
        ShareResultReader result = new ShareResultReader(this);
        receive(method, result::read);
        if (result.success != null) {
            return result.success;
        }
        throwFirst(method, result.userException, result.notFoundException, result.otherException);
        return null;
    }

    private List<SharedNotebook> receiveSharedNotebooks(String method) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // Returns a list of SharedNotebooks from a dedicated list envelope, which also carries a
        // not-found exception.
        ListResultEnvelopeWithNotFound result = new ListResultEnvelopeWithNotFound(this);
        receive(method, result::read);
        if (result.success != null) {
            return result.success;
        }
        throwFirst(method, result.userException, result.notFoundException, result.systemException);
        return null;
    }

    private NoteLockStatus receiveLockStatus(String method) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // A new Result is built for each call, because it holds the state of a single reply.
        return receive(method, new Result<NoteLockStatus>(TType.STRUCT, p -> {
            NoteLockStatus r = new NoteLockStatus();
            r.read(p);
            return r;
        }));
    }

    private void receiveVoid(String method) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // throwFirst gets null as the method, so a reply with no exception returns normally
        // instead of failing as a missing result.
        SearchOptionsReader result = new SearchOptionsReader(this);
        receive(method, result::read36);
        throwFirst(null, result.query, result.range, result.sort);
    }

    private static Result<ItemMeta> notebookResult() {
        return new Result<ItemMeta>(TType.STRUCT, p -> {
            ItemMeta r = new ItemMeta();
            r.read(p);
            return r;
        });
    }

    private static Result<SyncChunk> syncChunkResult() {
        return new Result<SyncChunk>(TType.STRUCT, p -> {
            SyncChunk r = new SyncChunk();
            r.read(p);
            return r;
        });
    }

    /**
     * This builds a new Result for each Tag call, so no reply's fields carry over into the next
     * one.
     */
    private static Result<Tag> tagResult() {
        return new Result<Tag>(TType.STRUCT, p -> {
            Tag r = new Tag();
            r.read(p);
            return r;
        });
    }

    /**
     * Throws the first declared exception that the reply carried. With none, a call that expects a
     * value (method not null) fails as an unknown result; a void call returns.
     */
    private static void throwFirst(String method, AppFeedbackInfo userException, EdamNotFoundException notFoundException,
            ContentDecodeException systemException) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        // The exceptions are checked in a fixed order: user, then not-found, then system. A reply
        // carrying several of them throws the user exception.
        if (userException != null) {
            throw userException;
        }
        if (notFoundException != null) {
            throw notFoundException;
        }
        if (systemException != null) {
            throw systemException;
        }
        // This is reached only when no exception was set. A value-returning call that got neither
        // a value nor an exception ends here.
        if (method != null) {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, method + " failed: unknown result");
        }
    }

    // Messages

    /** Writes one request: the message header, the arguments struct, and flushes it to the server. */
    protected void send(String method, ProtocolStep args) throws TException {
        // Pre-increment means the first call sends id 1 and the next sends 2; receive compares the
        // reply's id against this same field.
        this.outputProtocol.writeMessageBegin(new TMessage(method, TMessage.CALL, ++this.seqId));
        // Writes the arguments struct; with Args this means struct begin, each field, the stop
        // marker, then struct end.
        args.run(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        // The flush pushes the buffered message to the server before receive blocks waiting for
        // the reply.
        this.outputProtocol.getTransport().flush();
    }

    /**
     * Reads the reply to the request just sent into result. A reply of type 3 is thrown as the
     * application exception it carries; a reply with another id is refused before its body is read.
     */
    protected void receive(String method, ProtocolStep result) throws TException {
        TMessage msg = this.inputProtocol.readMessageBegin();
        // An exception reply is read and thrown before the id check, so its id is never compared.
        if (msg.type == TMessage.EXCEPTION) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            // The message is ended before throwing so that the input stream stays aligned for the
            // next reply.
            this.inputProtocol.readMessageEnd();
            throw x;
        }
        // A reply whose id differs from the last one sent is refused at once. Its body is not read
        // and readMessageEnd is not called.
        if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, method + " failed: out of sequence response");
        }
        // The result step reads the whole struct, and readMessageEnd runs only if that step
        // succeeds.
        result.run(this.inputProtocol);
        this.inputProtocol.readMessageEnd();
    }

    /**
     * This is the generic value path: read the reply into the Result, return its value if field 0
     * was read, and otherwise let throwFirst decide.
     */
    private <T> T receive(String method, Result<T> result) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
        receive(method, result::read);
        if (result.success != null) {
            return result.success;
        }
        // The Result's slots are passed as user, not-found and system, the order in which
        // throwFirst checks them.
        throwFirst(method, result.userException, result.notFoundException, result.systemException);
        return null;
    }

    /**
     * factory makes each empty element and reader fills it from the stream. A list header of size
     * 0 yields an empty ArrayList.
     */
    static <T> List<T> readList(TProtocol p, java.util.function.Supplier<T> factory, ElementReader<T> reader) throws TException {
        TList list = p.readListBegin();
        List<T> out = new ArrayList<T>(list.size);
        for (int i = 0; i < list.size; ++i) {
            T e = factory.get();
            reader.read(e, p);
            out.add(e);
        }
        p.readListEnd();
        return out;
    }

    static void writeStrings(TProtocol p, List<String> values) throws TException {
        // Writes a header with the STRING element type and the list size, then each string in list
        // order.
        p.writeListBegin(new TList(TType.STRING, values.size()));
        for (String s : values) {
            p.writeString(s);
        }
        p.writeListEnd();
    }

    /** One step over a protocol: writing a struct or value, or reading a whole struct. */
    protected interface ProtocolStep {
        void run(TProtocol protocol) throws TException;
    }

    /**
     * Reads and returns one value, and is used for field 0 of a Result.
     */
    interface ValueReader<T> {
        T read(TProtocol protocol) throws TException;
    }

    /**
     * Fills an element that already exists, so readList can pair a no-argument constructor with a
     * read method.
     */
    interface ElementReader<T> {
        void read(T element, TProtocol protocol) throws TException;
    }

    /**
     * The arguments struct of a call, "method_args": the fields given, in id order. A field whose
     * value is null is left out, as an unset field is.
     */
    static final class Args implements ProtocolStep {
        /**
         * Named after the method with "_args" added; for example, Args("getNote") writes the
         * struct getNote_args.
         */
        private final TStruct struct;
        /**
         * These lists are parallel: fields.get(i) is the header for values.get(i). field adds to
         * both together, so their sizes stay equal.
         */
        private final List<TField> fields = new ArrayList<TField>();
        private final List<ProtocolStep> values = new ArrayList<ProtocolStep>();

        Args(String method) {
            this.struct = new TStruct(method + "_args");
        }

        /**
         * A null value adds nothing, so that field is absent from the request. The builder returns
         * itself for chaining.
         */
        Args field(int id, String name, byte type, ProtocolStep value) {
            if (value != null) {
                this.fields.add(new TField(name, type, (short) id));
                this.values.add(value);
            }
            return this;
        }

        Args string(int id, String name, String value) {
            return field(id, name, TType.STRING, value == null ? null : p -> p.writeString(value));
        }

        Args binary(int id, String name, byte[] value) {
            return field(id, name, TType.STRING, value == null ? null : p -> p.writeBinary(value));
        }

        Args bool(int id, String name, boolean value) {
            // Primitives cannot be null, so bool and i32 fields are always written, even when
            // false or 0.
            return field(id, name, TType.BOOL, p -> p.writeBool(value));
        }

        Args i32(int id, String name, int value) {
            return field(id, name, TType.I32, p -> p.writeI32(value));
        }

        Args strings(int id, String name, List<String> value) {
            return field(id, name, TType.LIST, value == null ? null : p -> writeStrings(p, value));
        }

        /**
         * The value is a step that writes the struct, usually a method reference; a null step
         * omits the field.
         */
        Args struct(int id, String name, ProtocolStep value) {
            return field(id, name, TType.STRUCT, value);
        }

        /**
         * Fields are written in the order they were added, without sorting, so callers must add
         * them in id order.
         */
        @Override
        public void run(TProtocol oprot) throws TException {
            oprot.writeStructBegin(this.struct);
            for (int i = 0; i < this.fields.size(); i++) {
                oprot.writeFieldBegin(this.fields.get(i));
                this.values.get(i).run(oprot);
                oprot.writeFieldEnd();
            }
            // The stop marker tells the reader that no more fields follow in this struct.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * The result struct of a call: field 0 the value (read only when its type matches), fields 1 to
     * 3 the service's user, system and not-found exceptions, as the tree's result readers take
     * them. Other fields are skipped.
     */
    static final class Result<T> {
        /**
         * Field 0 is read as the value only if it has this wire type, such as STRUCT or LIST.
         */
        private final byte type;
        private final ValueReader<T> reader;
        /**
         * This stays null when field 0 was absent or had another type, and callers treat null as
         * "no value".
         */
        T success;
        AppFeedbackInfo userException;
        EdamNotFoundException notFoundException;
        ContentDecodeException systemException;

        Result(byte type, ValueReader<T> reader) {
            this.type = type;
            this.reader = reader;
        }

        void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                }
                // A field 0 of an unexpected type falls through to skip, so the call ends in a
                // missing-result error unless an exception was set.
                if (field.id == 0 && field.type == this.type) {
                    this.success = this.reader.read(iprot);
                } else if (field.id == 1 && field.type == TType.STRUCT) {
                    this.userException = new AppFeedbackInfo();
                    this.userException.read(iprot);
                } else if (field.id == 2 && field.type == TType.STRUCT) {
                    this.systemException = new ContentDecodeException();
                    this.systemException.read(iprot);
                } else if (field.id == 3 && field.type == TType.STRUCT) {
                    this.notFoundException = new EdamNotFoundException();
                    this.notFoundException.read(iprot);
                } else {
                    // Unknown ids and exception fields that are not structs are skipped by type,
                    // so the fields after them still parse.
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }
    }
}
