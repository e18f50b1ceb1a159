/*
 * Fills the status screen. It shows whether the app is the default dialer (below Android Q) or
 * holds the call-screening role (Q and later). It shows a countdown while protection is
 * temporarily disabled, and it shows the blocked-call count, database size and last sync date,
 * read from SharedPreferences. Each time the view is created, it also writes the process-wide
 * downloader settings and initializes the download queue, then attaches the click listeners.
 * updateCounters reads only preferences and can be called again to refresh the counters.
 */
package callfilter.app.ui.status

import android.annotation.SuppressLint
import android.app.role.RoleManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.telecom.TelecomManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.callfilter.listeners.ActivityClickListener
import app.callfilter.listeners.ButtonClickListener2
import app.callfilter.listeners.MainClickListener
import app.callfilter.listeners.MultiActionClickListener
import downloader.DownloadQueue
import downloader.DownloaderSettings
import callfilter.app.R
import statusview.StatusViewModel
import proxy.ProxyConfig
import httpclient.DownloadHttpClientFactory

class StatusFragment : Fragment() {
    companion object {
        /**
         * Used as the default disable time, 0, which is always in the past, so a missing "disable"
         * setting hides the timer line.
         */
        private const val DEFAULT_FLAG = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val statusViewModel = ViewModelProvider(this).get(StatusViewModel::class.java)
        return inflater.inflate(R.layout.fragment_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Below Q, the default dialer package is compared with this app's package. From Q on,
        // RoleManager is asked about ROLE_CALL_SCREENING.
        val isRoleHeld: Boolean = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val telecomManager = activity?.applicationContext?.getSystemService(
                TelecomManager::class.java)
            (telecomManager?.defaultDialerPackage ?: false) == activity?.applicationContext?.packageName
        } else {
            // The non-null cast needs an attached activity and a role service, and it throws if
            // either is missing.
            val roleManager = activity?.applicationContext?.getSystemService(Context.ROLE_SERVICE) as RoleManager
            roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
        }
        // The two action buttons show only while the role is not held, and the status icon and
        // text switch to match.
        if (isRoleHeld) {
            requireView().findViewById<Button>(R.id.button21).visibility = View.INVISIBLE
            requireView().findViewById<Button>(R.id.button22).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.text_status).text = getString(R.string.sStatusSecOn)
            requireView().findViewById<ImageView>(R.id.imageStatus).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imageStatusDisable).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<Button>(R.id.button21).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.button22).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imageStatus).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.imageStatusDisable).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_status).text = getString(R.string.sStatusSecOff)
            requireView().findViewById<TextView>(R.id.text_status).setTextColor(Color.parseColor("#cf0000"))
        }
        // "disable" holds an epoch-millisecond time until which protection is off. disableTime is
        // null only when there is no context.
        val disableTime: Long? = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)?.getLong("disable", DEFAULT_FLAG.toLong())
        if (disableTime != null) {
            if (disableTime > System.currentTimeMillis()) {
                val remaining = disableTime - System.currentTimeMillis()
                // For example, 5,400,000 ms remaining gives 1 hour and 30 minutes. Hours wrap at
                // 24, so 25 hours remaining shows as 1.
                val mins = remaining / (1000 * 60) % 60
                val hours = remaining / (1000 * 60 * 60) % 24
                val timerText =
                    "${getString(R.string.sStatusSecDisabledTimer)} $hours ${getString(R.string.sStatusHours)} $mins ${getString(R.string.sStatusMins)}"
                requireView().findViewById<TextView>(R.id.textView12).text = timerText
                requireView().findViewById<TextView>(R.id.textView12).setTextColor(Color.RED)
            } else {
                requireView().findViewById<TextView>(R.id.textView12).visibility = View.GONE
            }
        }
        // Fills the counters before the downloader setup and listeners below.
        updateCounters()

        // Configure the shared downloader before any request is queued
        context.let {
            val httpClient = DownloadHttpClientFactory()
            // The settings are written to a shared instance, so each view creation overwrites them
            // for all later downloads.
            val config: DownloaderSettings = DownloaderSettings.instance
            config.readTimeout = 20000
            config.connectTimeout = 20000
            config.databaseName = "PRDownloader"
            config.httpClient = httpClient
            config.proxyConfig = ProxyConfig()
            // Initialized after the settings are written, so the queue starts with these timeouts,
            // database name, HTTP client and proxy setting.
            DownloadQueue.initialize()
        }

        requireView().findViewById<Button>(R.id.button21).setOnClickListener(ActivityClickListener(this, 8))
        requireView().findViewById<ImageButton>(R.id.imageButton2).setOnClickListener(MultiActionClickListener(this, 7))
        requireView().findViewById<Button>(R.id.button22).setOnClickListener(ButtonClickListener2(this, 12))
        requireView().findViewById<Button>(R.id.buttonRefresh).setOnClickListener(MainClickListener(this, 9))
    }

    @SuppressLint("SetTextI18n")
    fun updateCounters(){
        val confData: SharedPreferences? = activity?.applicationContext?.getSharedPreferences("Main", Context.MODE_PRIVATE)
        val counterBlockedNums = "${getString(R.string.callsBlocked)} ${confData?.getInt("blockCounter",0) ?: 0}"
        view?.findViewById<TextView>(R.id.blockedNums)?.text = counterBlockedNums
        val dbSize = confData?.getInt("dbSize",0) ?: 0
        val stringDbSize = "${getString(R.string.dbSize)} $dbSize"
        view?.findViewById<TextView>(R.id.dbSize)?.text = stringDbSize
        // textView13 turns red when the database is empty and is hidden otherwise. Nothing in this
        // method makes it visible again.
        if (dbSize == 0 ){
            // requireView throws when the fragment has no view, unlike the view?. calls around it.
            requireView().findViewById<TextView>(R.id.textView13).setTextColor(Color.RED)
        } else {
            requireView().findViewById<TextView>(R.id.textView13).visibility = View.GONE
        }
        // The date is stored as a string, and "0" is shown when none has been saved.
        val lastUpdateText = "${getString(R.string.lastSync)} ${confData?.getString("dbUpdateDate","0") ?: 0}"
        view?.findViewById<TextView>(R.id.lastUpdate)?.text = lastUpdateText.toString()
    }
}
