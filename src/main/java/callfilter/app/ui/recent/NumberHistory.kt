/*
 * Lists the call history for one phone number, taken from the "phone" extra of the starting
 * intent. Matching rows are read once from CallDatabase into a PhoneHistoryAdapter. A
 * PhoneHistoryLoader gets the same database and the number's holder for swipe-to-refresh.
 */
package callfilter.app.ui.recent

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callfilter.app.R
import kotlin.jvm.internal.Ref
import app.db.CallDatabase
import app.recent.ui.PhoneHistoryAdapter
import app.recent.ui.PhoneHistoryLoader

class NumberHistory: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_number_history)

        setSupportActionBar(findViewById(R.id.toolbar))
        delegate.setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val phone = Ref.ObjectRef<String>()
        // If the extras bundle or the key is missing, the number is "0", which is then looked up
        // like any other number.
        phone.element = intent.extras?.getString("phone") ?: "0"
        val callDatabase = CallDatabase(this)
        val array = callDatabase.findByPhone(phone.element)
        val listView = findViewById<RecyclerView>(R.id.viewHistory)
        // The layout manager has to be set before the adapter for the list to lay out its rows.
        listView.layoutManager = LinearLayoutManager(applicationContext)
        listView.adapter = PhoneHistoryAdapter(array)

        val swipeHistory = findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // The holder is passed rather than the string, so the loader shares the same reference to
        // the number.
        swipeHistory.setOnRefreshListener(PhoneHistoryLoader(this, callDatabase, phone))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
