/*
 * Carries the limits and switches of a related-content search and moves them across the Thrift
 * wire. The four primitive fields cannot be null, so their set state lives in a separate boolean
 * array with one slot per field; every primitive setter marks its slot and every primitive IsSet
 * method reads it. The set of content kinds uses null for unset instead. write sends only fields
 * marked set, in id order, and read marks a slot only when it actually reads that field's value.
 */
package com.evernote.edam.notestore;

import com.evernote.api.types.RelatedContentType;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * How many related notes and related content items a related search returns, and of which kinds.
 */
public class RelatedResultSpec implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("RelatedResultSpec");
    /**
     * Type codes: 8 for a 32-bit integer, 2 for a boolean, 14 for a set; read accepts a field only
     * when its type matches the code given here.
     */
    private static final TField MAX_NOTES_FIELD_DESC = new TField("maxNotes", (byte) 8, (short) 1);
    private static final TField MAX_RELATED_CONTENT_FIELD_DESC = new TField("maxRelatedContent", (byte) 8, (short) 2);
    private static final TField WRITABLE_NOTEBOOKS_ONLY_FIELD_DESC = new TField("writableNotebooksOnly", (byte) 2, (short) 3);
    private static final TField INCLUDE_DEBUG_INFO_FIELD_DESC = new TField("includeDebugInfo", (byte) 2, (short) 4);
    private static final TField RELATED_CONTENT_TYPES_FIELD_DESC = new TField("relatedContentTypes", (byte) 14, (short) 5);

    /**
     * Slots are fixed: 0 for maxNotes, 1 for maxRelatedContent, 2 for writableNotebooksOnly, 3 for
     * includeDebugInfo; the array length has to match the number of primitive fields, or setIsSet
     * throws on a new index.
     */
    private boolean[] __isset_vector = new boolean[4];
    /**
     * Primitive values default to 0 or false, so without the flag array an unset limit could not
     * be told apart from an explicit zero.
     */
    private int maxNotes;
    private int maxRelatedContent;
    private boolean writableNotebooksOnly;
    private boolean includeDebugInfo;
    private Set<RelatedContentType> relatedContentTypes;

    public RelatedResultSpec() {
    }

    public int getMaxNotes() {
        return this.maxNotes;
    }

    /**
     * Calling setMaxNotes(0) marks slot 0, so write sends a 0; a fresh object whose maxNotes is
     * also 0 but was never set sends nothing for field 1.
     */
    public void setMaxNotes(int maxNotes) {
        this.maxNotes = maxNotes;
        setIsSet(0, true);
    }

    public boolean isSetMaxNotes() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag leaves the stored number in place; it only stops write from sending it and
     * makes isSetMaxNotes return false.
     */
    public void setMaxNotesIsSet(boolean value) {
        setIsSet(0, value);
    }

    public int getMaxRelatedContent() {
        return this.maxRelatedContent;
    }

    public void setMaxRelatedContent(int maxRelatedContent) {
        this.maxRelatedContent = maxRelatedContent;
        setIsSet(1, true);
    }

    public boolean isSetMaxRelatedContent() {
        return this.__isset_vector[1];
    }

    public void setMaxRelatedContentIsSet(boolean value) {
        setIsSet(1, value);
    }

    public boolean isWritableNotebooksOnly() {
        return this.writableNotebooksOnly;
    }

    public void setWritableNotebooksOnly(boolean writableNotebooksOnly) {
        this.writableNotebooksOnly = writableNotebooksOnly;
        setIsSet(2, true);
    }

    public boolean isSetWritableNotebooksOnly() {
        return this.__isset_vector[2];
    }

    public void setWritableNotebooksOnlyIsSet(boolean value) {
        setIsSet(2, value);
    }

    /**
     * Returns false both when debug info was explicitly turned off and when it was never set;
     * isSetIncludeDebugInfo tells the two apart.
     */
    public boolean isIncludeDebugInfo() {
        return this.includeDebugInfo;
    }

    public void setIncludeDebugInfo(boolean includeDebugInfo) {
        this.includeDebugInfo = includeDebugInfo;
        setIsSet(3, true);
    }

    public boolean isSetIncludeDebugInfo() {
        return this.__isset_vector[3];
    }

    public void setIncludeDebugInfoIsSet(boolean value) {
        setIsSet(3, value);
    }

    public Set<RelatedContentType> getRelatedContentTypes() {
        return this.relatedContentTypes;
    }

    public void setRelatedContentTypes(Set<RelatedContentType> relatedContentTypes) {
        this.relatedContentTypes = relatedContentTypes;
    }

    public boolean isSetRelatedContentTypes() {
        return this.relatedContentTypes != null;
    }

    /**
     * Passing true does nothing here, unlike the primitive IsSet methods, because this field's set
     * state is its non-null reference.
     */
    public void setRelatedContentTypesIsSet(boolean value) {
        if (!value) {
            this.relatedContentTypes = null;
        }
    }

    /**
     * Shared by the primitive setters, their IsSet methods and read; an index outside 0 to 3
     * throws ArrayIndexOutOfBoundsException.
     */
    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    /**
     * Flags are only raised here, never lowered, so fields absent from the input keep both their
     * old values and their old set state.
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
                        this.maxNotes = iprot.readI32();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 8) {
                        this.maxRelatedContent = iprot.readI32();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 2) {
                        this.writableNotebooksOnly = iprot.readBool();
                        setIsSet(2, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 2) {
                        this.includeDebugInfo = iprot.readBool();
                        setIsSet(3, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 14) {
                        TSet set_0 = iprot.readSetBegin();
                        // Capacity is twice the element count, so the default 0.75 load factor is
                        // not exceeded while the set fills; a set of 3 codes gets capacity 6, and
                        // 3 is below 4.5.
                        this.relatedContentTypes = new HashSet<RelatedContentType>(2 * set_0.size);
                        for (int i_0 = 0; i_0 < set_0.size; ++i_0) {
                            RelatedContentType e_0;
                            // Codes are mapped one at a time through findByValue; duplicate codes
                            // in the input collapse into a single entry in the HashSet.
                            e_0 = RelatedContentType.findByValue(iprot.readI32());
                            this.relatedContentTypes.add(e_0);
                        }
                        iprot.readSetEnd();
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
        if (isSetMaxNotes()) {
            oprot.writeFieldBegin(MAX_NOTES_FIELD_DESC);
            oprot.writeI32(this.maxNotes);
            oprot.writeFieldEnd();
        }
        if (isSetMaxRelatedContent()) {
            oprot.writeFieldBegin(MAX_RELATED_CONTENT_FIELD_DESC);
            oprot.writeI32(this.maxRelatedContent);
            oprot.writeFieldEnd();
        }
        if (isSetWritableNotebooksOnly()) {
            oprot.writeFieldBegin(WRITABLE_NOTEBOOKS_ONLY_FIELD_DESC);
            oprot.writeBool(this.writableNotebooksOnly);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeDebugInfo()) {
            oprot.writeFieldBegin(INCLUDE_DEBUG_INFO_FIELD_DESC);
            oprot.writeBool(this.includeDebugInfo);
            oprot.writeFieldEnd();
        }
        if (isSetRelatedContentTypes()) {
            oprot.writeFieldBegin(RELATED_CONTENT_TYPES_FIELD_DESC);
            // The set header records element type 8 and the current size, so the loop below must
            // write exactly that many i32 codes, one per enum value through getValue.
            oprot.writeSetBegin(new TSet((byte) 8, this.relatedContentTypes.size()));
            for (RelatedContentType e_0 : this.relatedContentTypes) {
                oprot.writeI32(e_0.getValue());
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
