/*
 * Holds up to nine optional URL strings and moves them to and from a Thrift protocol stream. A
 * field counts as set exactly when it is non-null, and the isSet, setter, equals and write methods
 * all rely on that one rule. read fills fields by numeric field id and skips anything unknown or
 * of the wrong type. write emits each set field in id order 1 to 9 and ends with a stop byte.
 * Besides read, only the setters and the setXIsSet methods change fields.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * Each instance starts with all nine fields null, so a fresh object is empty and write emits only
 * the stop byte for it.
 */
public class UserUrls implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("UserUrls");
    /**
     * Each descriptor pairs a wire field name with type 11 and a field id. write passes these to
     * writeFieldBegin, and read matches the same ids 1 to 9 in its switch, so an id changed here
     * but not in read breaks round trips.
     */
    private static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", (byte) 11, (short) 1);
    private static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", (byte) 11, (short) 2);
    private static final TField USER_STORE_URL_FIELD_DESC = new TField("userStoreUrl", (byte) 11, (short) 3);
    private static final TField UTILITY_URL_FIELD_DESC = new TField("utilityUrl", (byte) 11, (short) 4);
    private static final TField MESSAGE_STORE_URL_FIELD_DESC = new TField("messageStoreUrl", (byte) 11, (short) 5);
    private static final TField USER_WEB_SOCKET_URL_FIELD_DESC = new TField("userWebSocketUrl", (byte) 11, (short) 6);
    private static final TField COMMUNICATION_ENGINE_URL_FIELD_DESC = new TField("communicationEngineUrl", (byte) 11, (short) 7);
    private static final TField WORKSPACE_DASHBOARD_URL_FIELD_DESC = new TField("workspaceDashboardUrl", (byte) 11, (short) 8);
    private static final TField WORKSPACE_DIRECTORY_URL_FIELD_DESC = new TField("workspaceDirectoryUrl", (byte) 11, (short) 9);
    /**
     * Each field is null while unset and there are no separate isset flags, so storing null and
     * clearing a field are the same thing.
     */
    private String communicationEngineUrl;
    private String messageStoreUrl;
    private String noteStoreUrl;
    private String userStoreUrl;
    private String userWebSocketUrl;
    private String utilityUrl;
    private String webApiUrlPrefix;
    private String workspaceDashboardUrl;
    private String workspaceDirectoryUrl;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserUrls)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        UserUrls userUrls = (UserUrls) obj;
        boolean isSetNoteStoreUrl = isSetNoteStoreUrl();
        boolean isSetNoteStoreUrl2 = userUrls.isSetNoteStoreUrl();
        // Fails when at least one side is set and the two sides do not both hold equal strings;
        // the && ordering keeps equals from being called on a null field.
        if ((isSetNoteStoreUrl || isSetNoteStoreUrl2) && !(isSetNoteStoreUrl && isSetNoteStoreUrl2 && this.noteStoreUrl.equals(userUrls.noteStoreUrl))) {
            return false;
        }
        boolean isSetWebApiUrlPrefix = isSetWebApiUrlPrefix();
        boolean isSetWebApiUrlPrefix2 = userUrls.isSetWebApiUrlPrefix();
        if ((isSetWebApiUrlPrefix || isSetWebApiUrlPrefix2) && !(isSetWebApiUrlPrefix && isSetWebApiUrlPrefix2 && this.webApiUrlPrefix.equals(userUrls.webApiUrlPrefix))) {
            return false;
        }
        boolean isSetUserStoreUrl = isSetUserStoreUrl();
        boolean isSetUserStoreUrl2 = userUrls.isSetUserStoreUrl();
        if ((isSetUserStoreUrl || isSetUserStoreUrl2) && !(isSetUserStoreUrl && isSetUserStoreUrl2 && this.userStoreUrl.equals(userUrls.userStoreUrl))) {
            return false;
        }
        boolean isSetUtilityUrl = isSetUtilityUrl();
        boolean isSetUtilityUrl2 = userUrls.isSetUtilityUrl();
        if ((isSetUtilityUrl || isSetUtilityUrl2) && !(isSetUtilityUrl && isSetUtilityUrl2 && this.utilityUrl.equals(userUrls.utilityUrl))) {
            return false;
        }
        boolean isSetMessageStoreUrl = isSetMessageStoreUrl();
        boolean isSetMessageStoreUrl2 = userUrls.isSetMessageStoreUrl();
        if ((isSetMessageStoreUrl || isSetMessageStoreUrl2) && !(isSetMessageStoreUrl && isSetMessageStoreUrl2 && this.messageStoreUrl.equals(userUrls.messageStoreUrl))) {
            return false;
        }
        boolean isSetUserWebSocketUrl = isSetUserWebSocketUrl();
        boolean isSetUserWebSocketUrl2 = userUrls.isSetUserWebSocketUrl();
        if ((isSetUserWebSocketUrl || isSetUserWebSocketUrl2) && !(isSetUserWebSocketUrl && isSetUserWebSocketUrl2 && this.userWebSocketUrl.equals(userUrls.userWebSocketUrl))) {
            return false;
        }
        boolean isSetCommunicationEngineUrl = isSetCommunicationEngineUrl();
        boolean isSetCommunicationEngineUrl2 = userUrls.isSetCommunicationEngineUrl();
        if ((isSetCommunicationEngineUrl || isSetCommunicationEngineUrl2) && !(isSetCommunicationEngineUrl && isSetCommunicationEngineUrl2 && this.communicationEngineUrl.equals(userUrls.communicationEngineUrl))) {
            return false;
        }
        boolean isSetWorkspaceDashboardUrl = isSetWorkspaceDashboardUrl();
        boolean isSetWorkspaceDashboardUrl2 = userUrls.isSetWorkspaceDashboardUrl();
        if ((isSetWorkspaceDashboardUrl || isSetWorkspaceDashboardUrl2) && !(isSetWorkspaceDashboardUrl && isSetWorkspaceDashboardUrl2 && this.workspaceDashboardUrl.equals(userUrls.workspaceDashboardUrl))) {
            return false;
        }
        boolean isSetWorkspaceDirectoryUrl = isSetWorkspaceDirectoryUrl();
        boolean isSetWorkspaceDirectoryUrl2 = userUrls.isSetWorkspaceDirectoryUrl();
        // The last field is spelled out in three steps but follows the same rule. Both unset means
        // the objects are equal, since every earlier field has already matched.
        if (!isSetWorkspaceDirectoryUrl && !isSetWorkspaceDirectoryUrl2) {
            return true;
        }
        if (!isSetWorkspaceDirectoryUrl || !isSetWorkspaceDirectoryUrl2) {
            return false;
        }
        return this.workspaceDirectoryUrl.equals(userUrls.workspaceDirectoryUrl);
    }

    @Override
    public int hashCode() {
        // Every instance returns 0, so objects that equals reports as equal always share a hash
        // code, as the Object contract requires.
        return 0;
    }

    /**
     * Fills fields from the protocol until a stop field arrives. Fields absent from the stream
     * keep whatever value they already had, so reading into a reused object can leave old values
     * beside new ones.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            byte fieldType = field.type;
            // type 0 marks the end of the struct; 11 is the string type
            if (fieldType == 0) {
                return;
            }
            // An id from 1 to 9 with string type is stored. The same id with another type, or any
            // other id, is skipped whole so that the stream is positioned at the next field
            // header.
            switch (field.id) {
                case 1:
                    if (fieldType == 11) {
                        // A later field with the same id overwrites this value, so the last
                        // occurrence in the stream wins.
                        this.noteStoreUrl = tProtocol.readString();
                        break;
                    }
                    // Integer.MAX_VALUE as the depth limit lets skip consume nested values of any
                    // depth.
                    TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (fieldType == 11) {
                        this.webApiUrlPrefix = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (fieldType == 11) {
                        this.userStoreUrl = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    break;
                case 4:
                    if (fieldType == 11) {
                        this.utilityUrl = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    break;
                case 5:
                    if (fieldType == 11) {
                        this.messageStoreUrl = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    break;
                case 6:
                    if (fieldType == 11) {
                        this.userWebSocketUrl = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    break;
                case 7:
                    if (fieldType == 11) {
                        this.communicationEngineUrl = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    break;
                case 8:
                    if (fieldType == 11) {
                        this.workspaceDashboardUrl = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    break;
                case 9:
                    if (fieldType == 11) {
                        this.workspaceDirectoryUrl = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    break;
                default:
                    // Ids beyond 9 are skipped, so the loop still reaches the stop field when a
                    // stream carries extra fields.
                    TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Passing null here unsets the field, since being set is only a null check.
     */
    public void setCommunicationEngineUrl(String communicationEngineUrl) {
        this.communicationEngineUrl = communicationEngineUrl;
    }

    /**
     * Only false has an effect: it clears the field to null. true leaves the field unchanged,
     * because a field becomes set only by storing a non-null string.
     */
    public void setCommunicationEngineUrlIsSet(boolean value) {
        if (!value) {
            this.communicationEngineUrl = null;
        }
    }

    public void setMessageStoreUrl(String messageStoreUrl) {
        this.messageStoreUrl = messageStoreUrl;
    }

    public void setMessageStoreUrlIsSet(boolean value) {
        if (!value) {
            this.messageStoreUrl = null;
        }
    }

    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    public void setNoteStoreUrlIsSet(boolean value) {
        if (!value) {
            this.noteStoreUrl = null;
        }
    }

    public void setUserStoreUrl(String userStoreUrl) {
        this.userStoreUrl = userStoreUrl;
    }

    public void setUserStoreUrlIsSet(boolean value) {
        if (!value) {
            this.userStoreUrl = null;
        }
    }

    public void setUserWebSocketUrl(String userWebSocketUrl) {
        this.userWebSocketUrl = userWebSocketUrl;
    }

    public void setUserWebSocketUrlIsSet(boolean value) {
        if (!value) {
            this.userWebSocketUrl = null;
        }
    }

    public void setUtilityUrl(String utilityUrl) {
        this.utilityUrl = utilityUrl;
    }

    public void setUtilityUrlIsSet(boolean value) {
        if (!value) {
            this.utilityUrl = null;
        }
    }

    public void setWebApiUrlPrefix(String webApiUrlPrefix) {
        this.webApiUrlPrefix = webApiUrlPrefix;
    }

    public void setWebApiUrlPrefixIsSet(boolean value) {
        if (!value) {
            this.webApiUrlPrefix = null;
        }
    }

    public void setWorkspaceDashboardUrl(String workspaceDashboardUrl) {
        this.workspaceDashboardUrl = workspaceDashboardUrl;
    }

    public void setWorkspaceDashboardUrlIsSet(boolean value) {
        if (!value) {
            this.workspaceDashboardUrl = null;
        }
    }

    public void setWorkspaceDirectoryUrl(String workspaceDirectoryUrl) {
        this.workspaceDirectoryUrl = workspaceDirectoryUrl;
    }

    /**
     * Same rule as the other IsSet setters: false clears the field, and true changes nothing.
     */
    public void setWorkspaceDirectoryUrlIsSet(boolean value) {
        if (!value) {
            this.workspaceDirectoryUrl = null;
        }
    }

    /**
     * Writes each non-null field as a header from its descriptor followed by its string, in id
     * order 1 to 9, then the stop byte. The protocol must be a TBinaryProtocol, or the cast fails
     * with ClassCastException. A null protocol passes the cast, fails the null test and ends in a
     * NullPointerException from throw null. Example: with only userStoreUrl set, the output is the
     * id 3 header, its string, then byte 0.
     */
    public void write(TProtocol tProtocol) throws TException {
        if (((com.evernote.thrift.protocol.TBinaryProtocol) tProtocol) != null) {
            // Unset fields are left out entirely rather than written as empty values, so a read on
            // the receiving side leaves them as they were.
            if (isSetNoteStoreUrl()) {
                tProtocol.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
                tProtocol.writeString(this.noteStoreUrl);
            }
            if (isSetWebApiUrlPrefix()) {
                tProtocol.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
                tProtocol.writeString(this.webApiUrlPrefix);
            }
            if (isSetUserStoreUrl()) {
                tProtocol.writeFieldBegin(USER_STORE_URL_FIELD_DESC);
                tProtocol.writeString(this.userStoreUrl);
            }
            if (isSetUtilityUrl()) {
                tProtocol.writeFieldBegin(UTILITY_URL_FIELD_DESC);
                tProtocol.writeString(this.utilityUrl);
            }
            if (isSetMessageStoreUrl()) {
                tProtocol.writeFieldBegin(MESSAGE_STORE_URL_FIELD_DESC);
                tProtocol.writeString(this.messageStoreUrl);
            }
            if (isSetUserWebSocketUrl()) {
                tProtocol.writeFieldBegin(USER_WEB_SOCKET_URL_FIELD_DESC);
                tProtocol.writeString(this.userWebSocketUrl);
            }
            if (isSetCommunicationEngineUrl()) {
                tProtocol.writeFieldBegin(COMMUNICATION_ENGINE_URL_FIELD_DESC);
                tProtocol.writeString(this.communicationEngineUrl);
            }
            if (isSetWorkspaceDashboardUrl()) {
                tProtocol.writeFieldBegin(WORKSPACE_DASHBOARD_URL_FIELD_DESC);
                tProtocol.writeString(this.workspaceDashboardUrl);
            }
            if (isSetWorkspaceDirectoryUrl()) {
                tProtocol.writeFieldBegin(WORKSPACE_DIRECTORY_URL_FIELD_DESC);
                tProtocol.writeString(this.workspaceDirectoryUrl);
            }
            // field stop marker
            ((com.evernote.thrift.protocol.TBinaryProtocol) tProtocol).writeByte((byte) 0);
            return;
        }
        throw null;
    }

    /**
     * Each isSet method reports whether its field holds a non-null string, which is the same test
     * that equals and write use.
     */
    public boolean isSetCommunicationEngineUrl() {
        return this.communicationEngineUrl != null;
    }

    public boolean isSetMessageStoreUrl() {
        return this.messageStoreUrl != null;
    }

    public boolean isSetNoteStoreUrl() {
        return this.noteStoreUrl != null;
    }

    public boolean isSetUserStoreUrl() {
        return this.userStoreUrl != null;
    }

    public boolean isSetUserWebSocketUrl() {
        return this.userWebSocketUrl != null;
    }

    public boolean isSetUtilityUrl() {
        return this.utilityUrl != null;
    }

    public boolean isSetWebApiUrlPrefix() {
        return this.webApiUrlPrefix != null;
    }

    public boolean isSetWorkspaceDashboardUrl() {
        return this.workspaceDashboardUrl != null;
    }

    public boolean isSetWorkspaceDirectoryUrl() {
        return this.workspaceDirectoryUrl != null;
    }

    /**
     * Getters return the stored reference directly and give null when the field is unset, so
     * callers should check the matching isSet method first if null matters.
     */
    public String getCommunicationEngineUrl() {
        return this.communicationEngineUrl;
    }

    public String getMessageStoreUrl() {
        return this.messageStoreUrl;
    }

    public String getNoteStoreUrl() {
        return this.noteStoreUrl;
    }

    public String getUserStoreUrl() {
        return this.userStoreUrl;
    }

    public String getUserWebSocketUrl() {
        return this.userWebSocketUrl;
    }

    public String getUtilityUrl() {
        return this.utilityUrl;
    }

    public String getWebApiUrlPrefix() {
        return this.webApiUrlPrefix;
    }

    public String getWorkspaceDashboardUrl() {
        return this.workspaceDashboardUrl;
    }

    public String getWorkspaceDirectoryUrl() {
        return this.workspaceDirectoryUrl;
    }
}
