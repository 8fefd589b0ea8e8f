/*
 * Holds one OAuth credential and converts it to and from a Thrift struct. The numeric fields
 * (service id, OAuth version, expiry and refresh time) can't be null, so a four-slot boolean
 * vector records which of them are set. The string fields count as set when they are non-null.
 * Setters and read raise these flags, the IsSet setters can clear them, and write emits only set
 * fields, so an unset number is left out rather than sent as zero.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * A credential the user granted the app at another service: the service, the OAuth version and
 * scope, the token and when it expires or should be refreshed.
 */
public class OAuthCredential implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("OAuthCredential");
    /**
     * The descriptors fix each field's name, type code (6 is i16, 10 is i64, 11 a string) and id,
     * and read checks the same codes.
     */
    private static final TField SERVICE_ID_FIELD_DESC = new TField("serviceId", (byte) 6, (short) 1);
    private static final TField O_AUTH_VERSION_FIELD_DESC = new TField("oAuthVersion", (byte) 6, (short) 2);
    private static final TField ACCESS_TOKEN_FIELD_DESC = new TField("accessToken", (byte) 11, (short) 3);
    private static final TField SCOPE_FIELD_DESC = new TField("scope", (byte) 11, (short) 4);
    private static final TField EXPIRES_FIELD_DESC = new TField("expires", (byte) 10, (short) 5);
    private static final TField REFRESH_AFTER_FIELD_DESC = new TField("refreshAfter", (byte) 10, (short) 6);

    /**
     * Slot 0 is serviceId, 1 is oAuthVersion, 2 is expires and 3 is refreshAfter. Strings have no
     * slot because null stands for unset.
     */
    private boolean[] __isset_vector = new boolean[4];
    private short serviceId;
    private short oAuthVersion;
    private String accessToken;
    private String scope;
    private long expires;
    private long refreshAfter;

    public OAuthCredential() {
    }

    public short getServiceId() {
        return this.serviceId;
    }

    /**
     * Setting 0 still marks the field as set, so it is written. Only setServiceIdIsSet(false)
     * makes write leave it out.
     */
    public void setServiceId(short serviceId) {
        this.serviceId = serviceId;
        setIsSet(0, true);
    }

    public boolean isSetServiceId() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag keeps the stored value, so getServiceId still returns it while
     * isSetServiceId and write treat it as absent.
     */
    public void setServiceIdIsSet(boolean value) {
        setIsSet(0, value);
    }

    public short getOAuthVersion() {
        return this.oAuthVersion;
    }

    public void setOAuthVersion(short oAuthVersion) {
        this.oAuthVersion = oAuthVersion;
        setIsSet(1, true);
    }

    public boolean isSetOAuthVersion() {
        return this.__isset_vector[1];
    }

    public void setOAuthVersionIsSet(boolean value) {
        setIsSet(1, value);
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    /**
     * Passing null here has the same effect as clearing the field.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isSetAccessToken() {
        return this.accessToken != null;
    }

    /**
     * Passing true does nothing, because a string counts as set only by holding a non-null value.
     */
    public void setAccessTokenIsSet(boolean value) {
        if (!value) {
            this.accessToken = null;
        }
    }

    public String getScope() {
        return this.scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public boolean isSetScope() {
        return this.scope != null;
    }

    public void setScopeIsSet(boolean value) {
        if (!value) {
            this.scope = null;
        }
    }

    public long getExpires() {
        return this.expires;
    }

    /**
     * For example, setExpires(0) followed by write sends field 5 with value 0, while a new object
     * sends no field 5 at all.
     */
    public void setExpires(long expires) {
        this.expires = expires;
        setIsSet(2, true);
    }

    public boolean isSetExpires() {
        return this.__isset_vector[2];
    }

    public void setExpiresIsSet(boolean value) {
        setIsSet(2, value);
    }

    public long getRefreshAfter() {
        return this.refreshAfter;
    }

    public void setRefreshAfter(long refreshAfter) {
        this.refreshAfter = refreshAfter;
        setIsSet(3, true);
    }

    public boolean isSetRefreshAfter() {
        return this.__isset_vector[3];
    }

    public void setRefreshAfterIsSet(boolean value) {
        setIsSet(3, value);
    }

    /**
     * index must be 0 to 3, or the array access throws.
     */
    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    /**
     * Decodes fields in any order until the stop marker, and a repeated field keeps its last
     * value. Flags are only raised here, so an object that already had values set keeps those that
     * are absent from the stream.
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
                    if (field.type == 6) {
                        this.serviceId = iprot.readI16();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 6) {
                        this.oAuthVersion = iprot.readI16();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.accessToken = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.scope = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 10) {
                        this.expires = iprot.readI64();
                        setIsSet(2, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 10) {
                        this.refreshAfter = iprot.readI64();
                        setIsSet(3, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped, so a stream with extra fields still decodes.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Fields go out in id order 1 to 6, each only if set, and the stop field closes the struct.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetServiceId()) {
            oprot.writeFieldBegin(SERVICE_ID_FIELD_DESC);
            oprot.writeI16(this.serviceId);
            oprot.writeFieldEnd();
        }
        if (isSetOAuthVersion()) {
            oprot.writeFieldBegin(O_AUTH_VERSION_FIELD_DESC);
            oprot.writeI16(this.oAuthVersion);
            oprot.writeFieldEnd();
        }
        if (isSetAccessToken()) {
            oprot.writeFieldBegin(ACCESS_TOKEN_FIELD_DESC);
            oprot.writeString(this.accessToken);
            oprot.writeFieldEnd();
        }
        if (isSetScope()) {
            oprot.writeFieldBegin(SCOPE_FIELD_DESC);
            oprot.writeString(this.scope);
            oprot.writeFieldEnd();
        }
        if (isSetExpires()) {
            oprot.writeFieldBegin(EXPIRES_FIELD_DESC);
            oprot.writeI64(this.expires);
            oprot.writeFieldEnd();
        }
        if (isSetRefreshAfter()) {
            oprot.writeFieldBegin(REFRESH_AFTER_FIELD_DESC);
            oprot.writeI64(this.refreshAfter);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
