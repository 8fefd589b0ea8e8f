/*
 * Holds three optional fields of a business library notebook and serializes them with a Thrift
 * protocol. The description (string) and privilege (enum sent as a 32-bit number) count as unset
 * when null. The boolean recommended uses flag 0 of __isset_vector, because a primitive cannot be
 * null. read fills each field only when its type matches, and write emits only set fields. equals
 * and hashCode treat recommended as part of the value only when its flag is on.
 */
package com.evernote.api.type;

import com.evernote.edam.type.SharePrivilege;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.Objects;

/**
 * A notebook published to the business library: its description, the privilege it grants and
 * whether it is recommended.
 */
public class BusinessNotebook implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("BusinessNotebook");
    private static final TField NOTEBOOK_DESCRIPTION_FIELD_DESC = new TField("notebookDescription", (byte) 11, (short) 1);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", (byte) 8, (short) 2);
    private static final TField RECOMMENDED_FIELD_DESC = new TField("recommended", (byte) 2, (short) 3);

    /**
     * Only recommended needs a flag, since the other two fields use null for unset.
     */
    private boolean[] __isset_vector = new boolean[1];
    private String notebookDescription;
    private SharePrivilege privilege;
    private boolean recommended;

    public BusinessNotebook() {
    }

    public String getNotebookDescription() {
        return this.notebookDescription;
    }

    /**
     * Passing null here unsets the description, and write then omits it.
     */
    public void setNotebookDescription(String notebookDescription) {
        this.notebookDescription = notebookDescription;
    }

    public boolean isSetNotebookDescription() {
        return this.notebookDescription != null;
    }

    public void setNotebookDescriptionIsSet(boolean value) {
        if (!value) {
            this.notebookDescription = null;
        }
    }

    public SharePrivilege getPrivilege() {
        return this.privilege;
    }

    public void setPrivilege(SharePrivilege privilege) {
        this.privilege = privilege;
    }

    public boolean isSetPrivilege() {
        return this.privilege != null;
    }

    /**
     * Only false has an effect, by clearing the privilege.
     */
    public void setPrivilegeIsSet(boolean value) {
        if (!value) {
            this.privilege = null;
        }
    }

    /**
     * Returns false both when unset and when set to false; isSetRecommended tells them apart.
     */
    public boolean isRecommended() {
        return this.recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
        setIsSet(0, true);
    }

    public boolean isSetRecommended() {
        return this.__isset_vector[0];
    }

    /**
     * Passing false keeps the stored boolean but makes write and equals ignore it.
     */
    public void setRecommendedIsSet(boolean value) {
        setIsSet(0, value);
    }

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that ends the field list.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.notebookDescription = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 8) {
                        // The stored privilege is whatever SharePrivilege.findByValue returns for
                        // the number; if that is null, isSetPrivilege reports false and write
                        // omits it.
                        this.privilege = SharePrivilege.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 2) {
                        this.recommended = iprot.readBool();
                        // The flag is set whether the value read is true or false, so a false
                        // received from the input is written back out.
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
        if (isSetNotebookDescription()) {
            oprot.writeFieldBegin(NOTEBOOK_DESCRIPTION_FIELD_DESC);
            oprot.writeString(this.notebookDescription);
            oprot.writeFieldEnd();
        }
        if (isSetPrivilege()) {
            oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            // The enum is sent as its number, matching how read turns the number back into the
            // enum.
            oprot.writeI32(this.privilege.getValue());
            oprot.writeFieldEnd();
        }
        // A fresh instance writes no field 3, while setRecommended(false) writes false.
        if (isSetRecommended()) {
            oprot.writeFieldBegin(RECOMMENDED_FIELD_DESC);
            oprot.writeBool(this.recommended);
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
        if (!(other instanceof BusinessNotebook)) {
            return false;
        }
        BusinessNotebook that = (BusinessNotebook) other;
        // Objects.equals treats two null descriptions as equal, so two unset fields match.
        if (!Objects.equals(this.notebookDescription, that.notebookDescription)) {
            return false;
        }
        if (!Objects.equals(this.privilege, that.privilege)) {
            return false;
        }
        // Both sides must agree on whether recommended is set, and its value counts only then. So
        // an unset instance and one with setRecommended(false) are not equal.
        if (isSetRecommended() != that.isSetRecommended() || (isSetRecommended() && this.recommended != that.recommended)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Unset and false both hash as false, which keeps equal objects hashing alike; the unset
        // and false pair above shares a hash without being equal.
        return Objects.hash(this.notebookDescription, this.privilege, isSetRecommended() && this.recommended);
    }
}
