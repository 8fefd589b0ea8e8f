package com.evernote.auth;

import com.evernote.s0.c;
import com.evernote.s0.g.a;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.j_2;

/**
 * Argument struct for the createSessionAuthenticationToken call; a null token is simply left out
 * of the encoding.
 */
class CreateSessionAuthenticationTokenArgs {
    private static final j_2 STRUCT_DESC = new j_2("createSessionAuthenticationToken_args");
    private static final b AUTHENTICATION_TOKEN_FIELD_DESC = new b("authenticationToken", (byte) 11, (short) 1);
    private String authenticationToken;

    public CreateSessionAuthenticationTokenArgs(String str) {
        this.authenticationToken = str;
    }

    /**
     * Writes the token if present, then the stop marker that ends the struct.
     */
    public void write(f_2 tProtocol) throws c {
        if (((a) tProtocol) == null) {
            throw null;
        }
        if (this.authenticationToken != null) {
            tProtocol.t(AUTHENTICATION_TOKEN_FIELD_DESC);
            tProtocol.z(this.authenticationToken);
        }
        ((a) tProtocol).r((byte) 0);
    }
}
