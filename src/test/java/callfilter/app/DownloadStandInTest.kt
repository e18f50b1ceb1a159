package callfilter.app

import android.os.Looper
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.io.File
import java.nio.file.Files

/** The downloader stand-in fetches a file from the server stand-in over https and reports on the main looper. */
@RunWith(RobolectricTestRunner::class)
class DownloadStandInTest {
    @Test fun downloadsFromStandInServer() {
        val served = Files.createTempDirectory("served").toFile()
        val bytes = ByteArray(200_000) { (it * 7).toByte() }
        File(served, "dddata.zip").writeBytes(bytes)
        val into = Files.createTempDirectory("into").toFile()
        val server = StandInServer(served).start()
        try {
            var result: String? = null
            var last: Progress? = null
            PRDownloader.download("https://api.phonebook.example:61980/dddata.zip", "$into/", "got.zip")
                .setUserAgent("CallFilter test").build()
                .setOnProgressListener(OnProgressListener { last = it })
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() { result = "done on main: ${Looper.myLooper() == Looper.getMainLooper()}" }
                    override fun onError(error: Error?) { result = "error" }
                })
            val end = System.currentTimeMillis() + 30_000
            while (result == null && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertEquals("done on main: true", result)
            assertArrayEquals(bytes, File(into, "got.zip").readBytes())
            assertEquals(bytes.size.toLong(), last!!.currentBytes)
            assertEquals(bytes.size.toLong(), last!!.totalBytes)
        } finally {
            server.stop()
        }
    }
}
