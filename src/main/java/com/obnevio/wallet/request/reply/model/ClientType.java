package com.obnevio.wallet.request.reply.model;

/**
 * Client that made the last payment; UNDEFINED when none is known.
 */
public enum ClientType {
    UNDEFINED,
    IOS
}
