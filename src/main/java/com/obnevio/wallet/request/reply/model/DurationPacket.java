package com.obnevio.wallet.request.reply.model;

/**
 * A transcription-time packet that the transcriptions screen offers: its length in seconds and
 * its price in cents.
 */
public class DurationPacket {
    public String productCode;
    public int duration;
    public int priceInCents;
}
