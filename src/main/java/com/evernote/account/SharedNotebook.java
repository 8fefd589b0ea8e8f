/*
 * Holds one linked-notebook record and moves it through a Thrift protocol: read takes fields from
 * a stream by id and write emits them, using the descriptors declared first. Thirteen fields are
 * strings and count as present when non-null; the three int fields (update sequence number,
 * business id, recipient user id) track presence in a three-slot flag array. read, write, equals
 * and the isSet methods all use that one notion of presence, so a field that isn't set is neither
 * sent nor compared. hashCode draws on only part of what equals checks, which keeps the two
 * consistent.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * A notebook of another user or business linked into this account: where it lives and how it is named here.
 */
public class SharedNotebook implements Serializable {
    /**
     * Ids run from 2 up to 17 in declaration order; type 11 is a Thrift string and type 8 an i32,
     * and read checks both the id and this type before taking a value.
     */
    private static final TStruct STRUCT_DESC = new TStruct("SharedNotebook");
    private static final TField SHARENAME_FIELD_DESC = new TField("shareName", (byte) 11, (short) 2);
    private static final TField USERNAME_FIELD_DESC = new TField("username", (byte) 11, (short) 3);
    private static final TField SHARDID_FIELD_DESC = new TField("shardId", (byte) 11, (short) 4);
    private static final TField SHAREDNOTEBOOKGLOBALID_FIELD_DESC = new TField("sharedNotebookGlobalId", (byte) 11, (short) 5);
    private static final TField URI_FIELD_DESC = new TField("uri", (byte) 11, (short) 6);
    private static final TField GUID_FIELD_DESC = new TField("guid", (byte) 11, (short) 7);
    private static final TField UPDATESEQUENCENUM_FIELD_DESC = new TField("updateSequenceNum", (byte) 8, (short) 8);
    private static final TField NOTESTOREURL_FIELD_DESC = new TField("noteStoreUrl", (byte) 11, (short) 9);
    private static final TField WEBAPIURLPREFIX_FIELD_DESC = new TField("webApiUrlPrefix", (byte) 11, (short) 10);
    private static final TField STACK_FIELD_DESC = new TField("stack", (byte) 11, (short) 11);
    private static final TField BUSINESSID_FIELD_DESC = new TField("businessId", (byte) 8, (short) 12);
    private static final TField NOTEBOOKGUID_FIELD_DESC = new TField("notebookGuid", (byte) 11, (short) 13);
    private static final TField GLOBALID_FIELD_DESC = new TField("globalId", (byte) 11, (short) 14);
    private static final TField EMAIL_FIELD_DESC = new TField("email", (byte) 11, (short) 15);
    private static final TField RECIPIENTUSERID_FIELD_DESC = new TField("recipientUserId", (byte) 8, (short) 16);
    private static final TField RECIPIENTUSERNAME_FIELD_DESC = new TField("recipientUsername", (byte) 11, (short) 17);

    /**
     * Slot 0 is updateSequenceNum, slot 1 businessId, slot 2 recipientUserId; ints can't be null,
     * so these flags alone tell a real 0 from a field that was never given.
     */
    private boolean[] __isset_vector = new boolean[3];
    private String shareName;
    private String username;
    private String shardId;
    private String sharedNotebookGlobalId;
    private String uri;
    private String guid;
    /**
     * Wire id 8; the number only counts when slot 0 is set, since the default 0 is also a valid
     * value.
     */
    private int updateSequenceNum;
    private String noteStoreUrl;
    private String webApiUrlPrefix;
    private String stack;
    /**
     * Wire id 12, presence in slot 1.
     */
    private int businessId;
    private String notebookGuid;
    /** The id of the share itself, as the service gives it when the notebook is shared or joined. */
    private String globalId;
    /** The recipient of a share: by email address, user id or user name, whichever the service gives. */
    private String email;
    /**
     * Wire id 16, presence in slot 2.
     */
    private int recipientUserId;
    private String recipientUsername;

    public SharedNotebook() {
    }

    public String getShareName() {
        return this.shareName;
    }

    /**
     * Stores the string as given: null marks the field absent, while an empty string still counts
     * as set and is written.
     */
    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public boolean isSetShareName() {
        return this.shareName != null;
    }

    /**
     * Only false acts, by nulling the field; true does nothing, because a string is present
     * exactly when non-null.
     */
    public void setShareNameIsSet(boolean value) {
        if (!value) {
            this.shareName = null;
        }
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

    public void setUsernameIsSet(boolean value) {
        if (!value) {
            this.username = null;
        }
    }

    public String getShardId() {
        return this.shardId;
    }

    /**
     * Same rule as the other strings: a non-null value, even an empty one, makes write send wire
     * id 4.
     */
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

    public String getSharedNotebookGlobalId() {
        return this.sharedNotebookGlobalId;
    }

    public void setSharedNotebookGlobalId(String sharedNotebookGlobalId) {
        this.sharedNotebookGlobalId = sharedNotebookGlobalId;
    }

    public boolean isSetSharedNotebookGlobalId() {
        return this.sharedNotebookGlobalId != null;
    }

    public void setSharedNotebookGlobalIdIsSet(boolean value) {
        if (!value) {
            this.sharedNotebookGlobalId = null;
        }
    }

    public String getUri() {
        return this.uri;
    }

    /**
     * The string is kept as is; nothing here checks that it is well formed.
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isSetUri() {
        return this.uri != null;
    }

    public void setUriIsSet(boolean value) {
        if (!value) {
            this.uri = null;
        }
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

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    /**
     * Marks slot 0 along with the value, so write sends it even when it is 0.
     */
    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        __isset_vector[0] = true;
    }

    public boolean isSetUpdateSequenceNum() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag keeps the stored number but removes it from write and from equals.
     */
    public void setUpdateSequenceNumIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public String getNoteStoreUrl() {
        return this.noteStoreUrl;
    }

    /**
     * Kept as given; write sends it under wire id 9 whenever it is non-null.
     */
    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    public boolean isSetNoteStoreUrl() {
        return this.noteStoreUrl != null;
    }

    public void setNoteStoreUrlIsSet(boolean value) {
        if (!value) {
            this.noteStoreUrl = null;
        }
    }

    public String getWebApiUrlPrefix() {
        return this.webApiUrlPrefix;
    }

    public void setWebApiUrlPrefix(String webApiUrlPrefix) {
        this.webApiUrlPrefix = webApiUrlPrefix;
    }

    public boolean isSetWebApiUrlPrefix() {
        return this.webApiUrlPrefix != null;
    }

    public void setWebApiUrlPrefixIsSet(boolean value) {
        if (!value) {
            this.webApiUrlPrefix = null;
        }
    }

    public String getStack() {
        return this.stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public boolean isSetStack() {
        return this.stack != null;
    }

    public void setStackIsSet(boolean value) {
        if (!value) {
            this.stack = null;
        }
    }

    public int getBusinessId() {
        return this.businessId;
    }

    /**
     * Sets slot 1 with the value, so a business id of 0 still counts as present.
     */
    public void setBusinessId(int businessId) {
        this.businessId = businessId;
        __isset_vector[1] = true;
    }

    public boolean isSetBusinessId() {
        return __isset_vector[1];
    }

    /**
     * Turning the flag off leaves the number stored; it is then neither written nor compared.
     */
    public void setBusinessIdIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public String getNotebookGuid() {
        return this.notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public boolean isSetNotebookGuid() {
        return this.notebookGuid != null;
    }

    public void setNotebookGuidIsSet(boolean value) {
        if (!value) {
            this.notebookGuid = null;
        }
    }

    public String getGlobalId() {
        return this.globalId;
    }

    /**
     * Passing null is how globalId is marked absent, since its presence is only the non-null test.
     */
    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public boolean isSetGlobalId() {
        return this.globalId != null;
    }

    public String getEmail() {
        return this.email;
    }

    /**
     * Passing null marks the field absent; any non-null string is written under id 15.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSetEmail() {
        return this.email != null;
    }

    public int getRecipientUserId() {
        return this.recipientUserId;
    }

    /**
     * Marks slot 2 with the value; read also goes through this setter for wire id 16.
     */
    public void setRecipientUserId(int recipientUserId) {
        this.recipientUserId = recipientUserId;
        __isset_vector[2] = true;
    }

    public boolean isSetRecipientUserId() {
        return __isset_vector[2];
    }

    public String getRecipientUsername() {
        return this.recipientUsername;
    }

    /**
     * Null marks it absent; any other value is written under id 17.
     */
    public void setRecipientUsername(String recipientUsername) {
        this.recipientUsername = recipientUsername;
    }

    public boolean isSetRecipientUsername() {
        return this.recipientUsername != null;
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        // Fields seen in the input overwrite current values and nothing is cleared beforehand, so
        // reusing an instance lets fields from an earlier read survive when the new stream lacks
        // them.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker written after the last field; breaking here skips
            // readFieldEnd, which belongs only to real fields.
            if (field.type == 0) {
                break;
            }
            // Ids 2 to 17 each have a case; any other id, 1 included, falls to the default and is
            // skipped by its declared type.
            switch (field.id) {
                case 2:
                    // On a type mismatch the value is skipped by its wire type so the stream stays
                    // aligned, and shareName keeps whatever it held before.
                    if (field.type == 11) {
                        this.shareName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.username = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.shardId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 11) {
                        // If id 5 came twice, the later string would replace the earlier, as for
                        // every field here.
                        this.sharedNotebookGlobalId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        this.uri = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 11) {
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == 8) {
                        // The value is stored first and slot 0 marked after; a mismatched type
                        // leaves both the number and its flag as they were.
                        this.updateSequenceNum = iprot.readI32();
                        setUpdateSequenceNumIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == 11) {
                        this.noteStoreUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == 11) {
                        this.webApiUrlPrefix = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == 11) {
                        this.stack = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12:
                    if (field.type == 8) {
                        // Same pattern as id 8, marking slot 1, so a business id of 0 read from
                        // the wire counts as present.
                        this.businessId = iprot.readI32();
                        setBusinessIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 13:
                    if (field.type == 11) {
                        this.notebookGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 14:
                    if (field.type == 11) {
                        // A mismatched type under id 14 leaves globalId untouched rather than
                        // clearing it.
                        this.globalId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 15:
                    if (field.type == 11) {
                        this.email = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 16:
                    if (field.type == 8) {
                        // This case assigns through the setter, which stores the value and marks
                        // slot 2 in one step; the outcome matches ids 8 and 12, which assign
                        // directly and then set the flag.
                        setRecipientUserId(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 17:
                    if (field.type == 11) {
                        this.recipientUsername = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Skipping by the declared type lets the reader step over fields it has no
                    // case for without losing its place.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Called after every field, whether stored or skipped, to close it before the next
            // readFieldBegin.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        // Fields go out in ascending id order, 2 through 17, and only those that report set;
        // nothing is sent under id 1.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetShareName()) {
            oprot.writeFieldBegin(SHARENAME_FIELD_DESC);
            oprot.writeString(this.shareName);
            oprot.writeFieldEnd();
        }
        if (isSetUsername()) {
            oprot.writeFieldBegin(USERNAME_FIELD_DESC);
            oprot.writeString(this.username);
            oprot.writeFieldEnd();
        }
        if (isSetShardId()) {
            oprot.writeFieldBegin(SHARDID_FIELD_DESC);
            oprot.writeString(this.shardId);
            oprot.writeFieldEnd();
        }
        if (isSetSharedNotebookGlobalId()) {
            oprot.writeFieldBegin(SHAREDNOTEBOOKGLOBALID_FIELD_DESC);
            oprot.writeString(this.sharedNotebookGlobalId);
            oprot.writeFieldEnd();
        }
        if (isSetUri()) {
            oprot.writeFieldBegin(URI_FIELD_DESC);
            oprot.writeString(this.uri);
            oprot.writeFieldEnd();
        }
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        // An unset sequence number is left out entirely rather than sent as 0, so a reader can
        // tell the two apart.
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATESEQUENCENUM_FIELD_DESC);
            oprot.writeI32(this.updateSequenceNum);
            oprot.writeFieldEnd();
        }
        if (isSetNoteStoreUrl()) {
            oprot.writeFieldBegin(NOTESTOREURL_FIELD_DESC);
            oprot.writeString(this.noteStoreUrl);
            oprot.writeFieldEnd();
        }
        if (isSetWebApiUrlPrefix()) {
            oprot.writeFieldBegin(WEBAPIURLPREFIX_FIELD_DESC);
            oprot.writeString(this.webApiUrlPrefix);
            oprot.writeFieldEnd();
        }
        if (isSetStack()) {
            oprot.writeFieldBegin(STACK_FIELD_DESC);
            oprot.writeString(this.stack);
            oprot.writeFieldEnd();
        }
        // Checks slot 1, not the value, so a set business id of 0 is still written.
        if (isSetBusinessId()) {
            oprot.writeFieldBegin(BUSINESSID_FIELD_DESC);
            oprot.writeI32(this.businessId);
            oprot.writeFieldEnd();
        }
        if (isSetNotebookGuid()) {
            oprot.writeFieldBegin(NOTEBOOKGUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
            oprot.writeFieldEnd();
        }
        if (isSetGlobalId()) {
            oprot.writeFieldBegin(GLOBALID_FIELD_DESC);
            oprot.writeString(this.globalId);
            oprot.writeFieldEnd();
        }
        if (isSetEmail()) {
            oprot.writeFieldBegin(EMAIL_FIELD_DESC);
            oprot.writeString(this.email);
            oprot.writeFieldEnd();
        }
        // Checks slot 2, so a recipient user id goes out only after the setter or read has stored
        // one.
        if (isSetRecipientUserId()) {
            oprot.writeFieldBegin(RECIPIENTUSERID_FIELD_DESC);
            oprot.writeI32(this.recipientUserId);
            oprot.writeFieldEnd();
        }
        if (isSetRecipientUsername()) {
            oprot.writeFieldBegin(RECIPIENTUSERNAME_FIELD_DESC);
            oprot.writeString(this.recipientUsername);
            oprot.writeFieldEnd();
        }
        // The stop marker is what read's loop waits for; without it a reader would take what
        // follows as another field.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SharedNotebook)) {
            return false;
        }
        SharedNotebook that = (SharedNotebook) other;
        // Objects.equals treats two nulls as equal, which matches the null-means-absent rule for
        // every string field.
        if (!java.util.Objects.equals(this.shareName, that.shareName)) {
            return false;
        }
        if (!java.util.Objects.equals(this.username, that.username)) {
            return false;
        }
        if (!java.util.Objects.equals(this.shardId, that.shardId)) {
            return false;
        }
        if (!java.util.Objects.equals(this.sharedNotebookGlobalId, that.sharedNotebookGlobalId)) {
            return false;
        }
        if (!java.util.Objects.equals(this.uri, that.uri)) {
            return false;
        }
        if (!java.util.Objects.equals(this.guid, that.guid)) {
            return false;
        }
        // Ints are compared only when set: two notebooks with updateSequenceNum unset are equal
        // even if the stored numbers are, say, 3 and 9, but set against unset is unequal.
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || (isSetUpdateSequenceNum() && this.updateSequenceNum != that.updateSequenceNum)) {
            return false;
        }
        if (!java.util.Objects.equals(this.noteStoreUrl, that.noteStoreUrl)) {
            return false;
        }
        if (!java.util.Objects.equals(this.webApiUrlPrefix, that.webApiUrlPrefix)) {
            return false;
        }
        if (!java.util.Objects.equals(this.stack, that.stack)) {
            return false;
        }
        if (isSetBusinessId() != that.isSetBusinessId() || (isSetBusinessId() && this.businessId != that.businessId)) {
            return false;
        }
        if (!java.util.Objects.equals(this.notebookGuid, that.notebookGuid)) {
            return false;
        }
        if (!java.util.Objects.equals(this.globalId, that.globalId)) {
            return false;
        }
        if (!java.util.Objects.equals(this.email, that.email)) {
            return false;
        }
        // Same rule for slot 2: the recipient user id takes part only when both sides have it set.
        if (isSetRecipientUserId() != that.isSetRecipientUserId() || (isSetRecipientUserId() && this.recipientUserId != that.recipientUserId)) {
            return false;
        }
        if (!java.util.Objects.equals(this.recipientUsername, that.recipientUsername)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the first six string fields; equal notebooks agree on all six, so this stays
        // consistent with equals, though notebooks differing only in later fields share a hash.
        return java.util.Objects.hash(this.shareName, this.username, this.shardId, this.sharedNotebookGlobalId, this.uri, this.guid);
    }

}
