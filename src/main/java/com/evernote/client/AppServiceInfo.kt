package com.evernote.client

/**
 * Holds a service host together with a shard id.
 */
data class AppServiceInfo(val serviceHost: String, val shardId: String) {

    companion object {
        /** The account's service host and shard (empty when the account has none yet). */
        @JvmStatic
        fun forAccount(account: AbstractAccount): AppServiceInfo {
            val info = account.info()
            return AppServiceInfo(info.serviceHost ?: "", info.shardId ?: "")
        }
    }
}
