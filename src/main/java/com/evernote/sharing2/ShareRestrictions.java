/*
 * Holds four optional boolean flags as Thrift fields 1 to 4 and moves them to and from a protocol.
 * A boolean is never null, so the presence of each field lives in __isset_vector, from index 0 for
 * noSetReadOnly through index 3 for noSetFullAccess. Setters store the value and raise the flag,
 * setXIsSet changes only the flag, and read raises a flag whenever it reads the matching field.
 * write sends exactly the flagged fields, in id order.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** Which privileges the current user may not grant to a recipient of a shared notebook. */
public class ShareRestrictions implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ShareRestrictions");
    private static final TField NO_SET_READ_ONLY_FIELD_DESC = new TField("noSetReadOnly", TType.BOOL, (short) 1);
    private static final TField NO_SET_READ_PLUS_ACTIVITY_FIELD_DESC = new TField("noSetReadPlusActivity", TType.BOOL, (short) 2);
    private static final TField NO_SET_MODIFY_FIELD_DESC = new TField("noSetModify", TType.BOOL, (short) 3);
    private static final TField NO_SET_FULL_ACCESS_FIELD_DESC = new TField("noSetFullAccess", TType.BOOL, (short) 4);

    /**
     * Presence flags, not values: an unset field reads as false through its getter, the same as
     * one explicitly set to false, and only isSetX tells them apart.
     */
    private boolean[] __isset_vector = new boolean[4];
    private boolean noSetReadOnly;
    private boolean noSetReadPlusActivity;
    private boolean noSetModify;
    private boolean noSetFullAccess;

    public ShareRestrictions() {
    }

    public boolean isNoSetReadOnly() {
        return this.noSetReadOnly;
    }

    /**
     * Example: setNoSetReadOnly(false) stores false and marks index 0, so write sends field 1 as
     * false rather than omitting it.
     */
    public void setNoSetReadOnly(boolean noSetReadOnly) {
        this.noSetReadOnly = noSetReadOnly;
        setIsSet(0, true);
    }

    public boolean isSetNoSetReadOnly() {
        return this.__isset_vector[0];
    }

    /**
     * Changing only the flag keeps the stored boolean; clearing it drops field 1 from write, but
     * the getter still returns the old value.
     */
    public void setNoSetReadOnlyIsSet(boolean value) {
        setIsSet(0, value);
    }

    public boolean isNoSetReadPlusActivity() {
        return this.noSetReadPlusActivity;
    }

    public void setNoSetReadPlusActivity(boolean noSetReadPlusActivity) {
        this.noSetReadPlusActivity = noSetReadPlusActivity;
        setIsSet(1, true);
    }

    public boolean isSetNoSetReadPlusActivity() {
        return this.__isset_vector[1];
    }

    public void setNoSetReadPlusActivityIsSet(boolean value) {
        setIsSet(1, value);
    }

    public boolean isNoSetModify() {
        return this.noSetModify;
    }

    public void setNoSetModify(boolean noSetModify) {
        this.noSetModify = noSetModify;
        setIsSet(2, true);
    }

    public boolean isSetNoSetModify() {
        return this.__isset_vector[2];
    }

    public void setNoSetModifyIsSet(boolean value) {
        setIsSet(2, value);
    }

    public boolean isNoSetFullAccess() {
        return this.noSetFullAccess;
    }

    public void setNoSetFullAccess(boolean noSetFullAccess) {
        this.noSetFullAccess = noSetFullAccess;
        setIsSet(3, true);
    }

    public boolean isSetNoSetFullAccess() {
        return this.__isset_vector[3];
    }

    public void setNoSetFullAccessIsSet(boolean value) {
        setIsSet(3, value);
    }

    /**
     * Index must be 0 to 3; each public flag method passes its own fixed index.
     */
    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    /**
     * Fields not in the stream keep their previous values and flags, since nothing is reset before
     * the loop.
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
                    if (field.type == TType.BOOL) {
                        this.noSetReadOnly = iprot.readBool();
                        // Field ids are one higher than flag indexes: field 1 sets index 0 and
                        // field 4 sets index 3.
                        setIsSet(0, true);
                    } else {
                        // A field 1 of a non-boolean type is skipped and its flag left untouched,
                        // so a value of the wrong type counts as absent.
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        this.noSetReadPlusActivity = iprot.readBool();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.BOOL) {
                        this.noSetModify = iprot.readBool();
                        setIsSet(2, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.BOOL) {
                        this.noSetFullAccess = iprot.readBool();
                        setIsSet(3, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Ids beyond 4 are skipped by their declared type, so the rest of the struct
                    // still parses.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // A field is written when flagged, whatever its value; with only noSetModify set to true,
        // the output is field 3 followed by the stop marker.
        if (isSetNoSetReadOnly()) {
            oprot.writeFieldBegin(NO_SET_READ_ONLY_FIELD_DESC);
            oprot.writeBool(this.noSetReadOnly);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetReadPlusActivity()) {
            oprot.writeFieldBegin(NO_SET_READ_PLUS_ACTIVITY_FIELD_DESC);
            oprot.writeBool(this.noSetReadPlusActivity);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetModify()) {
            oprot.writeFieldBegin(NO_SET_MODIFY_FIELD_DESC);
            oprot.writeBool(this.noSetModify);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetFullAccess()) {
            oprot.writeFieldBegin(NO_SET_FULL_ACCESS_FIELD_DESC);
            oprot.writeBool(this.noSetFullAccess);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
