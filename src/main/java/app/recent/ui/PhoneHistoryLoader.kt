/*
 * Reloads the call history of one phone number when the user swipes to refresh. The untyped
 * constructor values are cast only at refresh time, to the screen, the database and a Ref holding
 * the number, so a wrong type throws ClassCastException then. A new adapter replaces the list, and
 * the spinner is stopped.
 */
package app.recent.ui

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.db.CallDatabase
import callfilter.app.R
import callfilter.app.ui.recent.NumberHistory
import kotlin.jvm.internal.Ref

class PhoneHistoryLoader(
    val first: Any?,
    val second: Any?,
    val third: Any?
) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {

        val activity = first as NumberHistory
        val recentBase = second as CallDatabase
        val phone = third as Ref.ObjectRef<*>

        activity.findViewById<RecyclerView>(R.id.viewHistory)
            .adapter = PhoneHistoryAdapter(recentBase.findByPhone(phone.element as String?))

        activity.findViewById<RecyclerView>(R.id.viewHistory)
            .adapter?.notifyDataSetChanged()

        activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
    }
}
