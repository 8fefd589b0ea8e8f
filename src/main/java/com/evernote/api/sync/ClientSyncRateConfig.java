/*
 * Holds one optional 64-bit interval and serializes it with a Thrift protocol as field 1 of type
 * 10. A primitive long cannot be null, so __isset_vector[0] records whether it was given. The
 * setter and read set that flag, and write emits the field only when the flag is on, so an unset
 * interval is omitted rather than sent as 0.
 */
package com.evernote.api.sync;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/** How often the service asks the client to check its sync state. */
public class ClientSyncRateConfig implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ClientSyncRateConfig");
    private static final TField SYNC_STATE_INTERVAL_MILLIS_FIELD_DESC = new TField("syncStateIntervalMillis", (byte) 10, (short) 1);

    /**
     * One slot, for syncStateIntervalMillis.
     */
    private boolean[] __isset_vector = new boolean[1];
    private long syncStateIntervalMillis;

    public ClientSyncRateConfig() {
    }

    /**
     * Returns 0 when nothing was set, so check isSetSyncStateIntervalMillis to tell an unset
     * interval from a real 0.
     */
    public long getSyncStateIntervalMillis() {
        return this.syncStateIntervalMillis;
    }

    public void setSyncStateIntervalMillis(long syncStateIntervalMillis) {
        this.syncStateIntervalMillis = syncStateIntervalMillis;
        setIsSet(0, true);
    }

    public boolean isSetSyncStateIntervalMillis() {
        return this.__isset_vector[0];
    }

    /**
     * Passing false keeps the stored number but makes write skip it.
     */
    public void setSyncStateIntervalMillisIsSet(boolean value) {
        setIsSet(0, value);
    }

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A field 1 of any other type is skipped and leaves the flag unchanged.
                    if (field.type == 10) {
                        this.syncStateIntervalMillis = iprot.readI64();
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
        // After setSyncStateIntervalMillis(0), field 1 is written with 0, unlike a fresh instance,
        // which writes only the stop marker.
        if (isSetSyncStateIntervalMillis()) {
            oprot.writeFieldBegin(SYNC_STATE_INTERVAL_MILLIS_FIELD_DESC);
            oprot.writeI64(this.syncStateIntervalMillis);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
