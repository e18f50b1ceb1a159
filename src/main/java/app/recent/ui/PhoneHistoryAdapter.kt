/*
 * Binds call records to history rows, giving each row a status icon chosen by the record's type
 * code, the phone number and a date label. The label compares record.date, which is text in
 * dd.MM.yyyy H:mm form, with the holder's today and yesterday strings. It then reformats the date
 * with the app's time or date-time format resource.
 */
package app.recent.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.db.CallRecord
import callfilter.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PhoneHistoryAdapter(var items: List<CallRecord>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {

        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val vh = holder as PhoneHistoryViewHolder

        val record = items[position]

        // Types 0 and 3 show the question icon, 1 and 2 the negative one, and 4 to 6 the positive
        // one; any other type leaves the icon as it was.
        when (record.type) {
            "0", "3" ->
                vh.statusIcon?.setImageResource(R.drawable.ic_question)
            "1", "2" ->
                vh.statusIcon?.setImageResource(R.drawable.ic_negative)
            "4", "5", "6" ->
                vh.statusIcon?.setImageResource(R.drawable.ic_positive)
        }

        vh.phoneView?.text = record.phone

        val context = vh.phoneView?.context

        var today = context?.getString(R.string.sRecentToday)

        if (today == null) today = ""

        var yesterday = context?.getString(R.string.sRecentYesterday)
        if (yesterday == null) yesterday = ""

        // This swaps the day part for a localized label, so a record from today at 9:15 becomes
        // "<today label>, 9:15". An unchanged string means the record is older than yesterday.
        var date = record.date.replace(vh.todayDate!!, "$today,", false)
            .replace(vh.yesterdayDate!!, "$yesterday,", false)

        val formatter = SimpleDateFormat("dd.MM.yyyy H:mm", Locale.getDefault())

        var dateObj: Date? = null

        // parse throws ParseException if record.date does not begin with text matching dd.MM.yyyy
        // H:mm.
        dateObj = formatter.parse(record.date)

        // Older records get the full date-time format, and a null parse result falls back to the
        // current time.
        if (date == record.date) {

            if (context != null)

                date =
                    SimpleDateFormat(
                            context.getString(R.string.dateTimeFormat),
                            Locale.getDefault()
                    )
                        .format(dateObj ?: Date())

        } else {

            if (date.contains(today) && context != null) {

                val format = SimpleDateFormat(
                    context.getString(R.string.timeFormat),
                    Locale.getDefault()
                )

                date = "$today, ${format.format(dateObj ?: Date())}"
            }

            if (date.contains(yesterday) && context != null) {

                val format = SimpleDateFormat(
                    context.getString(R.string.timeFormat),
                    Locale.getDefault()
                )

                date = "$yesterday, ${format.format(dateObj ?: Date())}"
            }
        }

        vh.dateTimeView?.text = date
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        return PhoneHistoryViewHolder(inflater, parent, this)
    }
}
