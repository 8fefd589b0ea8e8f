package com.obnevio.velvitra.bean

/** Bus event: the spaces were synced again, so their screens reload everything. */
class VelviTraRequestAllData
