/*
 * Computes a lazy value once under a lock, using double-checked reads of a volatile field, then
 * serves it without locking. An unset field is recognised by identity with the UninitializedValue
 * sentinel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import app.core.UninitializedValue
import java.io.Serializable
import kotlin.InitializedLazyImpl

/**
 * A thread-safe Lazy implementation that calls the [initializer] under a lock when [value]
 * is first accessed and keeps the result in [_value].
 */
internal class SafeLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer

    @Volatile
    private var _value: Any? = UninitializedValue
    private val lock = this

    override val value: T
        get() {
            val _v1 = _value
            // Fast path: once the value is set, it is returned without taking the lock.
            if (_v1 !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                val _v2 = _value
                // Checked again under the lock because another thread may have finished
                // initializing between the first read and entering the lock.
                if (_v2 !== UninitializedValue) {
                    @Suppress("UNCHECKED_CAST") _v2 as T
                } else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    // Dropping the initializer frees what it captured; if it throws, neither field
                    // changes and the next access retries.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun toString(): String = if (_value !== UninitializedValue) value.toString() else "Lazy value not initialized yet."

    /**
     * Serialization writes an already initialized lazy, so the initializer runs first if it has
     * not yet.
     */
    private fun writeReplace(): Any = InitializedLazyImpl(value)
}
