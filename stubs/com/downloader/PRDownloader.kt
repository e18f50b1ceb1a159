// Stand-in for PRDownloader's com.downloader.PRDownloader (library not served).
package com.downloader

import request.DownloadRequestBuilder

/** Entry point: starts building a download of [url] into `dirPath + fileName`. */
object PRDownloader {
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)
}
