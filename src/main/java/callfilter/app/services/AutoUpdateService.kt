/*
 * Runs as a scheduled job that downloads either the full database archive or a delta archive into
 * the cache dir, unpacks it into a folder under the files dir, deletes the archive, then stores
 * the combined record count and the update date in the "Main" preferences. UpdateState.isUpdating
 * keeps runs from overlapping: it is set when work starts and cleared after extraction or when the
 * download fails. For subscribed users the server check runs first, on the calling thread. The
 * download and the unpacking each run in a GlobalScope coroutine, so onStartJob returns at once
 * and the job ends only when a download listener calls jobFinished.
 */
package callfilter.app.services

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import callfilter.app.R
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import app.callfilter.listeners.AppSettings
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.callfilter.UpdateState
import app.callfilter.Intrinsics
import app.callfilter.ServiceSettings
import app.callfilter.UpdateChecker
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Full archive, chosen when UpdateChecker reports a main update; it is unpacked into the "zzdata"
 * folder.
 */
const val mainDbUrl = "https://api.service.example:61980/iidata780.zip"
/**
 * Delta archive, used for every other run; it is unpacked into the "dddata" folder.
 */
const val deltaDbUrl = "https://api.service.example:61980/dddata.zip"

// The database update service. Downloads the database archive and extracts it to the files dir
class AutoUpdateService : JobService() {
    companion object {
        const val defaultJobId = 0
    }

    init {
        // Referencing the AppSettings object here makes its initializer run before the service is
        // used.
        AppSettings
    }

    /**
     * Returning false tells JobScheduler not to reschedule the job when the system stops it early;
     * nothing here cancels the running coroutines.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // If we get killed, after returning from here, restart
        return START_STICKY
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        // A run that finds another update in progress asks JobScheduler to reschedule it rather
        // than start a second download into the same folders.
        if(UpdateState.isUpdating){
            // The update is already running
            // Don't launch the task to update data
            this.jobFinished(params, true)
        }
        else {
            // Set before any work starts; only the completion handler or onError clear it, so both
            // paths must keep doing so.
            UpdateState.isUpdating = true
            // Actual operations order:
            // 1) Download compressed database via network to the cache dir
            // 2) Extract it to its folder in the files dir
            // 3) Delete the temporary archive

            val context = this.applicationContext
            val updateChecker = UpdateChecker(context, 1)

            val isMainUpdate = updateChecker.checkMainUpdate()

            var url: String
            var folderName: String

            // For example, a main update downloads the full archive into zzdata, and any other run
            // downloads the delta into dddata.
            if (isMainUpdate) {
                Log.d("Callfilter", "Running main update")
                url = mainDbUrl
                folderName = "zzdata"
            } else {
                Log.d("Callfilter", "Running delta update")
                url = deltaDbUrl
                folderName = "dddata"
            }

            // Temporary archive file name
            val tempFile = "tempData" + (0..10000).random()
            // The trailing slash matters because the archive path is later built as cacheFolder +
            // tempFile.
            val cacheFolder = context.cacheDir.toString() + "/"
            // Path where the database folders are kept
            val filesFolder = context.filesDir.toString()

            var serviceSettings = ServiceSettings(applicationContext)

            // Check subscription and request update for token
            val settings = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            val isSubscribed = settings.getBoolean("isSubscribed", false)
            if(isSubscribed) {
                val prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                val token = prefs.getString("token", "")?: ""
                val order = prefs.getString("order", "")?: ""
                // This call finishes before the download coroutine is launched, so the server
                // check always comes first for subscribed users.
                serviceSettings.checkServer(token, order, 1)
            }

            GlobalScope.launch {
                val textLoading = getString(R.string.sAutoUpdateLoading)
                val textOf = getString(R.string.sAutoUpdateOf)
                val textKb = getString(R.string.sAutoUpdateKbytes)

                var lang = Locale.getDefault().language
                var country = Locale.getDefault().country
                val locale = "$lang-$country" ?: "nn"

                var android = "CallFilter"
                val versionFilter = 1044

                var id =
                    context.getSharedPreferences("Security", Context.MODE_PRIVATE)?.getString("key", "")?: ""

                // The user agent gets the form "CallFilter 1044 <id>--<lang>-<country>"; with no
                // stored key and an en_US locale it is "CallFilter 1044 --en-US", and the device
                // brand, model and API level are appended after it.
                android += " $versionFilter "
                android += "$id--$locale"

                // Start downloading the database
                val downloadId = PRDownloader.download(url, cacheFolder, tempFile)
                    .setUserAgent(android + " (${Build.BRAND} ${Build.MODEL}, API ${Build.VERSION.SDK_INT})")
                    .build()
                    .setOnStartOrResumeListener { }
                    .setOnPauseListener { }
                    .setOnProgressListener(object : OnProgressListener {
                        override fun onProgress(progress: Progress?) {
                            // Integer arithmetic: 512000 of 1024000 bytes gives 51200000 / 1024000
                            // = 50 percent, with loadedKb 500 and totalKb 1000.
                            val progressPercent = progress!!.currentBytes * 100 / progress.totalBytes
                            val loadedKb = progress.currentBytes / 1024
                            val totalKb = progress.totalBytes / 1024
                        }
                    })
                    .start(object : OnDownloadListener {

                        override fun onDownloadComplete() {
                            // The database update is loaded to cache, decompress it in background
                            GlobalScope.launch {
                                val unzipper =
                                    Intrinsics()
                                // Create the database folder inside the files folder if needed
                                val folder = File(context?.filesDir, folderName)
                                // mkdirs also creates missing parent folders, so unpacking always
                                // has a target directory.
                                if (!folder.exists()) {
                                    folder.mkdirs()
                                }

                                // Downloaded file extracted to files dir to its folder
                                unzipper.unpackZip(cacheFolder, tempFile, "${context?.filesDir}/$folderName/")

                                // Delete the temporary archive
                                val tempArchive = File(cacheFolder + tempFile)
                                if (tempArchive.exists()) {
                                    tempArchive.delete()
                                }

                                // Read counter.dat files containing records count of the databases
                                var dddataVersion = 0
                                // A missing or non-numeric delta counter leaves dddataVersion at 0
                                // and is reported to Crashlytics, so the total falls back to the
                                // main count alone.
                                try {
                                    dddataVersion =
                                        File("$filesFolder/dddata/counter.dat").readText().toInt()
                                } catch (ex: Exception) {
                                    FirebaseCrashlytics.getInstance().recordException(ex)
                                }

                                // Stays 0 if the main database counter can't be read
                                var version = 0
                                // The stored size is the sum of both counters, for example 120000
                                // in zzdata plus 350 in dddata gives 120350; if the main counter
                                // can't be read, the sum stays 0 even when the delta counter was
                                // read.
                                try {
                                    version =
                                        File("$filesFolder/zzdata/counter.dat").readText().toInt() + dddataVersion
                                } catch (ex: Exception) {
                                    FirebaseCrashlytics.getInstance().recordException(ex)
                                }

                                // A zero total clears the saved version, so later checks see no
                                // database version.
                                if(version == 0){
                                    val writer = UpdateChecker(context, 0)
                                    writer.saveVersion("")
                                }

                                // The flag is cleared before the preferences are written, so a new
                                // run may start while this one is still saving.
                                UpdateState.isUpdating = false

                                // Save update data
                                val prefs = applicationContext.getSharedPreferences("Main", Context.MODE_PRIVATE)
                                val editor = prefs?.edit()
                                editor?.putInt("dbSize", version)
                                val dateFormat = getString(R.string.dateTimeFormat)
                                editor?.putString(
                                    "dbUpdateDate",
                                    SimpleDateFormat(dateFormat, Locale.getDefault()).format(Date())
                                )
                                // apply writes the preferences in the background without blocking
                                // this coroutine.
                                editor?.apply()

                                // Only full updates move the last-check time, stored in seconds;
                                // delta runs leave it unchanged.
                                if (isMainUpdate)
                                    updateChecker.updateLastCheck(System.currentTimeMillis() / 1000)

                                Log.d("Callfilter", "DB update complete!")
                                // Passing false ends the job without a reschedule.
                                jobFinished(params, false)
                            }
                        }

                        override fun onError(error: Error?) {
                            // The download failed: drop the partial archive, allow the next update
                            // to run and ask to retry the job
                            FirebaseCrashlytics.getInstance().log("Database download failed: $url")
                            File(cacheFolder + tempFile).delete()
                            UpdateState.isUpdating = false
                            jobFinished(params, true)
                        }
                    })
            }
        }
        return true
    }
}
