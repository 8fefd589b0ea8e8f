/*
 * Holds five optional recipient settings and moves them to and from a Thrift protocol. The three
 * booleans and the int record presence in a shared flag array, while the string uses null for
 * absence. read fills fields and flags from the stream; write emits only present fields, in
 * ascending id order, then a stop marker. equals compares presence before values. So the flags,
 * not the stored values, decide what is written and what counts as equal, and any code that
 * assigns a primitive directly must also raise its flag.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * How a notebook shared with the user shows for that user: reminders, its place in the list and its stack.
 */
public class RecipientSettings implements Serializable {
    /**
     * Struct name passed to writeStructBegin when the object is written.
     */
    private static final TStruct STRUCT_DESC = new TStruct("RecipientSettings");
    /**
     * Each descriptor pairs a field name, a wire type code and a field id. read switches on the
     * same ids and checks the same type codes: 2 with readBool, 11 with readString, 8 with
     * readI32. Changing an id or type here without changing read breaks round trips.
     */
    private static final TField REMINDERNOTIFYEMAIL_FIELD_DESC = new TField("reminderNotifyEmail", (byte) 2, (short) 1);
    private static final TField REMINDERNOTIFYINAPP_FIELD_DESC = new TField("reminderNotifyInApp", (byte) 2, (short) 2);
    private static final TField INMYLIST_FIELD_DESC = new TField("inMyList", (byte) 2, (short) 3);
    private static final TField STACK_FIELD_DESC = new TField("stack", (byte) 11, (short) 4);
    private static final TField RECIPIENTSTATUS_FIELD_DESC = new TField("recipientStatus", (byte) 8, (short) 5);

    /**
     * Presence flags for the primitive fields only: index 0 reminderNotifyEmail, 1
     * reminderNotifyInApp, 2 inMyList, 3 recipientStatus. A boolean or int has no null, so without
     * a flag a false or a 0 could not be told apart from "never set".
     */
    private boolean[] __isset_vector = new boolean[4];
    private boolean reminderNotifyEmail;
    private boolean reminderNotifyInApp;
    private boolean inMyList;
    /**
     * Not in the flag array: null means unset, and any non-null value, including an empty string,
     * means set.
     */
    private String stack;
    private int recipientStatus;

    public RecipientSettings() {
    }

    public boolean isReminderNotifyEmail() {
        return this.reminderNotifyEmail;
    }

    /**
     * Raises flag 0 as well, so a false value is still written and still compared by equals.
     */
    public void setReminderNotifyEmail(boolean reminderNotifyEmail) {
        this.reminderNotifyEmail = reminderNotifyEmail;
        __isset_vector[0] = true;
    }

    public boolean isSetReminderNotifyEmail() {
        return __isset_vector[0];
    }

    /**
     * Clearing drops only the flag; the stored boolean stays but write and equals then ignore it.
     */
    public void setReminderNotifyEmailIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public boolean isReminderNotifyInApp() {
        return this.reminderNotifyInApp;
    }

    public void setReminderNotifyInApp(boolean reminderNotifyInApp) {
        this.reminderNotifyInApp = reminderNotifyInApp;
        __isset_vector[1] = true;
    }

    public boolean isSetReminderNotifyInApp() {
        return __isset_vector[1];
    }

    public void setReminderNotifyInAppIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public boolean isInMyList() {
        return this.inMyList;
    }

    public void setInMyList(boolean inMyList) {
        this.inMyList = inMyList;
        __isset_vector[2] = true;
    }

    public boolean isSetInMyList() {
        return __isset_vector[2];
    }

    public void setInMyListIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public String getStack() {
        return this.stack;
    }

    /**
     * Passing null is how the stack is unset; there is no separate flag to keep in step.
     */
    public void setStack(String stack) {
        this.stack = stack;
    }

    public boolean isSetStack() {
        return this.stack != null;
    }

    /**
     * true does nothing here, because only a non-null value can make stack count as set.
     */
    public void setStackIsSet(boolean value) {
        if (!value) {
            this.stack = null;
        }
    }

    public int getRecipientStatus() {
        return this.recipientStatus;
    }

    public void setRecipientStatus(int recipientStatus) {
        this.recipientStatus = recipientStatus;
        __isset_vector[3] = true;
    }

    public boolean isSetRecipientStatus() {
        return __isset_vector[3];
    }

    public void setRecipientStatusIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        // Fields missing from the input keep whatever value and flag this object already had,
        // because nothing is reset before the loop.
        iprot.readStructBegin();
        // Ends only on a field of type 0, the stop marker; fields may arrive in any order, and a
        // repeated id simply overwrites the earlier value.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 2) {
                        // Assigns the field and then raises the flag, the same effect as calling
                        // the setter.
                        this.reminderNotifyEmail = iprot.readBool();
                        setReminderNotifyEmailIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 2) {
                        this.reminderNotifyInApp = iprot.readBool();
                        setReminderNotifyInAppIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 2) {
                        this.inMyList = iprot.readBool();
                        setInMyListIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        // No flag call is needed, because the non-null string itself makes stack
                        // set.
                        this.stack = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 8) {
                        this.recipientStatus = iprot.readI32();
                        setRecipientStatusIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids, such as a 6, are consumed rather than left in the stream, so the
                // fields after them still parse.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Example: with only inMyList set to false, the output is field 3 with false, then the stop
     * marker; fields 1, 2, 4 and 5 are omitted entirely.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetReminderNotifyEmail()) {
            oprot.writeFieldBegin(REMINDERNOTIFYEMAIL_FIELD_DESC);
            oprot.writeBool(this.reminderNotifyEmail);
            oprot.writeFieldEnd();
        }
        if (isSetReminderNotifyInApp()) {
            oprot.writeFieldBegin(REMINDERNOTIFYINAPP_FIELD_DESC);
            oprot.writeBool(this.reminderNotifyInApp);
            oprot.writeFieldEnd();
        }
        if (isSetInMyList()) {
            oprot.writeFieldBegin(INMYLIST_FIELD_DESC);
            oprot.writeBool(this.inMyList);
            oprot.writeFieldEnd();
        }
        if (isSetStack()) {
            oprot.writeFieldBegin(STACK_FIELD_DESC);
            oprot.writeString(this.stack);
            oprot.writeFieldEnd();
        }
        if (isSetRecipientStatus()) {
            oprot.writeFieldBegin(RECIPIENTSTATUS_FIELD_DESC);
            oprot.writeI32(this.recipientStatus);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends read's loop on the other side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecipientSettings)) {
            return false;
        }
        RecipientSettings that = (RecipientSettings) other;
        // Presence is compared first, and values only when both sides are set, so two objects with
        // flag 0 cleared are equal even if their stored booleans differ.
        if (isSetReminderNotifyEmail() != that.isSetReminderNotifyEmail() || (isSetReminderNotifyEmail() && this.reminderNotifyEmail != that.reminderNotifyEmail)) {
            return false;
        }
        if (isSetReminderNotifyInApp() != that.isSetReminderNotifyInApp() || (isSetReminderNotifyInApp() && this.reminderNotifyInApp != that.reminderNotifyInApp)) {
            return false;
        }
        if (isSetInMyList() != that.isSetInMyList() || (isSetInMyList() && this.inMyList != that.inMyList)) {
            return false;
        }
        // Objects.equals treats two nulls as equal, which matches isSetStack being false on both
        // sides.
        if (!java.util.Objects.equals(this.stack, that.stack)) {
            return false;
        }
        if (isSetRecipientStatus() != that.isSetRecipientStatus() || (isSetRecipientStatus() && this.recipientStatus != that.recipientStatus)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only stack feeds the hash. This stays consistent with equals, since equal objects have
        // equal stacks, but objects differing only in the booleans or status share a hash.
        return java.util.Objects.hash(this.stack);
    }

}
