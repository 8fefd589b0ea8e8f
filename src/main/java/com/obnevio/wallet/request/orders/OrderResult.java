package com.obnevio.wallet.request.orders;

import com.obnevio.wallet.request.reply.model.Order;

/**
 * Reply of order creation and order queries; code is "PAY_FAILED" when a payment failed.
 */
public class OrderResult {
    public String code;
    public Order order;
}
