// Stands in for Crashlytics' report model classes used by PlatformResultHelper (not served).
package com.google.firebase.crashlytics.internal.model

import java.nio.charset.Charset

/** The report model; [UTF_8] is the charset its text fields use (UTF-8). */
object CrashlyticsReport {
    @JvmField
    val UTF_8: Charset = Charsets.UTF_8
}

/** One binary image of a report: load address, size, name, optional uuid; [extra] is the fifth field, always null here. */
class BinaryImage(
    @JvmField val baseAddress: Long,
    @JvmField val size: Long,
    @JvmField val name: String,
    @JvmField val uuid: String?,
    @JvmField val extra: Any?
)
