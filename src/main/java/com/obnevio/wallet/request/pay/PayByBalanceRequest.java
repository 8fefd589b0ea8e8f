/*
 * Request paying the numbered order from the balance, with the client type.
 */
package com.obnevio.wallet.request.pay;

public class PayByBalanceRequest {
    public String orderNumber;
    public int clientType;
}
