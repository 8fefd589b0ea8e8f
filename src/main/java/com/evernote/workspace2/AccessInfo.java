/*
 * Holds three optional values, a viewed flag and two 64-bit timestamps, and converts them to and
 * from Thrift fields 1, 2 and 3. Primitives cannot be null, so presence lives in a three-slot
 * boolean array that every value setter, and read, updates alongside the value. equals compares
 * values only when they are set on both sides and fails when presence differs. write emits only
 * the set fields, then the stop byte.
 */
package com.evernote.workspace2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class AccessInfo implements Serializable {
    private static final TField VIEWED_FIELD_DESC = new TField("viewed", TType.BOOL, (short) 1);
    private static final TField VIEWED_TIMESTAMP_FIELD_DESC = new TField("viewedTimestamp", TType.I64, (short) 2);
    private static final TField ACCESS_REQUESTED_TIMESTAMP_FIELD_DESC = new TField("accessRequestedTimestamp", TType.I64, (short) 3);
    private static final TStruct STRUCT_DESC = new TStruct("AccessInfo");
    /**
     * Meaningful only while slot 2 of __isset_vector is true. Clearing that flag leaves the old
     * number in this field.
     */
    private long accessRequestedTimestamp;
    private boolean viewed;
    private long viewedTimestamp;
    /**
     * Slot 0 tracks viewed, slot 1 viewedTimestamp and slot 2 accessRequestedTimestamp. Each
     * accessor pair hard-codes its index, so the slots must stay in this order.
     */
    private boolean[] __isset_vector = new boolean[3];

    public boolean isViewed() {
        return this.viewed;
    }

    /**
     * Setting false still marks the field present, so an explicit false differs from unset in both
     * equals and write.
     */
    public void setViewed(boolean v) {
        this.viewed = v;
        setViewedIsSet(true);
    }

    public boolean isSetViewed() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing only drops the flag. viewed keeps its value, but equals and write then ignore it.
     */
    public void setViewedIsSet(boolean v) {
        this.__isset_vector[0] = v;
    }

    public long getViewedTimestamp() {
        return this.viewedTimestamp;
    }

    public void setViewedTimestamp(long v) {
        this.viewedTimestamp = v;
        setViewedTimestampIsSet(true);
    }

    public boolean isSetViewedTimestamp() {
        return this.__isset_vector[1];
    }

    public void setViewedTimestampIsSet(boolean v) {
        this.__isset_vector[1] = v;
    }

    public long getAccessRequestedTimestamp() {
        return this.accessRequestedTimestamp;
    }

    public void setAccessRequestedTimestamp(long v) {
        this.accessRequestedTimestamp = v;
        setAccessRequestedTimestampIsSet(true);
    }

    public boolean isSetAccessRequestedTimestamp() {
        return this.__isset_vector[2];
    }

    public void setAccessRequestedTimestampIsSet(boolean v) {
        this.__isset_vector[2] = v;
    }


    @Override // java.lang.Object
    public boolean equals(Object that) {
        if (!(that instanceof AccessInfo)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        AccessInfo rhsRef = (AccessInfo) that;
        boolean list_present = isSetViewed();
        boolean list_presentOther = rhsRef.isSetViewed();
        if (list_present || list_presentOther) {
            // Example: one side set to true with the other unset returns false; both unset moves
            // on to the timestamp check.
            if (!list_present || !list_presentOther || this.viewed != rhsRef.viewed) {
                return false;
            }
        }
        boolean list_present2 = isSetViewedTimestamp();
        boolean list_presentOther2 = rhsRef.isSetViewedTimestamp();
        if (list_present2 || list_presentOther2) {
            if (!list_present2 || !list_presentOther2) {
                return false;
            }
            // Compared as plain longs, so 0 on both sides counts as equal once both flags are set.
            if (this.viewedTimestamp != rhsRef.viewedTimestamp) {
                return false;
            }
        }
        boolean list_present3 = isSetAccessRequestedTimestamp();
        boolean list_presentOther3 = rhsRef.isSetAccessRequestedTimestamp();
        if (list_present3 || list_presentOther3) {
            if (!list_present3 || !list_presentOther3) {
                return false;
            }
            if (this.accessRequestedTimestamp != rhsRef.accessRequestedTimestamp) {
                return false;
            }
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // A constant hash keeps hashCode consistent with equals, since equal objects always share
        // it; every instance lands in the same bucket.
        return 0;
    }

    /**
     * Expects the stream at a struct's start and returns after the stop marker. Each accepted
     * field also sets its presence slot, so a decoded object reports as set exactly the fields the
     * stream carried, plus any already set beforehand.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // A field type of 0 marks the end of the struct
            if (field.type != TType.STOP) {
                short fieldId = field.id;
                if (fieldId != 1) {
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        } else if (field.type == TType.I64) {
                            this.accessRequestedTimestamp = iprot.readI64();
                            setAccessRequestedTimestampIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                    } else if (field.type == TType.I64) {
                        this.viewedTimestamp = iprot.readI64();
                        setViewedTimestampIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                } else if (field.type == TType.BOOL) {
                    this.viewed = iprot.readBool();
                    setViewedIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }

    /**
     * Fields go out in id order 1, 2, 3, each only when its slot is set.
     */
    public void write(TProtocol oprot) throws TException {
        if (isSetViewed()) {
            // The flag is written as one raw byte, 1 or 0, through a cast. oprot must therefore be
            // a TBinaryProtocol, or a ClassCastException is thrown after the field header is
            // already out.
            oprot.writeFieldBegin(VIEWED_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.viewed ? (byte) 1 : (byte) 0);
        }
        if (isSetViewedTimestamp()) {
            oprot.writeFieldBegin(VIEWED_TIMESTAMP_FIELD_DESC);
            oprot.writeI64(this.viewedTimestamp);
        }
        if (isSetAccessRequestedTimestamp()) {
            oprot.writeFieldBegin(ACCESS_REQUESTED_TIMESTAMP_FIELD_DESC);
            oprot.writeI64(this.accessRequestedTimestamp);
        }
        // Field stop marker
        ((TBinaryProtocol) oprot).writeByte(TType.STOP);
    }
}
