package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.Reply;

/**
 * Reply of the SMS send call: whether it was refused as too frequent or over the limit.
 */
public class SendSmsConfirmationCodeReply extends Reply {
    private boolean tooOften;
    private boolean rateLimitReched;
    public String confirmationCode;

    public boolean isTooOften() {
        return tooOften;
    }

    public boolean isRateLimitReched() {
        return rateLimitReched;
    }
}
