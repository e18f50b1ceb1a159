/*
 * Abstract entry with a byte length and an okio source; closing it closes source() quietly.
 */
package app.entry

import okhttp3.internal.closeQuietly
import okio.Source
import java.io.Closeable

abstract class CacheEntry : Closeable {
    abstract fun contentLength(): Long
    abstract fun source(): Source
    override fun close() {
        source().closeQuietly()
    }
}
