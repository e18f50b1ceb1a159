/*
 * Shows the phone numbers of the newest cached calls as one comma-separated line and closes when
 * the toolbar's up arrow is tapped. On create, loadPhoneList reads up to 200 rows of the
 * CallsCache table, newest id first, and builds a CallRecord for each row. It then joins their
 * phone fields into the text shown on screen. The text sits in a Ref.ObjectRef, which is handed to
 * the clear button's CacheButtonListener.
 */
package callfilter.app.ui

import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import callfilter.app.R
import kotlin.jvm.internal.Ref
import app.db.CallRecord
import app.db.CallsCacheHelper
import app.cache.CacheButtonListener

class CacheManagement: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cache_management)

        setSupportActionBar(findViewById(R.id.toolbar))
        // The same toolbar is set again through the delegate; the ?. calls below only act if an
        // action bar exists.
        delegate.setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // shared with the button listener, which may replace the list
        val phoneList = Ref.ObjectRef<String>()
        // The database query runs synchronously on the thread calling onCreate, before the text
        // view is filled.
        phoneList.element = loadPhoneList()
        val textView = findViewById<TextView>(R.id.cachePhoneList)
        textView.text = phoneList.element

        val clearButton = findViewById<Button>(R.id.button37)
        clearButton.setOnClickListener(CacheButtonListener(this, phoneList, 0))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is the up arrow enabled above; after finishing, the call still falls through to the
        // superclass.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * An empty table or a failed query both give "", because no records reach the join loop.
     */
    fun loadPhoneList(): String {

        var array = ArrayList<CallRecord>()
        val dbHelper = CallsCacheHelper(this)
        val db = dbHelper.readableDatabase
        // A SQLiteException from the query is caught and turned into a null cursor, so the method
        // goes on to return "" rather than crash.
        val c = try {
            db.rawQuery("SELECT  * FROM CallsCache ORDER BY id DESC LIMIT 200",
                    null)
        } catch (e: SQLiteException) {
            array = ArrayList()
            null
        }

        if (c != null) {
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    c.getInt(c.getColumnIndex("id"))
                    val phone: String = c.getString(c.getColumnIndex("phone"))
                    val date: String = c.getString(c.getColumnIndex("date"))
                    var company = c.getString(c.getColumnIndex("company"))
                    // A NULL company becomes "" so CallRecord always gets a String; the other
                    // columns are read into non-null String values.
                    if (company == null) {
                        company = ""
                    }
                    val type: String = c.getString(c.getColumnIndex("type"))
                    val typeData: String = c.getString(c.getColumnIndex("type_data"))
                    val timestamp: String = c.getString(c.getColumnIndex("timestamp"))

                    array.add(CallRecord(phone, date, company, type, typeData, timestamp = timestamp))
                } while (c.moveToNext())
            }
            c.close()
        }
        // The helper is closed even when the query failed and no cursor was opened.
        dbHelper.close()
        var res = ""
        // Phones "111" then "222" give "111", then "111, 222".
        for (item in array) {
            if (res == "") res = item.phone.toString()
            else res = res + ", " + item.phone.toString()
        }
        return res
    }


}
