package com.evernote.auth;

import com.evernote.account.OpenIdCredential;
import com.evernote.s0.c;
import com.evernote.s0.g.a;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.h_2;
import com.evernote.s0.g.j_2;

import java.io.Serializable;

/**
 * Request carrying either a username or email (field 1, string) or an OpenID credential (field 2,
 * struct). A field counts as set exactly when it is non-null.
 */
public class GetLoginInfoRequest implements Serializable {
    private static final j_2 STRUCT_DESC = new j_2("GetLoginInfoRequest");
    private static final b USERNAME_OR_EMAIL_FIELD_DESC = new b("usernameOrEmail", (byte) 11, (short) 1);
    private static final b OPEN_ID_CREDENTIAL_FIELD_DESC = new b("openIdCredential", (byte) 12, (short) 2);
    private OpenIdCredential openIdCredential;
    private String usernameOrEmail;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GetLoginInfoRequest)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        GetLoginInfoRequest getLoginInfoRequest = (GetLoginInfoRequest) obj;
        boolean isSetUsernameOrEmail = isSetUsernameOrEmail();
        boolean isSetUsernameOrEmail2 = getLoginInfoRequest.isSetUsernameOrEmail();
        if ((isSetUsernameOrEmail || isSetUsernameOrEmail2) && (!isSetUsernameOrEmail || !isSetUsernameOrEmail2 || !this.usernameOrEmail.equals(getLoginInfoRequest.usernameOrEmail))) {
            return false;
        }
        boolean isSetOpenIdCredential = isSetOpenIdCredential();
        boolean isSetOpenIdCredential2 = getLoginInfoRequest.isSetOpenIdCredential();
        if (isSetOpenIdCredential || isSetOpenIdCredential2) {
            if (!isSetOpenIdCredential || !isSetOpenIdCredential2 || !this.openIdCredential.equals(getLoginInfoRequest.openIdCredential)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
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

    /**
     * Fields are matched by id and wire type; a mismatch or unknown id is skipped, so a field
     * keeps its prior value if the stream omits it.
     */
    public void read(f_2 tProtocol) throws c {
        tProtocol.p();
        while (true) {
            b nextField = tProtocol.f();
            if (nextField.b == (byte) 0) {
                return;
            }
            switch (nextField.c) {
                case 1:
                    if (nextField.b == (byte) 11) {
                        this.usernameOrEmail = tProtocol.o();
                        break;
                    }
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (nextField.b == (byte) 12) {
                        this.openIdCredential = new OpenIdCredential();
                        this.openIdCredential.read(tProtocol);
                        break;
                    }
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
                default:
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setOpenIdCredential(OpenIdCredential openIdCredential) {
        this.openIdCredential = openIdCredential;
    }

    /**
     * Passing true does nothing; only false clears the field.
     */
    public void setOpenIdCredentialIsSet(boolean z) {
        if (!z) {
            this.openIdCredential = null;
        }
    }

    public void setUsernameOrEmail(String str) {
        this.usernameOrEmail = str;
    }

    public void setUsernameOrEmailIsSet(boolean z) {
        if (!z) {
            this.usernameOrEmail = null;
        }
    }

    /**
     * Only set fields are written, in id order, followed by the stop marker; a request with
     * nothing set writes just the marker.
     */
    public void write(f_2 tProtocol) throws c {
        if (((a) tProtocol) == null) {
            throw null;
        }
        if (isSetUsernameOrEmail()) {
            tProtocol.t(USERNAME_OR_EMAIL_FIELD_DESC);
            tProtocol.z(this.usernameOrEmail);
        }
        if (isSetOpenIdCredential()) {
            tProtocol.t(OPEN_ID_CREDENTIAL_FIELD_DESC);
            this.openIdCredential.write(tProtocol);
        }
        ((a) tProtocol).r((byte) 0);
    }
}
