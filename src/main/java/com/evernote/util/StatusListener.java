package com.evernote.util;

/**
 * Callbacks for status changes; the two onStatus strings are passed through without any meaning
 * given here.
 */
public interface StatusListener {
    void onClose();

    void onError();

    void onReady();

    void onStatus(String status, String message);
}
