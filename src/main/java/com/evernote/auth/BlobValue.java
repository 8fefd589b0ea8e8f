package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * The result of signing in: the token and its lifetime, the user, the user's service addresses and, when asked for, the second factor.
 */
public class BlobValue implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("BlobValue");
    private static final TField CURRENTTIME_FIELD_DESC = new TField("currentTime", (byte) 10, (short) 1);
    private static final TField AUTHENTICATIONTOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 2);
    private static final TField EXPIRATION_FIELD_DESC = new TField("expiration", (byte) 10, (short) 3);
    private static final TField USER_FIELD_DESC = new TField("user", (byte) 12, (short) 4);
    private static final TField PUBLICUSERINFO_FIELD_DESC = new TField("publicUserInfo", (byte) 12, (short) 5);
    private static final TField NOTESTOREURL_FIELD_DESC = new TField("noteStoreUrl", (byte) 11, (short) 6);
    private static final TField WEBAPIURLPREFIX_FIELD_DESC = new TField("webApiUrlPrefix", (byte) 11, (short) 7);
    private static final TField SECONDFACTORREQUIRED_FIELD_DESC = new TField("secondFactorRequired", (byte) 2, (short) 8);
    private static final TField SECONDFACTORDELIVERYHINT_FIELD_DESC = new TField("secondFactorDeliveryHint", (byte) 11, (short) 9);
    private static final TField URLS_FIELD_DESC = new TField("urls", (byte) 12, (short) 10);

    private boolean[] __isset_vector = new boolean[3];
    private long currentTime;
    private String authenticationToken;
    private long expiration;
    private com.evernote.account.User user;
    private com.evernote.api.userstore.PublicUserInfo publicUserInfo;
    private String noteStoreUrl;
    private String webApiUrlPrefix;
    private boolean secondFactorRequired;
    private String secondFactorDeliveryHint;
    private com.evernote.edam.userstore.ServiceUrls urls;

    public BlobValue() {
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        __isset_vector[0] = true;
    }

    public boolean isSetCurrentTime() {
        return __isset_vector[0];
    }

    public void setCurrentTimeIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public String getAuthenticationToken() {
        return this.authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public boolean isSetAuthenticationToken() {
        return this.authenticationToken != null;
    }

    public void setAuthenticationTokenIsSet(boolean value) {
        if (!value) {
            this.authenticationToken = null;
        }
    }

    public long getExpiration() {
        return this.expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
        __isset_vector[1] = true;
    }

    public boolean isSetExpiration() {
        return __isset_vector[1];
    }

    public void setExpirationIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public com.evernote.account.User getUser() {
        return this.user;
    }

    public void setUser(com.evernote.account.User user) {
        this.user = user;
    }

    public boolean isSetUser() {
        return this.user != null;
    }

    public void setUserIsSet(boolean value) {
        if (!value) {
            this.user = null;
        }
    }

    public com.evernote.api.userstore.PublicUserInfo getPublicUserInfo() {
        return this.publicUserInfo;
    }

    public void setPublicUserInfo(com.evernote.api.userstore.PublicUserInfo publicUserInfo) {
        this.publicUserInfo = publicUserInfo;
    }

    public boolean isSetPublicUserInfo() {
        return this.publicUserInfo != null;
    }

    public void setPublicUserInfoIsSet(boolean value) {
        if (!value) {
            this.publicUserInfo = null;
        }
    }

    public String getNoteStoreUrl() {
        return this.noteStoreUrl;
    }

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

    public boolean isSecondFactorRequired() {
        return this.secondFactorRequired;
    }

    public void setSecondFactorRequired(boolean secondFactorRequired) {
        this.secondFactorRequired = secondFactorRequired;
        __isset_vector[2] = true;
    }

    public boolean isSetSecondFactorRequired() {
        return __isset_vector[2];
    }

    public void setSecondFactorRequiredIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public String getSecondFactorDeliveryHint() {
        return this.secondFactorDeliveryHint;
    }

    public void setSecondFactorDeliveryHint(String secondFactorDeliveryHint) {
        this.secondFactorDeliveryHint = secondFactorDeliveryHint;
    }

    public boolean isSetSecondFactorDeliveryHint() {
        return this.secondFactorDeliveryHint != null;
    }

    public void setSecondFactorDeliveryHintIsSet(boolean value) {
        if (!value) {
            this.secondFactorDeliveryHint = null;
        }
    }

    public com.evernote.edam.userstore.ServiceUrls getUrls() {
        return this.urls;
    }

    public void setUrls(com.evernote.edam.userstore.ServiceUrls urls) {
        this.urls = urls;
    }

    public boolean isSetUrls() {
        return this.urls != null;
    }

    public void setUrlsIsSet(boolean value) {
        if (!value) {
            this.urls = null;
        }
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 10) {
                        this.currentTime = iprot.readI64();
                        setCurrentTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.authenticationToken = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 10) {
                        this.expiration = iprot.readI64();
                        setExpirationIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 12) {
                        this.user = new com.evernote.account.User();
                        this.user.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 12) {
                        this.publicUserInfo = new com.evernote.api.userstore.PublicUserInfo();
                        this.publicUserInfo.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        this.noteStoreUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 11) {
                        this.webApiUrlPrefix = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == 2) {
                        this.secondFactorRequired = iprot.readBool();
                        setSecondFactorRequiredIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == 11) {
                        this.secondFactorDeliveryHint = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == 12) {
                        this.urls = new com.evernote.edam.userstore.ServiceUrls();
                        this.urls.read(iprot);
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
        if (isSetCurrentTime()) {
            oprot.writeFieldBegin(CURRENTTIME_FIELD_DESC);
            oprot.writeI64(this.currentTime);
            oprot.writeFieldEnd();
        }
        if (isSetAuthenticationToken()) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        if (isSetExpiration()) {
            oprot.writeFieldBegin(EXPIRATION_FIELD_DESC);
            oprot.writeI64(this.expiration);
            oprot.writeFieldEnd();
        }
        if (isSetUser()) {
            oprot.writeFieldBegin(USER_FIELD_DESC);
            this.user.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetPublicUserInfo()) {
            oprot.writeFieldBegin(PUBLICUSERINFO_FIELD_DESC);
            this.publicUserInfo.write(oprot);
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
        if (isSetSecondFactorRequired()) {
            oprot.writeFieldBegin(SECONDFACTORREQUIRED_FIELD_DESC);
            oprot.writeBool(this.secondFactorRequired);
            oprot.writeFieldEnd();
        }
        if (isSetSecondFactorDeliveryHint()) {
            oprot.writeFieldBegin(SECONDFACTORDELIVERYHINT_FIELD_DESC);
            oprot.writeString(this.secondFactorDeliveryHint);
            oprot.writeFieldEnd();
        }
        if (isSetUrls()) {
            oprot.writeFieldBegin(URLS_FIELD_DESC);
            this.urls.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BlobValue)) {
            return false;
        }
        BlobValue that = (BlobValue) other;
        if (isSetCurrentTime() != that.isSetCurrentTime() || (isSetCurrentTime() && this.currentTime != that.currentTime)) {
            return false;
        }
        if (!java.util.Objects.equals(this.authenticationToken, that.authenticationToken)) {
            return false;
        }
        if (isSetExpiration() != that.isSetExpiration() || (isSetExpiration() && this.expiration != that.expiration)) {
            return false;
        }
        if (!java.util.Objects.equals(this.user, that.user)) {
            return false;
        }
        if (!java.util.Objects.equals(this.publicUserInfo, that.publicUserInfo)) {
            return false;
        }
        if (!java.util.Objects.equals(this.noteStoreUrl, that.noteStoreUrl)) {
            return false;
        }
        if (!java.util.Objects.equals(this.webApiUrlPrefix, that.webApiUrlPrefix)) {
            return false;
        }
        if (isSetSecondFactorRequired() != that.isSetSecondFactorRequired() || (isSetSecondFactorRequired() && this.secondFactorRequired != that.secondFactorRequired)) {
            return false;
        }
        if (!java.util.Objects.equals(this.secondFactorDeliveryHint, that.secondFactorDeliveryHint)) {
            return false;
        }
        if (!java.util.Objects.equals(this.urls, that.urls)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.authenticationToken, this.user, this.publicUserInfo, this.noteStoreUrl, this.webApiUrlPrefix, this.secondFactorDeliveryHint);
    }

}
