package io.text

import okio.Buffer

import java.io.EOFException

object Utf8Lines {

    @JvmField
    val HEX_DIGITS =
            "0123456789abcdef".toByteArray()


    /**
     * Reads the line that ends at the given newline position as a string
     * and consumes its line terminator.
     * @param source  buffer to read the line from
     * @param limit index of the newline byte; a '\r' right before it is dropped too
     * @return the line without its terminator
     */
    @JvmStatic
    @Throws(EOFException::class)
    fun readUtf8Line(source: Buffer, limit:Long): String {
        // Line ends with "\r\n": read the content and discard both end of line bytes.
        if(limit > 0 && source.get( limit - 1 ) == '\r'.code.toByte()) {
            // Reads only the bytes before the '\r', so for "ab\r\n" with limit 3 the result is
            // "ab".
            val result: String = source.readUtf8( limit - 1 )
            // Drops both the '\r' and the '\n' so the next read starts on the following line.
            source.skip( 2L )
            return result
        }

        // Read UTF-8 encoded bytes containing the line content.
        val result: String = source.readUtf8( limit )

        // Discard the end of line byte.
        source.skip( 1L )

        // When limit is 0 the result is an empty string and only the newline byte is consumed.
        return result
    }
}
