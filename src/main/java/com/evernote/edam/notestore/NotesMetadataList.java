/*
 * Carries a page of search results as a Thrift struct of four fields and moves it to and from a
 * TProtocol. totalNotes tracks its presence in a one-slot flag array, while the two lists and the
 * byte array count as present when they are non-null. read builds fresh lists from the wire,
 * having each NoteMetadata read itself and reading the words as plain strings. write sends the
 * same shapes back with matching element types. The setters keep the lists and array they are
 * given without copying them.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a search: the notes found, how many there are in all, the words the service searched
 * for and the context bytes that the search log sends back.
 */
public class NotesMetadataList implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("NotesMetadataList");
    private static final TField TOTAL_NOTES_FIELD_DESC = new TField("totalNotes", (byte) 8, (short) 1);
    private static final TField NOTES_FIELD_DESC = new TField("notes", (byte) 15, (short) 2);
    private static final TField SEARCHED_WORDS_FIELD_DESC = new TField("searchedWords", (byte) 15, (short) 3);
    private static final TField SEARCH_CONTEXT_BYTES_FIELD_DESC = new TField("searchContextBytes", (byte) 11, (short) 4);

    /**
     * Slot 0 marks totalNotes present, so a total of 0 set on purpose is still written.
     */
    private boolean[] __isset_vector = new boolean[1];
    private int totalNotes;
    private List<NoteMetadata> notes;
    private List<String> searchedWords;
    private byte[] searchContextBytes;

    public NotesMetadataList() {
    }

    public int getTotalNotes() {
        return this.totalNotes;
    }

    public void setTotalNotes(int totalNotes) {
        this.totalNotes = totalNotes;
        setIsSet(0, true);
    }

    public boolean isSetTotalNotes() {
        return this.__isset_vector[0];
    }

    public void setTotalNotesIsSet(boolean value) {
        setIsSet(0, value);
    }

    public List<NoteMetadata> getNotes() {
        return this.notes;
    }

    /**
     * Keeps the caller's list itself, so later changes made through either reference show up in
     * this object and in what write sends.
     */
    public void setNotes(List<NoteMetadata> notes) {
        this.notes = notes;
    }

    public boolean isSetNotes() {
        return this.notes != null;
    }

    public void setNotesIsSet(boolean value) {
        if (!value) {
            this.notes = null;
        }
    }

    public List<String> getSearchedWords() {
        return this.searchedWords;
    }

    public void setSearchedWords(List<String> searchedWords) {
        this.searchedWords = searchedWords;
    }

    public boolean isSetSearchedWords() {
        return this.searchedWords != null;
    }

    public void setSearchedWordsIsSet(boolean value) {
        if (!value) {
            this.searchedWords = null;
        }
    }

    public byte[] getSearchContextBytes() {
        return this.searchContextBytes;
    }

    public void setSearchContextBytes(byte[] searchContextBytes) {
        this.searchContextBytes = searchContextBytes;
    }

    public boolean isSetSearchContextBytes() {
        return this.searchContextBytes != null;
    }

    public void setSearchContextBytesIsSet(boolean value) {
        if (!value) {
            this.searchContextBytes = null;
        }
    }

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    /**
     * Reads until the stop marker. Each list field that arrives replaces the earlier list with a
     * new one, while fields that do not arrive keep their previous contents.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 8) {
                        this.totalNotes = iprot.readI32();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 15) {
                        TList list_0 = iprot.readListBegin();
                        // The header's size serves as both the initial capacity and the loop
                        // count, so exactly that many NoteMetadata structs are read before
                        // readListEnd.
                        this.notes = new ArrayList<NoteMetadata>(list_0.size);
                        for (int i_0 = 0; i_0 < list_0.size; ++i_0) {
                            NoteMetadata e_0;
                            e_0 = new NoteMetadata();
                            e_0.read(iprot);
                            this.notes.add(e_0);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 15) {
                        TList list_0 = iprot.readListBegin();
                        // Words are read as plain strings, one for each element the header counts.
                        // For example, a header of size 2 yields a two-element list.
                        this.searchedWords = new ArrayList<String>(list_0.size);
                        for (int i_0 = 0; i_0 < list_0.size; ++i_0) {
                            String e_0;
                            e_0 = iprot.readString();
                            this.searchedWords.add(e_0);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    // Type 11 carries both strings and binary, and readBinary keeps the raw bytes
                    // instead of decoding them as text.
                    if (field.type == 11) {
                        this.searchContextBytes = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetTotalNotes()) {
            oprot.writeFieldBegin(TOTAL_NOTES_FIELD_DESC);
            oprot.writeI32(this.totalNotes);
            oprot.writeFieldEnd();
        }
        if (isSetNotes()) {
            oprot.writeFieldBegin(NOTES_FIELD_DESC);
            // Element type 12 marks struct entries, and each NoteMetadata then writes its own
            // fields and stop marker.
            oprot.writeListBegin(new TList((byte) 12, this.notes.size()));
            for (NoteMetadata e_0 : this.notes) {
                e_0.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetSearchedWords()) {
            oprot.writeFieldBegin(SEARCHED_WORDS_FIELD_DESC);
            // Element type 11 marks string entries, which matches the readString calls in read.
            oprot.writeListBegin(new TList((byte) 11, this.searchedWords.size()));
            for (String e_0 : this.searchedWords) {
                oprot.writeString(e_0);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetSearchContextBytes()) {
            oprot.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD_DESC);
            oprot.writeBinary(this.searchContextBytes);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the struct, and read relies on it to leave its loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
