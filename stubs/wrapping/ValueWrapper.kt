// Stands in for Google Play services' object wrapper used by app.internal.support.CallbackTask.
package wrapping

/** Wraps a value to pass it through a service call. */
class ValueWrapper<T>(@JvmField val value: T)
