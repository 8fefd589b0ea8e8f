package com.evernote.edam.notestore;

import com.evernote.account.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A note to send by email, given by guid or in full, with its recipients, subject and message.
 */
public class NoteEmailRequest implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("NoteEmailRequest");
    private static final TField GUID_FIELD_DESC = new TField("guid", (byte) 11, (short) 1);
    private static final TField NOTE_FIELD_DESC = new TField("note", (byte) 12, (short) 2);
    private static final TField TO_ADDRESSES_FIELD_DESC = new TField("toAddresses", (byte) 15, (short) 3);
    private static final TField CC_ADDRESSES_FIELD_DESC = new TField("ccAddresses", (byte) 15, (short) 4);
    private static final TField SUBJECT_FIELD_DESC = new TField("subject", (byte) 11, (short) 5);
    private static final TField MESSAGE_FIELD_DESC = new TField("message", (byte) 11, (short) 6);

    private String guid;
    private Note note;
    private List<String> toAddresses;
    private List<String> ccAddresses;
    private String subject;
    private String message;

    public NoteEmailRequest() {
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    public Note getNote() {
        return this.note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public boolean isSetNote() {
        return this.note != null;
    }

    public void setNoteIsSet(boolean value) {
        if (!value) {
            this.note = null;
        }
    }

    public List<String> getToAddresses() {
        return this.toAddresses;
    }

    public void setToAddresses(List<String> toAddresses) {
        this.toAddresses = toAddresses;
    }

    public boolean isSetToAddresses() {
        return this.toAddresses != null;
    }

    public void setToAddressesIsSet(boolean value) {
        if (!value) {
            this.toAddresses = null;
        }
    }

    public List<String> getCcAddresses() {
        return this.ccAddresses;
    }

    public void setCcAddresses(List<String> ccAddresses) {
        this.ccAddresses = ccAddresses;
    }

    public boolean isSetCcAddresses() {
        return this.ccAddresses != null;
    }

    public void setCcAddressesIsSet(boolean value) {
        if (!value) {
            this.ccAddresses = null;
        }
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isSetSubject() {
        return this.subject != null;
    }

    public void setSubjectIsSet(boolean value) {
        if (!value) {
            this.subject = null;
        }
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSetMessage() {
        return this.message != null;
    }

    public void setMessageIsSet(boolean value) {
        if (!value) {
            this.message = null;
        }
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
                    if (field.type == 11) {
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 12) {
                        this.note = new Note();
                        this.note.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 15) {
                        TList list_0 = iprot.readListBegin();
                        this.toAddresses = new ArrayList<String>(list_0.size);
                        for (int i_0 = 0; i_0 < list_0.size; ++i_0) {
                            String e_0;
                            e_0 = iprot.readString();
                            this.toAddresses.add(e_0);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 15) {
                        TList list_0 = iprot.readListBegin();
                        this.ccAddresses = new ArrayList<String>(list_0.size);
                        for (int i_0 = 0; i_0 < list_0.size; ++i_0) {
                            String e_0;
                            e_0 = iprot.readString();
                            this.ccAddresses.add(e_0);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 11) {
                        this.subject = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        this.message = iprot.readString();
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
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (isSetNote()) {
            oprot.writeFieldBegin(NOTE_FIELD_DESC);
            this.note.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetToAddresses()) {
            oprot.writeFieldBegin(TO_ADDRESSES_FIELD_DESC);
            oprot.writeListBegin(new TList((byte) 11, this.toAddresses.size()));
            for (String e_0 : this.toAddresses) {
                oprot.writeString(e_0);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetCcAddresses()) {
            oprot.writeFieldBegin(CC_ADDRESSES_FIELD_DESC);
            oprot.writeListBegin(new TList((byte) 11, this.ccAddresses.size()));
            for (String e_0 : this.ccAddresses) {
                oprot.writeString(e_0);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetSubject()) {
            oprot.writeFieldBegin(SUBJECT_FIELD_DESC);
            oprot.writeString(this.subject);
            oprot.writeFieldEnd();
        }
        if (isSetMessage()) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(this.message);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NoteEmailRequest)) {
            return false;
        }
        NoteEmailRequest that = (NoteEmailRequest) other;
        if (!Objects.equals(this.guid, that.guid)) {
            return false;
        }
        if (!Objects.equals(this.note, that.note)) {
            return false;
        }
        if (!Objects.equals(this.toAddresses, that.toAddresses)) {
            return false;
        }
        if (!Objects.equals(this.ccAddresses, that.ccAddresses)) {
            return false;
        }
        if (!Objects.equals(this.subject, that.subject)) {
            return false;
        }
        if (!Objects.equals(this.message, that.message)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.guid, this.note, this.toAddresses, this.ccAddresses, this.subject, this.message);
    }
}
