package com.evernote.sharing2;

import com.evernote.s0.c;
import com.evernote.s0.g.a;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.j_2;

class FindContactsArgs {
    private static final j_2 STRUCT_DESC = new j_2("findContacts_args");
    private static final b authenticationTokenField = new b("authenticationToken", (byte) 11, (short) 1);
    private static final b queryField = new b("query", (byte) 12, (short) 2);
    private String authenticationToken;
    private ContactsQuery query;

    public FindContactsArgs(String authenticationToken, ContactsQuery query) {
        this.authenticationToken = authenticationToken;
        this.query = query;
    }

    /**
     * Null fields are omitted rather than sent as empty values, so the reader sees them as unset.
     */
    public void write(f_2 oprot) throws c {
        if (this.authenticationToken != null) {
            oprot.t(authenticationTokenField);
            oprot.z(this.authenticationToken);
        }
        if (this.query != null) {
            oprot.t(queryField);
            this.query.write(oprot);
        }
        ((a) oprot).r((byte) 0);
    }
}
