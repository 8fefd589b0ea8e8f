/*
 * Reply carrying the wallet account's security settings in account.
 */
package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.AccountInfo;
import com.obnevio.wallet.request.reply.model.Reply;

public class GetAccountInfoReply extends Reply {
    public AccountInfo account;
}
