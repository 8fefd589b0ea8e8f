package com.evernote.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Struct with two optional fields; a null field counts as unset and is left out when writing.
 */
public class ProfileSharingView implements Serializable {
    /**
     * Descriptor name differs from the class name; the field descriptors below carry the wire
     * identity, not the Java class name.
     */
    private static final com.evernote.s0.g.j_2 STRUCT_DESC = new com.evernote.s0.g.j_2("LoginIdentityInfo");
    /**
     * Type code 12 marks a nested struct, field id 1; read() checks the same code before parsing.
     */
    private static final com.evernote.s0.g.b FIELD_IDENTITY = new com.evernote.s0.g.b("identity", (byte) 12, (short) 1);
    /**
     * Type code 15 marks a list, field id 2; the element type is written as 12 in write().
     */
    private static final com.evernote.s0.g.b FIELD_IDENTITIES = new com.evernote.s0.g.b("identities", (byte) 15, (short) 2);
    private List<ParticipantEntry> identities;
    private ParticipantEntry identity;

    public boolean isSetIdentity() {
        return this.identity != null;
    }

    public ParticipantEntry getIdentity() {
        return this.identity;
    }

    public void setIdentity(ParticipantEntry identity) {
        this.identity = identity;
    }

    public void setIdentityIsSet(boolean value) {
        if (!value) {
            this.identity = null;
        }
    }

    public boolean isSetIdentities() {
        return this.identities != null;
    }

    public List<ParticipantEntry> getIdentities() {
        return this.identities;
    }

    public void setIdentities(List<ParticipantEntry> identities) {
        this.identities = identities;
    }

    public void setIdentitiesIsSet(boolean value) {
        if (!value) {
            this.identities = null;
        }
    }

    /**
     * Reads fields until the stop marker (type 0); unknown ids or mismatched types are skipped, so
     * an older reader tolerates newer data.
     */
    public void read(com.evernote.s0.g.f_2 iprot) throws com.evernote.s0.c {
        iprot.p();
        while (true) {
            com.evernote.s0.g.b field = iprot.f();
            if (field.b == (byte) 0) {
                return;
            }
            switch (field.c) {
                case 1:
                    if (field.b != (byte) 12) {
                        // Skips a field whose id matches but whose type differs, leaving identity
                        // as it was.
                        com.evernote.s0.g.h_2.a(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    }
                    this.identity = new ParticipantEntry();
                    this.identity.read(iprot);
                    break;
                case 2:
                    if (field.b != (byte) 15) {
                        com.evernote.s0.g.h_2.a(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    }
                    com.evernote.s0.g.c currentList295 = iprot.j();
                    // Presizes to the declared count; a count of zero yields an empty, set list
                    // rather than null.
                    this.identities = new ArrayList(currentList295.b);
                    for (int i = 0; i < currentList295.b; i++) {
                        ParticipantEntry _elem = new ParticipantEntry();
                        _elem.read(iprot);
                        this.identities.add(_elem);
                    }
                    break;
                default:
                    com.evernote.s0.g.h_2.a(iprot, field.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Fields are written in id order and only when set, then closed with a stop byte that read()
     * relies on to end its loop.
     */
    public void write(com.evernote.s0.g.f_2 oprot) throws com.evernote.s0.c {
        if (isSetIdentity()) {
            oprot.t(FIELD_IDENTITY);
            this.identity.write(oprot);
        }
        if (isSetIdentities()) {
            oprot.t(FIELD_IDENTITIES);
            int length = this.identities.size();
            com.evernote.s0.g.a protocolWriter = (com.evernote.s0.g.a) oprot;
            // Element type byte (struct) precedes the count, matching what read() expects for
            // field 2.
            protocolWriter.r((byte) 12);
            protocolWriter.v(length);
            for (ParticipantEntry p_item : this.identities) {
                p_item.write(oprot);
            }
        }
        com.evernote.s0.g.a protocolWriter2 = (com.evernote.s0.g.a) oprot;
        // Stop marker; without it a reader would run on into the next data.
        protocolWriter2.r((byte) 0);
    }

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
        // Unset on both sides counts as equal; set on only one side counts as different.
        if ((this_present_identity || that_present_identity) && (!this_present_identity || !that_present_identity || !this.identity.equals(that1.identity))) {
            return false;
        }
        boolean this_present_identities = isSetIdentities();
        boolean that_present_identities = that1.isSetIdentities();
        if ((this_present_identities || that_present_identities) && (!this_present_identities || !that_present_identities || !this.identities.equals(that1.identities))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Constant hash keeps equal objects equal-hashed, but every instance lands in one bucket.
        return 0;
    }

    /**
     * Creates the list on first add, which also marks the field as set.
     */
    public void addToIdentities(ParticipantEntry item) {
        if (this.identities == null) {
            this.identities = new ArrayList();
        }
        this.identities.add(item);
    }
}
