package com.evernote.auth;

/**
 * Arguments for revokeLongSession; a null token is omitted, not sent empty.
 */
class RevokeLongSessionArgs {
    private static final com.evernote.s0.g.j_2 STRUCT_DESC = new com.evernote.s0.g.j_2("revokeLongSession_args");
    private static final com.evernote.s0.g.b FIELD_AUTHENTICATION_TOKEN = new com.evernote.s0.g.b("authenticationToken", (byte) 11, (short) 1);
    private String authenticationToken;

    public RevokeLongSessionArgs(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void write(com.evernote.s0.g.f_2 oprot) throws com.evernote.s0.c {
        if (this.authenticationToken != null) {
            oprot.t(FIELD_AUTHENTICATION_TOKEN);
            oprot.z(this.authenticationToken);
        }
        com.evernote.s0.g.a protocolWriter = (com.evernote.s0.g.a) oprot;
        // Stop byte ends the argument struct.
        protocolWriter.r((byte) 0);
    }
}
