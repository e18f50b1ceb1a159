/*
 * Shows the saved numbers of one list type in a RecyclerView, with an add button and
 * pull-to-refresh. onCreate reads the type from the "type" intent extra, using 1 when there are no
 * extras, and picks the toolbar title from it. It then loads the list through
 * BlockListHelper.listByType. onResume reloads the same type into a new adapter, so changes made
 * elsewhere show up. Both paths end by replacing the list with the empty-list text when the
 * adapter holds no items.
 */
package callfilter.app

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.filterlist.FilterListAdapter
import app.callfilter.listeners.MultiClickListener
import app.callfilter.listeners.RecentListCallbacks
import app.db.BlockListHelper
import app.db.ListItem
import kotlin.jvm.internal.Ref

class BlackList : AppCompatActivity() {

    /**
     * Starts at 1 and is overwritten in onCreate from the intent, so onResume reloads the same
     * list type that onCreate showed.
     */
    private var listType = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_list)
        val blocker = BlockListHelper(applicationContext)
        val extras: Bundle? = intent.extras
        // List type, shared with the add button and the refresh listener
        val type = Ref.IntRef()
        type.element = 1
        if (extras != null) {
            // getInt returns 0 when extras exist but have no "type" key, so such an intent gets
            // type 0 and the white-list title, not type 1.
            type.element = extras.getInt("type")
        }
        listType = type.element
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        // Only type 1 gets the black-list title; every other value, including 0, gets the
        // white-list title.
        if (type.element == 1) {
            toolBar.title = getString(R.string.sBwToolBarTitle)
        } else {
            toolBar.title = getString(R.string.sBwToolBarTitleWhite)
        }
        delegate.setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        //Add Button
        val button_add = findViewById<FloatingActionButton>(R.id.fab)
        button_add.setOnClickListener(MultiClickListener(this, type, ZERO))

        //List View
        val items = Ref.ObjectRef<List<ListItem>>()
        items.element = blocker.listByType(type.element)
        val viewBW = findViewById<RecyclerView>(R.id.viewBW)
        viewBW.layoutManager = LinearLayoutManager(applicationContext)
        val adapter = FilterListAdapter(items.element)
        viewBW.adapter = adapter

        val swipeLayer = findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        swipeLayer.setOnRefreshListener(RecentListCallbacks(items, blocker, type, this))

        // If the adapter were null, the safe call makes this comparison false, and the list would
        // stay visible with the empty text hidden.
        if (findViewById<RecyclerView>(R.id.viewBW).adapter?.itemCount == 0) {
            findViewById<RecyclerView>(R.id.viewBW).visibility = View.GONE
            findViewById<TextView>(R.id.textEmptyBList).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.viewBW).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textEmptyBList).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        val items = BlockListHelper(applicationContext).listByType(listType)
        // A new adapter is built on every resume rather than updating the one from onCreate;
        // onCreate and onResume both run on first start, so the list is queried twice then.
        findViewById<RecyclerView>(R.id.viewBW).adapter = FilterListAdapter(items)
        findViewById<RecyclerView>(R.id.viewBW).adapter?.notifyDataSetChanged()

        if (findViewById<RecyclerView>(R.id.viewBW).adapter?.itemCount == 0) {
            findViewById<RecyclerView>(R.id.viewBW).visibility = View.GONE
            findViewById<TextView>(R.id.textEmptyBList).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.viewBW).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textEmptyBList).visibility = View.GONE
        }
    }

    companion object {
        const val ZERO: Int = 0
    }
}
