package com.evernote.util.crash

/**
 * Component that provides the dependencies of [FatalExceptionHandler].
 */
interface CrashHandlerAttachable {

    /**
     * Called once from the FatalExceptionHandler constructor so the component can fill in its
     * injected fields.
     */
    fun attach(crashHandler: FatalExceptionHandler)

}
