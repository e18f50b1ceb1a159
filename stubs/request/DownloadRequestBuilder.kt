// Stand-in for PRDownloader's request builder (request.DownloadRequestBuilder; library not served).
package request

/** What to fetch, where to put it (`dirPath + fileName`) and the user agent to send. */
class DownloadRequestBuilder(val url: String, val dirPath: String, val fileName: String) {
    @JvmField
    var userAgent: String? = null

    fun setUserAgent(agent: String) = apply { userAgent = agent }

    fun build() = DownloadRequest(this)
}
