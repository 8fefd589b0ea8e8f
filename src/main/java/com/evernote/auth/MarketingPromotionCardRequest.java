/*
 * Holds a marketing promotion card request as four string fields and moves it to and from the
 * Thrift binary wire format. Only authToken is required. A field counts as present just when it is
 * non-null, so the isSet checks, equals and write all key off null. read fills fields from a
 * protocol and then runs validate, and write runs validate before emitting anything, so a struct
 * with no authToken can be neither decoded nor encoded.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TBinaryProtocol;
import java.io.Serializable;

public class MarketingPromotionCardRequest implements Serializable {

    private static final TStruct structDesc = new TStruct("MarketingPromotionCardRequest");
    /**
     * Each field id from 1 to 4 carries Thrift type 11, a string, and read matches incoming fields
     * against these same ids and that type.
     */
    private static final TField authTokenField = new TField("authToken", (byte) 11, (short) 1);
    private static final TField deviceIdentifierField = new TField("deviceIdentifier", (byte) 11, (short) 2);
    private static final TField userAgentField = new TField("userAgent", (byte) 11, (short) 3);
    private static final TField versionField = new TField("version", (byte) 11, (short) 4);
    private String authToken;
    private String deviceIdentifier;
    private String userAgent;
    private String version;

    public MarketingPromotionCardRequest() {
    }

    /**
     * Sets only the required field; the rest stay null and are left out of write.
     */
    public MarketingPromotionCardRequest(String authToken) {
        this();
        this.authToken = authToken;
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof MarketingPromotionCardRequest)) {
            return false;
        } else if (this == that) {
            return true;
        } else {
            // Each field counts as equal when both sides lack it, unequal when only one side has
            // it, and is compared by String.equals when both have it; this_present_userAgent holds
            // the other object, and the two booleans are reused for every field.
            MarketingPromotionCardRequest this_present_userAgent = (MarketingPromotionCardRequest) that;
            boolean this_present_deviceIdentifier = isSetAuthToken();
            boolean that_present_userAgent = this_present_userAgent.isSetAuthToken();
            if (this_present_deviceIdentifier || that_present_userAgent) {
                if (!this_present_deviceIdentifier || !that_present_userAgent) {
                    return false;
                }

                if (!authToken.equals(this_present_userAgent.authToken)) {
                    return false;
                }
            }

            this_present_deviceIdentifier = isSetDeviceIdentifier();
            that_present_userAgent = this_present_userAgent.isSetDeviceIdentifier();
            if (this_present_deviceIdentifier || that_present_userAgent) {
                if (!this_present_deviceIdentifier || !that_present_userAgent) {
                    return false;
                }

                if (!deviceIdentifier.equals(this_present_userAgent.deviceIdentifier)) {
                    return false;
                }
            }

            this_present_deviceIdentifier = isSetUserAgent();
            that_present_userAgent = this_present_userAgent.isSetUserAgent();
            if (this_present_deviceIdentifier || that_present_userAgent) {
                if (!this_present_deviceIdentifier || !that_present_userAgent) {
                    return false;
                }

                if (!userAgent.equals(this_present_userAgent.userAgent)) {
                    return false;
                }
            }

            this_present_deviceIdentifier = isSetVersion();
            that_present_userAgent = this_present_userAgent.isSetVersion();
            if (this_present_deviceIdentifier || that_present_userAgent) {
                if (!this_present_deviceIdentifier || !that_present_userAgent) {
                    return false;
                }

                if (!version.equals(this_present_userAgent.version)) {
                    return false;
                }
            }

            return true;
        }
    }

    @Override
    public int hashCode() {
        // The same constant for every instance, which never contradicts equals.
        return 0;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getVersion() {
        return version;
    }

    public boolean isSetAuthToken() {
        return authToken != null;
    }

    public boolean isSetDeviceIdentifier() {
        return deviceIdentifier != null;
    }

    public boolean isSetUserAgent() {
        return userAgent != null;
    }

    public boolean isSetVersion() {
        return version != null;
    }

    /**
     * Fields absent from the stream keep their prior values, since nothing is cleared before the
     * loop.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();

        readLoop:
        while (true) {
            field = iprot.readFieldBegin();
            // Type 0 marks the end of the struct; the required-field check runs only here, after
            // every field has been read.
            if (field.type == 0) {
                validate();
                return;
            }

            switch (field.id) {
                case 1:
                    // A field id 1 that arrives with any other type, say 8, is skipped whole and
                    // authToken keeps its earlier value.
                    if (field.type == 11) {
                        authToken = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    continue readLoop;
                case 2:
                    if (field.type == 11) {
                        deviceIdentifier = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    continue readLoop;
                case 3:
                    if (field.type == 11) {
                        userAgent = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    continue readLoop;
                case 4:
                    if (field.type == 11) {
                        version = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    continue readLoop;
                // Unknown field ids are consumed and discarded so that later fields stay aligned
                // in the stream.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
        }
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Presence is the non-null value itself, so true changes nothing and false drops the value to
     * null.
     */
    public void setAuthTokenIsSet(boolean value) {
        if (!value) {
            authToken = null;
        }

    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setDeviceIdentifierIsSet(boolean value) {
        if (!value) {
            deviceIdentifier = null;
        }

    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setUserAgentIsSet(boolean value) {
        if (!value) {
            userAgent = null;
        }

    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionIsSet(boolean value) {
        if (!value) {
            version = null;
        }

    }

    /**
     * Only authToken is required; the other three may be absent.
     */
    public void validate() throws TException {
        if (!isSetAuthToken()) {
            throw new TProtocolException("Required field \'authToken\' is unset! Struct:" + toString());
        }
    }

    public void write(TProtocol oprot) throws TException {
        // Validation comes first so that a missing authToken throws before any byte reaches the
        // protocol.
        this.validate();
        TBinaryProtocol writer = (TBinaryProtocol) oprot;
        // The cast comes before this check, so a protocol of another class fails there with
        // ClassCastException; a null one passes the cast and this throw raises
        // NullPointerException.
        if (writer == null) throw null;
        // Same test as isSetAuthToken; after validate it always holds.
        if (authToken != null) {
            writer.writeFieldBegin(authTokenField);
            writer.writeString(authToken);
        }

        if (isSetDeviceIdentifier()) {
            writer.writeFieldBegin(deviceIdentifierField);
            writer.writeString(deviceIdentifier);
        }

        if (isSetUserAgent()) {
            writer.writeFieldBegin(userAgentField);
            writer.writeString(userAgent);
        }

        if (isSetVersion()) {
            writer.writeFieldBegin(versionField);
            writer.writeString(version);
        }

        // Stop byte closing the field list; fields go out in id order 1 to 4, and unset ones are
        // omitted.
        writer.writeByte((byte) 0);
    }
}
