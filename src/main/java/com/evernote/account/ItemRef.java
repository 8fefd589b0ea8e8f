/*
 * Holds two optional string fields and converts them to and from a Thrift protocol stream. A field
 * counts as set only while it is non-null. read fills the fields from whatever ids arrive, and
 * write emits only the set ones. equals and hashCode compare both strings by value, so a fresh
 * object read back from another object's write output equals that object.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * A reference to a note or notebook: its guid and the shard that holds it.
 */
public class ItemRef implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ItemRef");
    /**
     * These descriptors give the ids that read matches on, 1 for guid and 2 for shardId, and type
     * 11, the string type that read decodes with readString.
     */
    private static final TField GUID_FIELD_DESC = new TField("guid", (byte) 11, (short) 1);
    private static final TField SHARDID_FIELD_DESC = new TField("shardId", (byte) 11, (short) 2);

    private String guid;
    private String shardId;

    /**
     * Starts with both fields null, so isSetGuid and isSetShardId both report false until a value
     * is stored.
     */
    public ItemRef() {
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    /**
     * Passing true changes nothing, because a string field counts as set only by holding a
     * non-null value. Passing false clears it to null, so write then leaves it out.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    public String getShardId() {
        return this.shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    public boolean isSetShardId() {
        return this.shardId != null;
    }

    public void setShardIdIsSet(boolean value) {
        if (!value) {
            this.shardId = null;
        }
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Each pass handles one field, and type 0 is the stop marker that ends the loop. Fields
        // missing from the stream keep whatever the object already held. A repeated id overwrites
        // the earlier value.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.shardId = iprot.readString();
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
        // A null field is left out of the stream entirely rather than written as an empty string,
        // so the reader sees it as absent.
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (isSetShardId()) {
            oprot.writeFieldBegin(SHARDID_FIELD_DESC);
            oprot.writeString(this.shardId);
            oprot.writeFieldEnd();
        }
        // The stop marker written here is what ends the loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ItemRef)) {
            return false;
        }
        ItemRef that = (ItemRef) other;
        // Objects.equals treats two nulls as equal, so two refs with no guid still match on this
        // field.
        if (!java.util.Objects.equals(this.guid, that.guid)) {
            return false;
        }
        if (!java.util.Objects.equals(this.shardId, that.shardId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal refs always get equal hashes.
        return java.util.Objects.hash(this.guid, this.shardId);
    }

}
