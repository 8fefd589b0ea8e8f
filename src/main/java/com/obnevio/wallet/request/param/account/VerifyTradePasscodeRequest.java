/*
 * Request checking the current trade passcode, encrypted, for the numbered order.
 */
package com.obnevio.wallet.request.param.account;

public class VerifyTradePasscodeRequest {
    public String orderNo;
    public String encryptedCurrentTradePasscode;
}
