// Stands in for Play Core's internal reflection-failure exception (not served).
package splitcompat

/** Thrown when a reflective call fails; keeps the cause. */
class ReflectiveCallException(message: String, cause: Throwable) : RuntimeException(message, cause)
