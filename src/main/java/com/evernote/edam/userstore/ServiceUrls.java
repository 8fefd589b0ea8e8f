/*
 * Holds eight optional string addresses, ids 1 to 8 in declaration order, and serializes them as
 * Thrift string fields. Each field counts as set when non-null, so there is no flag state: setters
 * store the value and the IsSet methods can only clear. write emits the non-null fields in id
 * order followed by a stop marker, and read fills fields until that marker. A value that passes
 * through write and read comes back unchanged, and a field left null stays null.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/** The addresses of the services of the user's shard. */
public class ServiceUrls implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ServiceUrls");
    private static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", (byte) 11, (short) 1);
    private static final TField USER_STORE_URL_FIELD_DESC = new TField("userStoreUrl", (byte) 11, (short) 2);
    private static final TField UTILITY_URL_FIELD_DESC = new TField("utilityUrl", (byte) 11, (short) 3);
    private static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", (byte) 11, (short) 4);
    private static final TField WORKSPACE_DASHBOARD_URL_FIELD_DESC = new TField("workspaceDashboardUrl", (byte) 11, (short) 5);
    private static final TField MESSAGE_STORE_URL_FIELD_DESC = new TField("messageStoreUrl", (byte) 11, (short) 6);
    private static final TField USER_WEB_SOCKET_URL_FIELD_DESC = new TField("userWebSocketUrl", (byte) 11, (short) 7);
    /**
     * All eight descriptors carry type 11, strings; the case labels 1 to 8 in read and its type
     * checks must match these ids, or values would be skipped when read back.
     */
    private static final TField COMMUNICATION_ENGINE_URL_FIELD_DESC = new TField("communicationEngineUrl", (byte) 11, (short) 8);

    /**
     * Each field is null until a setter or read fills it; null means absent on the wire.
     */
    private String noteStoreUrl;
    private String userStoreUrl;
    private String utilityUrl;
    private String webApiUrlPrefix;
    private String workspaceDashboardUrl;
    private String messageStoreUrl;
    private String userWebSocketUrl;
    private String communicationEngineUrl;

    /**
     * A new object has all eight addresses unset, so writing it yields an empty struct: only the
     * begin, the stop marker and the end.
     */
    public ServiceUrls() {
    }

    public String getNoteStoreUrl() {
        return this.noteStoreUrl;
    }

    /**
     * Stores the argument as is, null included; storing null unsets the field, the same as
     * setNoteStoreUrlIsSet(false).
     */
    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    /**
     * True for any non-null value, whatever its content.
     */
    public boolean isSetNoteStoreUrl() {
        return this.noteStoreUrl != null;
    }

    /**
     * Only false acts, clearing the address; true leaves a null field unset, since there is no
     * flag to raise.
     */
    public void setNoteStoreUrlIsSet(boolean value) {
        if (!value) {
            this.noteStoreUrl = null;
        }
    }

    public String getUserStoreUrl() {
        return this.userStoreUrl;
    }

    /**
     * The remaining seven setters and IsSet methods follow the same null-means-unset rule as the
     * note store address.
     */
    public void setUserStoreUrl(String userStoreUrl) {
        this.userStoreUrl = userStoreUrl;
    }

    public boolean isSetUserStoreUrl() {
        return this.userStoreUrl != null;
    }

    public void setUserStoreUrlIsSet(boolean value) {
        if (!value) {
            this.userStoreUrl = null;
        }
    }

    public String getUtilityUrl() {
        return this.utilityUrl;
    }

    public void setUtilityUrl(String utilityUrl) {
        this.utilityUrl = utilityUrl;
    }

    public boolean isSetUtilityUrl() {
        return this.utilityUrl != null;
    }

    public void setUtilityUrlIsSet(boolean value) {
        if (!value) {
            this.utilityUrl = null;
        }
    }

    /**
     * Stored and written verbatim; nothing here joins it to a path or checks its form.
     */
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

    public String getWorkspaceDashboardUrl() {
        return this.workspaceDashboardUrl;
    }

    public void setWorkspaceDashboardUrl(String workspaceDashboardUrl) {
        this.workspaceDashboardUrl = workspaceDashboardUrl;
    }

    public boolean isSetWorkspaceDashboardUrl() {
        return this.workspaceDashboardUrl != null;
    }

    public void setWorkspaceDashboardUrlIsSet(boolean value) {
        if (!value) {
            this.workspaceDashboardUrl = null;
        }
    }

    public String getMessageStoreUrl() {
        return this.messageStoreUrl;
    }

    public void setMessageStoreUrl(String messageStoreUrl) {
        this.messageStoreUrl = messageStoreUrl;
    }

    public boolean isSetMessageStoreUrl() {
        return this.messageStoreUrl != null;
    }

    public void setMessageStoreUrlIsSet(boolean value) {
        if (!value) {
            this.messageStoreUrl = null;
        }
    }

    public String getUserWebSocketUrl() {
        return this.userWebSocketUrl;
    }

    public void setUserWebSocketUrl(String userWebSocketUrl) {
        this.userWebSocketUrl = userWebSocketUrl;
    }

    public boolean isSetUserWebSocketUrl() {
        return this.userWebSocketUrl != null;
    }

    public void setUserWebSocketUrlIsSet(boolean value) {
        if (!value) {
            this.userWebSocketUrl = null;
        }
    }

    /**
     * Like the others, returns null when this address never arrived or was cleared.
     */
    public String getCommunicationEngineUrl() {
        return this.communicationEngineUrl;
    }

    public void setCommunicationEngineUrl(String communicationEngineUrl) {
        this.communicationEngineUrl = communicationEngineUrl;
    }

    public boolean isSetCommunicationEngineUrl() {
        return this.communicationEngineUrl != null;
    }

    /**
     * Clearing works like the others; after it, write omits id 8.
     */
    public void setCommunicationEngineUrlIsSet(boolean value) {
        if (!value) {
            this.communicationEngineUrl = null;
        }
    }

    /**
     * Fields may arrive in any order and as any subset. Whatever is missing keeps its current
     * value, so reading into an object that already holds addresses can mix old and new ones.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write ends with, and it is the only exit from this
            // loop short of a protocol exception.
            if (field.type == 0) {
                break;
            }
            // Ids map to fields by the descriptor ids above; each case reads a string only when
            // the field has type 11 and otherwise skips the value, leaving the field as it was.
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        // A repeated id replaces the earlier value, here and in every case below.
                        this.noteStoreUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.userStoreUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.utilityUrl = iprot.readString();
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
                case 5:
                    if (field.type == 11) {
                        this.workspaceDashboardUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        this.messageStoreUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 11) {
                        this.userWebSocketUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == 11) {
                        this.communicationEngineUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Ids beyond 8 are skipped whole, so a stream with more addresses than this
                    // class knows still parses.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        // Fields go out in ascending id order, each only when non-null; read dispatches on id, so
        // the order does not affect it.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetNoteStoreUrl()) {
            oprot.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
            oprot.writeString(this.noteStoreUrl);
            oprot.writeFieldEnd();
        }
        if (isSetUserStoreUrl()) {
            oprot.writeFieldBegin(USER_STORE_URL_FIELD_DESC);
            oprot.writeString(this.userStoreUrl);
            oprot.writeFieldEnd();
        }
        if (isSetUtilityUrl()) {
            oprot.writeFieldBegin(UTILITY_URL_FIELD_DESC);
            oprot.writeString(this.utilityUrl);
            oprot.writeFieldEnd();
        }
        if (isSetWebApiUrlPrefix()) {
            oprot.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
            oprot.writeString(this.webApiUrlPrefix);
            oprot.writeFieldEnd();
        }
        if (isSetWorkspaceDashboardUrl()) {
            oprot.writeFieldBegin(WORKSPACE_DASHBOARD_URL_FIELD_DESC);
            oprot.writeString(this.workspaceDashboardUrl);
            oprot.writeFieldEnd();
        }
        if (isSetMessageStoreUrl()) {
            oprot.writeFieldBegin(MESSAGE_STORE_URL_FIELD_DESC);
            oprot.writeString(this.messageStoreUrl);
            oprot.writeFieldEnd();
        }
        if (isSetUserWebSocketUrl()) {
            oprot.writeFieldBegin(USER_WEB_SOCKET_URL_FIELD_DESC);
            oprot.writeString(this.userWebSocketUrl);
            oprot.writeFieldEnd();
        }
        if (isSetCommunicationEngineUrl()) {
            oprot.writeFieldBegin(COMMUNICATION_ENGINE_URL_FIELD_DESC);
            oprot.writeString(this.communicationEngineUrl);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the read loop on the receiving side; without it, read would take
        // the next bytes as another field header.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
