/*
 * Shows recent calls in a RecyclerView with a clear-all menu action and swipe-to-refresh. The
 * fragment runs onCreateView, then onViewCreated, then onResume. onViewCreated attaches the
 * refresh listener, and onResume builds a new adapter on every resume. The size argument passed on
 * is 2 when the compactMode setting is on and 1 otherwise. After each step, updateEmptyState swaps
 * between the list and an empty-list text depending on the adapter's item count.
 */
package callfilter.app.ui.recent

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callfilter.app.MainActivity
import kotlin.jvm.internal.Ref
import app.db.CallDatabase
import app.recent.ui.ClearAllDialogListener
import app.recent.ui.RecentCallsAdapter
import app.recent.ui.RecentRefreshListener
import app.recent.ui.RecentViewModel

class RecentFragment : Fragment() {

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(callfilter.app.R.menu.recent_list_toolbar_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, args: Bundle?): View? {
        val connectionModel = ViewModelProvider(this).get(RecentViewModel::class.java)
        val view = inflater.inflate(callfilter.app.R.layout.fragment_recent, group, false)

        // Without this flag, onCreateOptionsMenu is not called and the clear-all item never
        // appears.
        setHasOptionsMenu(true)
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only OK goes to ClearAllDialogListener; a null cancel listener just dismisses the
        // dialog. This method returns false for every item, clearAll included.
        if (item.itemId == callfilter.app.R.id.clearAll)
            AlertDialog.Builder(context)
                    .setTitle(getString(callfilter.app.R.string.recentClearTitle))
                    .setMessage(getString(callfilter.app.R.string.recentClearText))
                    .setPositiveButton(android.R.string.ok,  ClearAllDialogListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()

        return false
    }

    override fun onResume() {
        super.onResume()
        val dbHelper = CallDatabase(requireContext())
        // A missing compactMode key counts as false, so the size is 1.
        val size = if (requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)?.getBoolean("compactMode", false) == true) 2 else 1
        val listView = requireView().findViewById<RecyclerView>(callfilter.app.R.id.recentList)
        listView.layoutManager = LinearLayoutManager(activity)
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        listView.adapter = RecentCallsAdapter(dbHelper.getRecentCalls(size), activity as MainActivity)
        updateEmptyState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dbHelper = CallDatabase(requireContext())
        // The size is worked out once, when the view is created, and handed to the refresh
        // listener in an IntRef holder.
        val size = Ref.IntRef()
        size.element = 1
        if (requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)?.getBoolean("compactMode", false) == true) size.element = 2
        requireView().findViewById<SwipeRefreshLayout>(callfilter.app.R.id.swipeContainer).setOnRefreshListener(RecentRefreshListener(this, dbHelper, size))
        updateEmptyState()
    }

    //Проверка на пустой лист
    fun updateEmptyState() {
        // A null adapter makes itemCount null, which is not 0, so the list stays visible. This
        // happens when onViewCreated calls it before onResume has set an adapter.
        val listView = requireView().findViewById<RecyclerView>(callfilter.app.R.id.recentList)
        if (listView.adapter?.itemCount == 0) {
            requireView().findViewById<RecyclerView>(callfilter.app.R.id.recentList).visibility = View.GONE
            requireView().findViewById<TextView>(callfilter.app.R.id.textEmptyList).visibility =  View.VISIBLE
        }
        else {
            requireView().findViewById<RecyclerView>(callfilter.app.R.id.recentList).visibility = View.VISIBLE
            requireView().findViewById<TextView>(callfilter.app.R.id.textEmptyList).visibility = View.GONE
        }
    }
}
