/*
 * Request carrying an SMS confirmation code for the service to check.
 */
package com.obnevio.wallet.request.param.account;

public class VerifySmsConfirmationCodeRequest {
    public String code;
}
