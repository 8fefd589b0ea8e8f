package com.obnevio.wallet.request.orders;

import com.obnevio.wallet.request.reply.model.Order;

/**
 * A third-party order with its pay parameters as a JSON string.
 */
public class OrderWithPayInfo {
    public Order order;
    public String payInfo;
}
