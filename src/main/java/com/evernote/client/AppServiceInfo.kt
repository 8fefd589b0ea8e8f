package com.evernote.client

/**
 * Holds a service host together with a shard id.
 */
data class AppServiceInfo(val serviceHost: String, val shardId: String)
