/*
 * Reads and writes a Thrift struct that has no fields of its own. read consumes the struct's begin
 * marker, skips each field it meets until the STOP marker, then reads the end marker; write emits
 * only an empty struct. Any field received is dropped, so it is never written back out.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** A time zone's offset as a reply carries it; the app reads nothing of it. */
public class ZoneOffsetSpec implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ZoneOffsetSpec");


    public ZoneOffsetSpec() {
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Every field id falls to the default branch and is skipped by its wire type, which
            // keeps the stream positioned at the next field.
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
}
