package com.evernote.android.arch.appstart

/** What the app component hands on about the starting process. */
interface AppStartComponent {
    fun appProcess(): AppProcess
    fun versionCodeProvider(): VersionCodeProvider
}
