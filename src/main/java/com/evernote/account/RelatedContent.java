/*
 * Holds one optional string, sourceId, and reads it from or writes it to a Thrift protocol, with
 * null standing for absence, so no flag array is needed.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.Objects;

/** An item of related content, such as an article or a profile, and the source it came from. */
public class RelatedContent implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("RelatedContent");
    /**
     * Field id 1 with type code 11, matching the readString and writeString calls.
     */
    private static final TField SOURCE_ID_FIELD_DESC = new TField("sourceId", (byte) 11, (short) 1);

    private String sourceId;

    public RelatedContent() {
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public boolean isSetSourceId() {
        return this.sourceId != null;
    }

    /**
     * true does nothing; only a non-null value can make sourceId set.
     */
    public void setSourceIdIsSet(boolean value) {
        if (!value) {
            this.sourceId = null;
        }
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that ends the struct.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A field 1 of any other type is skipped, leaving sourceId as it was.
                    if (field.type == 11) {
                        this.sourceId = iprot.readString();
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
        // Only null is omitted; an empty string is non-null and is written.
        if (isSetSourceId()) {
            oprot.writeFieldBegin(SOURCE_ID_FIELD_DESC);
            oprot.writeString(this.sourceId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RelatedContent)) {
            return false;
        }
        RelatedContent that = (RelatedContent) other;
        // Two null sourceIds compare equal.
        if (!Objects.equals(this.sourceId, that.sourceId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the one field that equals compares, so equal objects share a hash.
        return Objects.hash(this.sourceId);
    }
}
