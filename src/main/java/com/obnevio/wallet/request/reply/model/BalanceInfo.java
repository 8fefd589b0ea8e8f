package com.obnevio.wallet.request.reply.model;

/**
 * Wallet balance in cents; the non-iTunes part is what this client may spend.
 */
public class BalanceInfo {
    public int totalBalanceInCents;
    public int nonITunesBalanceInCents;
    public String balanceUnit;
    public ClientType previousPayClient;
}
