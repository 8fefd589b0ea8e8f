/*
 * Adapts a Kotlin lambda to RxJava's Action so it can be passed to doFinally.
 */
package paywall.info

internal class ActionRunnable(private val action: () -> Unit) : io.reactivex.functions.Action {
    override fun run() {
        this.action()
    }
}
