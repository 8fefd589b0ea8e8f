package com.evernote.sharing2;

import com.evernote.s0.c;
import com.evernote.s0.g.a;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.j_2;

/**
 * Request arguments for getNotebookShares. Both fields are strings with type code 11.
 */
class GetNotebookSharesArgs {
    private static final j_2     METHOD_NAME_PLACEHOLDER = new j_2("getNotebookShares_args");
    private static final b       AUTH_TOKEN_FIELD        = new b("authenticationToken", (byte)11, (short)1);
    private static final b       NOTEBOOK_GUID_FIELD     = new b("notebookGuid", (byte)11, (short)2);

    private String               authenticationToken;
    private String               notebookGuid;

    public GetNotebookSharesArgs(String authenticationToken, String notebookGuid) {
        this.authenticationToken = authenticationToken;
        this.notebookGuid = notebookGuid;
    }

    public void write(f_2 oprot) throws c {
        // A null token or guid is omitted rather than sent as an empty string.
        if (authenticationToken != null) {
          oprot.t(AUTH_TOKEN_FIELD);
          oprot.z(authenticationToken);
        }
        if (notebookGuid != null) {
          oprot.t(NOTEBOOK_GUID_FIELD);
          oprot.z(notebookGuid);
        }
        // terminates the field list
        ((a) oprot).r((byte)0);
    }

  }
