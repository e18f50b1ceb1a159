/*
 * Holds the views of one recent-call row, looked up once in init, along with today's and
 * yesterday's dates as dd.MM.yyyy strings fixed when the holder is created. CopyNumberListener
 * reads phoneView from this holder to copy the number.
 */
package app.recent.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callfilter.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RecentViewHolder(inflater: LayoutInflater, parent: ViewGroup, val adapter: RecentCallsAdapter) : RecyclerView.ViewHolder(inflater.inflate(R.layout.activity_row_recent, parent, false)) {

    /**
     * Yesterday is the current time minus 24 hours in milliseconds, formatted with the default
     * locale.
     */
    val yesterdayDate = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(
        Date(
            System.currentTimeMillis() - (1000 * 60 * 60 * 24)
        )
    )

    val todayDate = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())

    /**
     * Each view field stays null if the layout has no view with the matching id, which is why the
     * fields are nullable.
     */
    var phoneView: TextView? = null
    var nameView: TextView? = null
    var typeView: TextView? = null
    var statusIcon: ImageView? = null
    var dateView: TextView? = null
    var menuButton: ImageButton? = null

    init {

        phoneView = itemView.findViewById(R.id.textView_phone)
        nameView = itemView.findViewById(R.id.textView_name)
        typeView = itemView.findViewById(R.id.textView_type)
        statusIcon = itemView.findViewById(R.id.imageView_status)
        dateView = itemView.findViewById(R.id.textView_date)
        menuButton = itemView.findViewById(R.id.imageButton)
    }

    companion object {

        const val NONE = 0
    }
}
