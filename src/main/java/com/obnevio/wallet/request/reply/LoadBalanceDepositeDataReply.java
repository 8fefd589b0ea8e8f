package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.BalanceDeposite;
import com.obnevio.wallet.request.reply.model.Reply;

import java.util.List;

/**
 * Reply listing the recharge amounts, with the redemption code the order is created with.
 */
public class LoadBalanceDepositeDataReply extends Reply {
    public List<BalanceDeposite> balanceDeposites;
    public String redemptionCode;
}
