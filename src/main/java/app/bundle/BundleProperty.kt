/*
 * Base for property delegates that keep a value in a Bundle under the given key, or under
 * property.toString() when the key is null; subclasses supply the typed read and write.
 */
package app.bundle

import android.os.Bundle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BundleProperty<T: Any?>(private val key: String?) : ReadWriteProperty<Bundle, T>  {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Bundle, property: KProperty<*>): T {
        // A missing entry throws NullPointerException through !!, so even a nullable T never reads
        // back null.
        return readFromBundle(thisRef, key ?: property.toString())!! as T
    }

    override fun setValue(thisRef: Bundle, property: KProperty<*>, value: T) {
        writeToBundle(thisRef, key ?: property.toString(), value!!)
    }

    abstract fun writeToBundle(bundle: Bundle, key: String, value: T)

    abstract fun readFromBundle(bundle: Bundle, key: String): Any?
}
