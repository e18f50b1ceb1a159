/*
 * Routes clicks from many screens through one shared listener. The integer case chosen at
 * construction picks a branch, and that branch casts the untyped target to the screen it expects,
 * so a mismatched pair fails with a ClassCastException only when the click arrives. Most cases
 * start an activity, request a permission or return a result. Case 3 disables security for a fixed
 * period, and case 4 records agreement and finishes. Any other case treats the target as the
 * status fragment, replaces the periodic auto-update job and starts a manual database download in
 * a coroutine, using the shared UpdateState.isUpdating flag to refuse a second concurrent run.
 */
package app.callfilter.listeners

import android.Manifest
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import callfilter.app.AskActivity
import callfilter.app.BackupActivity
import callfilter.app.DbUpdateSetActivity
import callfilter.app.DisableSecurityActivity
import callfilter.app.HelpDefaultApp79
import callfilter.app.HelpUsActivity
import callfilter.app.PassiveModeActivity
import callfilter.app.R
import callfilter.app.addReview_positive
import callfilter.app.addReview_question
import callfilter.app.services.AutoUpdateService
import callfilter.app.ui.status.StatusFragment
import callfilter.app.ui.status.DownloadCoroutine
import java.util.Locale
import app.callfilter.ServiceSettings
import app.callfilter.UpdateChecker
import app.callfilter.UpdateState
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * caseId fixes the runtime type that target must have; nothing checks the pairing until onClick
 * runs.
 */
class MainClickListener(private val target: Any, private val caseId: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (caseId) {
            0 -> {
                val activity = target as AskActivity
                // Passes a newly constructed addReview_positive instance to AskActivity's helper;
                // what is done with it is decided there.
                activity.openActivityWithPhone(addReview_positive())
            }
            1 -> {
                val activity = target as BackupActivity
                val pickFileIntent = Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT)
                activity.startActivityForResult(
                    Intent.createChooser(pickFileIntent, activity.getString(R.string.textOpenBackupFileTitle)),
                    766
                )
            }
            2 -> {
                val context = target as DbUpdateSetActivity
                val sp = context.getSharedPreferences("Security", AppCompatActivity.MODE_PRIVATE)
                // A missing Security preference or key leaves deviceKey empty, so the page still
                // opens with an empty app_id value.
                var deviceKey = ""
                if (sp != null) deviceKey = sp.getString("key", "") ?: ""
                val subscribeIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://phonebook.example/store/ru?app_id=$deviceKey"))
                // Starts the browser from the clicked view's context, so this branch requires a
                // non-null view.
                v!!.context.startActivity(subscribeIntent)
            }
            3 -> {
                val activity = target as DisableSecurityActivity
                // 8 × 60 × 60 × 1000 = 28,800,000, which is eight hours in milliseconds.
                activity.disableSecurityFor(8 * 60 * 60 * 1000L)
            }
            4 -> {
                val activity = target as HelpDefaultApp79
                val prefs = activity.getSharedPreferences(
                    "agreement",
                    AppCompatActivity.MODE_PRIVATE
                )
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the agreement is readable as soon as the caller regains control.
                val editor = prefs?.edit()
                editor?.putBoolean("isAgreed", true)
                editor?.apply()

                val resultIntent = Intent()
                resultIntent.putExtra("result", "ok")
                // The caller receives RESULT_OK with the extra result=ok; setResult must come
                // before finish for the result to be delivered.
                activity.setResult(AppCompatActivity.RESULT_OK, resultIntent)

                activity.finish()
            }
            5 -> {
                val activity = target as HelpUsActivity
                val uri = Uri.parse("market://details?id=callfilter.app")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // NO_HISTORY drops the store screen from the back stack once it is left, and
                // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own rather than on top
                // of this one.
                goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                // The market: scheme is tried first; if no installed app handles it,
                // ActivityNotFoundException falls back to the same listing opened over https in a
                // browser.
                try {
                    activity.startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=callfilter.app")
                        )
                    )
                }
            }
            6 -> {
                val activity = target as PassiveModeActivity
                // Overlay permission cannot be granted through a runtime dialog, so the system
                // settings screen is opened and its result returns under request code 68.
                // Assigning activity.intent means later reads of the activity's intent see this
                // settings intent.
                if (!Settings.canDrawOverlays(activity)) {
                    activity.intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.packageName)
                    )
                    activity.startActivityForResult(
                        activity.intent,
                        68
                    )
                }

                // READ_PHONE_STATE is a runtime permission; the grant arrives later in the
                // activity's permission callback under request code 67, after this method has
                // returned.
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_PHONE_STATE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (activity.shouldShowRequestPermissionRationale(
                            Manifest.permission.READ_PHONE_STATE
                        )
                    ) {
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(Manifest.permission.READ_PHONE_STATE),
                            67
                        )
                    } else {
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(Manifest.permission.READ_PHONE_STATE),
                            67
                        )
                    }
                }

                if (Settings.canDrawOverlays(activity)) {
                    ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_PHONE_STATE
                    )
                }

                // Runs immediately, before the settings screen or the permission dialog returns,
                // so it reflects the permission state as it is at the moment of the click.
                activity.updatePermissionWarning()

            }
            7 -> {
                val activity = target as addReview_positive
                activity.openFinalReview(3)
            }
            8 -> {
                val activity = target as addReview_question
                // The phone extra is forwarded unchanged; if the question screen was started
                // without one, the positive screen also receives null.
                val callerPhone = activity.intent.getStringExtra("phone")
                val intent = Intent(activity, addReview_positive::class.java)
                intent.putExtra("phone", callerPhone)
                activity.startActivity(intent)
            }
            else -> {
                // Every caseId outside 0 to 8 lands here, including negative values.
                val f = target as StatusFragment

                val sp = f.context?.getSharedPreferences(
                    "Settings",
                    AppCompatActivity.MODE_PRIVATE
                )

                // The updateTime setting in hours becomes a millisecond period. The default 24
                // gives 24 × 3,600,000 = 86,400,000 ms, and a missing preferences file also falls
                // back to 24.
                val updatePeriod =
                    (sp?.getInt("updateTime", 24) ?: 24) * 60 * 60 * 1000L

                (f.requireActivity()
                    .getSystemService(AppCompatActivity.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(
                    89
                )
                // Job 89 is cancelled and then scheduled again under the same id, so each click
                // replaces the periodic auto-update job instead of adding a second one, and the
                // period restarts from this click.
                val scheduler = (f.requireActivity()
                    .getSystemService(AppCompatActivity.JOB_SCHEDULER_SERVICE) as JobScheduler)
                val componentService =
                    ComponentName(f.requireActivity(), AutoUpdateService::class.java)
                val schedulerBuilder = JobInfo.Builder(89, componentService)
                schedulerBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                schedulerBuilder.setPeriodic(updatePeriod)
                // setEstimatedNetworkBytes exists only from API 28 and setRequiresBatteryNotLow
                // only from API 26, which is why both calls have version checks.
                if (Build.VERSION.SDK_INT >= 28) schedulerBuilder.setEstimatedNetworkBytes(
                    2409600L,
                    1L
                )
                // A persisted job survives reboots; JobScheduler accepts it only if the app holds
                // RECEIVE_BOOT_COMPLETED.
                schedulerBuilder.setPersisted(true)
                if (Build.VERSION.SDK_INT >= 26) schedulerBuilder.setRequiresBatteryNotLow(true)
                scheduler.schedule(schedulerBuilder.build())


                // The refresh button is disabled before the isUpdating check so a second tap
                // cannot start another run; the !! requires the fragment's view to exist at click
                // time.
                f.view?.findViewById<Button>(R.id.buttonRefresh)!!.isEnabled = false
                f.view?.findViewById<Button>(R.id.buttonRefresh)!!.isClickable = false

                // If a run is already in progress, only the status text changes and the button is
                // re-enabled; the job rescheduled above stays in place.
                if (UpdateState.isUpdating) {
                    f.view?.findViewById<TextView>(R.id.textUpdateStatus)?.text =
                        f.getString(R.string.sStatusAlreadyUpdating)
                    f.view?.findViewById<Button>(R.id.buttonRefresh)?.isEnabled = true
                    f.view?.findViewById<Button>(R.id.buttonRefresh)?.isClickable = true
                } else {
                    // The flag is set before any network work so taps during this run take the
                    // branch above; nothing in this method clears it again.
                    UpdateState.isUpdating = true

                    val updateChecker = UpdateChecker(f.requireActivity(), 1)
                    // The result picks the full archive or the delta archive and its save name,
                    // and is also passed to DownloadCoroutine together with the checker.
                    val mainUpdate = updateChecker.checkMainUpdate()

                    val downloadPath: String
                    val saveName: String
                    if (mainUpdate) {
                        Log.d("Callfilter", "Running main update")
                        downloadPath = "https://api.phonebook.example:61980/iidata780.zip"
                        saveName = "zzdata"
                    } else {
                        Log.d("Callfilter", "Running delta update")
                        downloadPath = "https://api.phonebook.example:61980/dddata.zip"
                        saveName = "dddata"
                    }
                    // A random suffix from 0 to 10000 inclusive names the temporary download, for
                    // example tempData4271, so two runs seldom reuse a name.
                    val saveTo = "tempData${(0..10000).random()}"
                    // With a null context, toString() yields the text "null" for these paths,
                    // which is why the download starts only in the else branch below.
                    val unzipPath = f.context?.cacheDir.toString() + "/"
                    val outUnzipPath = f.context?.filesDir.toString()
                    val replacePath = f.context?.filesDir
                    if (f.context == null) {
                        f.view?.findViewById<TextView>(R.id.textUpdateStatus)?.text =
                            f.getString(R.string.sStatusAlreadyUpdating)
                        f.view?.findViewById<Button>(R.id.buttonRefresh)?.isEnabled = true
                        f.view?.findViewById<Button>(R.id.buttonRefresh)?.isClickable = true
                    } else {
                        val updateNotifier = ServiceSettings(f.requireActivity())
                        // Only subscribed users trigger a server check; a missing token or order
                        // is sent as an empty string.
                        if (f.requireActivity().getSharedPreferences(
                                "Settings",
                                AppCompatActivity.MODE_PRIVATE
                            )
                                .getBoolean("isSubscribed", false)
                        ) {
                            val sp = f.requireActivity().getSharedPreferences(
                                "Settings",
                                AppCompatActivity.MODE_PRIVATE
                            )
                            updateNotifier.checkServer(
                                sp.getString("token", "") ?: "",
                                sp.getString("order", "") ?: "",
                                1
                            )
                        }
                        f.view?.findViewById<TextView>(R.id.textUpdateStatus)?.text =
                            f.getString(R.string.sStatusConecting)
                        // Strings are resolved here on the main thread while the fragment is
                        // attached, and reach the coroutine as plain text.
                        val loadingText = f.getString(R.string.sAutoUpdateLoading)
                        val ofText = f.getString(R.string.sAutoUpdateOf)
                        val kbytesText = f.getString(R.string.sAutoUpdateKbytes)
                        // Builds a language-country tag from the default locale, for example
                        // en-US.
                        val locale = Locale.getDefault().language + "-" + Locale.getDefault().country ?: "nn"
                        var deviceKey = ""
                        val securityPrefs = f.requireActivity().getSharedPreferences(
                            "Security",
                            AppCompatActivity.MODE_PRIVATE
                        )
                        if (securityPrefs != null) deviceKey = securityPrefs.getString("key", "") ?: ""
                        // The device key and locale are joined with a double dash; an empty key
                        // with en-US gives --en-US.
                        val clientId = "$deviceKey--$locale"
                        // GlobalScope ties the download to the process rather than to the
                        // fragment's lifecycle, and the fragment itself is handed to the
                        // coroutine.
                        GlobalScope.launch {
                            DownloadCoroutine(
                                downloadPath,
                                unzipPath,
                                saveTo,
                                1044,
                                clientId,
                                loadingText,
                                ofText,
                                kbytesText,
                                f,
                                replacePath!!,
                                saveName,
                                outUnzipPath,
                                mainUpdate,
                                updateChecker
                            )
                                .invoke()
                        }
                    }
                }
            }
        }
    }
}
