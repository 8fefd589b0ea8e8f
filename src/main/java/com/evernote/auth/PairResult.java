package com.evernote.auth;

/**
 * Result holder with no id-0 case, so a success return value is skipped by the default branch; ids
 * 1 and 2 fill the exception slots.
 */
class PairResult {
    com.evernote.api.errors.AppFeedbackInfo session;
    com.evernote.api.errors.ContentDecodeException user;

    /**
     * The client argument is accepted but not stored.
     */
    PairResult(ServiceClient client) {
    }

    public void read(com.evernote.s0.g.f_2 iprot) throws com.evernote.s0.c {
        iprot.p();
        while (true) {
            com.evernote.s0.g.b field = iprot.f();
            if (field.b == (byte) 0) {
                return;
            }
            switch (field.c) {
                case 1:
                    if (field.b != (byte) 12) {
                        com.evernote.s0.g.h_2.a(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    }
                    this.session = new com.evernote.api.errors.AppFeedbackInfo();
                    this.session.read(iprot);
                    break;
                case 2:
                    if (field.b != (byte) 12) {
                        com.evernote.s0.g.h_2.a(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    }
                    this.user = new com.evernote.api.errors.ContentDecodeException();
                    this.user.read(iprot);
                    break;
                default:
                    // Skips anything unexpected, including field 0.
                    com.evernote.s0.g.h_2.a(iprot, field.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
