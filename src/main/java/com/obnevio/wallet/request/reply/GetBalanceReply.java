/*
 * Adds balanceInfo, the wallet amounts of the query, to the common Reply fields.
 */
package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.BalanceInfo;
import com.obnevio.wallet.request.reply.model.Reply;

/**
 * Reply of the balance query.
 */
public class GetBalanceReply extends Reply {
    public BalanceInfo balanceInfo;
}
