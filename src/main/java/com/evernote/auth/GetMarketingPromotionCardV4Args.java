package com.evernote.auth;

/**
 * Argument struct for the single-card call; a null request is written as an empty struct.
 */
class GetMarketingPromotionCardV4Args {
    private static final com.evernote.s0.g.b requestField = new com.evernote.s0.g.b("request", (byte) 12, (short) 1);
    private static final com.evernote.s0.g.j_2 structDesc = new com.evernote.s0.g.j_2("getMarketingPromotionCardV4_args");
    private MarketingPromotionCardRequest request;

    public GetMarketingPromotionCardV4Args(MarketingPromotionCardRequest request) {
        this.request = request;
    }

    /**
     * The request is nested as a struct under field 1, then the outer struct is closed.
     */
    public void write(com.evernote.s0.g.f_2 oprot) throws com.evernote.s0.c {
        if (this.request != null) {
            oprot.t(requestField);
            this.request.write(oprot);
        }
        // Stop byte ends the struct.
        ((com.evernote.s0.g.a) oprot).r((byte) 0);
    }
}
