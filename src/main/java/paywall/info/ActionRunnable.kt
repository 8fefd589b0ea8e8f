package paywall.info

/**
 * Wraps a Kotlin lambda so it can be passed where the reactive library expects an action.
 */
internal class ActionRunnable(private val action: () -> Unit) : i.a.k0.a {
    override fun run() {
        this.action()
    }
}
