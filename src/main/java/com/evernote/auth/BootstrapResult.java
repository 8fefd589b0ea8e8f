package com.evernote.auth;

/**
 * Result holder for the bootstrap call; only field 0 is read.
 */
class BootstrapResult {
    BootstrapInfo bootstrapInfo;

    BootstrapResult(ServiceClient client) {
    }

    public void read(com.evernote.s0.g.f_2 iprot) throws com.evernote.s0.c {
        iprot.p();
        while (true) {
            com.evernote.s0.g.b field = iprot.f();
            if (field.b == (byte) 0) {
                return;
            }
            switch (field.c) {
                // Field 0 holds the return value; if it is absent, bootstrapInfo stays null.
                case 0:
                    if (field.b != (byte) 12) {
                        com.evernote.s0.g.h_2.a(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    }
                    this.bootstrapInfo = new BootstrapInfo();
                    this.bootstrapInfo.read(iprot);
                    break;
                default:
                    // Skips unexpected fields so the stop marker is still reached.
                    com.evernote.s0.g.h_2.a(iprot, field.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
