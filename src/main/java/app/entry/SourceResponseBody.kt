/*
 * Serves a given source and fixed length as an OkHttp response body; the type argument is dropped,
 * so contentType stays null.
 */
package app.entry

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource

class SourceResponseBody(@JvmField val source: BufferedSource, type: MediaType?, @JvmField val length: Long) : ResponseBody() {

    override fun contentLength(): Long {
        return length
    }

    override fun source(): BufferedSource {
        return source
    }

    override fun contentType(): MediaType? = null
}
