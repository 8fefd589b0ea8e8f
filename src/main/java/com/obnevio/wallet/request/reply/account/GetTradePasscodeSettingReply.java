/*
 * Reply telling whether trade passcode entry is turned on.
 */
package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.Reply;

public class GetTradePasscodeSettingReply extends Reply {
    public boolean enableTradePasscode;
}
