package app.util

/**
 * Because T is out, a Lazy<String> can be used wherever a Lazy<Any> is expected.
 */
interface Lazy<out T> {
    /**
     * Gets the lazily initialized value of the current Lazy instance.
     * Once the value was initialized it must not change during the rest of lifetime of this Lazy instance.
     */
    val value: T
}
