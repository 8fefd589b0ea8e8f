/*
 * Holds one pending business invite, made of an integer business id and a business name, and
 * converts it to and from a Thrift protocol. There are no setters, so values come only from read.
 * read fills id 1 (i32, type 8) and id 2 (string, type 11) and skips everything else. Both members
 * use null for absent, so write leaves out whatever read did not see, and two unread instances are
 * equal.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.io.Serializable;
import java.util.Objects;

/**
 * An invitation to a business that waits for the user who logs in (LoginInfo's pendingInvites):
 * the business id (field 1) and its name (field 2).
 */
public class PendingInvite implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("PendingInvite");
    private static final TField BUSINESS_ID_FIELD = new TField("businessId", (byte) 8, (short) 1);
    private static final TField BUSINESS_NAME_FIELD = new TField("businessName", (byte) 11, (short) 2);

    /**
     * The boxed Integer rather than int lets absence be null and be kept off the wire.
     */
    private Integer businessId;
    private String businessName;

    public PendingInvite() {
    }

    public Integer getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                break;
            }
            // Both the id and the type must match. An id 1 carrying a string, for example, is
            // skipped, and businessId stays null.
            if (field.id == 1 && field.type == (byte) 8) {
                this.businessId = iprot.readI32();
            } else if (field.id == 2 && field.type == (byte) 11) {
                this.businessName = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.businessId != null) {
            oprot.writeFieldBegin(BUSINESS_ID_FIELD);
            // The value is unboxed here; the null check above keeps the unboxing from throwing.
            oprot.writeI32(this.businessId);
            oprot.writeFieldEnd();
        }
        if (this.businessName != null) {
            oprot.writeFieldBegin(BUSINESS_NAME_FIELD);
            oprot.writeString(this.businessName);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PendingInvite)) {
            return false;
        }
        PendingInvite that = (PendingInvite) other;
        // Objects.equals is null-safe, so an unset field matches only another unset field.
        return Objects.equals(businessId, that.businessId) && Objects.equals(businessName, that.businessName);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal invites hash alike.
        return Objects.hash(businessId, businessName);
    }
}
