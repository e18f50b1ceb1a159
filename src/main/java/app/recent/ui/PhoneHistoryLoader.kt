package app.recent.ui

import android.database.Cursor
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.db.CallDatabase
import callfilter.app.R
import callfilter.app.ui.recent.NumberHistory
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import kotlin.jvm.internal.Ref
import java.util.ArrayList
import java.util.Collections

/**
 * One object serves two roles, and the meaning of first, second and third depends on which method
 * is called.
 */
class PhoneHistoryLoader(
    val first: Any?,
    val second: Any?,
    val third: Any?
) : SwipeRefreshLayout.OnRefreshListener, n2.n_2.b_2 {

    override fun onRefresh() {

        // The casts fail at refresh time if this was built with the wrong argument types, in the
        // wrong order.
        val activity = first as NumberHistory
        val recentBase = second as CallDatabase
        val phone = third as Ref.ObjectRef<*>

        // A new adapter is built from a fresh query, so the list never reuses the old item list.
        activity.findViewById<RecyclerView>(R.id.viewHistory)
            .adapter = PhoneHistoryAdapter(recentBase.findByPhone(phone.element as String?))

        activity.findViewById<RecyclerView>(R.id.viewHistory)
            .adapter?.notifyDataSetChanged()

        // The spinner is stopped only after the new adapter is set.
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
    }

    // Groups the dropped-event counts by log source and builds the metrics snapshot
    override fun d(o: Any?): Any {

        // In this role the three values are the store, a map to fill, and the builder; the cursor
        // rows are source, reason code and count.
        val store = first as n2.n_2
        @Suppress("UNCHECKED_CAST")
        val droppedBySource = second as MutableMap<String?, MutableList<LogEventDropped>>
        val builder = third as k2.a_2.a_3
        val cursor = o as Cursor

        while (cursor.moveToNext()) {

            val source = cursor.getString(0)
            val code = cursor.getInt(1)

            // Codes outside 0 to 6 are logged and counted as unknown rather than dropped.
            val reason = when (code) {
                0 -> LogEventDropped.Reason.REASON_UNKNOWN
                1 -> LogEventDropped.Reason.MESSAGE_TOO_OLD
                2 -> LogEventDropped.Reason.CACHE_FULL
                3 -> LogEventDropped.Reason.PAYLOAD_TOO_BIG
                4 -> LogEventDropped.Reason.MAX_RETRIES_REACHED
                5 -> LogEventDropped.Reason.INVALID_PAYLOD
                6 -> LogEventDropped.Reason.SERVER_ERROR
                else -> {
                    y2.a_2.l(
                        "SQLiteEventStore",
                        "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN",
                        code
                    )
                    LogEventDropped.Reason.REASON_UNKNOWN
                }
            }

            val count = cursor.getLong(2)

            // Rows with the same source are grouped under one list, in cursor order.
            if (!droppedBySource.containsKey(source)) {
                droppedBySource[source] = ArrayList()
            }

            droppedBySource[source]!!.add(LogEventDropped(count, reason))
        }

        for ((key, value) in droppedBySource) {
            // Each list is wrapped as read-only before it goes into the snapshot.
            builder.b.add(k2.c(key, Collections.unmodifiableList(value)))
        }

        val now = store.o.a()
        builder.a = store.s(n2.j_2(now)) as k2.e_2

        val pageCount = store.o()
        // The size is page size times page count, for example 4096 bytes times 250 pages gives
        // 1,024,000 bytes.
        val size = store.m().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount
        val maxSize = (n2.e_2.a as n2.a_2).b
        builder.c = k2.b_2(k2.d_2(size, maxSize))
        builder.d = store.r.get()

        return k2.a_2(builder.a, Collections.unmodifiableList(builder.b), builder.c, builder.d)
    }
}
