// Stands in for Okio's Buffer under the name io.text.Utf8Lines uses; hands on to okio.Buffer.
package buffer

import okio.Buffer

/** Bytes read from the front of an okio.Buffer. */
class ByteQueue(@JvmField val buffer: Buffer = Buffer()) {
    fun getByte(pos: Long): Byte = buffer[pos]

    fun readUtf8(byteCount: Long): String = buffer.readUtf8(byteCount)

    fun skip(byteCount: Long) = buffer.skip(byteCount)
}
