package com.evernote.sharing2;

import com.evernote.s0.c;
import com.evernote.s0.g.a;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.j_2;

/**
 * Request arguments for createOrUpdateSharedNotes. Field ids 1 and 2 must match what the receiver
 * expects.
 */
class CreateOrUpdateSharedNotesArgs {
    private static final j_2     METHOD_NAME_PLACEHOLDER    = new j_2("createOrUpdateSharedNotes_args");
    private static final b       AUTH_TOKEN_FIELD           = new b("authenticationToken", (byte)11, (short)1);
    private static final b       SHARE_TEMPLATE_FIELD       = new b("shareTemplate", (byte)12, (short)2);

    private String               authenticationToken;
    private SharedNoteTemplate shareTemplate;

    public CreateOrUpdateSharedNotesArgs(String authenticationToken, SharedNoteTemplate shareTemplate) {
        this.authenticationToken = authenticationToken;
        this.shareTemplate = shareTemplate;
    }

    public void write(f_2 oprot) throws c {
        // Null fields are left out of the output entirely rather than written as empty values.
        if (authenticationToken != null) {
          oprot.t(AUTH_TOKEN_FIELD);
          oprot.z(authenticationToken);
        }
        if (shareTemplate != null) {
          oprot.t(SHARE_TEMPLATE_FIELD);
          // The template writes its own nested struct content right after its field header.
          shareTemplate.write(oprot);
        }
        // terminates the field list
        ((a) oprot).r((byte)0);
      }
}
