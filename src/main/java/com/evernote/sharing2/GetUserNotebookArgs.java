package com.evernote.sharing2;

import com.evernote.s0.c;
import com.evernote.s0.g.a;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.j_2;

/**
 * Request arguments for getUserNotebook, which carry only the token under field id 1.
 */
class GetUserNotebookArgs {
    private static final j_2     METHOD_NAME_PLACEHOLDER    = new j_2("getUserNotebook_args");
    private static final b       AUTH_TOKEN_FIELD           = new b("authenticationToken", (byte)11, (short)1);

    private String               authenticationToken;

    public GetUserNotebookArgs(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void write(f_2 oprot) throws c {
        // When the token is null, nothing is written except the stop byte.
        if (authenticationToken != null) {
          oprot.t(AUTH_TOKEN_FIELD);
          oprot.z(authenticationToken);
        }
        // terminates the field list
        ((a) oprot).r((byte)0);
      }
}
