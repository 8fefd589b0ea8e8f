package com.obnevio.wallet.request.reply.model;

/**
 * Base of the wallet service's JSON replies; each reply declares its own fields.
 */
public class Reply {
}
