/*
 * Serves two unrelated clicks chosen by kind. Target and extra are untyped and cast inside
 * onClick, so each kind needs its matching pair, or the cast throws.
 */
package app.cache

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.db.CallsCacheHelper
import app.db.ListItem
import app.filterlist.FilterRowHolder
import callfilter.app.R
import callfilter.app.ui.CacheManagement
import callfilter.app.ui.recent.NumberHistory
import kotlin.jvm.internal.Ref

/** Kind 0: CacheManagement's button empties the numbers cache and the shown list; kind 1: a list row's number opens its call history. */
class CacheButtonListener(val target: Any, val extra: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0) {
            val activity = target as CacheManagement
            @Suppress("UNCHECKED_CAST")
            val phoneList = extra as Ref.ObjectRef<String>
            // A null where clause deletes every row, so the reload below reads an emptied table.
            CallsCacheHelper(activity).writableDatabase.delete("CallsCache", null, null)
            // Writing into the Ref rather than a local keeps the new value visible to anyone else
            // holding that Ref.
            phoneList.element = activity.loadPhoneList()
            activity.findViewById<TextView>(R.id.cachePhoneList).text = phoneList.element
        } else {
            val holder = target as FilterRowHolder
            val history = Intent(holder.itemView.context, NumberHistory::class.java)
            history.putExtra("phone", (extra as ListItem).phone)
            holder.itemView.context.startActivity(history)
        }
    }
}
