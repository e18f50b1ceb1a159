package app.recent.ui

import android.content.DialogInterface
import androidx.recyclerview.widget.RecyclerView
import app.db.CallDatabase
import callfilter.app.R
import callfilter.app.ui.recent.RecentFragment

/** OK of the "clear recent calls" dialog: deletes every RecentCalls row, empties the shown list and shows the empty text. */
class ClearAllDialogListener(val fragment: RecentFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // A null where clause clears every logged call.
        CallDatabase(fragment.requireContext()).writableDatabase.delete("RecentCalls", null, null)
        // Before an adapter is set, this is null and only the empty text is updated.
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.recentList).adapter as RecentCallsAdapter?
        adapter?.updateData(emptyList())
        // Every row is gone, so the whole list is redrawn.
        adapter?.notifyDataSetChanged()
        fragment.updateEmptyState()
    }
}
