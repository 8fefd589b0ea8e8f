/*
 * Carries two optional lists, memberships and pending invitations, and serializes them as Thrift
 * list fields of structs. write emits each non-null list element by element through each element's
 * own write, then a stop marker. read walks fields until that marker, rebuilds each list from its
 * declared count and lets each element parse itself. An unset list is null, while an empty list
 * counts as set and is written with a count of zero.
 */
package com.evernote.edam.sharing2;

import com.evernote.edam.sharing.Invitation;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.sharing.Membership;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Who shares a note: its members and the invitations not yet accepted. */
public class SharedNote implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("SharedNote");
    /**
     * Both list fields are declared with type 15, which read checks before parsing; any other type
     * arriving under id 1 or 2 is skipped and leaves the field as it was.
     */
    private static final TField MEMBERSHIPS_FIELD_DESC = new TField("memberships", (byte) 15, (short) 1);
    private static final TField INVITATIONS_FIELD_DESC = new TField("invitations", (byte) 15, (short) 2);

    private List<Membership> memberships;
    private List<Invitation> invitations;

    public SharedNote() {
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it are what the next
     * write sends.
     */
    public List<Membership> getMemberships() {
        return this.memberships;
    }

    public void setMemberships(List<Membership> memberships) {
        this.memberships = memberships;
    }

    public boolean isSetMemberships() {
        return this.memberships != null;
    }

    /**
     * Only false does anything, clearing the list; true leaves a null list unset.
     */
    public void setMembershipsIsSet(boolean value) {
        if (!value) {
            this.memberships = null;
        }
    }

    public List<Invitation> getInvitations() {
        return this.invitations;
    }

    public void setInvitations(List<Invitation> invitations) {
        this.invitations = invitations;
    }

    public boolean isSetInvitations() {
        return this.invitations != null;
    }

    /**
     * Same rule as for memberships: only false acts.
     */
    public void setInvitationsIsSet(boolean value) {
        if (!value) {
            this.invitations = null;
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
                    if (field.type == 15) {
                        TList list_0 = iprot.readListBegin();
                        // The declared count sizes the new list; a repeated field id 1 in the
                        // stream replaces the earlier list rather than adding to it.
                        this.memberships = new ArrayList<Membership>(list_0.size);
                        for (int i_0 = 0; i_0 < list_0.size; ++i_0) {
                            Membership e_0;
                            // Each element is a fresh struct that reads its own fields from the
                            // same stream, so after the loop the stream is positioned just past
                            // the last element.
                            e_0 = new Membership();
                            e_0.read(iprot);
                            this.memberships.add(e_0);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 15) {
                        TList list_0 = iprot.readListBegin();
                        // Same scheme as memberships, filling invitations from field id 2.
                        this.invitations = new ArrayList<Invitation>(list_0.size);
                        for (int i_0 = 0; i_0 < list_0.size; ++i_0) {
                            Invitation e_0;
                            e_0 = new Invitation();
                            e_0.read(iprot);
                            this.invitations.add(e_0);
                        }
                        iprot.readListEnd();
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
        if (isSetMemberships()) {
            oprot.writeFieldBegin(MEMBERSHIPS_FIELD_DESC);
            // Element type 12 marks struct elements, and the count is the list's current size, so
            // the count and the number of elements written agree as long as the list is not
            // changed during the loop.
            oprot.writeListBegin(new TList((byte) 12, this.memberships.size()));
            for (Membership e_0 : this.memberships) {
                e_0.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetInvitations()) {
            oprot.writeFieldBegin(INVITATIONS_FIELD_DESC);
            oprot.writeListBegin(new TList((byte) 12, this.invitations.size()));
            for (Invitation e_0 : this.invitations) {
                e_0.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
