package com.evernote.auth;

/**
 * Arguments for getAccountLimits; a null service level is simply left out.
 */
class GetAccountLimitsArgs {
    private static final com.evernote.s0.g.j_2 STRUCT_DESC = new com.evernote.s0.g.j_2("getAccountLimits_args");
    private static final com.evernote.s0.g.b FIELD_SERVICE_LEVEL = new com.evernote.s0.g.b("serviceLevel", (byte) 8, (short) 1);
    private com.evernote.account.ServiceLevel serviceLevel;

    public GetAccountLimitsArgs(com.evernote.account.ServiceLevel serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public void write(com.evernote.s0.g.f_2 oprot) throws com.evernote.s0.c {
        if (this.serviceLevel != null) {
            oprot.t(FIELD_SERVICE_LEVEL);
            // The enum travels as its integer value under type code 8.
            oprot.v(this.serviceLevel.getValue());
        }
        com.evernote.s0.g.a protocolWriter = (com.evernote.s0.g.a) oprot;
        protocolWriter.r((byte) 0);
    }
}
