package com.evernote.shared.space.quota

/**
 * The limit flags of a space's notebook (ENPurchaseServiceClient.getLimitFlags): one bit a limit
 * that the space reached.
 */
object QuotaFlags {
    const val NOTE_SIZE = 1
    const val RESOURCE_SIZE = 1 shl 1
    const val NOTE_COUNT = 1 shl 2
    const val QUOTA = 1 shl 3
    private const val ALL = NOTE_SIZE or RESOURCE_SIZE or NOTE_COUNT or QUOTA

    @JvmStatic
    fun hasAnyLimit(flags: Int): Boolean = flags and ALL != 0

    @JvmStatic
    fun isNoteSizeLimited(flags: Int): Boolean = flags and NOTE_SIZE != 0

    @JvmStatic
    fun isResourceSizeLimited(flags: Int): Boolean = flags and RESOURCE_SIZE != 0

    @JvmStatic
    fun isNoteCountLimited(flags: Int): Boolean = flags and NOTE_COUNT != 0

    /** The space's upload quota is used up. */
    @JvmStatic
    fun isQuotaLimited(flags: Int): Boolean = flags and QUOTA != 0
}
