package com.evernote.android.log

interface LogComponent {
    fun getLogManager(): LogManager
}
