package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * What a user may not do with a note: change its title or content, email it, share it, or share it publicly.
 */
public class NotebookRestrictions implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("NotebookRestrictions");
    private static final TField NOUPDATETITLE_FIELD_DESC = new TField("noUpdateTitle", (byte) 2, (short) 1);
    private static final TField NOUPDATECONTENT_FIELD_DESC = new TField("noUpdateContent", (byte) 2, (short) 2);
    private static final TField NOEMAIL_FIELD_DESC = new TField("noEmail", (byte) 2, (short) 3);
    private static final TField NOSHARE_FIELD_DESC = new TField("noShare", (byte) 2, (short) 4);
    private static final TField NOSHAREPUBLICLY_FIELD_DESC = new TField("noSharePublicly", (byte) 2, (short) 5);

    private boolean[] __isset_vector = new boolean[5];
    private boolean noUpdateTitle;
    private boolean noUpdateContent;
    private boolean noEmail;
    private boolean noShare;
    private boolean noSharePublicly;

    public NotebookRestrictions() {
    }

    public boolean isNoUpdateTitle() {
        return this.noUpdateTitle;
    }

    public void setNoUpdateTitle(boolean noUpdateTitle) {
        this.noUpdateTitle = noUpdateTitle;
        __isset_vector[0] = true;
    }

    public boolean isSetNoUpdateTitle() {
        return __isset_vector[0];
    }

    public void setNoUpdateTitleIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public boolean isNoUpdateContent() {
        return this.noUpdateContent;
    }

    public void setNoUpdateContent(boolean noUpdateContent) {
        this.noUpdateContent = noUpdateContent;
        __isset_vector[1] = true;
    }

    public boolean isSetNoUpdateContent() {
        return __isset_vector[1];
    }

    public void setNoUpdateContentIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public boolean isNoEmail() {
        return this.noEmail;
    }

    public void setNoEmail(boolean noEmail) {
        this.noEmail = noEmail;
        __isset_vector[2] = true;
    }

    public boolean isSetNoEmail() {
        return __isset_vector[2];
    }

    public void setNoEmailIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public boolean isNoShare() {
        return this.noShare;
    }

    public void setNoShare(boolean noShare) {
        this.noShare = noShare;
        __isset_vector[3] = true;
    }

    public boolean isSetNoShare() {
        return __isset_vector[3];
    }

    public void setNoShareIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public boolean isNoSharePublicly() {
        return this.noSharePublicly;
    }

    public void setNoSharePublicly(boolean noSharePublicly) {
        this.noSharePublicly = noSharePublicly;
        __isset_vector[4] = true;
    }

    public boolean isSetNoSharePublicly() {
        return __isset_vector[4];
    }

    public void setNoSharePubliclyIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 2) {
                        this.noUpdateTitle = iprot.readBool();
                        setNoUpdateTitleIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 2) {
                        this.noUpdateContent = iprot.readBool();
                        setNoUpdateContentIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 2) {
                        this.noEmail = iprot.readBool();
                        setNoEmailIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 2) {
                        this.noShare = iprot.readBool();
                        setNoShareIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 2) {
                        this.noSharePublicly = iprot.readBool();
                        setNoSharePubliclyIsSet(true);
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
        if (isSetNoUpdateTitle()) {
            oprot.writeFieldBegin(NOUPDATETITLE_FIELD_DESC);
            oprot.writeBool(this.noUpdateTitle);
            oprot.writeFieldEnd();
        }
        if (isSetNoUpdateContent()) {
            oprot.writeFieldBegin(NOUPDATECONTENT_FIELD_DESC);
            oprot.writeBool(this.noUpdateContent);
            oprot.writeFieldEnd();
        }
        if (isSetNoEmail()) {
            oprot.writeFieldBegin(NOEMAIL_FIELD_DESC);
            oprot.writeBool(this.noEmail);
            oprot.writeFieldEnd();
        }
        if (isSetNoShare()) {
            oprot.writeFieldBegin(NOSHARE_FIELD_DESC);
            oprot.writeBool(this.noShare);
            oprot.writeFieldEnd();
        }
        if (isSetNoSharePublicly()) {
            oprot.writeFieldBegin(NOSHAREPUBLICLY_FIELD_DESC);
            oprot.writeBool(this.noSharePublicly);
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
        if (!(other instanceof NotebookRestrictions)) {
            return false;
        }
        NotebookRestrictions that = (NotebookRestrictions) other;
        if (isSetNoUpdateTitle() != that.isSetNoUpdateTitle() || (isSetNoUpdateTitle() && this.noUpdateTitle != that.noUpdateTitle)) {
            return false;
        }
        if (isSetNoUpdateContent() != that.isSetNoUpdateContent() || (isSetNoUpdateContent() && this.noUpdateContent != that.noUpdateContent)) {
            return false;
        }
        if (isSetNoEmail() != that.isSetNoEmail() || (isSetNoEmail() && this.noEmail != that.noEmail)) {
            return false;
        }
        if (isSetNoShare() != that.isSetNoShare() || (isSetNoShare() && this.noShare != that.noShare)) {
            return false;
        }
        if (isSetNoSharePublicly() != that.isSetNoSharePublicly() || (isSetNoSharePublicly() && this.noSharePublicly != that.noSharePublicly)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * The permission bits of a remote notebook row for the restrictions of its notebook; 0 when
     * there are none.
     */
    public static int toPermissions(Notebook restrictions) {
        return restrictions == null ? 0 : com.evernote.render.DbSchedulers.INSTANCE.fromNoteRestrictions(restrictions);
    }
}
