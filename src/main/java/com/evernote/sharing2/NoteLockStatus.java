/*
 * A Thrift struct for a note's lock status. Presence of its two int fields is tracked in a flag
 * array, while the list and the map count as present when non-null. Setters record presence, and
 * read fills fields by id, marking each one present. Write emits only the present fields, in id
 * order 1 to 4, then the stop marker. On read, unknown ids and fields of an unexpected wire type
 * are skipped.
 */
package com.evernote.sharing2;

import com.evernote.account.Contact;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Who holds the edit lock of a note, who views it, and the note's update count. */
public class NoteLockStatus implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("NoteLockStatus");
    /**
     * The ids and types in these descriptors must match what read checks in its switch. A field
     * sent with another id or type is skipped by the peer's reader.
     */
    private static final TField NOTE_UPDATE_SEQUENCE_NUMBER_FIELD_DESC = new TField("noteUpdateSequenceNumber", TType.I32, (short) 1);
    private static final TField LOCK_HOLDER_USER_ID_FIELD_DESC = new TField("lockHolderUserId", TType.I32, (short) 2);
    private static final TField VIEWING_USER_IDS_FIELD_DESC = new TField("viewingUserIds", TType.LIST, (short) 3);
    private static final TField UNKNOWN_USERS_FIELD_DESC = new TField("unknownUsers", TType.MAP, (short) 4);

    /**
     * Presence flags for the two int fields, which cannot be null: index 0 is
     * noteUpdateSequenceNumber and index 1 is lockHolderUserId. While a flag is false, write omits
     * that field even if its value is nonzero.
     */
    private boolean[] __isset_vector = new boolean[2];
    private int noteUpdateSequenceNumber;
    private int lockHolderUserId;
    private List<Integer> viewingUserIds;
    private Map<Integer, Contact> unknownUsers;

    public NoteLockStatus() {
    }

    public int getNoteUpdateSequenceNumber() {
        return this.noteUpdateSequenceNumber;
    }

    public void setNoteUpdateSequenceNumber(int noteUpdateSequenceNumber) {
        this.noteUpdateSequenceNumber = noteUpdateSequenceNumber;
        // Marks the field present so that write sends it, even when the value is 0.
        setIsSet(0, true);
    }

    public boolean isSetNoteUpdateSequenceNumber() {
        return this.__isset_vector[0];
    }

    /**
     * Passing false makes write skip the field, but the stored int is left as it was.
     */
    public void setNoteUpdateSequenceNumberIsSet(boolean value) {
        setIsSet(0, value);
    }

    public int getLockHolderUserId() {
        return this.lockHolderUserId;
    }

    public void setLockHolderUserId(int lockHolderUserId) {
        this.lockHolderUserId = lockHolderUserId;
        setIsSet(1, true);
    }

    public boolean isSetLockHolderUserId() {
        return this.__isset_vector[1];
    }

    public void setLockHolderUserIdIsSet(boolean value) {
        setIsSet(1, value);
    }

    public List<Integer> getViewingUserIds() {
        return this.viewingUserIds;
    }

    public void setViewingUserIds(List<Integer> viewingUserIds) {
        this.viewingUserIds = viewingUserIds;
    }

    public boolean isSetViewingUserIds() {
        return this.viewingUserIds != null;
    }

    /**
     * Only false has an effect, and it drops the list. True does nothing, because presence here is
     * simply a non-null list.
     */
    public void setViewingUserIdsIsSet(boolean value) {
        if (!value) {
            this.viewingUserIds = null;
        }
    }

    public Map<Integer, Contact> getUnknownUsers() {
        return this.unknownUsers;
    }

    public void setUnknownUsers(Map<Integer, Contact> unknownUsers) {
        this.unknownUsers = unknownUsers;
    }

    public boolean isSetUnknownUsers() {
        return this.unknownUsers != null;
    }

    /**
     * As with viewingUserIds, true is a no-op and false sets the map to null.
     */
    public void setUnknownUsersIsSet(boolean value) {
        if (!value) {
            this.unknownUsers = null;
        }
    }

    /**
     * Index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
     */
    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    /**
     * Reads fields until the stop marker. Fields absent from the message are not touched, so
     * reading into a reused instance keeps the earlier values and flags of those fields.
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
                    // If this id arrives with a wire type other than I32, it is skipped instead of
                    // read, and the field and its flag stay as they were.
                    if (field.type == TType.I32) {
                        this.noteUpdateSequenceNumber = iprot.readI32();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        this.lockHolderUserId = iprot.readI32();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.LIST) {
                        TList list_0 = iprot.readListBegin();
                        // A list field replaces any earlier list. It is sized from the header
                        // count, so a header of 3 is followed by three I32 reads.
                        this.viewingUserIds = new ArrayList<Integer>(list_0.size);
                        for (int i_0 = 0; i_0 < list_0.size; ++i_0) {
                            int e_0;
                            e_0 = iprot.readI32();
                            this.viewingUserIds.add(e_0);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.MAP) {
                        TMap map_0 = iprot.readMapBegin();
                        // A capacity of twice the entry count keeps the map under the default 0.75
                        // load factor, so filling it never resizes. If a key repeats, the contact
                        // read last is kept.
                        this.unknownUsers = new HashMap<Integer, Contact>(2 * map_0.size);
                        for (int i_0 = 0; i_0 < map_0.size; ++i_0) {
                            int k_0;
                            k_0 = iprot.readI32();
                            Contact v_0;
                            v_0 = new Contact();
                            // Each value is a whole Contact struct read right after its I32 key,
                            // in the same order that write produces.
                            v_0.read(iprot);
                            this.unknownUsers.put(k_0, v_0);
                        }
                        iprot.readMapEnd();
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
     * Writes each present field as header, value and end, then the stop marker. For example, after
     * only setLockHolderUserId(7) the output is field 2 holding 7, followed by stop.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetNoteUpdateSequenceNumber()) {
            oprot.writeFieldBegin(NOTE_UPDATE_SEQUENCE_NUMBER_FIELD_DESC);
            oprot.writeI32(this.noteUpdateSequenceNumber);
            oprot.writeFieldEnd();
        }
        if (isSetLockHolderUserId()) {
            oprot.writeFieldBegin(LOCK_HOLDER_USER_ID_FIELD_DESC);
            oprot.writeI32(this.lockHolderUserId);
            oprot.writeFieldEnd();
        }
        if (isSetViewingUserIds()) {
            oprot.writeFieldBegin(VIEWING_USER_IDS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.I32, this.viewingUserIds.size()));
            for (int e_0 : this.viewingUserIds) {
                oprot.writeI32(e_0);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetUnknownUsers()) {
            oprot.writeFieldBegin(UNKNOWN_USERS_FIELD_DESC);
            // The map header declares I32 keys, STRUCT values and the entry count. Each entry then
            // follows as a key and its Contact struct.
            oprot.writeMapBegin(new TMap(TType.I32, TType.STRUCT, this.unknownUsers.size()));
            for (Map.Entry<Integer, Contact> e_0 : this.unknownUsers.entrySet()) {
                oprot.writeI32(e_0.getKey());
                e_0.getValue().write(oprot);
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
