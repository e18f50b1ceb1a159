// Stand-in for PRDownloader's downloader.DownloaderSettings (library not served).
package downloader

import httpclient.DownloadHttpClientFactory
import proxy.ProxyConfig

/** The shared downloader settings; timeouts in ms default to 20000, [databaseName] is kept but nothing is stored. */
class DownloaderSettings {
    var readTimeout = 20000
    var connectTimeout = 20000
    var databaseName = "PRDownloader"
    var httpClient = DownloadHttpClientFactory()
    var proxyConfig = ProxyConfig()

    companion object {
        val instance = DownloaderSettings()
    }
}
