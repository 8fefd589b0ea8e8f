/*
 * Holds, decodes and encodes a Thrift struct with four optional fields: a login status enum (id
 * 1), a set of pending invites (id 2), a business user type enum (id 3) and a nested
 * ProfileSharingView (id 4). A field counts as present exactly when it is non-null, and isSet,
 * equals and write all rely on that test. read fills fields from a protocol, while write emits the
 * present ones in id order through a TBinaryProtocol, ending with a stop byte. Invites can also be
 * collected one at a time with addToPendingInvites.
 */
package com.evernote.auth;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class LoginInfo implements Serializable {
    private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("LoginInfo");
    private static final com.evernote.thrift.protocol.TField FIELD_LOGIN_STATUS = new com.evernote.thrift.protocol.TField("loginStatus", (byte) 8, (short) 1);
    private static final com.evernote.thrift.protocol.TField FIELD_PENDING_INVITES = new com.evernote.thrift.protocol.TField("pendingInvites", (byte) 14, (short) 2);
    private static final com.evernote.thrift.protocol.TField FIELD_BUSINESS_USER_TYPE = new com.evernote.thrift.protocol.TField("businessUserType", (byte) 8, (short) 3);
    private static final com.evernote.thrift.protocol.TField FIELD_IDENTITY_INFO = new com.evernote.thrift.protocol.TField("identityInfo", (byte) 12, (short) 4);
    private BusinessUserType businessUserType;
    private ProfileSharingView identityInfo;
    private LoginStatus loginStatus;
    private Set<PendingInvite> pendingInvites;

    public LoginInfo() {
    }

    /**
     * Stores the caller's set by reference rather than copying it, and leaves identityInfo null,
     * so that field is neither written nor compared until it is set.
     */
    public LoginInfo(LoginStatus loginStatus, Set<PendingInvite> pendingInvites, BusinessUserType businessUserType) {
        this();
        this.loginStatus = loginStatus;
        this.pendingInvites = pendingInvites;
        this.businessUserType = businessUserType;
    }

    public boolean isSetLoginStatus() {
        return this.loginStatus != null;
    }

    public LoginStatus getLoginStatus() {
        return this.loginStatus;
    }

    public void setLoginStatus(LoginStatus loginStatus) {
        this.loginStatus = loginStatus;
    }

    /**
     * Only false has an effect, and it clears the field. Passing true changes nothing, because
     * presence follows from the field being non-null.
     */
    public void setLoginStatusIsSet(boolean value) {
        if (!value) {
            this.loginStatus = null;
        }
    }

    public boolean isSetPendingInvites() {
        return this.pendingInvites != null;
    }

    public Set<PendingInvite> getPendingInvites() {
        return this.pendingInvites;
    }

    public void setPendingInvites(Set<PendingInvite> pendingInvites) {
        this.pendingInvites = pendingInvites;
    }

    public void setPendingInvitesIsSet(boolean value) {
        if (!value) {
            this.pendingInvites = null;
        }
    }

    public boolean isSetBusinessUserType() {
        return this.businessUserType != null;
    }

    public BusinessUserType getBusinessUserType() {
        return this.businessUserType;
    }

    public void setBusinessUserType(BusinessUserType businessUserType) {
        this.businessUserType = businessUserType;
    }

    public void setBusinessUserTypeIsSet(boolean value) {
        if (!value) {
            this.businessUserType = null;
        }
    }

    public boolean isSetIdentityInfo() {
        return this.identityInfo != null;
    }

    public ProfileSharingView getIdentityInfo() {
        return this.identityInfo;
    }

    public void setIdentityInfo(ProfileSharingView identityInfo) {
        this.identityInfo = identityInfo;
    }

    public void setIdentityInfoIsSet(boolean value) {
        if (!value) {
            this.identityInfo = null;
        }
    }

    /**
     * Reads fields until the type-0 stop marker, decoding ids 1 to 4 by their expected types. A
     * known id with the wrong type, or an unknown id, is skipped, and a repeated id overwrites the
     * earlier value.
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
                    if (field.type != (byte) 8) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    // The wire carries the enum as an i32, and findByValue maps it back to a
                    // LoginStatus constant.
                    this.loginStatus = LoginStatus.findByValue(iprot.readI32());
                    break;
                case 2:
                    if (field.type != (byte) 14) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    // The set header gives the element count, and exactly that many PendingInvite
                    // structs follow, each decoded by its own read.
                    com.evernote.thrift.protocol.TSet currentSet331 = iprot.readSetBegin();
                    // The capacity is double the count, so 3 invites start a HashSet with capacity
                    // 6, which leaves headroom before the first resize.
                    this.pendingInvites = new HashSet(currentSet331.size * 2);
                    for (int i = 0; i < currentSet331.size; i++) {
                        PendingInvite _elem = new PendingInvite();
                        _elem.read(iprot);
                        this.pendingInvites.add(_elem);
                    }
                    break;
                case 3:
                    if (field.type != (byte) 8) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.businessUserType = BusinessUserType.findByValue(iprot.readI32());
                    break;
                case 4:
                    if (field.type != (byte) 12) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    // A fresh ProfileSharingView is created for each occurrence, so a second id-4
                    // field replaces the first instead of merging into it.
                    this.identityInfo = new ProfileSharingView();
                    this.identityInfo.read(iprot);
                    break;
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Emits only non-null fields, in id order 1, 2, 3, 4. oprot must be a TBinaryProtocol for the
     * casts below.
     */
    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        if (this.loginStatus != null) {
            oprot.writeFieldBegin(FIELD_LOGIN_STATUS);
            oprot.writeI32(this.loginStatus.getValue());
        }
        if (this.pendingInvites != null) {
            oprot.writeFieldBegin(FIELD_PENDING_INVITES);
            int length = this.pendingInvites.size();
            // This writes the set header by hand: element type 12 (struct) as one byte, then the
            // count as an i32. For example, 2 invites give 12, 0, 0, 0, 2, followed by the two
            // invites' own encodings.
            com.evernote.thrift.protocol.TBinaryProtocol protocolWriter = (com.evernote.thrift.protocol.TBinaryProtocol) oprot;
            protocolWriter.writeByte((byte) 12);
            protocolWriter.writeI32(length);
            for (PendingInvite item : this.pendingInvites) {
                item.write(oprot);
            }
        }
        if (this.businessUserType != null) {
            oprot.writeFieldBegin(FIELD_BUSINESS_USER_TYPE);
            oprot.writeI32(this.businessUserType.getValue());
        }
        if (isSetIdentityInfo()) {
            oprot.writeFieldBegin(FIELD_IDENTITY_INFO);
            this.identityInfo.write(oprot);
        }
        // The closing 0 byte is the field stop. It is written even when no field was present, so
        // an empty LoginInfo encodes as that single byte.
        com.evernote.thrift.protocol.TBinaryProtocol protocolWriter2 = (com.evernote.thrift.protocol.TBinaryProtocol) oprot;
        protocolWriter2.writeByte((byte) 0);
    }

    /**
     * The instanceof test also rejects null. For each field, two instances match when both leave
     * it null, or when both set it to equal values.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof LoginInfo)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        LoginInfo that1 = (LoginInfo) that;
        boolean this_present_loginStatus = isSetLoginStatus();
        boolean that_present_loginStatus = that1.isSetLoginStatus();
        // This returns false when exactly one side has the field, or when both have it but the
        // values differ. For example, a null loginStatus here against a set one there fails, while
        // null on both sides passes on to the next field.
        if ((this_present_loginStatus || that_present_loginStatus) && (!this_present_loginStatus || !that_present_loginStatus || !this.loginStatus.equals(that1.loginStatus))) {
            return false;
        }
        boolean this_present_pendingInvites = isSetPendingInvites();
        boolean that_present_pendingInvites = that1.isSetPendingInvites();
        if ((this_present_pendingInvites || that_present_pendingInvites) && (!this_present_pendingInvites || !that_present_pendingInvites || !this.pendingInvites.equals(that1.pendingInvites))) {
            return false;
        }
        boolean this_present_businessUserType = isSetBusinessUserType();
        boolean that_present_businessUserType = that1.isSetBusinessUserType();
        if ((this_present_businessUserType || that_present_businessUserType) && (!this_present_businessUserType || !that_present_businessUserType || !this.businessUserType.equals(that1.businessUserType))) {
            return false;
        }
        boolean this_present_identityInfo = isSetIdentityInfo();
        boolean that_present_identityInfo = that1.isSetIdentityInfo();
        if ((this_present_identityInfo || that_present_identityInfo) && (!this_present_identityInfo || !that_present_identityInfo || !this.identityInfo.equals(that1.identityInfo))) {
            return false;
        }
        return true;
    }

    /**
     * Every instance hashes to 0. This is consistent with equals for any field values, but it puts
     * all LoginInfo objects in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Creates the set lazily on the first add. As with any HashSet, an item equal to one already
     * present is not added a second time.
     */
    public void addToPendingInvites(PendingInvite item) {
        if (this.pendingInvites == null) {
            this.pendingInvites = new HashSet();
        }
        this.pendingInvites.add(item);
    }
}
