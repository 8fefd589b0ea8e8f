/*
 * Holds a paging position as an opaque byte array plus a flag telling whether more results follow,
 * and moves both to and from a Thrift protocol. The cursor counts as set when non-null, while
 * hasMore, a primitive with no null, records being set in slot 0 of __isset_vector. write sends
 * only set fields, so an unset field is left out of the output rather than sent as false or empty.
 */
package com.evernote.service.types;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/** Where a paged answer stopped, so that the next request goes on from there. */
public class SearchCursor implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("SearchCursor");
    private static final TField CURSOR_FIELD_DESC = new TField("cursor", (byte) 11, (short) 1);
    private static final TField HAS_MORE_FIELD_DESC = new TField("hasMore", (byte) 2, (short) 2);

    /**
     * Slot 0 tells hasMore "never assigned" apart from "assigned false".
     */
    private boolean[] __isset_vector = new boolean[1];
    private byte[] cursor;
    private boolean hasMore;

    public SearchCursor() {
    }

    public byte[] getCursor() {
        return this.cursor;
    }

    public void setCursor(byte[] cursor) {
        this.cursor = cursor;
    }

    public boolean isSetCursor() {
        return this.cursor != null;
    }

    public void setCursorIsSet(boolean value) {
        if (!value) {
            this.cursor = null;
        }
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Any assigned value, false included, marks the field set, so write will then send it.
        setIsSet(0, true);
    }

    public boolean isSetHasMore() {
        return this.__isset_vector[0];
    }

    public void setHasMoreIsSet(boolean value) {
        setIsSet(0, value);
    }

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Fields may arrive in any order; the loop ends at the stop marker, whose type code is 0,
        // and fields the input omits keep their current values.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            // An unknown id, or a known id with an unexpected wire type, is skipped instead of
            // failing, so the rest of the struct is still read.
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.cursor = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 2) {
                        this.hasMore = iprot.readBool();
                        setIsSet(0, true);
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
        if (isSetCursor()) {
            oprot.writeFieldBegin(CURSOR_FIELD_DESC);
            oprot.writeBinary(this.cursor);
            oprot.writeFieldEnd();
        }
        if (isSetHasMore()) {
            oprot.writeFieldBegin(HAS_MORE_FIELD_DESC);
            oprot.writeBool(this.hasMore);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
