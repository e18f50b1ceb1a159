/*
 * Lets the user choose how often the database is updated in the background, and shows or hides the
 * supporter views. The spinner maps positions 0–8 to 1, 2, 3, 4, 6, 8, 12, 24 and 48 hours.
 * Positions below 7 are accepted only when "isSubscribed" is set in the "Settings" preferences;
 * otherwise the spinner is reset to the 24-hour entry. setUpdateInterval stores the hours under
 * "updateTime" and, when the value changes, reschedules the periodic AutoUpdateService job with id
 * 89. onCreate and onResume both start the billing connection while its state is 0, then refresh
 * the supporter views.
 */
package callfilter.app

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callfilter.app.services.AutoUpdateService
import app.callfilter.BillingManager as BillingHelper
import app.callfilter.listeners.ActivityClickListener
import app.callfilter.listeners.MainClickListener
import app.callfilter.listeners.MultiActionClickListener
import app.callfilter.listeners.MultiClickListener
import app.callfilter.listeners.VerificationLongClickListener
import app.callfilter.refresh.RefreshListener
import java.util.Locale

class DbUpdateSetActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_db_update_set)
        setSupportActionBar(findViewById(R.id.toolbar))
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        delegate.setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val spinner = findViewById<Spinner>(R.id.spinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long) {
                // The subscription flag is read on every selection, so a change in the preferences
                // takes effect without recreating the activity.
                val sharedPref = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                val isSubscribed = sharedPref?.getBoolean("isSubscribed", false)?:false
                // Intervals shorter than a day are for subscribers only
                if (position < 7) {
                    if (isSubscribed)
                        setUpdateInterval(this@DbUpdateSetActivity, position)
                    else {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.db_toast_only_sponsors_error),
                            Toast.LENGTH_SHORT
                        ).show()
                        // Position 7 is the 24-hour entry; selecting it calls this listener again
                        // with 7, which takes the else branch and stores 24 hours.
                        findViewById<Spinner>(R.id.spinner).setSelection(7)
                    }
                } else {
                    setUpdateInterval(this@DbUpdateSetActivity, position)
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        val sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val updateTime = sharedPref?.getInt("updateTime", 24)?:24
        // Reverses the table in setUpdateInterval; a stored value that is not in the table, such
        // as 5, shows as position 7 (24 hours).
        val positionTime = when (updateTime) {
            1 -> 0
            2 -> 1
            3 -> 2
            4 -> 3
            6 -> 4
            8 -> 5
            12 -> 6
            48 -> 8
            else -> 7
        }
        // The listener is already set, so this selection also reaches onItemSelected. For example,
        // a stored 2 (position 1) without a subscription shows the toast and falls back to 24
        // hours.
        spinner.setSelection(positionTime)

        val swipeLayer = findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        swipeLayer.setOnRefreshListener(RefreshListener(this, 2))

        findViewById<TextView>(R.id.help).setOnClickListener(ActivityClickListener(this, 2))
        findViewById<Button>(R.id.button44).setOnClickListener(MultiActionClickListener(this, 1))

        val billingManager = BillingHelper.getInstance(this)
        // The connection is started only while connectionState is 0; any other state leaves the
        // manager as it is.
        if (billingManager.connectionState == 0)
            billingManager.startConnection(applicationContext)
        refreshSubscriptionViews()
        findViewById<TextView>(R.id.textView27).setOnLongClickListener(VerificationLongClickListener(this))

        findViewById<Button>(R.id.buttonGoToRuSite).setOnClickListener(MainClickListener(this, 2))
        findViewById<Button>(R.id.button43).setOnClickListener(MultiClickListener(billingManager, this, 1))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        val billingManager = BillingHelper.getInstance(this)
        if (billingManager.connectionState == 0)
            billingManager.startConnection(applicationContext)
        refreshSubscriptionViews()
    }

    fun showSupporterViews() {
        findViewById<TextView>(R.id.textView25).visibility = View.VISIBLE
        findViewById<Button>(R.id.button43).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textView28).visibility = View.VISIBLE
        findViewById<Button>(R.id.button44).visibility = View.VISIBLE
    }

    /**
     * Hides the supporter views for subscribers and shows them otherwise. The RU-only text and
     * site button follow the same rule, but only when the device language is "ru"; on other
     * languages they keep the visibility set by the layout.
     */
    fun refreshSubscriptionViews() {
        val sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE)
        if (sharedPref?.getBoolean("isSubscribed", false)?:false) {
            hideSupporterViews()
            if (Locale.getDefault().language == "ru") {
                findViewById<TextView>(R.id.textForRUOnly).visibility = View.GONE
                findViewById<Button>(R.id.buttonGoToRuSite).visibility = View.GONE
            }
        } else {
            showSupporterViews()
            if (Locale.getDefault().language == "ru") {
                findViewById<TextView>(R.id.textForRUOnly).visibility = View.VISIBLE
                findViewById<Button>(R.id.buttonGoToRuSite).visibility = View.VISIBLE
            }
        }
    }

    fun hideSupporterViews() {
        findViewById<TextView>(R.id.textView25).visibility = View.GONE
        findViewById<Button>(R.id.button43).visibility = View.GONE
        findViewById<TextView>(R.id.textView28).visibility = View.GONE
        findViewById<Button>(R.id.button44).visibility = View.GONE
    }

    companion object {
        const val ZERO: Int = 0

        /**
         * Example: position 4 gives 6 hours, a period of 6 × 60 × 60 × 1000 = 21,600,000 ms.
         * Position 7 and any position outside 0–8 give 24 hours. The value is written even when
         * unchanged, but the job is rebuilt only when it differs from the stored one.
         */
        fun setUpdateInterval(activity: DbUpdateSetActivity, position: Int) {
            // Spinner position to interval in hours
            val updateTime = when (position) {
                0 -> 1
                1 -> 2
                2 -> 3
                3 -> 4
                4 -> 6
                5 -> 8
                6 -> 12
                8 -> 48
                else -> 24
            }
            val sharedPref = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE)

            val sharedEditor = sharedPref?.edit()
            // Read before the new value is put, so the comparison below sees the previous
            // interval; a missing key counts as 24.
            var oldTime: Int = sharedPref?.getInt("updateTime", 24)?:24
            sharedEditor?.putInt("updateTime", updateTime)
            sharedEditor?.apply()
            if (oldTime != updateTime) {
                (activity.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(89)
                val autoUpdateJob = JobInfo.Builder(89, ComponentName(activity, AutoUpdateService::class.java))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic((updateTime * 60 * 60 * 1000).toLong())

                // setEstimatedNetworkBytes exists only from API 28 and setRequiresBatteryNotLow
                // only from API 26, hence the version checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    autoUpdateJob.setEstimatedNetworkBytes(2409600L, 1L)
                }
                // A persisted job survives a device reboot; JobScheduler requires the
                // RECEIVE_BOOT_COMPLETED permission for this.
                autoUpdateJob.setPersisted(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    autoUpdateJob.setRequiresBatteryNotLow(true)
                }
                (activity.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(autoUpdateJob.build())
                // The confirmation toast appears only when the interval actually changed and the
                // job was rescheduled.
                Toast.makeText(activity.applicationContext, activity.getString(R.string.sBwSavedToast), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
