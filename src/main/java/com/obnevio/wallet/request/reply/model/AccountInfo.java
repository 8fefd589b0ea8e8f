package com.obnevio.wallet.request.reply.model;

/**
 * Security settings of the wallet account.
 */
public class AccountInfo {
    public boolean bindCellPhone;
    public String cellPhone;
    public boolean bindTradePasscode;
    public boolean bindWechat;
    public String wechatNickName;
    public boolean enable2Step;
}
