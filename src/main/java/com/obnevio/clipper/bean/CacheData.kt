package com.obnevio.clipper.bean

/**
 * A cached value with the time (in milliseconds) after which it is stale.
 */
data class CacheData<T>(val expiration: Long, val data: T)
