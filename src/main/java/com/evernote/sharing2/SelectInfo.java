/*
 * Reads and writes a Thrift struct with no fields, and compares as equal to any other instance of
 * its class. read drops every incoming field until the stop marker, and write sends only the
 * struct frame and the stop marker.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.Objects;

/** What the search log records of a note picked from results; the app records nothing here. */
public class SelectInfo implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("SelectInfo");


    public SelectInfo() {
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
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
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * With no state to compare, any two instances are equal, while a null or non-SelectInfo
     * argument is unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SelectInfo)) {
            return false;
        }
        SelectInfo that = (SelectInfo) other;
        return true;
    }

    @Override
    public int hashCode() {
        // Objects.hash with no arguments yields the same number on every call, so all instances
        // share one hash code, as equals requires.
        return Objects.hash();
    }
}
