package com.obnevio.wallet.request.reply.model;

/**
 * Key that passcodes are encrypted with before they are sent; expireTime in milliseconds.
 */
public class RsaPrivateKey {
    public String publicKey;
    public long expireTime;
}
