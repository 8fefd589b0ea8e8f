package com.evernote.cardscan;

import com.evernote.client.AbstractAccount;

/**
 * The account whose card scans, settings and shared credentials the card scan classes use.
 */
public interface CardScanAccount {
    AbstractAccount getAccount();
}
