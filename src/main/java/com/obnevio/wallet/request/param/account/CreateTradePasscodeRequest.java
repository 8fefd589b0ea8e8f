/*
 * Request carrying a new trade passcode in encrypted form, with its sign.
 */
package com.obnevio.wallet.request.param.account;

public class CreateTradePasscodeRequest {
    public String encryptedNewTradePasscode;
    public String sign;
}
