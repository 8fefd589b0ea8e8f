/*
 * Decodes and encodes a sync chunk as a Thrift struct: an optional high update number, an update
 * count, and eleven lists of changed items and expunged guids. read dispatches on field id and
 * type and hands struct lists to NoteStoreClient.readList with a constructor and read method per
 * element. It routes the guid lists through guids. write mirrors this, using writeList for struct
 * lists and NoteStoreClient.writeStrings for guid lists. The lists are final and start empty, so
 * callers fill or read them through the getters, and empty lists are left off the wire.
 */
package com.evernote.sharing2;

import com.evernote.account.ItemMeta;
import com.evernote.account.Note;
import com.evernote.account.NoteResource;
import com.evernote.account.SharedNotebook;
import com.evernote.account.Tag;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * One chunk of a note store's sync (the answer of getFilteredSyncChunk and
 * getLinkedNotebookSyncChunk): what changed after the update count asked for, up to chunkHighUSN,
 * and the guids expunged in that range; updateCount is the store's current update count. Its lists
 * are never null: a list the reply left out is empty.
 */
public class SyncChunk {
    private static final TStruct STRUCT_DESC = new TStruct("SyncChunk");

    /**
     * Boxed so that an absent field 2 can be told from a value of 0; getChunkHighUSN turns null
     * into 0, and write omits field 2 only in that case.
     */
    private Integer chunkHighUSN;
    /**
     * Primitive and unflagged, so it is always written as field 3, as 0 if nothing set or read it.
     */
    private int updateCount;
    /**
     * The getters return these lists themselves; adding to them is how a chunk is built for write.
     */
    private final List<Note> notes = new ArrayList<>();
    private final List<ItemMeta> notebooks = new ArrayList<>();
    private final List<Tag> tags = new ArrayList<>();
    private final List<SavedSearch> searches = new ArrayList<>();
    private final List<NoteResource> resources = new ArrayList<>();
    private final List<String> expungedNotes = new ArrayList<>();
    private final List<String> expungedNotebooks = new ArrayList<>();
    private final List<String> expungedTags = new ArrayList<>();
    private final List<String> expungedSearches = new ArrayList<>();
    private final List<SharedNotebook> linkedNotebooks = new ArrayList<>();
    private final List<String> expungedLinkedNotebooks = new ArrayList<>();

    public boolean isSetChunkHighUSN() {
        return chunkHighUSN != null;
    }

    public int getChunkHighUSN() {
        return chunkHighUSN == null ? 0 : chunkHighUSN;
    }

    public void setChunkHighUSN(int chunkHighUSN) {
        this.chunkHighUSN = chunkHighUSN;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public List<ItemMeta> getNotebooks() {
        return notebooks;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public List<SavedSearch> getSearches() {
        return searches;
    }

    public List<NoteResource> getResources() {
        return resources;
    }

    public List<String> getExpungedNotes() {
        return expungedNotes;
    }

    public List<String> getExpungedNotebooks() {
        return expungedNotebooks;
    }

    public List<String> getExpungedTags() {
        return expungedTags;
    }

    public List<String> getExpungedSearches() {
        return expungedSearches;
    }

    public List<SharedNotebook> getLinkedNotebooks() {
        return linkedNotebooks;
    }

    public List<String> getExpungedLinkedNotebooks() {
        return expungedLinkedNotebooks;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Loops over field headers until the stop marker; list contents are appended to the
        // existing lists, so reading into a chunk that already holds items, or meeting the same
        // list id twice, accumulates rather than replaces.
        for (TField field = iprot.readFieldBegin(); field.type != TType.STOP; field = iprot.readFieldBegin()) {
            if (field.id == 2 && field.type == TType.I32) {
                chunkHighUSN = iprot.readI32();
            } else if (field.id == 3 && field.type == TType.I32) {
                updateCount = iprot.readI32();
            } else if (field.type != TType.LIST || field.id < 4 || field.id > 14) {
                TProtocolUtil.skip(iprot, field.type);
            } else if (field.id == 4) {
                notes.addAll(NoteStoreClient.readList(iprot, Note::new, Note::read));
            } else if (field.id == 5) {
                notebooks.addAll(NoteStoreClient.readList(iprot, ItemMeta::new, ItemMeta::read));
            } else if (field.id == 6) {
                tags.addAll(NoteStoreClient.readList(iprot, Tag::new, Tag::read));
            } else if (field.id == 7) {
                searches.addAll(NoteStoreClient.readList(iprot, SavedSearch::new, SavedSearch::read));
            } else if (field.id == 8) {
                resources.addAll(NoteStoreClient.readList(iprot, NoteResource::new, NoteResource::read));
            } else if (field.id == 13) {
                linkedNotebooks.addAll(NoteStoreClient.readList(iprot, SharedNotebook::new, SharedNotebook::read));
            } else {
                // Only list ids 9, 10, 11, 12 and 14 reach this branch, since 4 to 8 and 13 were
                // taken above; each element is read as a string into the list guids picks.
                final TList list = iprot.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    guids(field.id).add(iprot.readString());
                }
                iprot.readListEnd();
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (chunkHighUSN != null) {
            oprot.writeFieldBegin(new TField("chunkHighUSN", TType.I32, (short) 2));
            oprot.writeI32(chunkHighUSN);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(new TField("updateCount", TType.I32, (short) 3));
        oprot.writeI32(updateCount);
        oprot.writeFieldEnd();
        // read here dispatches by id, so this write order (4 to 8, then 13, then 9 to 12 and 14)
        // does not affect decoding.
        writeList(oprot, 4, notes, Note::write);
        writeList(oprot, 5, notebooks, ItemMeta::write);
        writeList(oprot, 6, tags, Tag::write);
        writeList(oprot, 7, searches, SavedSearch::write);
        writeList(oprot, 8, resources, NoteResource::write);
        writeList(oprot, 13, linkedNotebooks, SharedNotebook::write);
        for (short id : new short[]{9, 10, 11, 12, 14}) {
            // An empty guid list is left out entirely, so after a round trip it is again empty,
            // just as if the field had never been sent.
            if (!guids(id).isEmpty()) {
                oprot.writeFieldBegin(new TField("", TType.LIST, id));
                NoteStoreClient.writeStrings(oprot, guids(id));
                oprot.writeFieldEnd();
            }
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /** The expunged guids of field 9 (notes), 10 (notebooks), 11 (tags), 12 (searches) or 14 (linked notebooks). */
    private List<String> guids(short id) {
        // Any id other than 9 to 12 maps to expungedLinkedNotebooks, so callers must pass only 9
        // to 12 or 14, as read and write do.
        return id == 9 ? expungedNotes : id == 10 ? expungedNotebooks : id == 11 ? expungedTags
                : id == 12 ? expungedSearches : expungedLinkedNotebooks;
    }

    /**
     * Writes one element, which lets writeList take method references such as Note::write whose
     * receiver is the element.
     */
    private interface ElementWriter<T> {
        void write(T element, TProtocol oprot) throws TException;
    }

    private static <T> void writeList(TProtocol oprot, int id, List<T> list, ElementWriter<T> writer) throws TException {
        // Returning early means an empty list produces no field at all, not a zero-length list.
        if (list.isEmpty()) {
            return;
        }
        oprot.writeFieldBegin(new TField("", TType.LIST, (short) id));
        oprot.writeListBegin(new TList(TType.STRUCT, list.size()));
        for (T element : list) {
            writer.write(element, oprot);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
    }

    /** A saved search of the account: its name and the query it runs. */
    public static class SavedSearch {
        private static final TStruct STRUCT_DESC = new TStruct("SavedSearch");

        /**
         * On the wire, fields 1 to 3 are guid, name and query in that order, updateSequenceNum is
         * field 5, and id 4 is not read.
         */
        private String guid;
        private String name;
        private String query;
        private int updateSequenceNum;

        public SavedSearch() {
        }

        public SavedSearch(String guid, String name, String query, int updateSequenceNum) {
            this.guid = guid;
            this.name = name;
            this.query = query;
            this.updateSequenceNum = updateSequenceNum;
        }

        public String getGuid() {
            return guid;
        }

        public String getName() {
            return name;
        }

        public String getQuery() {
            return query;
        }

        public int getUpdateSequenceNum() {
            return updateSequenceNum;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            for (TField field = iprot.readFieldBegin(); field.type != TType.STOP; field = iprot.readFieldBegin()) {
                // One range test covers the three string fields, and the inner branch picks the
                // target by id; a string under id 5 or a non-string under 1 to 3 is skipped.
                if (field.id >= 1 && field.id <= 3 && field.type == TType.STRING) {
                    final String value = iprot.readString();
                    if (field.id == 1) {
                        guid = value;
                    } else if (field.id == 2) {
                        name = value;
                    } else {
                        query = value;
                    }
                } else if (field.id == 5 && field.type == TType.I32) {
                    updateSequenceNum = iprot.readI32();
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(STRUCT_DESC);
            final String[] values = {guid, name, query};
            for (int i = 0; i < values.length; i++) {
                // Null strings are left out; position i in the array becomes field i + 1, so guid
                // goes as 1 and query as 3.
                if (values[i] != null) {
                    oprot.writeFieldBegin(new TField("", TType.STRING, (short) (i + 1)));
                    oprot.writeString(values[i]);
                    oprot.writeFieldEnd();
                }
            }
            // updateSequenceNum has no presence tracking and is always written, as 0 when unset.
            oprot.writeFieldBegin(new TField("updateSequenceNum", TType.I32, (short) 5));
            oprot.writeI32(updateSequenceNum);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
