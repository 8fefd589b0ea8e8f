package com.evernote.cardscan;

import com.evernote.client.AbstractAccount;

/**
 * The account whose card scans, settings and shared credentials the card scan classes use.
 */
public interface CardScanAccount {
    AbstractAccount getAccount();

    /** The end of the account's free unlimited card scans (ms), as the service keeps it. */
    long getEndDate() throws Exception;
}
