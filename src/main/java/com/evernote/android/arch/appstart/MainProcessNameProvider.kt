package com.evernote.android.arch.appstart

/** The [ProcessNameProvider] of the main process (declared in the manifest without a process). */
internal class MainProcessNameProvider : ProcessNameProvider() {
    override val process: AppProcess
        get() = AppProcess.MAIN
}
