/*
 * Reads and writes a Thrift struct with no declared fields: write produces just the struct wrapper
 * closed by a stop marker, and read discards every field it meets until that marker.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * Options of a sync state request that also reports the client's sync metrics; none are set by the
 * app.
 */
public class SyncMetricsOptions implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("SyncMetricsOptions");


    public SyncMetricsOptions() {
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            // Every id reaches default, so any field the other side sends is skipped by its type
            // and the stream stays positioned for the next value.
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
