package app.filterlist

import android.view.View
import app.callfilter.listeners.RecentListCallbacks
import app.db.BlockListHelper
import app.db.ListItem
import callfilter.app.BlackList
import kotlin.jvm.internal.Ref

/** Black/white list row clicks: kind 0 (the row) opens the entry for editing, kind 1 (the row's button) deletes the entry and reloads the list. */
class ItemClickListener(val holder: FilterRowHolder, val item: ListItem, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0) {
            holder.onItemClick(v, item)
        } else {
            val helper = BlockListHelper(v.context)
            // Every row with this number and type goes, duplicates included. The same number on
            // the other list stays.
            helper.writableDatabase.delete("bwDB", "phone=? AND type=?", arrayOf(item.phone, item.type.toString()))
            val type = Ref.IntRef()
            // The type is wrapped in an IntRef only because the list callbacks take it in that
            // form.
            type.element = item.type
            // The list screen's own refresh reloads the rows and the empty text.
            RecentListCallbacks(Ref.ObjectRef<List<ListItem>>(), helper, type, v.context as BlackList).onRefresh()
        }
    }
}
