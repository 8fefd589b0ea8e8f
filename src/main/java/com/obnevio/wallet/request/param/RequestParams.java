/*
 * Carries one request type code, which defaults to the voice note app's value, 0x4; @Keep stops
 * shrinking from removing it.
 */
package com.obnevio.wallet.request.param;

import androidx.annotation.Keep;

import com.obnevio.wallet.request.reply.model.RequestType;

@Keep
public class RequestParams {
  int requestType = RequestType.VOICE_NOTE_APP.requestType;
}
