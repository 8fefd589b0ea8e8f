/*
 * Holds two optional numbers of a shared notebook's sync state and serializes them with a Thrift
 * protocol: field 1 is a 64-bit time and field 2 a 32-bit count. Primitives cannot be null, so
 * __isset_vector records which field holds a value. Setters and read set the flag, and write emits
 * only flagged fields, so a field never set is left out rather than sent as zero.
 */
package com.evernote.api.share;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/** The sync state of a shared notebook as its owner's service reports it. */
public class NotebookSyncState implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("NotebookSyncState");
    private static final TField CURRENT_TIME_FIELD_DESC = new TField("currentTime", (byte) 10, (short) 1);
    private static final TField UPDATE_COUNT_FIELD_DESC = new TField("updateCount", (byte) 8, (short) 2);

    /**
     * Index 0 flags currentTime and index 1 flags updateCount.
     */
    private boolean[] __isset_vector = new boolean[2];
    private long currentTime;
    private int updateCount;

    public NotebookSyncState() {
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        setIsSet(0, true);
    }

    public boolean isSetCurrentTime() {
        return this.__isset_vector[0];
    }

    /**
     * Passing false leaves the stored value in place, but isSetCurrentTime then reports false and
     * write skips the field.
     */
    public void setCurrentTimeIsSet(boolean value) {
        setIsSet(0, value);
    }

    public int getUpdateCount() {
        return this.updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        setIsSet(1, true);
    }

    public boolean isSetUpdateCount() {
        return this.__isset_vector[1];
    }

    public void setUpdateCountIsSet(boolean value) {
        setIsSet(1, value);
    }

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that ends the field list.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A field with id 1 but a type other than 10 is skipped, and its flag keeps
                    // its earlier state.
                    if (field.type == 10) {
                        this.currentTime = iprot.readI64();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 8) {
                        this.updateCount = iprot.readI32();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Fields with other ids are skipped, so extra fields in the input do not break
                // reading.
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
        // After only setUpdateCount(5), write emits field 2 and the stop marker, with no
        // currentTime.
        if (isSetCurrentTime()) {
            oprot.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
            oprot.writeI64(this.currentTime);
            oprot.writeFieldEnd();
        }
        if (isSetUpdateCount()) {
            oprot.writeFieldBegin(UPDATE_COUNT_FIELD_DESC);
            oprot.writeI32(this.updateCount);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
