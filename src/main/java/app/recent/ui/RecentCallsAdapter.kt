/*
 * Binds CallRecord rows to RecentViewHolder views. The list is swapped through updateData, and the
 * caller must notify the adapter itself. Each bind may query contacts, sets a menu listener that
 * builds a fresh popup on every tap, and attaches a new long-press listener, so rebinding a
 * recycled holder replaces its old listeners.
 */
package app.recent.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.callfilter.listeners.RecentListCallbacks
import app.db.CallRecord
import callfilter.app.MainActivity
import callfilter.app.R
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

/** Recent calls list: icon and text by call type, today/yesterday dates, contact names when "showContacts" is on, row menu and copy on long press; the type text is the database category, else the list, else the verdict. */
class RecentCallsAdapter(var items: List<CallRecord>, val mainActivity: MainActivity) : RecyclerView.Adapter<RecentViewHolder>() {

    /**
     * Only replaces the reference; no change is notified here.
     */
    fun updateData(list: List<CallRecord>) {
        items = list
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentViewHolder =
        RecentViewHolder(LayoutInflater.from(parent.context), parent, this)

    override fun onBindViewHolder(holder: RecentViewHolder, position: Int) {
        val record = items[position]
        holder.phoneView?.text = record.phone
        // A contact name wins; otherwise the stored company, with "0" shown as empty.
        holder.nameView?.text = contactName(record.phone) ?: if (record.company == "0") "" else record.company
        // Types 1 and 2 get the negative icon and 4 to 6 the positive one; 3, empty or any other
        // value gets the question icon.
        holder.statusIcon?.setImageResource(when (record.type) {
            "1", "2" -> R.drawable.ic_negative
            "4", "5", "6" -> R.drawable.ic_positive
            else -> R.drawable.ic_question
        })
        holder.typeView?.text = mainActivity.getString(typeText(record))
        holder.dateView?.text = dateText(holder, record.date)
        holder.menuButton?.setOnClickListener { view ->
            val popup = PopupMenu(view.context, view)
            popup.menuInflater.inflate(R.menu.recent_row_menu, popup.menu)
            // The listener gets this row's record and holder, so menu choices act on the tapped
            // call.
            popup.setOnMenuItemClickListener(RecentListCallbacks(record, view, holder, mainActivity))
            popup.show()
        }
        holder.itemView.setOnLongClickListener(CopyNumberListener(holder, mainActivity))
    }

    /** The category of a database hit (3-character type data), else the list or the call's verdict. */
    private fun typeText(record: CallRecord): Int {
        val categories = intArrayOf(R.string.sCat_1, R.string.sCat_2, R.string.sCat_3, R.string.sCat_4,
            R.string.sCat_5, R.string.sCat_6, R.string.sCat_7, R.string.sCat_8)
        return when {
            // This check runs first: a third character of '3' gives index 2, so sCat_3. The
            // 4-character list codes below can never match it.
            record.typeData.length == 3 && record.typeData[2] in '1'..'8' -> categories[record.typeData[2] - '1']
            record.typeData == "1091" -> R.string.sRecentBlackList
            record.typeData == "5091" -> R.string.sRecentWhiteList
            record.type == "1" || record.type == "2" -> R.string.pas_UnwantedCall
            record.type == "4" || record.type == "5" || record.type == "6" -> R.string.pas_AllowedCall
            else -> R.string.pas_NotDefCall
        }
    }

    /** As PhoneHistoryAdapter: "Today, H:mm" / "Yesterday, H:mm", older calls in the full date format. */
    private fun dateText(holder: RecentViewHolder, date: String): String {
        // Parsing with a ParsePosition returns null instead of throwing, so an unreadable date is
        // shown as stored; text after the time is ignored.
        val parsed = SimpleDateFormat("dd.MM.yyyy H:mm", Locale.getDefault()).parse(date, ParsePosition(0)) ?: return date
        val time = SimpleDateFormat(mainActivity.getString(R.string.timeFormat), Locale.getDefault()).format(parsed)
        return when {
            // Prefix matching only works if the holder's dates use the same dd.MM.yyyy layout as
            // the stored date.
            date.startsWith(holder.todayDate) -> mainActivity.getString(R.string.sRecentToday) + ", " + time
            date.startsWith(holder.yesterdayDate) -> mainActivity.getString(R.string.sRecentYesterday) + ", " + time
            else -> SimpleDateFormat(mainActivity.getString(R.string.dateTimeFormat), Locale.getDefault()).format(parsed)
        }
    }

    /** The contact's name, only with "showContacts" on and the contacts permission granted. */
    private fun contactName(phone: String): String? {
        // The setting is checked before the permission; if either is missing, the result is null
        // and the caller falls back to the company.
        if (!mainActivity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("showContacts", false) ||
            ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return null
        // The number is URI-encoded, so characters such as + or # stay part of the lookup path.
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone))
        // use closes the cursor even on the early return; the first match's display name is taken.
        mainActivity.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }
}
