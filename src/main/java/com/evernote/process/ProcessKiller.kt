/*
 * Kills the own process by pid, then calls System.exit with status 10.
 */
package com.evernote.process

import android.os.Process

class ProcessKiller : Killer {
    override fun kill(): Void {
        Process.killProcess(Process.myPid())
        System.exit(10)
        throw AssertionError("shouldn't be reached")
    }
}
