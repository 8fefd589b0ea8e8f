/*
 * Models a note's content class as a string value, maps each known value to an optional
 * broadcaster, and decides whether notes of that class can be opened. Instances come from
 * fromString, which returns EMPTY for null or empty input and otherwise an instance held in a
 * 20-entry LRU cache, so equal strings usually share one object. Equality still goes by value, so
 * an instance evicted and recreated still compares equal. The companion's readers turn intents,
 * bundles, cursor rows and ReminderSpec objects into instances through fromString. putInIntent and
 * putInBundle write the value under the same "CONTENT_CLASS" key those readers use.
 */
package com.evernote.publicinterface.broadcast

import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.os.Bundle
import android.text.TextUtils
import android.util.LruCache
import androidx.annotation.NonNull
import app.core.AccountTypes.AccountType
import com.evernote.di.factory.Editor
import com.evernote.sync.query.CursorConverter
import com.evernote.account.ReminderSpec
import com.evernote.util.AppLocator
import com.obnevio.clipper.AutoAbstractHandler
import com.obnevio.clipper.ClipPostDisableHandler
import com.obnevio.clipper.ClipPostHandler
import java.util.Arrays
import java.util.Collections

open class ContentClass protected constructor(value: String) {

    val value: String

    /**
     * Resolved on every access, not stored. SKITCH and SKITCH_PDF map explicitly to null, the
     * other listed classes to their broadcaster singletons, and anything else to null. The
     * SAMSUNG_SNOTE entry can itself be null when that package was not installed at class load, so
     * hasHandler for it depends on the device.
     */
    val handler: NoteBroadcaster?
        get() {
            return if (equals(SKITCH)) {
                null
            } else if (equals(SKITCH_PDF)) {
                null
            } else if (equals(SAMSUNG_SNOTE)) {
                SamsungNoteContentClass.getInstance()
            } else if (equals(INTENT_UTIL)) {
                ExampleIntentSender.getInstance()
            } else if (equals(QMEMO)) {
                QMemoPlusIntentSender.getInstance()
            } else if (equals(WECHAT_CLIP_POST)) {
                ClipPostHandler.getInstance()
            } else if (equals(WECHAT_CLIP_POST_DISABLE)) {
                ClipPostDisableHandler.getInstance()
            } else if (equals(AUTO_ABSTRACT)) {
                AutoAbstractHandler.getInstance()
            } else null

        }

    /**
     * Compared case-insensitively, so "OBNEVIO.MINDMAPPING" also gives MIND_MAP; every other
     * value, including empty, gives CE_UNO.
     */
    val noteType: Editor
        get() = if (MIND_MAPPING.value.equals(value, ignoreCase = true)) {
            Editor.MIND_MAP
        } else {
            Editor.CE_UNO
        }

    init {
        this.value = value
    }

    /**
     * Plain string prefix test, so "obnevio.wechatClip.android.post" counts as starting with
     * WECHAT_CLIP.
     */
    fun startsWithClass(@NonNull other: ContentClass): Boolean {
        return value.startsWith(other.value)
    }

    /** Another name of value. */
    fun getName(): String = value

    fun hasHandler(): Boolean {
        return handler != null
    }

    /**
     * Checks run in order and the first match decides: the pen-kit class always passes, mind
     * mapping depends on the accounts, PESO_RTE never passes, and everything else falls to the
     * final expression.
     */
    fun isAvailableFor(handlerOnly: Boolean, superNoteOk: Boolean): Boolean {
        if (HUAWEI_PENKIT_NOTE.value == this.value) {
            return true
        }
        if (MIND_MAPPING.value == this.value) {
            val activeAccount = AppLocator.accountManager().activeOrDefaultAccount
            // A local-only active account gives BUSINESS_BUSINESS. Otherwise any local-only
            // account in the list gives BUSINESS_PERSIONAL. Otherwise the active account's China
            // flag picks PERSIONAL when set and EN when not.
            val accountType: AccountType
            accountType = if (activeAccount.isLocalOnly()) {
                AccountType.BUSINESS_BUSINESS
            } else {
                var hasBusinessAccount = false
                for (account in AppLocator.accountManager().accounts) {
                    if (account.isLocalOnly()) {
                        hasBusinessAccount = true
                    }
                }
                if (hasBusinessAccount) {
                    AccountType.BUSINESS_PERSIONAL
                } else {
                    val account = AppLocator.accountManager().activeOrDefaultAccount
                    if (!account.sessionInfo.isChinaAccount()) AccountType.EN else AccountType.PERSIONAL
                }
            }

            // account types at ordinal 1 and 3 are excluded
            return accountType.ordinal != 1 && accountType.ordinal != 3
        }

        if (PESO_RTE.value == this.value) {
            return false
        }

        // && binds tighter than ||, so the last line is one term: a class in SUPPORTED passes only
        // when handlerOnly is true and its handler is non-null. Empty, CONTACT and both Skitch
        // values pass regardless of the flags, and the two super-note classes need superNoteOk.
        // Example: QMEMO with handlerOnly false matches no term and returns false.
        return isEmpty() ||
                equals(CONTACT) ||
                equals(SKITCH) ||
                equals(SKITCH_PDF) ||
                ((equals(SUPER_NOTE) || equals(PESO_SUPER_NOTE)) && superNoteOk) ||
                handlerOnly && SUPPORTED.contains(this) && hasHandler()
    }

    fun isEmpty(): Boolean {
        return this.value.isEmpty()
    }

    /** The WeChat clips, saved only through a personal account's WeChat binding: never in shared notebooks. */
    fun isPersonalOnly(): Boolean {
        return startsWithClass(WECHAT_CLIP)
    }

    fun isSamsungOrQmemo(): Boolean {
        return equals(SAMSUNG_SNOTE) || equals(QMEMO)
    }

    /**
     * Same test as hasHandler.
     */
    fun isHandled(): Boolean {
        return handler != null
    }

    /**
     * Stores the raw string under the key that fromIntent and fromBundle read back.
     */
    fun putInIntent(@NonNull intent: Intent) {
        intent.putExtra("CONTENT_CLASS", value)
    }

    fun putInBundle(@NonNull arguments: Bundle) {
        arguments.putString("CONTENT_CLASS", value)
    }

    /**
     * Value equality keeps cached instances, EMPTY and instances rebuilt after eviction
     * interchangeable. hashCode uses the same string.
     */
    override fun equals(other: Any?): Boolean {
        return other === this || other is ContentClass && value == other.value
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return value
    }

    companion object {

        /**
         * create runs on a cache miss, so get never returns null. The cache is declared before the
         * constants below because their initialisers call fromString.
         */
        private val CACHE = object : LruCache<String, ContentClass>(20) {
            override fun create(@NonNull key: String): ContentClass {
                return ContentClass(key)
            }
        }

        /**
         * Built directly rather than through the cache, since fromString returns this object for
         * null or empty input.
         */
        @NonNull
        @JvmField
        val EMPTY = ContentClass("")

        @JvmField
        val PROFILE = fromString("evernote.hello.profile")
        @JvmField
        val ENCOUNTER = fromString("evernote.hello.encounter")
        @JvmField
        val QMEMO = fromString("lg.qmemo")
        @JvmField
        val SAMSUNG_SNOTE = fromString("samsung.snote")
        @JvmField
        val INTENT_UTIL = fromString("evernote.intent.util")
        @JvmField
        val SKITCH = fromString("evernote.skitch")
        @JvmField
        val SKITCH_PDF = fromString("evernote.skitch.pdf")
        @JvmField
        val CONTACT = fromString("evernote.contact.1")
        @JvmField
        val WEB_CLIP = fromString("WEB_CLIP")
        @JvmField
        val POST_WEB_CLIP = fromString("POST_WEB_CLIP")
        @JvmField
        val HUAWEI_PENKIT_NOTE = fromString("com.obnevio.huawei.penkitnote")
        @JvmField
        val WECHAT_CLIP = fromString("obnevio.wechatClip")
        @JvmField
        val WECHAT_CLIP_DISABLE = fromString("obnevio.wechatClip.disable")
        @JvmField
        val WECHAT_CLIP_POST = fromString("obnevio.wechatClip.android.post")
        @JvmField
        val WECHAT_CLIP_POST_DISABLE = fromString("obnevio.wechatClip.android.post.disable")

        @JvmField
        val AUTO_ABSTRACT = fromString("obnevio.auto.abstract")

        /**
         * Must stay after the constants it lists, because companion properties initialise in
         * declaration order.
         */
        private val SUPPORTED =
                Collections.unmodifiableList(Arrays.asList(INTENT_UTIL, QMEMO, SAMSUNG_SNOTE, SKITCH, SKITCH_PDF))

        @JvmField
        val MIND_MAPPING = fromString("obnevio.mindMapping")

        @JvmField
        val SUPER_NOTE = fromString("obnevio.superNote")

        @JvmField
        val PESO_RTE = fromString("obnevio.peso.rte")

        @JvmField
        val PESO_SUPER_NOTE = fromString("obnevio.peso.superNote")

        @JvmField
        val CURSOR_CONVERTER: CursorConverter<ContentClass> = object : CursorConverter<ContentClass> {
            // Reads the first column; a null or empty value becomes EMPTY.
            override fun convert(@NonNull cursor: Cursor): ContentClass? {
                return fromString(cursor.getString(0))
            }
        }

        /**
         * Builds the body of an SQL IN list from SUPPORTED, each value quoted and escaped by
         * sqlEscapeString and separated by " ,". With withHandler false the result is
         * 'evernote.intent.util' ,'lg.qmemo' ,'samsung.snote' ,'evernote.skitch'
         * ,'evernote.skitch.pdf'. With withHandler true the two Skitch values are dropped, since
         * their handler is null. If nothing qualifies, the result is an empty string.
         */
        @JvmStatic
        fun toSqlInList(withHandler: Boolean): String {
            val builder = StringBuilder("")
            var first = true

            for (contentClass in SUPPORTED) {
                if (withHandler && !contentClass.hasHandler()) {
                    continue
                }

                if (!first) {
                    builder.append(" ,")
                } else {
                    first = false
                }

                builder.append(DatabaseUtils.sqlEscapeString(contentClass.toString()))
            }

            return builder.toString()
        }

        @NonNull
        @JvmStatic
        fun listFromBundle(@NonNull arguments: Bundle): List<ContentClass> {
            // A missing key gives an empty list. A single String gives one item, and a String
            // array gives one item per element, in order.
            val extra = arguments.get("CONTENT_CLASS") ?: return emptyList()

            if (extra is String) {
                return listOf(fromString(extra as String))
            }

            // Any other type under the key, including an array of non-Strings, gives an empty
            // list.
            return if (extra is Array<*> && extra.isArrayOf<String>()) {
                val ret = ArrayList<ContentClass>(extra.size)
                for (item in extra as Array<String>) {
                    ret.add(fromString(item))
                }
                ret
            } else {
                emptyList()
            }
        }

        @NonNull
        @JvmStatic
        fun fromIntent(intent: Intent?): ContentClass {
            return if (intent == null) {
                EMPTY
            } else fromString(intent.getStringExtra("CONTENT_CLASS"))
        }

        /** The name the home screen uses for [fromIntent]. */
        @JvmStatic
        fun of(intent: Intent?): ContentClass = fromIntent(intent)

        @NonNull
        @JvmStatic
        fun fromBundle(@NonNull arguments: Bundle): ContentClass {
            return fromString(arguments.getString("CONTENT_CLASS"))
        }

        @NonNull
        @JvmStatic
        fun fromNote(spec: ReminderSpec?): ContentClass {
            return if (spec == null) {
                EMPTY
            } else fromString(spec.getContentClass())
        }

        /**
         * Null and "" both map to EMPTY, so callers never get null.
         */
        @NonNull
        @JvmStatic
        fun fromString(value: String?): ContentClass {
            return if (TextUtils.isEmpty(value)) {
                EMPTY
            } else CACHE.get(value)
        }

        @NonNull
        @JvmStatic
        fun fromPenultimate(maybeBody: String?): ContentClass {
            // Substring match on the whole body: any text containing "penultimate" gives that
            // class, and anything else, including null, gives EMPTY.
            if (maybeBody != null && maybeBody.contains("penultimate")) {
                return fromString("penultimate")
            }
            return EMPTY
        }
    }
}
