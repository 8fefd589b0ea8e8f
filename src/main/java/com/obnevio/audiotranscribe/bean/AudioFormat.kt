package com.obnevio.audiotranscribe.bean

import androidx.annotation.Keep

@Keep
class AudioFormat{
    //输入参数
    var inSampleRate = 16000//采样率
    var channelCount = 1//声道数
    //输出参数
    var outSampleRate = 16000//采样率
    /**
     * Output MP3 bitrate in kbps, so 16 means 16 kbps.
     */
    var mp3OutBitrate = 16//16kbps
    var quality = 7
}
