package com.obnevio.velvitra.bean

/** Bus event: a space note was closed. */
class VelviTraFinishRxBean
