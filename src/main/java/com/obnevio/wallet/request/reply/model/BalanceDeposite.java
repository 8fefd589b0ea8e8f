package com.obnevio.wallet.request.reply.model;

/**
 * One recharge amount offered on the recharge screen; prices in cents.
 */
public class BalanceDeposite {
    public String productCode;
    public String everCoinDisplay;
    public int productValue;
    public int unitPrice;
    public String promotionName;
    public boolean defaultSelected;
}
