/*
 * Holds a user record and converts it to and from a Thrift protocol stream. read walks the
 * incoming fields by id, decoding strings and numbers directly. It turns the service level number
 * into a ServiceLevel through findByValue and hands the four nested structs to their own read.
 * write reverses this for every set field and ends with a stop marker. Object and string fields
 * count as set when non-null, while the seven primitive fields each own one slot of a boolean
 * array shared by their setters, read, write and equals.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * A user of the service: identity, names, service level, attributes and accounting.
 */
public class User implements Serializable {
    /**
     * Each descriptor gives the wire name, Thrift type (8 i32, 11 string, 10 i64, 2 bool, 12
     * nested struct) and field id. Ids 5, 8, 12 and 17 have no field here, so read skips them if a
     * stream carries them. write depends on these descriptors matching the cases in read.
     */
    private static final TStruct STRUCT_DESC = new TStruct("User");
    private static final TField ID_FIELD_DESC = new TField("id", (byte) 8, (short) 1);
    private static final TField USERNAME_FIELD_DESC = new TField("username", (byte) 11, (short) 2);
    private static final TField EMAIL_FIELD_DESC = new TField("email", (byte) 11, (short) 3);
    private static final TField NAME_FIELD_DESC = new TField("name", (byte) 11, (short) 4);
    private static final TField TIMEZONE_FIELD_DESC = new TField("timezone", (byte) 11, (short) 6);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", (byte) 8, (short) 7);
    private static final TField SERVICELEVEL_FIELD_DESC = new TField("serviceLevel", (byte) 8, (short) 21);
    private static final TField CREATED_FIELD_DESC = new TField("created", (byte) 10, (short) 9);
    private static final TField UPDATED_FIELD_DESC = new TField("updated", (byte) 10, (short) 10);
    private static final TField DELETED_FIELD_DESC = new TField("deleted", (byte) 10, (short) 11);
    private static final TField ACTIVE_FIELD_DESC = new TField("active", (byte) 2, (short) 13);
    private static final TField SHARDID_FIELD_DESC = new TField("shardId", (byte) 11, (short) 14);
    private static final TField ATTRIBUTES_FIELD_DESC = new TField("attributes", (byte) 12, (short) 15);
    private static final TField ACCOUNTING_FIELD_DESC = new TField("accounting", (byte) 12, (short) 16);
    private static final TField BUSINESSUSERINFO_FIELD_DESC = new TField("businessUserInfo", (byte) 12, (short) 18);
    private static final TField PHOTOURL_FIELD_DESC = new TField("photoUrl", (byte) 11, (short) 19);
    private static final TField PHOTOLASTUPDATED_FIELD_DESC = new TField("photoLastUpdated", (byte) 10, (short) 20);
    private static final TField LOGINCHANNELS_FIELD_DESC = new TField("loginChannels", (byte) 12, (short) 22);
    private static final TField SUBSCRIPTIONINFO_FIELD_DESC = new TField("subscriptionInfo", (byte) 12, (short) 23);

    /**
     * The slots are 0 id, 1 privilege, 2 created, 3 updated, 4 deleted, 5 active and 6
     * photoLastUpdated. Adding another primitive field needs a larger array and a free slot used
     * consistently in its setter, read, write and equals.
     */
    private boolean[] __isset_vector = new boolean[7];
    private int id;
    private String username;
    private String email;
    private String name;
    private String timezone;
    private int privilege;
    private ServiceLevel serviceLevel;
    private long created;
    private long updated;
    private long deleted;
    private boolean active;
    private String shardId;
    private UserAttributes attributes;
    private com.evernote.api.types.Accounting accounting;
    private com.evernote.api.types.BusinessUserInfo businessUserInfo;
    private String photoUrl;
    private long photoLastUpdated;
    private UserPhone loginChannels;
    private SubscriptionInfo subscriptionInfo;

    public User() {
    }

    /**
     * Returns 0 for a fresh user as well as for one whose id really is 0; only isSetId tells the
     * two apart.
     */
    public int getId() {
        return this.id;
    }

    /**
     * Setting the id marks slot 0, so an id of 0 is still sent. A fresh User has id 0 but sends no
     * id field.
     */
    public void setId(int id) {
        this.id = id;
        __isset_vector[0] = true;
    }

    public boolean isSetId() {
        return __isset_vector[0];
    }

    /**
     * False hides the id from write and equals without zeroing it. True marks whatever is stored,
     * which is 0 on a fresh user, so that 0 would then be written.
     */
    public void setIdIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSetUsername() {
        return this.username != null;
    }

    /**
     * As with every string field here, true does nothing, and only false has an effect, clearing
     * the value to null.
     */
    public void setUsernameIsSet(boolean value) {
        if (!value) {
            this.username = null;
        }
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSetEmail() {
        return this.email != null;
    }

    public void setEmailIsSet(boolean value) {
        if (!value) {
            this.email = null;
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public void setNameIsSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    public String getTimezone() {
        return this.timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public boolean isSetTimezone() {
        return this.timezone != null;
    }

    public void setTimezoneIsSet(boolean value) {
        if (!value) {
            this.timezone = null;
        }
    }

    public int getPrivilege() {
        return this.privilege;
    }

    /**
     * privilege is a plain int not mapped to any enum, so any number read is kept as it came and
     * written back unchanged.
     */
    public void setPrivilege(int privilege) {
        this.privilege = privilege;
        __isset_vector[1] = true;
    }

    public boolean isSetPrivilege() {
        return __isset_vector[1];
    }

    public void setPrivilegeIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public ServiceLevel getServiceLevel() {
        return this.serviceLevel;
    }

    /**
     * Unlike privilege, the service level is kept as an enum reference. Null means unset, and
     * write then sends nothing for field 21.
     */
    public void setServiceLevel(ServiceLevel serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public boolean isSetServiceLevel() {
        return this.serviceLevel != null;
    }

    public void setServiceLevelIsSet(boolean value) {
        if (!value) {
            this.serviceLevel = null;
        }
    }

    public long getCreated() {
        return this.created;
    }

    /**
     * created, updated and deleted are 64-bit numbers kept with slots 2, 3 and 4. Each setter
     * marks its slot even for 0, so a timestamp of 0 still goes on the wire.
     */
    public void setCreated(long created) {
        this.created = created;
        __isset_vector[2] = true;
    }

    public boolean isSetCreated() {
        return __isset_vector[2];
    }

    public void setCreatedIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public long getUpdated() {
        return this.updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
        __isset_vector[3] = true;
    }

    public boolean isSetUpdated() {
        return __isset_vector[3];
    }

    public void setUpdatedIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public long getDeleted() {
        return this.deleted;
    }

    public void setDeleted(long deleted) {
        this.deleted = deleted;
        __isset_vector[4] = true;
    }

    public boolean isSetDeleted() {
        return __isset_vector[4];
    }

    public void setDeletedIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    /**
     * Returns the stored value even when slot 5 is clear, so an unset user reads as false. Use
     * isSetActive to tell the two apart.
     */
    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
        __isset_vector[5] = true;
    }

    public boolean isSetActive() {
        return __isset_vector[5];
    }

    /**
     * Marking slot 5 on a fresh user makes write send false for field 13, because the boolean's
     * default is false.
     */
    public void setActiveIsSet(boolean value) {
        __isset_vector[5] = value;
    }

    public String getShardId() {
        return this.shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    public boolean isSetShardId() {
        return this.shardId != null;
    }

    public void setShardIdIsSet(boolean value) {
        if (!value) {
            this.shardId = null;
        }
    }

    public UserAttributes getAttributes() {
        return this.attributes;
    }

    /**
     * Only the reference is stored, so later changes to the passed object show up in what write
     * sends and in equals.
     */
    public void setAttributes(UserAttributes attributes) {
        this.attributes = attributes;
    }

    public boolean isSetAttributes() {
        return this.attributes != null;
    }

    public void setAttributesIsSet(boolean value) {
        if (!value) {
            this.attributes = null;
        }
    }

    public com.evernote.api.types.Accounting getAccounting() {
        return this.accounting;
    }

    public void setAccounting(com.evernote.api.types.Accounting accounting) {
        this.accounting = accounting;
    }

    public boolean isSetAccounting() {
        return this.accounting != null;
    }

    /**
     * False drops the nested accounting object. True leaves a null as null, since set-ness here is
     * just non-null and this method creates nothing.
     */
    public void setAccountingIsSet(boolean value) {
        if (!value) {
            this.accounting = null;
        }
    }

    public com.evernote.api.types.BusinessUserInfo getBusinessUserInfo() {
        return this.businessUserInfo;
    }

    public void setBusinessUserInfo(com.evernote.api.types.BusinessUserInfo businessUserInfo) {
        this.businessUserInfo = businessUserInfo;
    }

    public boolean isSetBusinessUserInfo() {
        return this.businessUserInfo != null;
    }

    public void setBusinessUserInfoIsSet(boolean value) {
        if (!value) {
            this.businessUserInfo = null;
        }
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isSetPhotoUrl() {
        return this.photoUrl != null;
    }

    public void setPhotoUrlIsSet(boolean value) {
        if (!value) {
            this.photoUrl = null;
        }
    }

    public long getPhotoLastUpdated() {
        return this.photoLastUpdated;
    }

    public void setPhotoLastUpdated(long photoLastUpdated) {
        this.photoLastUpdated = photoLastUpdated;
        __isset_vector[6] = true;
    }

    public boolean isSetPhotoLastUpdated() {
        return __isset_vector[6];
    }

    /**
     * Clearing slot 6 keeps the old timestamp in the field but hides it from write and equals.
     */
    public void setPhotoLastUpdatedIsSet(boolean value) {
        __isset_vector[6] = value;
    }

    public UserPhone getLoginChannels() {
        return this.loginChannels;
    }

    public void setLoginChannels(UserPhone loginChannels) {
        this.loginChannels = loginChannels;
    }

    public boolean isSetLoginChannels() {
        return this.loginChannels != null;
    }

    public void setLoginChannelsIsSet(boolean value) {
        if (!value) {
            this.loginChannels = null;
        }
    }

    public SubscriptionInfo getSubscriptionInfo() {
        return this.subscriptionInfo;
    }

    public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }

    public boolean isSetSubscriptionInfo() {
        return this.subscriptionInfo != null;
    }

    public void setSubscriptionInfoIsSet(boolean value) {
        if (!value) {
            this.subscriptionInfo = null;
        }
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        // Fields already present are not cleared first, so reading into a used object leaves any
        // field absent from the stream at its earlier value.
        iprot.readStructBegin();
        while (true) {
            // readFieldBegin yields the wire type and id. Type 0 is the stop marker, and any other
            // type is dispatched by id.
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 8) {
                        this.id = iprot.readI32();
                        // Primitive fields are assigned directly, so each such branch must mark
                        // its own slot. Without the mark, write would drop the value just read and
                        // equals would ignore it.
                        setIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.username = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.email = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.name = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        this.timezone = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 8) {
                        this.privilege = iprot.readI32();
                        setPrivilegeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Case 21 sits among the low ids only by placement. The switch matches by id, so
                // field order in the stream does not matter.
                case 21:
                    if (field.type == 8) {
                        // Whatever findByValue returns is stored. If it gives null for a number it
                        // does not know, the field reads as unset and a later write omits it.
                        this.serviceLevel = ServiceLevel.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == 10) {
                        this.created = iprot.readI64();
                        setCreatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == 10) {
                        this.updated = iprot.readI64();
                        setUpdatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == 10) {
                        this.deleted = iprot.readI64();
                        setDeletedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 13:
                    if (field.type == 2) {
                        // The boolean is read and slot 5 marked together, so a false received from
                        // the stream still counts as set and is written back.
                        this.active = iprot.readBool();
                        setActiveIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 14:
                    if (field.type == 11) {
                        this.shardId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 15:
                    if (field.type == 12) {
                        // A fresh nested object is built for each occurrence, so a repeated field
                        // 15 replaces rather than merges. The nested read consumes everything up
                        // to its own stop marker before this loop resumes with the next outer
                        // field.
                        this.attributes = new UserAttributes();
                        this.attributes.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 16:
                    if (field.type == 12) {
                        // The same pattern holds for fields 16, 18, 22 and 23. A type other than
                        // 12 under these ids leaves the existing reference untouched and skips the
                        // value.
                        this.accounting = new com.evernote.api.types.Accounting();
                        this.accounting.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 18:
                    if (field.type == 12) {
                        this.businessUserInfo = new com.evernote.api.types.BusinessUserInfo();
                        this.businessUserInfo.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 19:
                    if (field.type == 11) {
                        this.photoUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 20:
                    if (field.type == 10) {
                        this.photoLastUpdated = iprot.readI64();
                        setPhotoLastUpdatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 22:
                    if (field.type == 12) {
                        this.loginChannels = new UserPhone();
                        this.loginChannels.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 23:
                    if (field.type == 12) {
                        this.subscriptionInfo = new SubscriptionInfo();
                        this.subscriptionInfo.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids such as 5 or 8 are skipped whole by TProtocolUtil.skip, using their
                // wire type, which keeps the stream aligned for the next field.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        // The outer struct is closed only after the stop marker, so a nested struct's end can't
        // end this loop early.
        iprot.readStructEnd();
    }

    /**
     * Fields go out mostly in id order, but serviceLevel (id 21) is written right after privilege
     * (id 7). A reader matching by id, like read above, accepts this.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetId()) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeI32(this.id);
            oprot.writeFieldEnd();
        }
        if (isSetUsername()) {
            oprot.writeFieldBegin(USERNAME_FIELD_DESC);
            oprot.writeString(this.username);
            oprot.writeFieldEnd();
        }
        if (isSetEmail()) {
            oprot.writeFieldBegin(EMAIL_FIELD_DESC);
            oprot.writeString(this.email);
            oprot.writeFieldEnd();
        }
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        if (isSetTimezone()) {
            oprot.writeFieldBegin(TIMEZONE_FIELD_DESC);
            oprot.writeString(this.timezone);
            oprot.writeFieldEnd();
        }
        if (isSetPrivilege()) {
            oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            oprot.writeI32(this.privilege);
            oprot.writeFieldEnd();
        }
        if (isSetServiceLevel()) {
            oprot.writeFieldBegin(SERVICELEVEL_FIELD_DESC);
            // Only the enum's int value goes on the wire, so a round trip restores the same
            // constant only when findByValue maps that number back.
            oprot.writeI32(this.serviceLevel.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetCreated()) {
            oprot.writeFieldBegin(CREATED_FIELD_DESC);
            oprot.writeI64(this.created);
            oprot.writeFieldEnd();
        }
        if (isSetUpdated()) {
            oprot.writeFieldBegin(UPDATED_FIELD_DESC);
            oprot.writeI64(this.updated);
            oprot.writeFieldEnd();
        }
        if (isSetDeleted()) {
            oprot.writeFieldBegin(DELETED_FIELD_DESC);
            oprot.writeI64(this.deleted);
            oprot.writeFieldEnd();
        }
        if (isSetActive()) {
            oprot.writeFieldBegin(ACTIVE_FIELD_DESC);
            oprot.writeBool(this.active);
            oprot.writeFieldEnd();
        }
        if (isSetShardId()) {
            oprot.writeFieldBegin(SHARDID_FIELD_DESC);
            oprot.writeString(this.shardId);
            oprot.writeFieldEnd();
        }
        // Each nested struct writes its own begin, fields, stop and end between this field's begin
        // and end markers.
        if (isSetAttributes()) {
            oprot.writeFieldBegin(ATTRIBUTES_FIELD_DESC);
            this.attributes.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetAccounting()) {
            oprot.writeFieldBegin(ACCOUNTING_FIELD_DESC);
            this.accounting.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetBusinessUserInfo()) {
            oprot.writeFieldBegin(BUSINESSUSERINFO_FIELD_DESC);
            this.businessUserInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetPhotoUrl()) {
            oprot.writeFieldBegin(PHOTOURL_FIELD_DESC);
            oprot.writeString(this.photoUrl);
            oprot.writeFieldEnd();
        }
        if (isSetPhotoLastUpdated()) {
            oprot.writeFieldBegin(PHOTOLASTUPDATED_FIELD_DESC);
            oprot.writeI64(this.photoLastUpdated);
            oprot.writeFieldEnd();
        }
        if (isSetLoginChannels()) {
            oprot.writeFieldBegin(LOGINCHANNELS_FIELD_DESC);
            this.loginChannels.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetSubscriptionInfo()) {
            oprot.writeFieldBegin(SUBSCRIPTIONINFO_FIELD_DESC);
            this.subscriptionInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        // The stop marker must come before writeStructEnd, because read loops until it sees type
        // 0.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof User)) {
            return false;
        }
        User that = (User) other;
        // For each primitive, both users must agree on whether it is set, and values are compared
        // only when both are set. For example, two users with id unset but stored ids 3 and 7 pass
        // this check.
        if (isSetId() != that.isSetId() || (isSetId() && this.id != that.id)) {
            return false;
        }
        if (!java.util.Objects.equals(this.username, that.username)) {
            return false;
        }
        if (!java.util.Objects.equals(this.email, that.email)) {
            return false;
        }
        if (!java.util.Objects.equals(this.name, that.name)) {
            return false;
        }
        if (!java.util.Objects.equals(this.timezone, that.timezone)) {
            return false;
        }
        if (isSetPrivilege() != that.isSetPrivilege() || (isSetPrivilege() && this.privilege != that.privilege)) {
            return false;
        }
        // Objects.equals treats two unset service levels as equal, and the enum constants match
        // only themselves.
        if (!java.util.Objects.equals(this.serviceLevel, that.serviceLevel)) {
            return false;
        }
        if (isSetCreated() != that.isSetCreated() || (isSetCreated() && this.created != that.created)) {
            return false;
        }
        if (isSetUpdated() != that.isSetUpdated() || (isSetUpdated() && this.updated != that.updated)) {
            return false;
        }
        if (isSetDeleted() != that.isSetDeleted() || (isSetDeleted() && this.deleted != that.deleted)) {
            return false;
        }
        if (isSetActive() != that.isSetActive() || (isSetActive() && this.active != that.active)) {
            return false;
        }
        if (!java.util.Objects.equals(this.shardId, that.shardId)) {
            return false;
        }
        // Nested structs are compared with their own equals through Objects.equals, which treats
        // two nulls as equal and a null against a non-null as different.
        if (!java.util.Objects.equals(this.attributes, that.attributes)) {
            return false;
        }
        if (!java.util.Objects.equals(this.accounting, that.accounting)) {
            return false;
        }
        if (!java.util.Objects.equals(this.businessUserInfo, that.businessUserInfo)) {
            return false;
        }
        if (!java.util.Objects.equals(this.photoUrl, that.photoUrl)) {
            return false;
        }
        if (isSetPhotoLastUpdated() != that.isSetPhotoLastUpdated() || (isSetPhotoLastUpdated() && this.photoLastUpdated != that.photoLastUpdated)) {
            return false;
        }
        if (!java.util.Objects.equals(this.loginChannels, that.loginChannels)) {
            return false;
        }
        if (!java.util.Objects.equals(this.subscriptionInfo, that.subscriptionInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only six object fields are hashed, and each is also compared by equals, so equal users
        // hash alike. Users that differ only in id, timestamps or nested structs share a hash
        // while staying unequal.
        return java.util.Objects.hash(this.username, this.email, this.name, this.timezone, this.serviceLevel, this.shardId);
    }

}
