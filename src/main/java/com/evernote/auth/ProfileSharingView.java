/*
 * Holds, decodes and encodes a Thrift struct of one LoginIdentity (identity, id 1) and an ordered
 * list of them (identities, id 2). Either field is present exactly when it is non-null. read fills
 * the fields from any protocol, while write needs a TBinaryProtocol and emits the present fields
 * in id order, followed by a stop byte. equals compares presence and then value, field by field,
 * and addToIdentities grows the list lazily.
 */
package com.evernote.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileSharingView implements Serializable {
    private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("LoginIdentityInfo");
    private static final com.evernote.thrift.protocol.TField FIELD_IDENTITY = new com.evernote.thrift.protocol.TField("identity", (byte) 12, (short) 1);
    private static final com.evernote.thrift.protocol.TField FIELD_IDENTITIES = new com.evernote.thrift.protocol.TField("identities", (byte) 15, (short) 2);
    private List<LoginIdentity> identities;
    private LoginIdentity identity;

    public boolean isSetIdentity() {
        return this.identity != null;
    }

    public LoginIdentity getIdentity() {
        return this.identity;
    }

    public void setIdentity(LoginIdentity identity) {
        this.identity = identity;
    }

    /**
     * Only false does anything, and it clears identity. true leaves the field as it is, since
     * presence is derived from non-null.
     */
    public void setIdentityIsSet(boolean value) {
        if (!value) {
            this.identity = null;
        }
    }

    public boolean isSetIdentities() {
        return this.identities != null;
    }

    public List<LoginIdentity> getIdentities() {
        return this.identities;
    }

    public void setIdentities(List<LoginIdentity> identities) {
        this.identities = identities;
    }

    public void setIdentitiesIsSet(boolean value) {
        if (!value) {
            this.identities = null;
        }
    }

    /**
     * Loops until the type-0 stop marker. A known id of the wrong type, or an unknown id, is
     * skipped, and a repeated id replaces the earlier value.
     */
    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        iprot.readStructBegin();
        while (true) {
            com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != (byte) 12) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.identity = new LoginIdentity();
                    this.identity.read(iprot);
                    break;
                case 2:
                    if (field.type != (byte) 15) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    // The list header supplies the element count. The ArrayList is presized to it,
                    // so 3 identities make a list with capacity 3, and exactly that many
                    // LoginIdentity structs are then read in order.
                    com.evernote.thrift.protocol.TList currentList295 = iprot.readListBegin();
                    this.identities = new ArrayList(currentList295.size);
                    for (int i = 0; i < currentList295.size; i++) {
                        LoginIdentity _elem = new LoginIdentity();
                        _elem.read(iprot);
                        this.identities.add(_elem);
                    }
                    break;
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * identity is written before identities, so the output keeps ascending field ids. Absent
     * fields are left out entirely.
     */
    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        if (isSetIdentity()) {
            oprot.writeFieldBegin(FIELD_IDENTITY);
            this.identity.write(oprot);
        }
        if (isSetIdentities()) {
            oprot.writeFieldBegin(FIELD_IDENTITIES);
            int length = this.identities.size();
            // The list header is written by hand: one element-type byte 12 (struct), then the
            // count as an i32. For example, 2 identities produce 12, 0, 0, 0, 2 and then each
            // identity's own encoding, in list order.
            com.evernote.thrift.protocol.TBinaryProtocol protocolWriter = (com.evernote.thrift.protocol.TBinaryProtocol) oprot;
            protocolWriter.writeByte((byte) 12);
            protocolWriter.writeI32(length);
            for (LoginIdentity p_item : this.identities) {
                p_item.write(oprot);
            }
        }
        // oprot must be a TBinaryProtocol or this cast throws ClassCastException. The 0 byte is
        // the field stop, written even when both fields are absent.
        com.evernote.thrift.protocol.TBinaryProtocol protocolWriter2 = (com.evernote.thrift.protocol.TBinaryProtocol) oprot;
        protocolWriter2.writeByte((byte) 0);
    }

    /**
     * The instanceof test rejects null. A field matches when both sides leave it null, or when
     * both hold equal values.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof ProfileSharingView)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        ProfileSharingView that1 = (ProfileSharingView) that;
        boolean this_present_identity = isSetIdentity();
        boolean that_present_identity = that1.isSetIdentity();
        if ((this_present_identity || that_present_identity) && (!this_present_identity || !that_present_identity || !this.identity.equals(that1.identity))) {
            return false;
        }
        boolean this_present_identities = isSetIdentities();
        boolean that_present_identities = that1.isSetIdentities();
        // List equality depends on order, so the same identities in a different order make the two
        // views unequal.
        if ((this_present_identities || that_present_identities) && (!this_present_identities || !that_present_identities || !this.identities.equals(that1.identities))) {
            return false;
        }
        return true;
    }

    /**
     * A constant 0 keeps the hashCode contract with equals for any contents, but it puts every
     * instance in one hash bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Creates an ArrayList on the first add and then appends. Duplicates are kept and the
     * insertion order is preserved.
     */
    public void addToIdentities(LoginIdentity item) {
        if (this.identities == null) {
            this.identities = new ArrayList();
        }
        this.identities.add(item);
    }
}
