/*
 * Implements every overridden MessageThreadInfoSource member as a do-nothing: each one writes the
 * same log message when level 5 is loggable, then returns a fixed neutral value such as false,
 * zero, null, an empty name or map, or NameSummary.EMPTY. No state is kept, so calls can come in
 * any order and be repeated without effect. Methods returning Single emit through Single.just, so
 * subscribers receive their value at once and never see an error.
 */
package com.evernote.messaging

import android.util.SparseArray
import com.evernote.account.ContactType
import com.evernote.messaging.MessageThreadInfoSource.NameSummary
import com.evernote.messaging.MessageThreadInfoSource.UserIdentifier
import io.reactivex.Single
import logging.core.Logger as Logger2

/**
 * Has no fields and no constructor arguments, so all instances behave identically.
 */
internal class NoOpContactNameUtil : MessageThreadInfoSource() {

    override fun reset() {
        // isLoggable is checked first so that log runs only when level 5 output is enabled; every
        // method below repeats this exact guard.
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
    }

    override fun sync() {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
    }

    override fun setBlocked(userId: Int, block: Boolean): Boolean {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        // Returns false for any userId and block value, and nothing is recorded.
        return false
    }

    /**
     * The suppression remains although the body is not empty, since it holds only the logging
     * guard.
     */
    @Suppress("EmptyFunctionBlock")
    override fun refresh() {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
    }

    override fun clearCache() {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
    }

    override fun isSyncing(): Boolean {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun getUserIdFor(userId: Int): Long {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        // Always 0L whatever userId is given, so a caller cannot tell this result from a real
        // lookup that yielded 0.
        return 0L
    }

    override fun getStatusFor(userId: Long): Int {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        return 0
    }

    /**
     * The annotation keeps Exception in the signature for Java callers, but this body only logs
     * and throws nothing itself.
     */
    @Throws(Exception::class)
    override fun sendMessage(fullName: String, category: String) {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
    }

    override fun isContactBlocked(
        contactId: String,
        contactType: ContactType
    ): Boolean {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun isContactPending(
        contactId: String,
        contactType: ContactType
    ): Boolean {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun isBlocked(userId: Int): Boolean {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun isUserRemoved(userId: Int): Boolean {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun verifySignature(image: ByteArray): Boolean {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        return false
    }

    override fun setMuted(userId: Int, muted: Boolean) {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
    }

    override fun observeUserName(): Single<String> {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        // Emits an empty string on subscription instead of erroring or never completing.
        return Single.just("")
    }

    override fun observeUserNames(userIds: Set<Int>): Single<SparseArray<String>> {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        // A fresh empty SparseArray on each call, so the userIds are ignored and no entry is ever
        // present.
        return Single.just(SparseArray())
    }

    override fun getUserDisplayName(
        search: UserIdentifier,
        defaultName: String
    ): String? {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        // Returns null even though defaultName is supplied, so the default is not applied here.
        return null
    }

    override fun getUserNameFromSpec(search: UserIdentifier): String? {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        // Null for every search value.
        return null
    }

    override fun updateParticipants(
        contacts: List<ContactIdentity>,
        allowCache: Boolean,
        includeSpecs: Boolean,
        nameType: NameFormat
    ) {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
    }

    override fun formatParticipants(
        contacts: List<ContactIdentity>,
        nameType: NameFormat,
        includeTrailingComma: Boolean
    ): NameSummary {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        // Returns NameSummary.EMPTY for any contacts list, including a non-empty one.
        return NameSummary.EMPTY
    }

    override fun updateFlags(userIdList: List<Int>, blockedList: List<Boolean>): Int {
        if (Logger2.isLoggable(5, null)) {
            Logger2.log(5, null, null, "Called on no-op identity util")
        }
        // Returns 0 whatever the lengths of userIdList and blockedList, and neither list is read.
        return 0
    }
}
