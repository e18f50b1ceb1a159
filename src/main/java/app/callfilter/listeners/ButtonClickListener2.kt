/*
 * Handles clicks for many screens through one View.OnClickListener: the action number given to the
 * constructor picks a branch in onClick, and host is cast to the screen type that branch expects.
 * The branches add a blocked number, pack settings and databases into a zip and share it, store a
 * coin order id, schedule a review upload and record the review locally, or open help pages and
 * other screens. No state is kept between clicks except the two constructor values. Each branch
 * reads what it needs from its host's intent, views or preferences.
 */
package app.callfilter.listeners

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.PersistableBundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.navigation.fragment.NavHostFragment
import callfilter.app.AskActivity
import callfilter.app.BackupActivity
import callfilter.app.CoinActivity
import callfilter.app.DisableSecurityActivity
import callfilter.app.First5Fragment
import callfilter.app.HelpDefaultApp10
import callfilter.app.HelpDefaultApp79
import callfilter.app.HelpPrivacy
import callfilter.app.PassiveModeActivity
import callfilter.app.R
import callfilter.app.addReview_final
import callfilter.app.addReview_negative
import callfilter.app.addReview_positive
import callfilter.app.addReview_question
import callfilter.app.services.SendReviewService
import callfilter.app.ui.status.StatusFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.db.BlockListHelper
import app.db.CallDatabase
import app.db.CallsCacheHelper
import app.db.ListItem
import app.callfilter.ServiceSettings
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * host is untyped on purpose, so each branch casts it. Pairing an action with the wrong host type
 * throws ClassCastException at click time, not at construction.
 */
class ButtonClickListener2(val host: Any, val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                val activity = host as AskActivity
                val helper = BlockListHelper(activity.applicationContext)
                // A missing "phone" extra is not rejected; an empty string is added to the block
                // list instead.
                val phone = activity.intent?.getStringExtra("phone") ?: ""
                val item = ListItem(phone, 2, "")
                helper.addBlockEntry(item, activity.applicationContext)
                Toast.makeText(activity.applicationContext, activity.getString(R.string.sAskAddedBwToast), Toast.LENGTH_SHORT).show()
                // The screen closes only after the entry is written and the toast is queued.
                activity.finish()
            }
            1 -> {
                val activity = host as BackupActivity
                // Databases are initialised before any export, because backupDatabase below reads
                // them.
                activity.initDatabases()
                val base = activity.getExternalFilesDir(Environment.getDataDirectory().absolutePath)?.absolutePath
                val tempPath = "${activity.cacheDir}/backup"
                val backupDir = File(tempPath)
                // mkdir creates only the last directory level, which is enough here because
                // cacheDir already exists.
                if (!backupDir.exists()) backupDir.mkdir()
                val currentBackupFileFull = "$base/CallFilter_backup.gzz"
                // The previous archive is removed first, so a later isValidBackup check cannot
                // pass on a stale file.
                activity.deleteRecursively(File(currentBackupFileFull))
                activity.appendStatus(activity.getString(R.string.messageSaveSettings))
                // Each preference group goes to its own file in the temp directory. The six paths
                // listed below must match these names and the two database exports exactly.
                activity.backupPreferences(File("$tempPath/", "Settings.zbf"), "Settings")
                activity.backupPreferences(File("$tempPath/", "Aa.zbf"), "agreement")
                activity.backupPreferences(File("$tempPath/", "Ma.zbf"), "Main")
                activity.backupPreferences(File("$tempPath/", "Se.zbf"), "Security")
                activity.appendStatus(activity.getString(R.string.messageSavingDatabases))
                activity.backupDatabase("bwDB", "$tempPath/")
                activity.backupDatabase("RecentCalls", "$tempPath/")
                activity.appendStatus(activity.getString(R.string.messagePackingFile))
                val files = arrayOf(
                    "$tempPath/Settings.zbf",
                    "$tempPath/Aa.zbf",
                    "$tempPath/Ma.zbf",
                    "$tempPath/Se.zbf",
                    "$tempPath/bwDB",
                    "$tempPath/RecentCalls"
                )
                // The archive path is the same as currentBackupFileFull, so the zip replaces the
                // file deleted above.
                val zipFileName = "$base/CallFilter_backup.gzz"
                var out: ZipOutputStream? = null
                var origin: BufferedInputStream? = null
                try {
                    val bufferSize = 2048
                    var count: Int
                    val zipFile = zipFileName
                    val filesList: Array<String> = files

                    val dest = FileOutputStream(zipFile)
                    out = ZipOutputStream(BufferedOutputStream(dest))
                    val data = ByteArray(bufferSize)

                    for (element in filesList) {
                        Log.v("Compress", "Adding: $element")
                        val fi = FileInputStream(element)
                        origin = BufferedInputStream(fi, bufferSize)
                        // The entry name keeps only the text after the last slash. For example,
                        // "$tempPath/bwDB" is stored as "bwDB".
                        val entry = ZipEntry(element.substring(element.lastIndexOf("/") + 1)) // Name of the file in the archive
                        out.putNextEntry(entry)
                        // read returns -1 at end of file. Each chunk of up to 2048 bytes is
                        // written with its real count, so the last partial chunk is not padded.
                        while (origin.read(data, 0, bufferSize).also { count = it } != -1) {
                            out.write(data, 0, count)
                        }
                        origin.close()
                    }

                    out.close()
                } catch (ex: Exception) {
                    // A missing input file or an I/O error is only reported to Crashlytics. The
                    // flow goes on, and isValidBackup below decides whether success or failure is
                    // shown.
                    FirebaseCrashlytics.getInstance().recordException(ex)
                } finally {
                    origin?.close()
                    out?.close()
                }

                // The temp copies are deleted whether or not zipping succeeded; only the archive
                // in external files stays.
                activity.deleteRecursively(File(tempPath))
                val status: String
                if (activity.isValidBackup(base + "/CallFilter_backup.gzz")) {
                    status = activity.getString(R.string.messageBackupCreated)
                    Toast.makeText(activity, activity.getString(R.string.messageBackupCreated), Toast.LENGTH_SHORT).show()
                    activity.appendStatus(activity.getString(R.string.messageOpenSharingDialog))
                } else {
                    status = activity.getString(R.string.messageBackupFailed)
                }
                activity.appendStatus(status)
                // The path is built again with "/" as the fallback directory. Sharing is offered
                // whenever the file exists, even after a failed validity check.
                val path = "${activity.getExternalFilesDir(Environment.getDataDirectory().absolutePath)?.absolutePath ?: "/"}/CallFilter_backup.gzz"
                val file: File = File(path)
                if (file.exists()) {
                    // The authority is the package name plus ".provider", so it must match the
                    // FileProvider declared for this app. Otherwise getUriForFile throws.
                    val contentUri = FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".provider", file)

                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "application/zip"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    // The read grant lets the chosen receiving app open the content URI without
                    // storage permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)


                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.textBackupSharingSubject))
                    shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.textBackupSharingText))
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.textBackupSharingTitle)))
                }
            }

            2 -> {
                val activity = host as CoinActivity
                val orderText = activity.findViewById<EditText>(R.id.editTextTextPersonName).text.toString()

                // Requiring more than 22 characters keeps the substring calls below, which read up
                // to index 18, from throwing. Input longer than 22 characters that fails the
                // pattern changes nothing on screen.
                if (orderText.length > 22) {
                    val num0 = orderText.substring(0,4)
                    val num1 = orderText.substring(8,9)
                    val num2 = orderText.substring(13,14)
                    val num3 = orderText.substring(18,19)
                    // Order id must start with "GPA." and have dashes at positions 8, 13 and 18
                    if (num0 == "GPA." && num1 == num2 && num2 == num3 && num3 == "-") {
                        Log.d("Callfilter", "Test: " + num0 + " " + num1 + " " + num2 + " " + num3)
                        val context = activity.applicationContext
                        val settings = ServiceSettings(context)
                        // Subscription flags are saved before checkServer is called, so the local
                        // state holds even if that call does nothing.
                        val editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)?.edit()
                        editor?.putBoolean("isSubscribed", true)
                        editor?.putString("token", "coin")
                        editor?.putString("coinOrder", orderText)
                        editor?.putString("order", orderText)
                        editor?.apply()
                        settings.checkServer("coin", orderText, 1)
                        activity.findViewById<TextView>(R.id.textView33).text = activity.getString(R.string.coin_id_enteres_and_saved)
                        Toast.makeText(activity.applicationContext, activity.getString(R.string.coin_id_enteres_and_saved), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    activity.findViewById<TextView>(R.id.textView33).text = activity.getString(R.string.coin_order_id_is_not_valid)
                    Toast.makeText(activity.applicationContext, activity.getString(R.string.coin_order_id_is_not_valid), Toast.LENGTH_SHORT).show()
                }

            }
            // The duration value is passed through unchanged; its meaning is set by
            // disableSecurityFor.
            3 -> (host as DisableSecurityActivity).disableSecurityFor(10800000L)
            4 -> NavHostFragment.findNavController(host as First5Fragment).navigate(R.id.action_First5Fragment_to_Second4Fragment, null, null)
            5 -> {
                val activity = host as HelpDefaultApp79
                val uri = Uri.parse(activity.getString(R.string.sHelpPrivacyUrl))
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            6 -> {
                val activity = host as HelpPrivacy
                activity.startActivity(
                    if (Build.VERSION.SDK_INT < 29) Intent(activity, HelpDefaultApp79::class.java)
                    else Intent(activity, HelpDefaultApp10::class.java)
                )
                activity.finish()
            }
            7 -> {
                val activity = host as PassiveModeActivity
                val uri = Uri.parse(activity.getString(R.string.db_help_link))
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            8 -> {
                val activity = host as addReview_final
                val bundle = PersistableBundle()
                // Missing extras fall back to "0" for phone and "1" for type and category, so the
                // job always receives strings.
                val phone = activity.intent.getStringExtra("phone") ?: "0"
                val type = activity.intent.getStringExtra("type") ?: "1"
                val category = activity.intent.getStringExtra("category") ?: "1"
                // who is "1" when the switch is on and "2" when it is off. It feeds both the
                // upload bundle and typeData.
                val who = if (activity.findViewById<SwitchMaterial>(R.id.switchIsHuman).isChecked) "1" else "2"
                bundle.putString("phone", phone)
                bundle.putString("category", category)
                bundle.putString("type", type)
                bundle.putString("who", who)
                bundle.putString("text", activity.findViewById<EditText>(R.id.editText).text.toString())
                val scheduler = activity.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                val componentName = ComponentName(activity.packageName, SendReviewService::class.java.name)
                // The job runs only with a network connection and stays scheduled across reboots.
                // A failed run retries with an exponential backoff that starts at 1800000 ms (30
                // minutes). Scheduling again with ID 1133 replaces any job still pending under
                // that ID.
                scheduler.schedule(
                    JobInfo.Builder(1133, componentName)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setExtras(bundle)
                        .setBackoffCriteria(1800000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                        .setPersisted(true)
                        .build()
                )
                // The toast confirms scheduling only; the upload itself happens later in
                // SendReviewService.
                Toast.makeText(activity, activity.getString(R.string.sAddRewiewSuccessToast), Toast.LENGTH_SHORT).show()
                val recentCalls = CallDatabase(activity)
                val callsCache = CallsCacheHelper(activity)
                // The four single-character parts are concatenated in order. For example, type
                // "1", who "2" and category "4" give "1241".
                val typeData = type + who + category + "1"

                // Update the stored type of this number in the recent calls list
                val company = ""
                val values = ContentValues()
                if (company != "") {
                    values.put("company", company)
                }
                values.put("type", type)
                values.put("type_data", typeData)
                // The update touches only existing rows for this phone. With no earlier call from
                // the number, zero rows change.
                recentCalls.writableDatabase.update("RecentCalls", values, "phone=?", arrayOf(phone))
                recentCalls.close()

                val db = callsCache.writableDatabase
                val cacheValues = ContentValues()
                cacheValues.put("phone", phone)
                // The timestamp is stored in seconds, not milliseconds.
                cacheValues.put("timestamp", System.currentTimeMillis() / 1000)
                cacheValues.put("date", "")
                cacheValues.put("company", "")
                cacheValues.put("type", type)
                cacheValues.put("type_data", typeData)
                db.insert("CallsCache", null, cacheValues)
                cacheValues.clear()
                db.close()
                // Pruning runs after the insert and the close, so the new row is in place before
                // old entries are trimmed.
                callsCache.deleteOldEntries()
                activity.finish()
            }
            // These two branches differ only in the value passed on; openFinalReview interprets
            // it.
            9 -> (host as addReview_negative).openFinalReview(4)
            10 -> (host as addReview_positive).openFinalReview(7)
            11 -> {
                val activity = host as addReview_question
                // The phone extra is forwarded as is, so a null here arrives as a missing value in
                // addReview_negative.
                val phone = activity.intent.getStringExtra("phone")
                val intent = Intent(activity, addReview_negative::class.java)
                intent.putExtra("phone", phone)
                activity.startActivity(intent)
            }
            else -> {
                // Every action outside 0 to 11 lands here, so any other number must be paired with
                // a StatusFragment host.
                val fragment = host as StatusFragment
                // fragment.context is read at click time, so the fragment is expected to be
                // attached when the button is pressed.
                val intent = if (Build.VERSION.SDK_INT < 29) {
                    Intent(fragment.context, HelpDefaultApp79::class.java)
                } else {
                    Intent(fragment.context, HelpDefaultApp10::class.java)
                }
                fragment.startActivity(intent)
            }
        }
    }
}
