/*
 * Defines the quick-note action types as an enum in which each constant holds a text resource id
 * and an icon resource id. It also provides helpers that pick which actions apply to the current
 * account and convert lists of actions to and from constant names. enabledValues and the
 * default-config builders query the account manager on every call, so their results depend on the
 * accounts present at that moment. fromStringList and toStringArrayList form a round-trip pair:
 * writing keeps every entry, while reading drops the deprecated constants and any names it cannot
 * parse.
 */
package com.evernote.ui.skittles

import com.evernote.Evernote
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.util.AppLocator as GlobalServices
import app.core.AccountTypes
import com.obnevio.voicenote.R
import java.util.Collections

/**
 * Both constructor arguments are resource ids, which the init block copies into the private fields
 * exposed by the text and icon getters.
 */
enum class QuickNoteSkittle private constructor(text: Int, icon: Int) {
    TEXT(R.string.quick_note_skittle_text, R.drawable.redesign_vd_note_type_text),
    SUPER_NOTE(R.string.super_note, R.drawable.ic_supernote),
    AUDIO(R.string.quick_note_skittle_audio, R.drawable.redesign_ic_note_audio),
    REMINDER(R.string.quick_note_skittle_reminder, R.drawable.redesign_ic_note_reminder),
    ATTACHMENT(R.string.quick_note_skittle_attachment, R.drawable.redesign_ic_note_attach),
    CAMERA(R.string.quick_note_skittle_camera, R.drawable.redesign_ic_note_camera),
    HANDWRITING(R.string.quick_note_skittle_handwriting, R.drawable.redesign_ic_note_handwriting),
    OCR(R.string.quick_note_skittle_ocr, R.drawable.redesign_ic_note_ocr),
    MIND_MAP(R.string.quick_note_skittle_mind_map, R.drawable.redesign_ic_mindmap),
    // DEPRECATED
    @Deprecated("") DOCUMENT_CAMERA(R.string.quick_note_skittle_doc_cam, R.string.puck_skittles_doc_cam),
    @Deprecated("") BUSINESS_CARD_CAMERA(R.string.quick_note_skittle_biz_cam, R.string.puck_skittles_biz_cam),
    @Deprecated("") POST_IT_CAMERA(R.string.quick_note_skittle_post_it, R.string.puck_skittles_post_it_cam),
    @Deprecated("") SPEECH_TO_TEXT(R.string.quick_note_skittle_speech_to_text, R.string.puck_skittles_speech_to_text),
    @Deprecated("") WORK_CHAT(R.string.quick_note_skittle_work_chat, R.string.puck_skittles_work_chat);

    private val mIconId: Int
    private val mTextId: Int

    val icon: Int
        get() = mIconId

    /**
     * The label is looked up from the application context on every read, and the !! throws a
     * NullPointerException if no context is available.
     */
    val string: String
        get() = Evernote.getAppContext()!!.getString(mTextId)

    val text: Int
        get() = mTextId

    init {
        mTextId = text
        mIconId = icon
    }

    companion object {
        val EXISTING_DEFAULT_CONFIG_ID = "existing_user_original_default"

        protected val LOGGER = TaggedLogger.forClass(QuickNoteSkittle::class.java)
        private val basicValues = arrayOf(TEXT, SUPER_NOTE, AUDIO, REMINDER, ATTACHMENT, CAMERA, HANDWRITING)
        private val businessValues = arrayOf(TEXT, SUPER_NOTE, AUDIO, REMINDER, ATTACHMENT, CAMERA, HANDWRITING, OCR)
        private val personalValues = arrayOf(TEXT, SUPER_NOTE, AUDIO, REMINDER, ATTACHMENT, CAMERA, HANDWRITING, OCR)
        private val fullValues = arrayOf(TEXT, SUPER_NOTE, AUDIO, REMINDER, ATTACHMENT, CAMERA, HANDWRITING, OCR, MIND_MAP)

        /**
         * Only a personal-edition session gets more than basicValues; if it lacks limited features
         * it gets fullValues, the only set with MIND_MAP. For example, a personal-edition session
         * with limited features on a local-only account returns businessValues, which has the same
         * eight entries as personalValues. The arrays are shared, so callers must not modify them.
         */
        fun enabledValues(): Array<QuickNoteSkittle> {
            val account = GlobalServices.accountManager().activeOrDefaultAccount
            val values: Array<QuickNoteSkittle>
            if (account.sessionInfo.isPersonalEdition()) {
                if (account.sessionInfo.hasLimitedFeatures()) {
                    values = if (account.isLocalOnly()) {
                        businessValues
                    } else {
                        personalValues
                    }
                } else {
                    values = fullValues
                }
            } else {
                values = basicValues
            }
            return values
        }

        /**
         * Null input returns null rather than an empty list, and order and duplicates are kept.
         * For example, ["TEXT", "WORK_CHAT", "foo", "TEXT"] yields [TEXT, TEXT]: WORK_CHAT is
         * dropped as deprecated, and "foo" is logged and skipped.
         */
        fun fromStringList(config: List<String>?): ArrayList<QuickNoteSkittle>? {
            var converted: ArrayList<QuickNoteSkittle>? = null
            if (config != null) {
                converted = ArrayList(config.size)

                for (item in config) {
                    try {
                        // valueOf matches names case-sensitively and throws
                        // IllegalArgumentException for an unknown name. The catch below handles
                        // this, so one bad entry does not abort the rest.
                        val value = QuickNoteSkittle.valueOf(item)
                        // deprecated skittles are dropped
                        when (value) {
                            DOCUMENT_CAMERA, BUSINESS_CARD_CAMERA, POST_IT_CAMERA, SPEECH_TO_TEXT, WORK_CHAT -> continue
                            else -> converted.add(value)
                        }
                    } catch (e: IllegalArgumentException) {
                        LOGGER.error("Could not parse skittle value $item", e)
                    }
                }
            }

            return converted
        }

        /**
         * @return default QuickNoteSkittle config object
         */
        fun getDefaultConfigWithoutReminder(): List<QuickNoteSkittle> {
            // Each call builds a new list by filling an anonymous ArrayList in its init block,
            // then wraps it as unmodifiable so callers cannot change it. Unlike
            // getNotetypeDefaultConfig, this list never adds REMINDER or OCR.
            return Collections.unmodifiableList(object : ArrayList<QuickNoteSkittle>() {
                init {
                    add(QuickNoteSkittle.TEXT)
                    // The type is chosen in priority order: a local-only active account gives
                    // BUSINESS_BUSINESS; otherwise any local-only account among all accounts gives
                    // BUSINESS_PERSIONAL; otherwise a personal-edition active session gives
                    // PERSIONAL, and anything else gives EN.
                    val type = if (GlobalServices.accountManager().activeOrDefaultAccount.isLocalOnly()) {
                        AccountTypes.AccountType.BUSINESS_BUSINESS
                    } else {
                        var foundBusinessAccount = false
                        for (account in GlobalServices.accountManager().getAccounts()) {
                            if (account.isLocalOnly()) {
                                foundBusinessAccount = true
                            }
                        }
                        if (foundBusinessAccount) {
                            AccountTypes.AccountType.BUSINESS_PERSIONAL
                        } else {
                            if (GlobalServices.accountManager().activeOrDefaultAccount.sessionInfo.isPersonalEdition()) AccountTypes.AccountType.PERSIONAL else AccountTypes.AccountType.EN
                        }
                    }

                    val accountType = type as AccountTypes.AccountType
                    // Only PERSIONAL adds SUPER_NOTE; the other three types go straight from TEXT
                    // to HANDWRITING.
                    if (accountType === AccountTypes.AccountType.PERSIONAL) {
                        add(QuickNoteSkittle.SUPER_NOTE)
                    }
                    add(QuickNoteSkittle.HANDWRITING)
                    add(QuickNoteSkittle.AUDIO)
                    add(QuickNoteSkittle.ATTACHMENT)
                    add(QuickNoteSkittle.CAMERA)

                    // MIND_MAP depends on AccountTypes.isPersonal(), which is a separate check
                    // from the type computed above.
                    if (AccountTypes.isPersonal()) {
                        add(QuickNoteSkittle.MIND_MAP)
                    }
                }
            })
        }

        fun getNotetypeDefaultConfig(): List<QuickNoteSkittle> {
            // This uses the same type selection as getDefaultConfigWithoutReminder. For example, a
            // personal-edition session with no local-only accounts gives TEXT, SUPER_NOTE,
            // HANDWRITING, AUDIO, ATTACHMENT, CAMERA, OCR and REMINDER, plus MIND_MAP when
            // AccountTypes.isPersonal() is true.
            return Collections.unmodifiableList(object : ArrayList<QuickNoteSkittle>() {
                init {
                    add(QuickNoteSkittle.TEXT)
                    val type = if (GlobalServices.accountManager().activeOrDefaultAccount.isLocalOnly()) {
                        AccountTypes.AccountType.BUSINESS_BUSINESS
                    } else {
                        var foundBusinessAccount = false
                        for (account in GlobalServices.accountManager().getAccounts()) {
                            if (account.isLocalOnly()) {
                                foundBusinessAccount = true
                            }
                        }
                        if (foundBusinessAccount) {
                            AccountTypes.AccountType.BUSINESS_PERSIONAL
                        } else {
                            if (GlobalServices.accountManager().activeOrDefaultAccount.sessionInfo.isPersonalEdition()) AccountTypes.AccountType.PERSIONAL else AccountTypes.AccountType.EN
                        }
                    }

                    val accountType = type as AccountTypes.AccountType
                    if (accountType === AccountTypes.AccountType.PERSIONAL) {
                        add(QuickNoteSkittle.SUPER_NOTE)
                    }
                    add(QuickNoteSkittle.HANDWRITING)
                    add(QuickNoteSkittle.AUDIO)
                    add(QuickNoteSkittle.ATTACHMENT)
                    add(QuickNoteSkittle.CAMERA)
                    // OCR checks only the active account's edition, so it can be added even when
                    // the type is BUSINESS_PERSIONAL.
                    if (GlobalServices.accountManager().activeOrDefaultAccount.sessionInfo.isPersonalEdition()) add(QuickNoteSkittle.OCR)
                    add(QuickNoteSkittle.REMINDER)

                    if (AccountTypes.isPersonal()) {
                        add(QuickNoteSkittle.MIND_MAP)
                    }
                }
            })
        }

        fun getNotetypeDefaultDisableConfig(): List<QuickNoteSkittle> {
            // Returns a new, empty, unmodifiable list on each call.
            return Collections.unmodifiableList(object : ArrayList<QuickNoteSkittle>() {
                init {
                    // by default no skittles are disabled
                }
            })
        }

        /**
         * This is the inverse of fromStringList and writes each constant's name, including
         * deprecated ones, in list order; null input returns null. For example, [TEXT, OCR] gives
         * ["TEXT", "OCR"], which fromStringList turns back into [TEXT, OCR].
         */
        fun toStringArrayList(config: List<QuickNoteSkittle>?): ArrayList<String>? {
            var converted: ArrayList<String>? = null
            if (config != null) {
                converted = ArrayList(config.size)
                for (item in config) {
                    converted.add(item.name)
                }
            }
            return converted
        }
    }
}
