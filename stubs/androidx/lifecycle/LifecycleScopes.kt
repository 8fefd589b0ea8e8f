// Stand-in for androidx.lifecycle:lifecycle-runtime-ktx / lifecycle-viewmodel-ktx (served only by
// Google's Maven, not by Maven Central): the two coroutine scopes that this app's code calls.
package androidx.lifecycle

import java.io.Closeable
import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

private class ClosingScope(override val coroutineContext: CoroutineContext) : CoroutineScope, Closeable {
    override fun close() = coroutineContext.cancel()
}

private val lifecycleScopes = WeakHashMap<Lifecycle, CoroutineScope>()

/** Scope on the main thread that is cancelled when the lifecycle reaches DESTROYED. */
val LifecycleOwner.lifecycleScope: CoroutineScope
    get() = synchronized(lifecycleScopes) {
        val lifecycle = lifecycle
        lifecycleScopes.getOrPut(lifecycle) {
            val scope = ClosingScope(SupervisorJob() + Dispatchers.Main.immediate)
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                scope.close()
            } else {
                lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (source.lifecycle.currentState <= Lifecycle.State.DESTROYED) {
                            source.lifecycle.removeObserver(this)
                            scope.close()
                        }
                    }
                })
            }
            scope
        }
    }

/** Scope on the main thread that is cancelled when the view model is cleared. */
val ViewModel.viewModelScope: CoroutineScope
    get() = getTag<CoroutineScope>(VIEW_MODEL_SCOPE_KEY)
        ?: setTagIfAbsent(VIEW_MODEL_SCOPE_KEY, ClosingScope(SupervisorJob() + Dispatchers.Main.immediate))

private const val VIEW_MODEL_SCOPE_KEY = "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY"
