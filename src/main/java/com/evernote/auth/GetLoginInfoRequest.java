/*
 * Holds and serialises a login-info request with two optional fields: a username-or-email string
 * (id 1) and an OpenIdCredential struct (id 2). A field counts as set exactly when it is non-null,
 * and read, write and equals all rely on that test. setXIsSet(false) clears a field, while
 * setXIsSet(true) changes nothing. read fills fields from a Thrift stream and write emits only the
 * set ones, so a round trip keeps which fields were present.
 */
package com.evernote.auth;

import com.evernote.account.OpenIdCredential;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.io.Serializable;

public class GetLoginInfoRequest implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("GetLoginInfoRequest");
    private static final TField USERNAME_OR_EMAIL_FIELD_DESC = new TField("usernameOrEmail", (byte) 11, (short) 1);
    private static final TField OPEN_ID_CREDENTIAL_FIELD_DESC = new TField("openIdCredential", (byte) 12, (short) 2);
    private OpenIdCredential openIdCredential;
    private String usernameOrEmail;

    @Override
    public boolean equals(Object obj) {
        // The instanceof test comes first, so a null argument returns false without any field
        // being touched.
        if (!(obj instanceof GetLoginInfoRequest)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        GetLoginInfoRequest getLoginInfoRequest = (GetLoginInfoRequest) obj;
        boolean isSetUsernameOrEmail = isSetUsernameOrEmail();
        boolean isSetUsernameOrEmail2 = getLoginInfoRequest.isSetUsernameOrEmail();
        // Two unset fields count as equal, one set and one unset differ, and two set ones are
        // compared with String.equals. For example, a request with only usernameOrEmail "a" equals
        // another with only "a", but not one that also carries a credential.
        if ((isSetUsernameOrEmail || isSetUsernameOrEmail2) && (!isSetUsernameOrEmail || !isSetUsernameOrEmail2 || !this.usernameOrEmail.equals(getLoginInfoRequest.usernameOrEmail))) {
            return false;
        }
        boolean isSetOpenIdCredential = isSetOpenIdCredential();
        boolean isSetOpenIdCredential2 = getLoginInfoRequest.isSetOpenIdCredential();
        if (isSetOpenIdCredential || isSetOpenIdCredential2) {
            // Both set credentials are compared with OpenIdCredential.equals, so the rules for
            // equal credentials come from that class.
            if (!isSetOpenIdCredential || !isSetOpenIdCredential2 || !this.openIdCredential.equals(getLoginInfoRequest.openIdCredential)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to the same value, which keeps hashCode consistent with equals but
        // puts all instances in one hash bucket.
        return 0;
    }

    public OpenIdCredential getOpenIdCredential() {
        return this.openIdCredential;
    }

    public String getUsernameOrEmail() {
        return this.usernameOrEmail;
    }

    public boolean isSetOpenIdCredential() {
        return this.openIdCredential != null;
    }

    public boolean isSetUsernameOrEmail() {
        return this.usernameOrEmail != null;
    }

    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField nextField = tProtocol.readFieldBegin();
            if (nextField.type == (byte) 0) {
                return;
            }
            switch (nextField.id) {
                case 1:
                    // Type 11 is STRING; id 1 with any other type is skipped, so usernameOrEmail
                    // keeps whatever value it held before read.
                    if (nextField.type == (byte) 11) {
                        this.usernameOrEmail = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    // Type 12 is STRUCT; a fresh OpenIdCredential replaces any earlier one and
                    // decodes its own contents.
                    if (nextField.type == (byte) 12) {
                        this.openIdCredential = new OpenIdCredential();
                        this.openIdCredential.read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                default:
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setOpenIdCredential(OpenIdCredential openIdCredential) {
        this.openIdCredential = openIdCredential;
    }

    /**
     * Passing true is a no-op, because a field becomes set only when a value is assigned.
     */
    public void setOpenIdCredentialIsSet(boolean value) {
        if (!value) {
            this.openIdCredential = null;
        }
    }

    public void setUsernameOrEmail(String usernameOrEmail) {
        this.usernameOrEmail = usernameOrEmail;
    }

    public void setUsernameOrEmailIsSet(boolean value) {
        if (!value) {
            this.usernameOrEmail = null;
        }
    }

    /**
     * Needs a non-null TBinaryProtocol; the closing zero byte is the STOP marker that ends the
     * loop in read.
     */
    public void write(TProtocol tProtocol) throws TException {
        if (((TBinaryProtocol) tProtocol) == null) {
            throw null;
        }
        if (isSetUsernameOrEmail()) {
            tProtocol.writeFieldBegin(USERNAME_OR_EMAIL_FIELD_DESC);
            tProtocol.writeString(this.usernameOrEmail);
        }
        if (isSetOpenIdCredential()) {
            tProtocol.writeFieldBegin(OPEN_ID_CREDENTIAL_FIELD_DESC);
            this.openIdCredential.write(tProtocol);
        }
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
