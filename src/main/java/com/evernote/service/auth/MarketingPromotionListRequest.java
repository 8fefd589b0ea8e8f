/*
 * Holds four string fields of a Thrift request, of which only authToken is required, and moves
 * them to and from the wire as string fields (type 11) with ids 1 to 4. A field counts as set
 * exactly when it is non-null, and equals, write and validate all rest on that rule. read fills
 * fields from the stream and then validate rejects a missing authToken. write calls validate
 * first, so a request without authToken throws before any byte is emitted.
 */
package com.evernote.service.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.io.Serializable;

public class MarketingPromotionListRequest implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("MarketingPromotionListRequest");
    private static final TField FIELD_AUTH_TOKEN = new TField("authToken", (byte) 11, (short) 1);
    private static final TField FIELD_DEVICE_IDENTIFIER = new TField("deviceIdentifier", (byte) 11, (short) 2);
    private static final TField FIELD_USER_AGENT = new TField("userAgent", (byte) 11, (short) 3);
    private static final TField FIELD_VERSION = new TField("version", (byte) 11, (short) 4);
    private String authToken;
    private String deviceIdentifier;
    private String userAgent;
    private String version;

    public MarketingPromotionListRequest() {
    }

    /**
     * Applies one rule to each field: two unset values match, one set and one unset do not, and
     * two set values must be equal strings. For example, a request with a null deviceIdentifier
     * and one with deviceIdentifier "x" differ even when every other field matches.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof MarketingPromotionListRequest)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        MarketingPromotionListRequest marketingPromotionListRequest = (MarketingPromotionListRequest) that;
        boolean z = isSetAuthToken();
        boolean z2 = marketingPromotionListRequest.isSetAuthToken();
        if ((z || z2) && !(z && z2 && this.authToken.equals(marketingPromotionListRequest.authToken))) {
            return false;
        }
        z = isSetDeviceIdentifier();
        z2 = marketingPromotionListRequest.isSetDeviceIdentifier();
        if ((z || z2) && !(z && z2 && this.deviceIdentifier.equals(marketingPromotionListRequest.deviceIdentifier))) {
            return false;
        }
        z = isSetUserAgent();
        z2 = marketingPromotionListRequest.isSetUserAgent();
        if ((z || z2) && !(z && z2 && this.userAgent.equals(marketingPromotionListRequest.userAgent))) {
            return false;
        }
        z = isSetVersion();
        z2 = marketingPromotionListRequest.isSetVersion();
        // The last field turns the pattern around and returns true directly when the versions
        // match under the same rule.
        if ((!z && !z2) || (z && z2 && this.version.equals(marketingPromotionListRequest.version))) {
            return true;
        }
        return false;
    }

    /**
     * A constant hash stays consistent with equals, because equal requests always share it. Every
     * instance therefore falls into the same bucket of a hash-based collection.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Sets only the required field. The other three stay null and are left out on write.
     */
    public MarketingPromotionListRequest(String authToken) {
        this();
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean isSetAuthToken() {
        return this.authToken != null;
    }

    /**
     * Passing true does nothing, because being set is defined as holding a non-null value. Only
     * false changes state, by clearing the field.
     */
    public void setAuthTokenIsSet(boolean value) {
        if (!value) {
            this.authToken = null;
        }
    }

    public String getDeviceIdentifier() {
        return this.deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public boolean isSetDeviceIdentifier() {
        return this.deviceIdentifier != null;
    }

    /**
     * As with authToken, true is a no-op and false nulls the field.
     */
    public void setDeviceIdentifierIsSet(boolean value) {
        if (!value) {
            this.deviceIdentifier = null;
        }
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isSetUserAgent() {
        return this.userAgent != null;
    }

    public void setUserAgentIsSet(boolean value) {
        if (!value) {
            this.userAgent = null;
        }
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isSetVersion() {
        return this.version != null;
    }

    public void setVersionIsSet(boolean value) {
        if (!value) {
            this.version = null;
        }
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // The stop marker breaks out of the loop, so validate still runs on the fields
            // gathered.
            if (field.type == (byte) 0) {
                break;
            }
            switch (field.id) {
                case (short) 1:
                    // A field with id 1 but a non-string type is skipped and authToken keeps its
                    // old value, so validate fails if that value is null.
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.authToken = iprot.readString();
                    break;
                case (short) 2:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.deviceIdentifier = iprot.readString();
                    break;
                case (short) 3:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.userAgent = iprot.readString();
                    break;
                case (short) 4:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.version = iprot.readString();
                    break;
                // Unknown ids are skipped whole, so extra fields from the sender are ignored.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
        // Runs only after the whole struct has been consumed, so a missing authToken throws once
        // the stream has already moved past this struct.
        validate();
    }

    public void write(TProtocol oprot) throws TException {
        // Validating first means a missing authToken throws a TProtocolException before any field
        // reaches oprot.
        validate();
        // Fields are written in id order 1 to 4, each only when non-null. The isSet calls in the
        // conditions below repeat the same null test.
        if (this.authToken != null) {
            oprot.writeFieldBegin(FIELD_AUTH_TOKEN);
            oprot.writeString(this.authToken);
        }
        if (this.deviceIdentifier != null && isSetDeviceIdentifier()) {
            oprot.writeFieldBegin(FIELD_DEVICE_IDENTIFIER);
            oprot.writeString(this.deviceIdentifier);
        }
        if (this.userAgent != null && isSetUserAgent()) {
            oprot.writeFieldBegin(FIELD_USER_AGENT);
            oprot.writeString(this.userAgent);
        }
        if (this.version != null && isSetVersion()) {
            oprot.writeFieldBegin(FIELD_VERSION);
            oprot.writeString(this.version);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Only authToken is checked, so the other three fields may stay null and are simply omitted.
     */
    public void validate() throws TException {
        if (!isSetAuthToken()) {
            throw new TProtocolException("Required field 'authToken' is unset! Struct:" + toString());
        }
    }
}
