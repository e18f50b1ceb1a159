/*
 * Implements three unrelated callbacks in one class, each reading the four untyped constructor
 * arguments as different types. onRefresh reloads the black/white list screen, apply runs a query
 * for the event store and builds Metrics, and onMenuItemClick handles the recent-call popup menu.
 * The caller must supply the argument types of the callback it registers for; any other pairing
 * fails with a ClassCastException when that callback runs.
 */
package app.callfilter.listeners

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callfilter.app.BlackList
import callfilter.app.R
import callfilter.app.addReview_negative
import callfilter.app.addReview_positive
import callfilter.app.addReview_question
import callfilter.app.ui.recent.NumberHistory
import app.filterlist.FilterListAdapter
import app.db.BlockListHelper
import app.db.CallDatabase
import app.db.CallRecord
import app.db.ListItem
import app.recent.ui.RecentViewHolder
import app.recent.ui.PhoneHistoryLoader
import kotlin.jvm.internal.Ref
import metrics.Metrics
import persistence.EventStore

class RecentListCallbacks(
    private val data: Any,
    private val source: Any,
    private val owner: Any,
    private val context: Any
) : SwipeRefreshLayout.OnRefreshListener, PopupMenu.OnMenuItemClickListener,
    EventStore.Function<SQLiteDatabase, Metrics> {
    override fun onRefresh() {
        @Suppress("UNCHECKED_CAST")
        val listData = data as Ref.ObjectRef<List<ListItem>>
        val db = source as BlockListHelper
        val currentType = owner as Ref.IntRef
        val activity = context as BlackList
        // Writing the new list back into the shared ObjectRef keeps other holders of the ref in
        // step with the new adapter.
        listData.element = db.listByType(currentType.element)
        activity.findViewById<RecyclerView>(R.id.viewBW).adapter = FilterListAdapter(listData.element)
        activity.findViewById<RecyclerView>(R.id.viewBW).adapter?.notifyDataSetChanged()
        // An empty result hides the list and shows the empty-list text; a non-empty one does the
        // reverse.
        if (activity.findViewById<RecyclerView>(R.id.viewBW).adapter?.itemCount == 0) {
            activity.findViewById<RecyclerView>(R.id.viewBW).visibility = View.GONE
            activity.findViewById<TextView>(R.id.textEmptyBList).visibility = View.VISIBLE
        } else {
            activity.findViewById<RecyclerView>(R.id.viewBW).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.textEmptyBList).visibility = View.GONE
        }
        // Clearing isRefreshing stops the swipe spinner; without it the indicator keeps spinning
        // after the reload.
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
    }

    /**
     * Here data is the EventStore, source the SQL text, owner a string map and context a
     * Metrics.Builder. The query runs with no bind arguments, and withCursor hands the cursor to a
     * PhoneHistoryLoader that produces the Metrics.
     */
    override fun apply(table: SQLiteDatabase): Metrics {
        val db = data as EventStore
        val query = source as String
        @Suppress("UNCHECKED_CAST")
        val fromMap = owner as Map<String, String>
        val callback = context as Metrics.Builder

        val cursor = table.rawQuery(query, arrayOf())
        return (EventStore.withCursor(cursor, PhoneHistoryLoader(db, fromMap, callback)) as Metrics)
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        val record =  data as CallRecord
        val view = source as View
        val viewHolder = owner as RecentViewHolder
        val viewHolderContext = context as Context
        // item!! requires a non-null menu item; most actions take the number from the row's phone
        // text, not from the record.
        when (item!!.itemId) {
            R.id.whiteButton -> {
                val editIntent = Intent(view.context, addReview_positive::class.java)
                editIntent.putExtra("edit", true)
                editIntent.putExtra("phone", viewHolder.phoneView?.text)
                view.context.startActivity(editIntent)
            }
            R.id.blockButton -> {
                val editIntent = Intent(view.context, addReview_negative::class.java)
                editIntent.putExtra("edit", true)
                editIntent.putExtra("phone", viewHolder.phoneView?.text)
                view.context.startActivity(editIntent)
            }
            R.id.history -> {
                val historyIntent = Intent(view.context, NumberHistory::class.java)
                historyIntent.putExtra("phone", viewHolder.phoneView?.text)
                view.context.startActivity(historyIntent)
            }
            R.id.goToSite -> {
                var siteString = viewHolder.phoneView?.text.toString()
                // A leading "+" is dropped for the site path; an empty phone text stays empty.
                if (siteString.startsWith("+")) siteString = siteString.substring(1)
                val siteIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://phonebook.example/$siteString"))
                view.context.startActivity(siteIntent)
            }
            R.id.deleteButton -> {
                // Rows are deleted by timestamp, so every recent call sharing that timestamp is
                // removed; a null timestamp leaves everything unchanged.
                if (record.timestamp != null) {
                    val callDatabase = CallDatabase(view.context)
                    val database = callDatabase.writableDatabase
                    database.delete("RecentCalls",
                        "timestamp=?", arrayOf(record.timestamp!!))
                    // The adapter is reloaded before the database is closed, and the removal
                    // animation uses the holder's current adapter position.
                    viewHolder.adapter!!.updateData(callDatabase.getRecentCalls(1))
                    callDatabase.close()
                    viewHolder.adapter!!.notifyItemRangeRemoved(viewHolder.adapterPosition, 1)
                }
            }
            R.id.blackList -> {
                // List type 1 goes to the block list here and type 2 to the white list below; the
                // toast and reload happen only when addBlockEntry returns true.
                if (BlockListHelper(view.context).addBlockEntry(
                        ListItem(viewHolder.phoneView?.text.toString(), 1, ""),
                        view.context)
                ) {
                    Toast.makeText(
                        view.context,
                        viewHolderContext.getString(R.string.sRecentAddedBlack),
                        Toast.LENGTH_SHORT
                    ).show()
                    // The reload opens a new CallDatabase that is not closed here.
                    viewHolder.adapter!!.updateData(CallDatabase(view.context).getRecentCalls(1))
                    viewHolder.adapter!!.notifyDataSetChanged()
                }
            }
            R.id.whiteList -> {
                if (BlockListHelper(view.context).addBlockEntry(
                        ListItem(viewHolder.phoneView?.text.toString(), 2, ""),
                        view.context)
                ) {
                    Toast.makeText(
                        view.context,
                        viewHolderContext.getString(R.string.sRecentAddedWhite),
                        Toast.LENGTH_SHORT
                    ).show()
                    viewHolder.adapter!!.updateData(CallDatabase(view.context).getRecentCalls(1))
                    viewHolder.adapter!!.notifyDataSetChanged()
                }
            }
            R.id.questionButton -> {
                val questionIntent = Intent(view.context, addReview_question::class.java)
                questionIntent.putExtra("phone", viewHolder.phoneView?.text)
                view.context.startActivity(questionIntent)
            }
        }
        // Returning true marks the click as handled for every item, including ids that match no
        // branch.
        return true
    }
}
