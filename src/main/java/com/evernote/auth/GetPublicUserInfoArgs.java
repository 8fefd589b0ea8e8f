package com.evernote.auth;

/**
 * Argument struct carrying one optional username string.
 */
class GetPublicUserInfoArgs {
    private static final com.evernote.s0.g.j_2 structDesc = new com.evernote.s0.g.j_2("getPublicUserInfo_args");
    private static final com.evernote.s0.g.b usernameField = new com.evernote.s0.g.b("username", (byte) 11, (short) 1);
    private String username;

    public GetPublicUserInfoArgs(String username) {
        this.username = username;
    }

    /**
     * A null username is omitted, leaving only the stop byte; otherwise it goes out as field 1.
     */
    public void write(com.evernote.s0.g.f_2 oprot) throws com.evernote.s0.c {
        if (this.username != null) {
            oprot.t(usernameField);
            oprot.z(this.username);
        }
        // Stop byte ends the struct.
        ((com.evernote.s0.g.a) oprot).r((byte) 0);
    }
}
