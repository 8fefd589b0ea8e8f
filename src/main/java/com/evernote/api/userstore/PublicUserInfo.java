/*
 * Carries a user's public details, an int user id and three strings, as a Thrift struct that read
 * fills from a protocol stream and write emits in id order 1 to 4. Only userId, a primitive, needs
 * a flag in __isset_vector; each string counts as present when it is non-null. write sends only
 * present fields, and read skips unknown ids and mistyped fields, so streams with more or fewer
 * fields still read.
 */
package com.evernote.api.userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/** What anyone may know of a user: id, name, shard and web address prefix. */
public class PublicUserInfo implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("PublicUserInfo");
    private static final TField USER_ID_FIELD_DESC = new TField("userId", (byte) 8, (short) 1);
    private static final TField USERNAME_FIELD_DESC = new TField("username", (byte) 11, (short) 2);
    private static final TField SHARD_ID_FIELD_DESC = new TField("shardId", (byte) 11, (short) 3);
    private static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", (byte) 11, (short) 4);

    /**
     * One flag, for userId; without it a user id of 0 could not be told from an absent one.
     */
    private boolean[] __isset_vector = new boolean[1];
    private int userId;
    private String username;
    private String shardId;
    private String webApiUrlPrefix;

    public PublicUserInfo() {
    }

    public int getUserId() {
        return this.userId;
    }

    /**
     * Marks the id present, so write sends it even when it is 0.
     */
    public void setUserId(int userId) {
        this.userId = userId;
        setIsSet(0, true);
    }

    public boolean isSetUserId() {
        return this.__isset_vector[0];
    }

    /**
     * false unflags the id but keeps the number, so getUserId still returns it while write omits
     * it.
     */
    public void setUserIdIsSet(boolean value) {
        setIsSet(0, value);
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Passing null clears the name, because isSetUsername and write follow the null check rather
     * than a flag.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSetUsername() {
        return this.username != null;
    }

    /**
     * true has no effect: a string becomes present only by setting a non-null value.
     */
    public void setUsernameIsSet(boolean value) {
        if (!value) {
            this.username = null;
        }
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

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Reads until the type-0 stop field. A repeated id overwrites the earlier value. A field
        // absent from the stream keeps its prior value, because read never clears anything first.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // The id is read as an int and flagged only when the type matches; otherwise
                    // it is skipped.
                    if (field.type == 8) {
                        this.userId = iprot.readI32();
                        setIsSet(0, true);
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
                        this.shardId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.webApiUrlPrefix = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are skipped whole so the later fields still line up.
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
        // Fields go out in id order, each only when present; an empty instance yields just the
        // stop field.
        if (isSetUserId()) {
            oprot.writeFieldBegin(USER_ID_FIELD_DESC);
            oprot.writeI32(this.userId);
            oprot.writeFieldEnd();
        }
        if (isSetUsername()) {
            oprot.writeFieldBegin(USERNAME_FIELD_DESC);
            oprot.writeString(this.username);
            oprot.writeFieldEnd();
        }
        if (isSetShardId()) {
            oprot.writeFieldBegin(SHARD_ID_FIELD_DESC);
            oprot.writeString(this.shardId);
            oprot.writeFieldEnd();
        }
        if (isSetWebApiUrlPrefix()) {
            oprot.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
            oprot.writeString(this.webApiUrlPrefix);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
