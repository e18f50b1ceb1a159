/*
 * Builds a download request for an update archive and labels it with a user agent made of the app
 * version, client id, device brand, model and API level. While it runs, progress is written into
 * the fragment's status text. A failed download clears the shared UpdateState.isUpdating flag and
 * shows a connection error. A finished download hands off to a GlobalScope coroutine, which
 * unpacks the archive, deletes it, adds up the counter files, clears the flag and posts
 * UpdateResultRunnable to the UI thread with the total.
 */
package callfilter.app.ui.status

import com.downloader.Error
import app.callfilter.Intrinsics
import app.callfilter.listeners.AppSettings
import request.DownloadRequest
import request.DownloadRequestBuilder
import callfilter.app.R
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.callfilter.UpdateChecker
import priority.DownloadPriority
import statusview.UpdateResultRunnable
import android.widget.TextView
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import app.callfilter.UpdateState

/**
 * Downloads an update archive, unpacks it into updateDirname/dataSetName, and reports the combined
 * record count back to the fragment.
 */
class DownloadCoroutine(private val baseUrl: String, private val dirPath: String, private val fileName: String, private val appVersion: Any?, private val clientId: String, private val progressLabel: String, private val sizeSeparator: String, private val sizeUnit: String, private val fragment: StatusFragment, private val dataParentDir: File, private val dataSetName: String, private val updateDirname: String, private val isMainUpdate: Boolean, private val updateChecker: UpdateChecker)  {
    suspend operator fun invoke(){
        // The archive is read back later from dirPath + fileName by plain concatenation, so
        // dirPath must end with a path separator.
        DownloadRequest(DownloadRequestBuilder(baseUrl, dirPath, fileName).apply {
                    // user agent
                    userAgent =
                            "CallFilter ${appVersion} ${clientId} (${android.os.Build.BRAND} ${android.os.Build.MODEL}, API ${android.os.Build.VERSION.SDK_INT})"
                }).apply {
                    priority = DownloadPriority.DEFAULT
                    // Retries follow the app-wide policy held in AppSettings, not a per-request
                    // one.
                    retryPolicy = AppSettings.defaultRetryPolicy
                    // Integer arithmetic: 512000 of 1024000 bytes shows 50 % (500 / 1000 in
                    // kilobytes). If the fragment has no view, the ?. chain skips the update.
                    progressListener = OnProgressListener { progress ->
                        val progressText =
                                "$progressLabel ${progress.currentBytes * 100 / progress.totalBytes} % (${progress.currentBytes / 1024} $sizeSeparator ${progress.totalBytes / 1024} $sizeUnit)"
                    fragment.view?.findViewById<TextView>(R.id.textUpdateStatus)?.text = progressText
                }
            }.start(object : OnDownloadListener {
                override fun onError(error: Error) {
                    // Clearing the flag here lets a later update start after a failed connection.
                    UpdateState.isUpdating = false
                    fragment.view?.findViewById<TextView>(R.id.textUpdateStatus)?.text = fragment.getString(R.string.sStatusCouldNotConnect)
                }
                override fun onDownloadComplete() {
                    fragment.view?.findViewById<TextView>(R.id.textUpdateStatus)?.text = fragment.getString(R.string.sStatusDownloaded)
                    // Unpacking and file reads run in GlobalScope, so they are not tied to the
                    // fragment's lifecycle. Text changes from inside this coroutine go through
                    // runOnUiThread.
                    GlobalScope.launch {
                        // mkdirs also creates any missing parent directories.
                        val targetDir = File(dataParentDir, dataSetName)
                        if (!targetDir.exists()) {
                            targetDir.mkdirs()
                        }
                        // Extracts into updateDirname/dataSetName/, and the counter files are read
                        // from updateDirname below.
                        Intrinsics().unpackZip(dirPath, fileName, "$updateDirname/$dataSetName/")
                        val archiveFile = File(dirPath + fileName)
                        if (archiveFile.exists()) {
                            // Deletes the archive after unpacking, so it does not stay in dirPath.
                            archiveFile.delete()
                        }
                        // Shared with the UI callback, which reads the final count
                        val dbSize = Ref.IntRef()
                        // The size is the main counter plus the delta counter, which counts as 0
                        // when missing or not an integer (a fresh install has no dddata yet). If
                        // the main counter is missing or not an integer, dbSize stays 0 and the
                        // error text is shown.
                        try {
                            val mainCount = File(updateDirname + "/zzdata/counter.dat").readText(
                                Charsets.UTF_8
                            ).toInt()
                            val deltaCount = runCatching { File(updateDirname + "/dddata/counter.dat").readText(
                                Charsets.UTF_8
                            ).toInt() }.getOrDefault(0)
                            // For example, a main count of 1200 with no dddata counter gives 1200.
                            dbSize.element = mainCount + deltaCount
                        } catch (e: Exception) {
                        fragment.activity?.runOnUiThread { fragment.view?.findViewById<TextView>(R.id.textUpdateStatus)?.text = fragment.getString(R.string.sStatusErrorWhileUpdatinf) }
                        }
                        // The flag is cleared before the result runnable is posted, on both the
                        // success and the counter-error path.
                        UpdateState.isUpdating = false
                        // The IntRef itself is passed, so the runnable reads element, which stays
                        // 0 when the main counter could not be read.
                        fragment.activity?.runOnUiThread(UpdateResultRunnable(dbSize, fragment, isMainUpdate, updateChecker))
                    }
                }
            }
        )
    }
}
