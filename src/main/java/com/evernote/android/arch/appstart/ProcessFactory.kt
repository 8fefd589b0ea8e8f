/*
 * Supplies the current AppProcess. get wraps the resolver provider in DoubleCheck.lazy, so a
 * ProcessResolver is only obtained when AppProcess.current is null; otherwise resolveProcess
 * returns that field directly.
 */
package com.evernote.android.arch.appstart

import dagger.Lazy
import dagger.internal.DoubleCheck
import dagger.internal.Factory
import dagger.internal.Preconditions
import javax.inject.Provider

class ProcessFactory(private val resolverProvider: Provider<ProcessResolver>) : Factory<AppProcess> {
    override fun get(): AppProcess {
        return resolveProcess(DoubleCheck.lazy(resolverProvider))
    }


    companion object {
        @JvmStatic
        fun resolveProcess(legacyProcessResolver: Lazy<ProcessResolver>): AppProcess {
            // checkNotNull throws IllegalStateException with this message when the resolver also
            // finds no process.
            val process = AppProcess.current ?: checkNotNull(legacyProcessResolver.get().currentProcess)
            {
                "The process cannot be null"
            }
            return Preconditions.checkNotNull(process, "Cannot return null from a non-@Nullable @Provides method")
        }
    }

}
