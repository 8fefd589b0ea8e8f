/*
 * Bundles sign-in credentials and client details as a Thrift struct of ten optional fields. read
 * fills it from a protocol stream, and write emits it in id order 1 to 10. Presence is tracked two
 * ways. Each string field and the nested openIdCredential counts as present when it is non-null.
 * The two booleans can't be null, so they have flags in __isset_vector instead. write sends only
 * present fields, so what the stream carries depends on which fields a caller set. The nested
 * OpenIdCredential goes through its own read and write.
 */
package com.evernote.api.userstore;

import com.evernote.account.OpenIdCredential;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * The credentials and device of a sign-in: user name and password, a single-sign-on token or an
 * OpenID credential, and what the client supports.
 */
public class AuthenticationRequest implements Serializable {
    /**
     * The short in each descriptor is the id that read switches on, and the byte is the type it
     * checks: 11 for the fields read with readString, 12 for the nested struct, and 2 for the two
     * booleans.
     */
    private static final TStruct STRUCT_DESC = new TStruct("AuthenticationRequest");
    private static final TField USERNAME_OR_EMAIL_FIELD_DESC = new TField("usernameOrEmail", (byte) 11, (short) 1);
    private static final TField PASSWORD_FIELD_DESC = new TField("password", (byte) 11, (short) 2);
    private static final TField SSO_LOGIN_TOKEN_FIELD_DESC = new TField("ssoLoginToken", (byte) 11, (short) 3);
    private static final TField OPEN_ID_CREDENTIAL_FIELD_DESC = new TField("openIdCredential", (byte) 12, (short) 4);
    private static final TField CONSUMER_KEY_FIELD_DESC = new TField("consumerKey", (byte) 11, (short) 5);
    private static final TField CONSUMER_SECRET_FIELD_DESC = new TField("consumerSecret", (byte) 11, (short) 6);
    private static final TField DEVICE_IDENTIFIER_FIELD_DESC = new TField("deviceIdentifier", (byte) 11, (short) 7);
    private static final TField DEVICE_DESCRIPTION_FIELD_DESC = new TField("deviceDescription", (byte) 11, (short) 8);
    private static final TField SUPPORTS_TWO_FACTOR_FIELD_DESC = new TField("supportsTwoFactor", (byte) 2, (short) 9);
    private static final TField SUPPORTS_BUSINESS_ONLY_ACCOUNTS_FIELD_DESC = new TField("supportsBusinessOnlyAccounts", (byte) 2, (short) 10);

    /**
     * Flags exist only for the booleans: index 0 is supportsTwoFactor and index 1 is
     * supportsBusinessOnlyAccounts.
     */
    private boolean[] __isset_vector = new boolean[2];
    private String usernameOrEmail;
    private String password;
    private String ssoLoginToken;
    /**
     * Held by reference, so the setter and getter hand over the same object; read replaces it with
     * a new instance.
     */
    private OpenIdCredential openIdCredential;
    private String consumerKey;
    private String consumerSecret;
    private String deviceIdentifier;
    private String deviceDescription;
    private boolean supportsTwoFactor;
    private boolean supportsBusinessOnlyAccounts;

    public AuthenticationRequest() {
    }

    public String getUsernameOrEmail() {
        return this.usernameOrEmail;
    }

    /**
     * Setting null is the same as clearing the field: isSetUsernameOrEmail turns false and write
     * omits it.
     */
    public void setUsernameOrEmail(String usernameOrEmail) {
        this.usernameOrEmail = usernameOrEmail;
    }

    public boolean isSetUsernameOrEmail() {
        return this.usernameOrEmail != null;
    }

    /**
     * true does nothing, since a reference field is present only when it holds a non-null value;
     * false clears it to null. The other reference-field IsSet methods work the same way.
     */
    public void setUsernameOrEmailIsSet(boolean value) {
        if (!value) {
            this.usernameOrEmail = null;
        }
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isSetPassword() {
        return this.password != null;
    }

    public void setPasswordIsSet(boolean value) {
        if (!value) {
            this.password = null;
        }
    }

    public String getSsoLoginToken() {
        return this.ssoLoginToken;
    }

    public void setSsoLoginToken(String ssoLoginToken) {
        this.ssoLoginToken = ssoLoginToken;
    }

    public boolean isSetSsoLoginToken() {
        return this.ssoLoginToken != null;
    }

    public void setSsoLoginTokenIsSet(boolean value) {
        if (!value) {
            this.ssoLoginToken = null;
        }
    }

    public OpenIdCredential getOpenIdCredential() {
        return this.openIdCredential;
    }

    public void setOpenIdCredential(OpenIdCredential openIdCredential) {
        this.openIdCredential = openIdCredential;
    }

    public boolean isSetOpenIdCredential() {
        return this.openIdCredential != null;
    }

    public void setOpenIdCredentialIsSet(boolean value) {
        if (!value) {
            this.openIdCredential = null;
        }
    }

    public String getConsumerKey() {
        return this.consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public boolean isSetConsumerKey() {
        return this.consumerKey != null;
    }

    public void setConsumerKeyIsSet(boolean value) {
        if (!value) {
            this.consumerKey = null;
        }
    }

    public String getConsumerSecret() {
        return this.consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public boolean isSetConsumerSecret() {
        return this.consumerSecret != null;
    }

    public void setConsumerSecretIsSet(boolean value) {
        if (!value) {
            this.consumerSecret = null;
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

    public void setDeviceIdentifierIsSet(boolean value) {
        if (!value) {
            this.deviceIdentifier = null;
        }
    }

    public String getDeviceDescription() {
        return this.deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public boolean isSetDeviceDescription() {
        return this.deviceDescription != null;
    }

    public void setDeviceDescriptionIsSet(boolean value) {
        if (!value) {
            this.deviceDescription = null;
        }
    }

    public boolean isSupportsTwoFactor() {
        return this.supportsTwoFactor;
    }

    public void setSupportsTwoFactor(boolean supportsTwoFactor) {
        this.supportsTwoFactor = supportsTwoFactor;
        // Without this flag, a false set here could not be told from the default, and write would
        // leave it out.
        setIsSet(0, true);
    }

    public boolean isSetSupportsTwoFactor() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag keeps the stored boolean, so isSupportsTwoFactor may still return true
     * while write leaves the field out.
     */
    public void setSupportsTwoFactorIsSet(boolean value) {
        setIsSet(0, value);
    }

    public boolean isSupportsBusinessOnlyAccounts() {
        return this.supportsBusinessOnlyAccounts;
    }

    public void setSupportsBusinessOnlyAccounts(boolean supportsBusinessOnlyAccounts) {
        this.supportsBusinessOnlyAccounts = supportsBusinessOnlyAccounts;
        setIsSet(1, true);
    }

    public boolean isSetSupportsBusinessOnlyAccounts() {
        return this.__isset_vector[1];
    }

    public void setSupportsBusinessOnlyAccountsIsSet(boolean value) {
        setIsSet(1, value);
    }

    /**
     * Shared by both boolean setters and by read; index must be 0 or 1, or the array access
     * throws.
     */
    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Loops until a field of type 0, the stop field write ends with; fields may come in any
        // order, and a repeated id overwrites the earlier value.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A known id whose type differs from its descriptor is skipped whole, and the
                    // current value stays in place rather than being cleared.
                    if (field.type == 11) {
                        this.usernameOrEmail = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.password = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.ssoLoginToken = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 12) {
                        // A new OpenIdCredential is made for each occurrence, so a credential set
                        // earlier is replaced rather than merged.
                        this.openIdCredential = new OpenIdCredential();
                        this.openIdCredential.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 11) {
                        this.consumerKey = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        this.consumerSecret = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 11) {
                        this.deviceIdentifier = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == 11) {
                        this.deviceDescription = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == 2) {
                        // read sets the flag as well, so a request read from a stream writes the
                        // same booleans back out.
                        this.supportsTwoFactor = iprot.readBool();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == 2) {
                        this.supportsBusinessOnlyAccounts = iprot.readBool();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are skipped together with their value, so the next field starts at
                // the right place.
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
        // An empty string is non-null and is still written; only null leaves a string out.
        if (isSetUsernameOrEmail()) {
            oprot.writeFieldBegin(USERNAME_OR_EMAIL_FIELD_DESC);
            oprot.writeString(this.usernameOrEmail);
            oprot.writeFieldEnd();
        }
        if (isSetPassword()) {
            oprot.writeFieldBegin(PASSWORD_FIELD_DESC);
            oprot.writeString(this.password);
            oprot.writeFieldEnd();
        }
        if (isSetSsoLoginToken()) {
            oprot.writeFieldBegin(SSO_LOGIN_TOKEN_FIELD_DESC);
            oprot.writeString(this.ssoLoginToken);
            oprot.writeFieldEnd();
        }
        if (isSetOpenIdCredential()) {
            oprot.writeFieldBegin(OPEN_ID_CREDENTIAL_FIELD_DESC);
            // The nested value is placed between this field's begin and end by the credential's
            // own write.
            this.openIdCredential.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetConsumerKey()) {
            oprot.writeFieldBegin(CONSUMER_KEY_FIELD_DESC);
            oprot.writeString(this.consumerKey);
            oprot.writeFieldEnd();
        }
        if (isSetConsumerSecret()) {
            oprot.writeFieldBegin(CONSUMER_SECRET_FIELD_DESC);
            oprot.writeString(this.consumerSecret);
            oprot.writeFieldEnd();
        }
        if (isSetDeviceIdentifier()) {
            oprot.writeFieldBegin(DEVICE_IDENTIFIER_FIELD_DESC);
            oprot.writeString(this.deviceIdentifier);
            oprot.writeFieldEnd();
        }
        if (isSetDeviceDescription()) {
            oprot.writeFieldBegin(DEVICE_DESCRIPTION_FIELD_DESC);
            oprot.writeString(this.deviceDescription);
            oprot.writeFieldEnd();
        }
        // Booleans go out only when flagged, so a request built without their setters carries no
        // value for them rather than false.
        if (isSetSupportsTwoFactor()) {
            oprot.writeFieldBegin(SUPPORTS_TWO_FACTOR_FIELD_DESC);
            oprot.writeBool(this.supportsTwoFactor);
            oprot.writeFieldEnd();
        }
        if (isSetSupportsBusinessOnlyAccounts()) {
            oprot.writeFieldBegin(SUPPORTS_BUSINESS_ONLY_ACCOUNTS_FIELD_DESC);
            oprot.writeBool(this.supportsBusinessOnlyAccounts);
            oprot.writeFieldEnd();
        }
        // read loops until this stop field, so it must follow every field.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
