/*
 * Holds the views of one phone-history row and the two day strings that PhoneHistoryAdapter
 * matches against record dates.
 */
package app.recent.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callfilter.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PhoneHistoryViewHolder constructor(inflater: LayoutInflater, parent: ViewGroup, adapter: PhoneHistoryAdapter) : RecyclerView.ViewHolder(inflater.inflate(R.layout.row_phone_history, parent, false)) {

    /**
     * Both strings are computed once, when the holder is created, in dd.MM.yyyy form; yesterday is
     * the current time minus 86,400,000 ms (24 hours).
     */
    val yesterdayDate = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        .format(Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24)))

    val todayDate = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        .format(Date())

    var phoneView: TextView? = null
    var dateTimeView: TextView? = null
    var statusIcon: ImageView? = null

    /**
     * The views are looked up once here, so binding does not search the layout again.
     */
    init {

        phoneView = itemView.findViewById(R.id.phone)
        dateTimeView = itemView.findViewById(R.id.dateTime)
        statusIcon = itemView.findViewById(R.id.status)
    }
}
