package e.s.q.client

import io.reactivex.functions.Consumer

// Global RxJava error handler that ignores every error
internal object ErrorConsumer : Consumer<Throwable> {
    /**
     * Every error is dropped, so nothing reaches RxJava's default handler, which would otherwise
     * rethrow it.
     */
    override fun accept(e: Throwable) {
    }
}
