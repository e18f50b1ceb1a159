// Stand-in for PRDownloader's com.downloader.Error (library not served).
package com.downloader

/** A failed download: no server, a non-2xx answer, a timeout or a write error (callers read nothing from it). */
class Error
