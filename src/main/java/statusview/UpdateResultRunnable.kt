package statusview

import android.content.Context
import android.widget.Button
import android.widget.TextView
import app.callfilter.UpdateChecker
import callfilter.app.R
import callfilter.app.ui.status.StatusFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Finishes a manual update on the UI thread: records the size and date in "Main" and the version and
 * main-update time as AutoUpdateService does, shows the count and re-enables the refresh button.
 */
class UpdateResultRunnable(
    private val dbSize: Ref.IntRef,
    private val fragment: StatusFragment,
    private val isMain: Boolean,
    private val checker: UpdateChecker
) : Runnable {
    override fun run() {
        val count = dbSize.element
        // A zero count stores an empty version first, before the checks below, even when the
        // fragment is gone.
        if (count == 0) checker.saveVersion("")
        // A fragment detached from its activity gets no size, date or check time recorded.
        val ctx = fragment.activity?.applicationContext ?: return
        ctx.getSharedPreferences("Main", Context.MODE_PRIVATE).edit()
            .putInt("dbSize", count)
            .putString("dbUpdateDate", SimpleDateFormat(ctx.getString(R.string.dateTimeFormat), Locale.getDefault()).format(Date()))
            .apply()
        // Only a main update moves the last-check time, given in seconds.
        if (isMain) checker.updateLastCheck(System.currentTimeMillis() / 1000)
        // Without a view the preferences are still saved but no UI is touched.
        val view = fragment.view ?: return
        // A count of 0 keeps the error text the download step has shown.
        if (count > 0) view.findViewById<TextView>(R.id.textUpdateStatus).text = ctx.getString(R.string.sStatusUpdated, count)
        fragment.updateCounters()
        // Refresh is re-enabled whatever the count, including 0.
        view.findViewById<Button>(R.id.buttonRefresh).isEnabled = true
        view.findViewById<Button>(R.id.buttonRefresh).isClickable = true
    }
}
