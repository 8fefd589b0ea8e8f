/*
 * Holds two optional lists, invitation relationships under field 1 and member relationships under
 * field 2, and serializes them with a Thrift protocol. Each list is absent when null: isSetX tests
 * that, setXIsSet(false) nulls it, and write emits only the non-null ones, empty lists included.
 * read walks field headers until the stop marker and builds each element with its type's own read.
 * It skips unknown ids and fields of the wrong type so that the stream stays in step.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.notestore.InvitationShareRelationship;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Who shares a notebook: the invitations not yet accepted and the members. */
public class SearchHint implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("SearchHint");
    private static final TField INVITATIONS_FIELD_DESC = new TField("invitations", TType.LIST, (short) 1);
    private static final TField MEMBERSHIPS_FIELD_DESC = new TField("memberships", TType.LIST, (short) 2);

    /**
     * Null means the field is absent; the getter returns this very list, so edits made through it
     * appear in the next write.
     */
    private List<InvitationShareRelationship> invitations;
    private List<MemberShareRelationship> memberships;

    public SearchHint() {
    }

    public List<InvitationShareRelationship> getInvitations() {
        return this.invitations;
    }

    public void setInvitations(List<InvitationShareRelationship> invitations) {
        this.invitations = invitations;
    }

    public boolean isSetInvitations() {
        return this.invitations != null;
    }

    /**
     * True is ignored here, because presence follows from a non-null list and there is no value to
     * restore.
     */
    public void setInvitationsIsSet(boolean value) {
        if (!value) {
            this.invitations = null;
        }
    }

    public List<MemberShareRelationship> getMemberships() {
        return this.memberships;
    }

    public void setMemberships(List<MemberShareRelationship> memberships) {
        this.memberships = memberships;
    }

    public boolean isSetMemberships() {
        return this.memberships != null;
    }

    public void setMembershipsIsSet(boolean value) {
        if (!value) {
            this.memberships = null;
        }
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.LIST) {
                        TList list_0 = iprot.readListBegin();
                        // The new list replaces any earlier one and is pre-sized from the header
                        // count; with two field 1 entries in the stream, only the second survives.
                        this.invitations = new ArrayList<InvitationShareRelationship>(list_0.size);
                        for (int i_0 = 0; i_0 < list_0.size; ++i_0) {
                            InvitationShareRelationship e_0;
                            e_0 = new InvitationShareRelationship();
                            // Each element's read consumes exactly its own struct, leaving the
                            // stream at the next element or at the list end.
                            e_0.read(iprot);
                            this.invitations.add(e_0);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        TList list_0 = iprot.readListBegin();
                        this.memberships = new ArrayList<MemberShareRelationship>(list_0.size);
                        for (int i_0 = 0; i_0 < list_0.size; ++i_0) {
                            MemberShareRelationship e_0;
                            e_0 = new MemberShareRelationship();
                            e_0.read(iprot);
                            this.memberships.add(e_0);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids other than 1 and 2 are skipped whole, so fields this class does not know
                // leave the rest of the struct readable.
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
        if (isSetInvitations()) {
            oprot.writeFieldBegin(INVITATIONS_FIELD_DESC);
            // Written as a list of STRUCT with the current size, so a set but empty list still
            // produces field 1 with zero elements.
            oprot.writeListBegin(new TList(TType.STRUCT, this.invitations.size()));
            for (InvitationShareRelationship e_0 : this.invitations) {
                e_0.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetMemberships()) {
            oprot.writeFieldBegin(MEMBERSHIPS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.memberships.size()));
            for (MemberShareRelationship e_0 : this.memberships) {
                e_0.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // Closing with the stop marker lets the reading loop on the other side end after field 2.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
