// Stand-in for PRDownloader's request.DownloadRequest (library not served).
package request

import android.os.Handler
import android.os.Looper
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.Progress
import downloader.DownloadQueue
import downloader.DownloaderSettings
import priority.DownloadPriority
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

/**
 * One download: fetched on a worker into `dirPath + fileName`, tried again [retryPolicy] more times
 * after a failure; start, progress and the result are posted to the main looper. Never paused.
 */
class DownloadRequest(private val builder: DownloadRequestBuilder) {
    var priority = DownloadPriority.DEFAULT
    var retryPolicy = 0
    var progressListener: OnProgressListener? = null
    private var startListener: (() -> Unit)? = null

    fun setOnStartOrResumeListener(listener: () -> Unit) = apply { startListener = listener }

    /**
     * The listener is dropped in this stub, unlike PRDownloader, which keeps it and calls it when
     * the download is paused.
     */
    fun setOnPauseListener(@Suppress("UNUSED_PARAMETER") listener: () -> Unit) = this

    fun setOnProgressListener(listener: OnProgressListener) = apply { progressListener = listener }

    /** Queues the download and returns its id. */
    fun start(listener: OnDownloadListener): Int {
        val main = Handler(Looper.getMainLooper())
        DownloadQueue.add {
            main.post { startListener?.invoke() }
            var tries = 0
            while (true) {
                try {
                    fetch(main)
                    main.post { listener.onDownloadComplete() }
                    break
                } catch (e: IOException) {
                    if (tries++ >= retryPolicy) {
                        main.post { listener.onError(Error()) }
                        break
                    }
                }
            }
        }
        // Ids here count up from 1 per call, unlike PRDownloader, which derives the id from the
        // url, folder and file name.
        return ids.incrementAndGet()
    }

    private fun fetch(main: Handler) {
        val conn = DownloaderSettings.instance.let { it.httpClient.open(builder.url, builder.userAgent, it) }
        try {
            if (conn.responseCode !in 200..299) throw IOException("HTTP ${conn.responseCode}")
            val total = conn.contentLengthLong
            var done = 0L
            conn.inputStream.use { input ->
                File(builder.dirPath + builder.fileName).outputStream().use { out ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        done += n
                        val progress = Progress(done, total)
                        progressListener?.let { main.post { it.onProgress(progress) } }
                    }
                }
            }
        } finally {
            conn.disconnect()
        }
    }

    private companion object {
        val ids = AtomicInteger()
    }
}
