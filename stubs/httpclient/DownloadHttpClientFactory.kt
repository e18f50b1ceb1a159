// Stand-in for PRDownloader's httpclient.DownloadHttpClientFactory (library not served).
package httpclient

import downloader.DownloaderSettings
import java.net.HttpURLConnection
import java.net.URL

/** Opens the HTTP(S) connection of a download with the settings' proxy and timeouts and the user agent. */
class DownloadHttpClientFactory {
    fun open(url: String, userAgent: String?, settings: DownloaderSettings) =
        (URL(url).openConnection(settings.proxyConfig.proxy) as HttpURLConnection).apply {
            connectTimeout = settings.connectTimeout
            readTimeout = settings.readTimeout
            userAgent?.let { setRequestProperty("User-Agent", it) }
        }
}
