package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.Reply;

/**
 * Reply of the SMS code check; sign is empty when the code was rejected.
 */
public class VerifySmsConfirmationCodeReply extends Reply {
    public String sign;
}
