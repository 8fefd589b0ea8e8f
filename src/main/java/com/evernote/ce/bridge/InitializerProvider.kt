/*
 * Produces an initializer string asynchronously, as an RxJava Single that delivers one value or an
 * error.
 */
package com.evernote.ce.bridge

import io.reactivex.Single

interface InitializerProvider {
    fun generateInitializer(): Single<String>
}
