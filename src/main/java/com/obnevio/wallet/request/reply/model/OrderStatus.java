package com.obnevio.wallet.request.reply.model;

/**
 * State of a wallet order as the wallet service reports it.
 */
public enum OrderStatus {
    UNPAID,
    PAID,
    FAILED,
    EXPIRED,
    REFUND
}
