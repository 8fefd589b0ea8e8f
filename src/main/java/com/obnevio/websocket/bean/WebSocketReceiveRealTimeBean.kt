/*
 * Models a real-time voice result as a code and a uuid with a nullable list of segments. Each
 * segment has begin and end times, result text, a final flag and an optional list of words. Each
 * word has start and end frames, a type and its text.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * WebSocket 实时语音内部接收Bean
 */
@Keep
data class WebSocketReceiveRealTimeBean(
        var code: Int,
        var uuid: String,
        var segmentList: MutableList<Segment>?
) : Serializable {
    data class Segment(
            var beginTime: Long,
            var endTime: Long,
            var result: String,
            var finalStatus: Boolean,
            var wordList: MutableList<Word>?
    ) : Serializable {
        /**
         * Leaving out the word list makes it null, not empty.
         */
        constructor(
                beginTime: Long,
                endTime: Long,
                result: String,
                finalStatus: Boolean
        ) : this(beginTime, endTime, result, finalStatus, null)
    }

    @Keep
    data class Word(
            var startFrame: Long,
            var endFrame: Long,
            var type: Int,
            var word: String
    ) : Serializable
}
