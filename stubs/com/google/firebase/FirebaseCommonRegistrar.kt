// Stands in for Firebase common's registrar helper used by PlatformResultHelper (not served).
package com.google.firebase

/** Turns a value (the installer name) into one token: spaces and slashes become underscores. */
object FirebaseCommonRegistrar {
    @JvmStatic
    fun safeValue(value: String): String = value.replace(' ', '_').replace('/', '_')
}
