/*
 * Refreshes the recent-calls list on a swipe. It queries the database with the current value of
 * the shared mode Ref, installs a new RecentCallsAdapter, stops the refresh spinner and then
 * updates the fragment's empty state. Each view lookup uses !!, so it throws if the fragment has
 * no view.
 */
package app.recent.ui

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.db.CallDatabase
import callfilter.app.MainActivity
import callfilter.app.R
import callfilter.app.ui.recent.RecentFragment
import kotlin.jvm.internal.Ref

class RecentRefreshListener(
    val fragment: RecentFragment,
    val recentBase: CallDatabase,
    val mode: Ref.IntRef
) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {

        fragment.view?.findViewById<RecyclerView>(R.id.recentList)!!
            .adapter = RecentCallsAdapter(recentBase.getRecentCalls(mode.element), fragment.activity as MainActivity)

        fragment.view?.findViewById<RecyclerView>(R.id.recentList)!!
            .adapter?.notifyDataSetChanged()

        fragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)!!.isRefreshing = false

        fragment.updateEmptyState()
    }
}
