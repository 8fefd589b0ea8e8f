package com.evernote.android.arch.appstart

/**
 * The app's processes. [processName] is the suffix after ':' of a forked process; [current] is set
 * by the process's [ProcessNameProvider] before the application starts.
 */
enum class AppProcess(val id: String, val processName: String, val forked: Boolean) {
    MAIN("main", "", false);

    companion object {
        @JvmStatic
        @Volatile
        var current: AppProcess? = null
    }
}
