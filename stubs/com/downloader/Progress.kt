// Stand-in for PRDownloader's com.downloader.Progress (library not served).
package com.downloader

/** Bytes written so far and the size the server announced (-1 when it sent none). */
class Progress(val currentBytes: Long, val totalBytes: Long)
