package com.evernote.android.arch.common.lifecycleaware

/** Whether the dark theme was on, off, or not recorded yet. */
enum class DarkThemeState {
    UNAVAILABLE,
    ENABLED,
    DISABLED,
}
