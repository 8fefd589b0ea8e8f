/*
 * Callback contract that receives either an exception or a long value paired with a message.
 */
package com.evernote.messaging;

import com.evernote.message.Message;

public interface MessageCallback {
    void onError(Exception exception);

    void onResult(long paramLong, Message message);
}
