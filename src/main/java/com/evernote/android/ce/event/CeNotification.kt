package com.evernote.android.ce.event

/**
 * Notifications that the editor's JavaScript sends by name with a JSON payload. Sensitive ones
 * carry note content or tokens, so their payload is kept out of the log.
 */
enum class CeNotification(val eventName: String, val isSensitive: Boolean = false) {
    CURRENT_STYLE("currentstyle"),
    CLICK_LINK("clicklink"),
    APPLY_STYLE("applystyle"),
    PASTE("paste", true),
    FOCUS_CHANGE("focuschange"),
    RESOURCES_CHANGED("resourceschanged"),
    ENCRYPTED_TEXT("encryptedtext", true),
    AUTH_TOKEN("authtoken", true),
    ADD_TO_CACHE("addtocache", true),
    GET_CACHED_DATA("getcacheddata", true),
    CREATE_DOC_RESULT("createdocresult"),
    ANALYTICS_EVENT("analyticsevent");

    companion object {
        /** The notification of each event name. */
        @JvmField
        val lookup: Map<String, CeNotification> = values().associateBy(CeNotification::eventName)
    }
}
