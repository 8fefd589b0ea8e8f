package com.obnevio.wallet.request.reply.model;

/**
 * What an order buys: balance (a deposit) or a product.
 */
public enum OrderType {
    BALANCE_DEPOSIT,
    PURCHASE_PRODUCT
}
