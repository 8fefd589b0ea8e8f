// Part of the small working replacement of the app's note service, for this machine (see
// LocalNoteService): the note store's sync side, answered from the kept accounts.
package service;

import com.evernote.account.ItemMeta;
import com.evernote.account.LogFile;
import com.evernote.account.Note;
import com.evernote.account.NoteResource;
import com.evernote.account.SharedNotebook;
import com.evernote.account.Tag;
import com.evernote.auth.BlobValue;
import com.evernote.auth.UserUrls;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.EdamErrorCode;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.sharing2.SyncChunk;
import com.evernote.sharing2.SyncChunkFilter;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The sync chunks of an account and of the notebooks shared with it, the notebooks and tags that a
 * device sends up, and the shares of notebooks between users. Each change takes the next update
 * count of the account it changes. All access is synchronized on the service's state.
 */
public final class NoteSync {
    /** A notebook of one user shared with another, who has it as a linked notebook. */
    private static final class Share {
        final ServiceState.Account owner;
        final ServiceState.Account recipient;
        final String notebookGuid;

        Share(ServiceState.Account owner, ServiceState.Account recipient, String notebookGuid) {
            this.owner = owner;
            this.recipient = recipient;
            this.notebookGuid = notebookGuid;
        }
    }

    private final ServiceState state;
    private final Supplier<UserUrls> urls;
    /** Shares by their global id. */
    private final Map<String, Share> shares = new LinkedHashMap<>();
    /** Each account's linked notebooks, by guid. */
    private final Map<ServiceState.Account, Map<String, SharedNotebook>> linkedNotebooks = new LinkedHashMap<>();

    NoteSync(ServiceState state, Map<String, LocalNoteService.Handler> noteStore, Supplier<UserUrls> urls) {
        this.state = state;
        this.urls = urls;
        // The handler reads only the token, afterUSN, maxEntries and filter, and the filter's
        // flags for note attributes and separate resources are never looked at, so notes always
        // come with their attributes and the chunk's resource list stays empty, where the public
        // service honors those flags.
        noteStore.put("getFilteredSyncChunk", c -> chunk(state.account(c.string(1)), c.i32(2), c.i32(3), c.struct(4, SyncChunkFilter.class)));
        noteStore.put("getLinkedNotebookSyncChunk", c -> linkedChunk(state.account(c.string(1)), c.struct(2, SharedNotebook.class), c.i32(3), c.i32(4)));
        noteStore.put("authenticateToSharedNotebook", c -> authenticate(c.string(1), state.account(c.string(2))));
        noteStore.put("createNotebook", c -> createNotebook(state.account(c.string(1)), c.struct(2, ItemMeta.class)));
        noteStore.put("updateNotebook", c -> updateNotebook(state.account(c.string(1)), c.struct(2, ItemMeta.class)));
        noteStore.put("createTag", c -> createTag(state.account(c.string(1)), c.struct(2, Tag.class)));
        noteStore.put("updateTag", c -> updateTag(state.account(c.string(1)), c.struct(2, Tag.class)));
    }

    // ----- as another device or another user leaves the accounts

    /** The user's notebooks as the service keeps them. */
    public List<ItemMeta> notebooks(int userId) throws Exception {
        synchronized (state) {
            return state.notebooks(state.account(userId));
        }
    }

    /** A note given a new title on another device. */
    public Note retitleNote(int userId, String guid, String title) throws Exception {
        synchronized (state) {
            Note note = state.getNote(userId, guid);
            note.setTitle(title);
            return state.updateNote(state.account(userId), note);
        }
    }

    /** A file (a picture, a recording) added to a note on another device. */
    public Note attachToNote(int userId, String guid, String mime, byte[] body) throws Exception {
        synchronized (state) {
            Note note = state.getNote(userId, guid);
            NoteResource resource = new NoteResource();
            resource.setMime(mime);
            resource.setData(new LogFile());
            resource.getData().setBody(body);
            resource.setAttributes(new ResourceAttributes());
            List<NoteResource> resources = note.isSetResources() ? new ArrayList<>(note.getResources()) : new ArrayList<>();
            resources.add(resource);
            note.setResources(resources);
            return state.updateNote(state.account(userId), note);
        }
    }

    /** A note moved to the trash on another device. */
    public Note trashNote(int userId, String guid) throws Exception {
        synchronized (state) {
            Note note = state.getNote(userId, guid);
            note.setActive(false);
            note.setDeleted(System.currentTimeMillis());
            return state.updateNote(state.account(userId), note);
        }
    }

    /** The owner's notebook shared with the recipient, who has it as a linked notebook from then on. */
    public SharedNotebook shareNotebook(int ownerId, String notebookGuid, int recipientId) throws AppFeedbackInfo {
        synchronized (state) {
            ServiceState.Account owner = state.account(ownerId);
            ServiceState.Account recipient = state.account(recipientId);
            String globalId = UUID.randomUUID().toString();
            shares.put(globalId, new Share(owner, recipient, notebookGuid));
            SharedNotebook linked = new SharedNotebook();
            linked.setGuid(UUID.randomUUID().toString());
            linked.setShareName(owner.notebooks.get(notebookGuid).getName());
            linked.setUsername(owner.user.getUsername());
            linked.setShardId(ServiceState.SHARD);
            linked.setSharedNotebookGlobalId(globalId);
            linked.setUpdateSequenceNum(++recipient.updateCount);
            linkedNotebooks.computeIfAbsent(recipient, a -> new LinkedHashMap<>()).put(linked.getGuid(), linked);
            return linked;
        }
    }

    // ----- sync

    /** What changed in the account after afterUsn, as the filter asks for it. */
    private SyncChunk chunk(ServiceState.Account account, int afterUsn, int maxEntries, SyncChunkFilter filter) throws Exception {
        synchronized (state) {
            List<Map.Entry<Integer, Consumer<SyncChunk>>> items = new ArrayList<>();
            if (filter.isIncludeNotebooks()) {
                for (ItemMeta notebook : account.notebooks.values()) {
                    ItemMeta copy = Call.copy(notebook);
                    items.add(item(notebook.getUpdateSequenceNum(), chunk -> chunk.getNotebooks().add(copy)));
                }
            }
            if (filter.isIncludeTags()) {
                addTags(items, account.tags.values());
            }
            if (filter.isIncludeSearches()) {
                for (ServiceState.SavedSearch search : account.searches.values()) {
                    items.add(item(search.updateSequenceNum, chunk -> chunk.getSearches().add(
                            new SyncChunk.SavedSearch(search.guid, search.name, search.query, search.updateSequenceNum))));
                }
            }
            if (filter.isIncludeNotes()) {
                addNotes(items, account.notes.values(), null, filter.isIncludeNoteResources());
            }
            if (filter.isIncludeLinkedNotebooks()) {
                for (SharedNotebook linked : linkedNotebooks.getOrDefault(account, new LinkedHashMap<>()).values()) {
                    SharedNotebook copy = Call.copy(linked);
                    copy.setNoteStoreUrl(urls.get().getNoteStoreUrl());
                    copy.setWebApiUrlPrefix(urls.get().getWebApiUrlPrefix());
                    items.add(item(linked.getUpdateSequenceNum(), chunk -> chunk.getLinkedNotebooks().add(copy)));
                }
            }
            // Only expunged note guids are listed; the public service's chunk also reports
            // expunged notebooks, tags, searches and linked notebooks.
            if (filter.isIncludeExpunged()) {
                for (Map.Entry<String, Integer> expunged : account.expungedNotes.entrySet()) {
                    items.add(item(expunged.getValue(), chunk -> chunk.getExpungedNotes().add(expunged.getKey())));
                }
            }
            return chunk(items, afterUsn, maxEntries, account.updateCount);
        }
    }

    /** What changed in a notebook shared with the token's account: the notebook, its notes and their tags. */
    private SyncChunk linkedChunk(ServiceState.Account account, SharedNotebook linkedNotebook, int afterUsn, int maxEntries) throws Exception {
        synchronized (state) {
            Share share = shares.get(linkedNotebook == null ? null : linkedNotebook.getSharedNotebookGlobalId());
            if (share == null || share.owner != account) {
                throw ServiceState.error(EdamErrorCode.PERMISSION_DENIED, "LinkedNotebook");
            }
            List<Map.Entry<Integer, Consumer<SyncChunk>>> items = new ArrayList<>();
            ItemMeta notebook = Call.copy(share.owner.notebooks.get(share.notebookGuid));
            items.add(item(notebook.getUpdateSequenceNum(), chunk -> chunk.getNotebooks().add(notebook)));
            // The linked chunk carries no expunged notes, although the public service also reports
            // notes expunged from a shared notebook.
            List<String> tagGuids = addNotes(items, share.owner.notes.values(), share.notebookGuid, true);
            List<Tag> tags = new ArrayList<>();
            for (String guid : tagGuids) {
                if (share.owner.tags.containsKey(guid)) {
                    tags.add(share.owner.tags.get(guid));
                }
            }
            addTags(items, tags);
            return chunk(items, afterUsn, maxEntries, share.owner.updateCount);
        }
    }

    /**
     * The items after afterUsn, at most maxEntries, in update count order. chunkHighUSN is the last
     * one's count, or the account's update count when the chunk reaches the end; unset when there
     * is nothing after afterUsn.
     */
    private static SyncChunk chunk(List<Map.Entry<Integer, Consumer<SyncChunk>>> items, int afterUsn, int maxEntries, int updateCount) {
        items.removeIf(item -> item.getKey() <= afterUsn);
        items.sort(Map.Entry.comparingByKey());
        SyncChunk chunk = new SyncChunk();
        chunk.setUpdateCount(updateCount);
        for (Map.Entry<Integer, Consumer<SyncChunk>> item : items.subList(0, Math.min(maxEntries, items.size()))) {
            item.getValue().accept(chunk);
            chunk.setChunkHighUSN(item.getKey());
        }
        if (items.size() <= maxEntries && afterUsn < updateCount) {
            chunk.setChunkHighUSN(updateCount);
        }
        return chunk;
    }

    private static Map.Entry<Integer, Consumer<SyncChunk>> item(int usn, Consumer<SyncChunk> add) {
        return new AbstractMap.SimpleEntry<>(usn, add);
    }

    private static void addTags(List<Map.Entry<Integer, Consumer<SyncChunk>>> items, Iterable<Tag> tags) throws Exception {
        for (Tag tag : tags) {
            Tag copy = Call.copy(tag);
            items.add(item(tag.getUpdateSequenceNum(), chunk -> chunk.getTags().add(copy)));
        }
    }

    /** The notes (of the notebook, if one is given) without content; returns the guids of their tags. */
    private static List<String> addNotes(List<Map.Entry<Integer, Consumer<SyncChunk>>> items, Iterable<Note> notes, String notebookGuid,
                                         boolean withResources) throws Exception {
        List<String> tagGuids = new ArrayList<>();
        for (Note note : notes) {
            if (notebookGuid != null && !notebookGuid.equals(note.getNotebookGuid())) {
                continue;
            }
            Note copy = ServiceState.metadata(note);
            if (!withResources) {
                copy.setResources(null);
            }
            if (note.isSetTagGuids()) {
                tagGuids.addAll(note.getTagGuids());
            }
            items.add(item(note.getUpdateSequenceNum(), chunk -> chunk.getNotes().add(copy)));
        }
        return tagGuids;
    }

    /** A session of the shared notebook's owner for its recipient, with the owner's store addresses. */
    private BlobValue authenticate(String globalId, ServiceState.Account recipient) throws Exception {
        synchronized (state) {
            Share share = shares.get(globalId);
            if (share == null) {
                EdamNotFoundException error = new EdamNotFoundException();
                error.setIdentifier("SharedNotebook.id");
                throw error;
            }
            if (share.recipient != recipient) {
                throw ServiceState.error(EdamErrorCode.PERMISSION_DENIED, "SharedNotebook");
            }
            // The token is a full, non-partial session of the owner, so it passes the owner check
            // in linkedChunk and works with every handler that takes a token; the public service's
            // shared-notebook token reaches only the shared notebook.
            ServiceState.Session session = state.newSession(share.owner, false);
            BlobValue result = new BlobValue();
            result.setCurrentTime(System.currentTimeMillis());
            result.setAuthenticationToken(state.token(session));
            result.setExpiration(session.expiration);
            result.setNoteStoreUrl(urls.get().getNoteStoreUrl());
            result.setWebApiUrlPrefix(urls.get().getWebApiUrlPrefix());
            result.setUrls(urls.get());
            return result;
        }
    }

    // ----- notebooks and tags sent up

    private ItemMeta createNotebook(ServiceState.Account account, ItemMeta notebook) throws Exception {
        synchronized (state) {
            checkName(account.notebooks.values(), null, notebook.getName(), "Notebook.name");
            ItemMeta created = state.addNotebook(account.user.getId(), notebook.getName());
            // Only the name and stack of the sent notebook are kept, so a defaultNotebook flag
            // sent up is dropped here, while the public service honors it on creation.
            created.setStack(notebook.getStack());
            return Call.copy(created);
        }
    }

    private int updateNotebook(ServiceState.Account account, ItemMeta notebook) throws Exception {
        synchronized (state) {
            ItemMeta stored = account.notebooks.get(notebook.getGuid());
            if (stored == null) {
                EdamNotFoundException error = new EdamNotFoundException();
                error.setIdentifier("Notebook.guid");
                throw error;
            }
            checkName(account.notebooks.values(), stored.getGuid(), notebook.getName(), "Notebook.name");
            stored.setName(notebook.getName());
            stored.setStack(notebook.getStack());
            stored.setServiceUpdated(System.currentTimeMillis());
            stored.setUpdateSequenceNum(++account.updateCount);
            return stored.getUpdateSequenceNum();
        }
    }

    private Tag createTag(ServiceState.Account account, Tag tag) throws Exception {
        synchronized (state) {
            checkTagName(account, null, tag.getName());
            Tag created = state.addTag(account.user.getId(), tag.getName());
            // The parent guid is stored without checking that it names one of the account's tags,
            // where the public service refuses an unknown parent.
            created.setParentGuid(tag.getParentGuid());
            return Call.copy(created);
        }
    }

    private int updateTag(ServiceState.Account account, Tag tag) throws Exception {
        synchronized (state) {
            Tag stored = account.tags.get(tag.getGuid());
            if (stored == null) {
                EdamNotFoundException error = new EdamNotFoundException();
                error.setIdentifier("Tag.guid");
                throw error;
            }
            checkTagName(account, stored.getGuid(), tag.getName());
            stored.setName(tag.getName());
            // As in createTag, the new parent guid is not checked against the account's tags.
            stored.setParentGuid(tag.getParentGuid());
            stored.setUpdateSequenceNum(++account.updateCount);
            return stored.getUpdateSequenceNum();
        }
    }

    /** A name is given and no other notebook of the account has it (in any case). */
    private static void checkName(Iterable<ItemMeta> notebooks, String guid, String name, String parameter) throws AppFeedbackInfo {
        // A name with leading or trailing spaces passes here because only null, blank and
        // over-100-character names are refused, while the public service refuses such a notebook
        // name as BAD_DATA_FORMAT.
        if (name == null || name.trim().isEmpty() || name.length() > 100) {
            throw ServiceState.error(EdamErrorCode.BAD_DATA_FORMAT, parameter);
        }
        for (ItemMeta other : notebooks) {
            if (!other.getGuid().equals(guid) && other.getName().equalsIgnoreCase(name)) {
                throw ServiceState.error(EdamErrorCode.DATA_CONFLICT, parameter);
            }
        }
    }

    private static void checkTagName(ServiceState.Account account, String guid, String name) throws AppFeedbackInfo {
        // Tag names are held only to being non-blank and at most 100 characters, so names with
        // leading or trailing spaces or with commas pass, which the public service refuses as
        // BAD_DATA_FORMAT.
        if (name == null || name.trim().isEmpty() || name.length() > 100) {
            throw ServiceState.error(EdamErrorCode.BAD_DATA_FORMAT, "Tag.name");
        }
        for (Tag other : account.tags.values()) {
            if (!other.getGuid().equals(guid) && other.getName().equalsIgnoreCase(name)) {
                throw ServiceState.error(EdamErrorCode.DATA_CONFLICT, "Tag.name");
            }
        }
    }
}
