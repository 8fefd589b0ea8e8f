/*
 * Carries one optional enum over the Thrift protocol: read fills canMoveToContainer from an i32
 * field with id 1, and write emits that field only when it is non-null. equals and hashCode both
 * rest on that one field. A null field means unset, so there is no separate flag.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * Whether an item may be moved into another container, and if not, which privilege is missing.
 */
public class CanMoveToContainerRestrictions implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("CanMoveToContainerRestrictions");
    private static final TField CANMOVETOCONTAINER_FIELD_DESC = new TField("canMoveToContainer", (byte) 8, (short) 1);

    private CanMoveToContainerValue canMoveToContainer;

    public CanMoveToContainerRestrictions() {
    }

    public CanMoveToContainerValue getCanMoveToContainer() {
        return this.canMoveToContainer;
    }

    public void setCanMoveToContainer(CanMoveToContainerValue canMoveToContainer) {
        this.canMoveToContainer = canMoveToContainer;
    }

    public boolean isSetCanMoveToContainer() {
        return this.canMoveToContainer != null;
    }

    /**
     * Only false has an effect, clearing the value; true leaves it as is, since a null reference
     * cannot be marked set without a value.
     */
    public void setCanMoveToContainerIsSet(boolean value) {
        if (!value) {
            this.canMoveToContainer = null;
        }
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write ends with, so the loop ends there. Nothing is
            // reset first, so a field not in the stream keeps its old value.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 8) {
                        // A number that no constant has, such as 4, becomes null, so the field
                        // then counts as unset and write drops it.
                        this.canMoveToContainer = CanMoveToContainerValue.findByValue(iprot.readI32());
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
        if (isSetCanMoveToContainer()) {
            oprot.writeFieldBegin(CANMOVETOCONTAINER_FIELD_DESC);
            // Writes the enum's wire number, for example 2 for INSUFFICIENT_ENTITY_PRIVILEGE.
            oprot.writeI32(this.canMoveToContainer.getValue());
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
        if (!(other instanceof CanMoveToContainerRestrictions)) {
            return false;
        }
        CanMoveToContainerRestrictions that = (CanMoveToContainerRestrictions) other;
        if (!java.util.Objects.equals(this.canMoveToContainer, that.canMoveToContainer)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.canMoveToContainer);
    }

}
