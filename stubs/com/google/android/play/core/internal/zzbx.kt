// Stands in for Play Core's internal reflection-failure exception (not served).
package com.google.android.play.core.internal

/** Thrown when a reflective call fails; keeps the cause. */
class zzbx(message: String, cause: Throwable) : RuntimeException(message, cause)
