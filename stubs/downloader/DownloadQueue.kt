// Stand-in for PRDownloader's downloader.DownloadQueue (library not served).
package downloader

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The worker threads downloads run on (daemon threads, one per running download); made on first use if not initialised. */
object DownloadQueue {
    private var workers: ExecutorService? = null

    @Synchronized
    fun initialize() {
        if (workers == null) workers = Executors.newCachedThreadPool { Thread(it, "download").apply { isDaemon = true } }
    }

    @Synchronized
    internal fun add(task: Runnable) {
        initialize()
        workers!!.execute(task)
    }
}
