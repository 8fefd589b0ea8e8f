/*
 * Messages carried across the JavaScript bridge: a JS event, a notification request with a data
 * string, or a typed response. A response is tied to its request through requestId, which
 * ResponseIdFilter compares with a command's id.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CeNotification

sealed class BridgeMessage {
    data class CeJsEvent(val event: CeEvent) : BridgeMessage()
    data class CeNotificationRequest(val ceNotification: CeNotification, val data:String) : BridgeMessage()
    sealed class Response<T>(val requestId: Int, val value: T?) : BridgeMessage() {
        /**
         * A unit response always carries a null value, so only its requestId is meaningful.
         */
        class UnitResponse(requestId: Int) : Response<Unit>(requestId, null)
        class StringResponse(requestId: Int, response: String) : Response<String>(requestId, response)
        class BooleanResponse(requestId: Int, value: Boolean) : Response<Boolean>(requestId, value)
        /**
         * Same shape as BooleanResponse; the two can be told apart only by their class.
         */
        class FlagResponse(requestId: Int, value: Boolean) : Response<Boolean>(requestId, value)
    }
}
