package com.evernote.auth;

import com.evernote.s0.c;
import com.evernote.s0.g.a;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.j_2;

/**
 * Argument struct for the expungeUser call; a null token or null parameter struct is left out of
 * the encoding.
 */
class ExpungeUserArgs {
    private static final j_2 STRUCT_DESC = new j_2("expungeUser_args");
    private static final b AUTHENTICATION_TOKEN_FIELD_DESC = new b("authenticationToken", (byte) 11, (short) 1);
    private static final b PARA_FIELD_DESC = new b("para", (byte) 12, (short) 2);
    private String authenticationToken;
    private ExpungeUserParam para;

    public ExpungeUserArgs(String str, ExpungeUserParam expungeUserParam) {
        this.authenticationToken = str;
        this.para = expungeUserParam;
    }

    /**
     * Fields go out in id order, token first, then the nested struct, then the stop marker.
     */
    public void write(f_2 tProtocol) throws c {
        if (((a) tProtocol) == null) {
            throw null;
        }
        if (this.authenticationToken != null) {
            tProtocol.t(AUTHENTICATION_TOKEN_FIELD_DESC);
            tProtocol.z(this.authenticationToken);
        }
        if (this.para != null) {
            tProtocol.t(PARA_FIELD_DESC);
            this.para.write(tProtocol);
        }
        ((a) tProtocol).r((byte) 0);
    }
}
