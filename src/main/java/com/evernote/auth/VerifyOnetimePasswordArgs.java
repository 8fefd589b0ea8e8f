package com.evernote.auth;

import com.evernote.s0.TException;
import com.evernote.s0.g.TField;
import com.evernote.s0.g.TProtocol;
import com.evernote.s0.g.TStruct;
import com.evernote.s0.g.a;

/**
 * Argument struct for verifyOnetimePassword: a token string as field 1 and a nested Para struct as
 * field 2.
 */
class VerifyOnetimePasswordArgs {

    private static final TStruct structDesc = new TStruct("verifyOnetimePassword_args");

    private static final TField authenticationTokenField = new TField("authenticationToken", (byte) 11, (short) 1);

    private static final TField paraField = new TField("para", (byte) 12, (short) 2);

    private String authenticationToken;

    private Para para;

    public VerifyOnetimePasswordArgs(String authenticationToken, Para para) {
        this.authenticationToken = authenticationToken;
        this.para = para;
    }

    /**
     * Each argument is written only when non-null, with no required-field check, so a null token
     * simply leaves field 1 off the wire.
     */
    public void write(TProtocol oprot) throws TException {
        a writer = (a) oprot;
        if (writer == null) throw null;
        if (authenticationToken != null) {
            writer.t(authenticationTokenField);
            writer.z(authenticationToken);
        }

        if (para != null) {
            writer.t(paraField);
            // The nested struct writes its own stop byte; the outer stop byte below then closes
            // these arguments.
            para.write(writer);
        }

        writer.r((byte) 0);
    }

}
