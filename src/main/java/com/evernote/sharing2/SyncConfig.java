/*
 * Carries four primitive values and one nested ClientSyncRateConfig, and converts them to and from
 * a Thrift protocol stream. The primitives use a four-slot presence array, so an explicit zero or
 * false can be told apart from an absent value. The nested struct counts as present whenever it is
 * non-null. Read fills fields by id and hands field 4 to the nested object's own read; write emits
 * only present fields in id order and hands field 4 to the nested write.
 */
package com.evernote.sharing2;

import com.evernote.api.sync.ClientSyncRateConfig;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/**
 * The account's sync state, as the service reports it: its update count, the device count, whether
 * the device choice screen is due, how often the client should ask, and the bytes uploaded this period.
 */
public class SyncConfig implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("SyncConfig");
    private static final TField UPDATE_COUNT_FIELD_DESC = new TField("updateCount", TType.I32, (short) 1);
    private static final TField CURRENT_DEVICES_USED_FIELD_DESC = new TField("currentDevicesUsed", TType.I32, (short) 2);
    private static final TField SHOW_CHOICE_SCREEN_FIELD_DESC = new TField("showChoiceScreen", TType.BOOL, (short) 3);
    private static final TField CLIENT_SYNC_RATE_CONFIG_FIELD_DESC = new TField("clientSyncRateConfig", TType.STRUCT, (short) 4);
    private static final TField UPLOADED_FIELD_DESC = new TField("uploaded", TType.I64, (short) 5);

    /**
     * Slots 0 to 2 belong to ids 1 to 3, but slot 3 belongs to uploaded, which is id 5. Id 4 is
     * the nested struct and uses a null check instead, so here the slot is not always id minus
     * one.
     */
    private boolean[] __isset_vector = new boolean[4];
    private int updateCount;
    private int currentDevicesUsed;
    private boolean showChoiceScreen;
    /**
     * Stored and returned by reference, so changes made through the object from the getter show up
     * in the next write.
     */
    private ClientSyncRateConfig clientSyncRateConfig;
    private long uploaded;

    public SyncConfig() {
    }

    public int getUpdateCount() {
        return this.updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        setIsSet(0, true);
    }

    public boolean isSetUpdateCount() {
        return this.__isset_vector[0];
    }

    public void setUpdateCountIsSet(boolean value) {
        setIsSet(0, value);
    }

    public int getCurrentDevicesUsed() {
        return this.currentDevicesUsed;
    }

    public void setCurrentDevicesUsed(int currentDevicesUsed) {
        this.currentDevicesUsed = currentDevicesUsed;
        setIsSet(1, true);
    }

    public boolean isSetCurrentDevicesUsed() {
        return this.__isset_vector[1];
    }

    public void setCurrentDevicesUsedIsSet(boolean value) {
        setIsSet(1, value);
    }

    public boolean isShowChoiceScreen() {
        return this.showChoiceScreen;
    }

    public void setShowChoiceScreen(boolean showChoiceScreen) {
        this.showChoiceScreen = showChoiceScreen;
        setIsSet(2, true);
    }

    public boolean isSetShowChoiceScreen() {
        return this.__isset_vector[2];
    }

    public void setShowChoiceScreenIsSet(boolean value) {
        setIsSet(2, value);
    }

    public ClientSyncRateConfig getClientSyncRateConfig() {
        return this.clientSyncRateConfig;
    }

    public void setClientSyncRateConfig(ClientSyncRateConfig clientSyncRateConfig) {
        this.clientSyncRateConfig = clientSyncRateConfig;
    }

    public boolean isSetClientSyncRateConfig() {
        return this.clientSyncRateConfig != null;
    }

    /**
     * Passing true does nothing; the field becomes present only when a non-null object is
     * assigned.
     */
    public void setClientSyncRateConfigIsSet(boolean value) {
        if (!value) {
            this.clientSyncRateConfig = null;
        }
    }

    public long getUploaded() {
        return this.uploaded;
    }

    /**
     * Marks slot 3, and nothing in this class clears that slot again, so every later write
     * includes uploaded.
     */
    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
        setIsSet(3, true);
    }

    public boolean isSetUploaded() {
        return this.__isset_vector[3];
    }

    /**
     * The index must be 0 to 3, matching the slot map described above.
     */
    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    /**
     * Uses the same loop as SyncChunkFilter.read: unknown ids and fields with the wrong type are
     * skipped, and fields missing from the stream keep their prior values and slots.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        this.updateCount = iprot.readI32();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        this.currentDevicesUsed = iprot.readI32();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.BOOL) {
                        this.showChoiceScreen = iprot.readBool();
                        setIsSet(2, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    // A fresh ClientSyncRateConfig is created before reading, so the nested struct
                    // is replaced rather than merged, and its own read consumes the nested
                    // struct's fields.
                    if (field.type == TType.STRUCT) {
                        this.clientSyncRateConfig = new ClientSyncRateConfig();
                        this.clientSyncRateConfig.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.I64) {
                        this.uploaded = iprot.readI64();
                        setIsSet(3, true);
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

    /**
     * Writes present fields in id order, then STOP. For example, with only setUploaded(0) called,
     * just field 5 is written, as an I64 zero.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetUpdateCount()) {
            oprot.writeFieldBegin(UPDATE_COUNT_FIELD_DESC);
            oprot.writeI32(this.updateCount);
            oprot.writeFieldEnd();
        }
        if (isSetCurrentDevicesUsed()) {
            oprot.writeFieldBegin(CURRENT_DEVICES_USED_FIELD_DESC);
            oprot.writeI32(this.currentDevicesUsed);
            oprot.writeFieldEnd();
        }
        if (isSetShowChoiceScreen()) {
            oprot.writeFieldBegin(SHOW_CHOICE_SCREEN_FIELD_DESC);
            oprot.writeBool(this.showChoiceScreen);
            oprot.writeFieldEnd();
        }
        if (isSetClientSyncRateConfig()) {
            oprot.writeFieldBegin(CLIENT_SYNC_RATE_CONFIG_FIELD_DESC);
            // The nested object's write supplies this field's content between writeFieldBegin and
            // writeFieldEnd.
            this.clientSyncRateConfig.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetUploaded()) {
            oprot.writeFieldBegin(UPLOADED_FIELD_DESC);
            oprot.writeI64(this.uploaded);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
