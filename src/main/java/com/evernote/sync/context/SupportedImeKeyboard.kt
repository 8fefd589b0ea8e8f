/*
 * Maps an input-method id string to one of a fixed set of keyboard constants, each carrying a flag
 * for whether pending input commands must be flushed. Lookups of an unlisted id fall back to
 * UNKNOWN, and each constant returns itself as its own ImeKeyboard conversion.
 */
package com.evernote.sync.context

enum class SupportedImeKeyboard constructor(
    val id: String,
    /** Whether pending input commands have to be flushed for this keyboard. */
    internal val flushingCommandsRequired: Boolean,
): ImeKeyboard {
    /**
     * UNKNOWN is the fallback, so keyboards with no listed id are treated as requiring flushing.
     */
    UNKNOWN(id = "", flushingCommandsRequired = true),
    SWIFTKEY(id = "com.touchtype.swiftkey/com.touchtype.KeyboardService", flushingCommandsRequired = false),
    GBOARD(id = "com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME", flushingCommandsRequired = false),
    KIKA(id = "com.qisiemoji.inputmethod/com.android.inputmethod.latin.LatinIME", flushingCommandsRequired = false),
    GO_KEYBOARD(id = "com.jb.emoji.gokeyboard/com.jb.gokeyboard.GoKeyboard", flushingCommandsRequired = false),
    SAMSUNG(id = "com.sec.android.inputmethod/.SamsungKeypad", flushingCommandsRequired = false),
    LG(id = "com.lge.ime/.LgeImeImpl", flushingCommandsRequired = true),
    CHEETAH(id = "panda.keyboard.emoji.theme/com.android.inputmethod.latin.LatinIME", flushingCommandsRequired = true),
    GOOGLE_VOICE(id = "com.google.android.googlequicksearchbox/com.google.android.voicesearch.ime.VoiceInputMethodService", flushingCommandsRequired = false);

    override fun toSupportedImeKeyboard(): SupportedImeKeyboard = this

    companion object {
        /**
         * Built once from all constants and keyed by id; the ids listed are distinct, so no entry
         * overwrites another.
         */
        private val idMap: Map<String, SupportedImeKeyboard> = values().associateBy(SupportedImeKeyboard::id)

        fun fromId(value: String) = idMap[value] ?: UNKNOWN
    }
}
