/*
 * Holds the authentication answer as a Thrift struct: pingFrequency is field 1 (i32) and
 * userMaxMessageEventId is field 2 (i64), each paired with a flag in __isset_vector. The setters
 * and read raise a field's flag, and write emits only flagged fields, so an answer that lacks a
 * field is written back without it.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * The service's answer to a real-time authentication: how often to ping, and the newest message
 * event the user has.
 */
public class AuthenticationResult implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("AuthenticationResult");
    private static final TField PING_FREQUENCY_FIELD_DESC = new TField("pingFrequency", (byte) 8, (short) 1);
    private static final TField USER_MAX_MESSAGE_EVENT_ID_FIELD_DESC = new TField("userMaxMessageEventId", (byte) 10, (short) 2);

    /**
     * Index 0 flags pingFrequency and index 1 flags userMaxMessageEventId. A false flag means the
     * field was never set or was unset, even when the stored number is non-zero.
     */
    private boolean[] __isset_vector = new boolean[2];
    private int pingFrequency;
    private long userMaxMessageEventId;

    public AuthenticationResult() {
    }

    public int getPingFrequency() {
        return this.pingFrequency;
    }

    public void setPingFrequency(int pingFrequency) {
        this.pingFrequency = pingFrequency;
        setIsSet(0, true);
    }

    public boolean isSetPingFrequency() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag keeps the stored number; only write and isSetPingFrequency see the change.
     */
    public void setPingFrequencyIsSet(boolean value) {
        setIsSet(0, value);
    }

    public long getUserMaxMessageEventId() {
        return this.userMaxMessageEventId;
    }

    public void setUserMaxMessageEventId(long userMaxMessageEventId) {
        this.userMaxMessageEventId = userMaxMessageEventId;
        setIsSet(1, true);
    }

    public boolean isSetUserMaxMessageEventId() {
        return this.__isset_vector[1];
    }

    public void setUserMaxMessageEventIdIsSet(boolean value) {
        setIsSet(1, value);
    }

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Reads field headers until the stop field (type 0). Nothing is reset first, so fields
        // absent from the input keep whatever this object held before.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // Type 8 is the Thrift i32. A field 1 of any other type is skipped, leaving
                    // pingFrequency and its flag as they were (0 and unset on a new object).
                    if (field.type == 8) {
                        this.pingFrequency = iprot.readI32();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    // Type 10 is the Thrift i64; any other type is skipped the same way.
                    if (field.type == 10) {
                        this.userMaxMessageEventId = iprot.readI64();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are skipped, so an answer carrying extra fields still reads.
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
        // Example: after setUserMaxMessageEventId(42) alone, only field 2 is written, followed by
        // the stop field.
        if (isSetPingFrequency()) {
            oprot.writeFieldBegin(PING_FREQUENCY_FIELD_DESC);
            oprot.writeI32(this.pingFrequency);
            oprot.writeFieldEnd();
        }
        if (isSetUserMaxMessageEventId()) {
            oprot.writeFieldBegin(USER_MAX_MESSAGE_EVENT_ID_FIELD_DESC);
            oprot.writeI64(this.userMaxMessageEventId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
