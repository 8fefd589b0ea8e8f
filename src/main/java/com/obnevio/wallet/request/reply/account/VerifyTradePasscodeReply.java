/*
 * Reply to a trade passcode check; result gives the service's verdict.
 */
package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.Reply;

public class VerifyTradePasscodeReply extends Reply {
    public boolean result;
}
