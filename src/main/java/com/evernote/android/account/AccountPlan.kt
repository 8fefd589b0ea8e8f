package com.evernote.android.account

/** The subscription plan of an account. */
enum class AccountPlan {
    BASIC, PLUS, PREMIUM, BUSINESS, PRO;

    /** The plan as the editor and the service name it: the lower-case name. */
    fun toStringValue(): String = name.lowercase(java.util.Locale.US)
}
