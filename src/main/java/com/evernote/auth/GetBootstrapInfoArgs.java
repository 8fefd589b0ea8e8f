package com.evernote.auth;

/**
 * Arguments for getBootstrapInfo; a null locale is omitted, so the request carries only the stop
 * byte.
 */
class GetBootstrapInfoArgs {
    private static final com.evernote.s0.g.j_2 STRUCT_DESC = new com.evernote.s0.g.j_2("getBootstrapInfo_args");
    private static final com.evernote.s0.g.b FIELD_LOCALE = new com.evernote.s0.g.b("locale", (byte) 11, (short) 1);
    private String locale;

    public GetBootstrapInfoArgs(String locale) {
        this.locale = locale;
    }

    public void write(com.evernote.s0.g.f_2 oprot) throws com.evernote.s0.c {
        if (this.locale != null) {
            oprot.t(FIELD_LOCALE);
            // Written as a string under type code 11.
            oprot.z(this.locale);
        }
        com.evernote.s0.g.a protocolWriter = (com.evernote.s0.g.a) oprot;
        protocolWriter.r((byte) 0);
    }
}
