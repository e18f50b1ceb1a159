package app.callfilter.refresh

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callfilter.app.CoinActivity
import callfilter.app.DbUpdateSetActivity
import callfilter.app.R

/** Pull to refresh, by kind: 1 shows the saved coin order again, 2 the subscription views; then stops the spinner. */
class RefreshListener(private val activity: Any, private val kind: Int) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        // Any kind other than 1 is taken as DbUpdateSetActivity.
        if (kind == 1) (activity as CoinActivity).showSavedCoin()
        else (activity as DbUpdateSetActivity).refreshSubscriptionViews()
        (activity as android.app.Activity).findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
    }
}
