/*
 * Covers the recent calls list on the main screen, the per-number history and the cache management
 * screen. Before each test three calls are written to CallDatabase: one number called yesterday
 * and today, and another called today, all with dates in "dd.MM.yyyy H:mm" form. Tests open
 * MainActivity, switch to the recent tab and read rows laid out by rowOf. They compare type
 * labels, and "today" and "yesterday" dates built from the same clock instant. The cache test
 * fills the CallsCache table directly and checks the screen's comma-joined list, its clear button,
 * and the empty list shown when the query fails.
 */
package callfilter.app.lists

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.callfilter.listeners.RecentListCallbacks
import app.db.CallDatabase
import app.db.CallRecord
import app.db.CallsCacheHelper
import app.recent.ui.RecentViewHolder
import callfilter.app.MainActivity
import callfilter.app.R
import callfilter.app.ui.CacheManagement
import callfilter.app.ui.recent.NumberHistory
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ListsRecentHistoryCacheTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Taken once, so the times inserted and the times expected come from the same instant.
     */
    private val now = Date()
    /**
     * Format of the stored dates; it keeps only hours and minutes, so expectations match to the
     * minute.
     */
    private val stored = SimpleDateFormat("dd.MM.yyyy H:mm", Locale.getDefault())
    private val time = SimpleDateFormat("H:mm", Locale.getDefault())

    @Before
    fun calls() {
        // Marks the agreement as accepted, the same flag the agreement screens write, before
        // MainActivity is opened.
        ctx.getSharedPreferences("agreement", Context.MODE_PRIVATE).edit().putBoolean("isAgreed", true).commit()
        // Exactly 24 hours earlier, so the yesterday row shows the same clock time as now.
        val yesterday = Date(now.time - 24 * 3600 * 1000)
        // The same number is inserted twice: yesterday with type "5" and today with type "1".
        CallDatabase(ctx).insertCall(CallRecord("+79161234567", stored.format(yesterday), "", "5", "5091"), 0)
        CallDatabase(ctx).insertCall(CallRecord("+79161234567", stored.format(now), "", "1", "1091"), 0)
        CallDatabase(ctx).insertCall(CallRecord("+74950000000", stored.format(now), "", "1", "102"), 0)
    }

    private fun recentScreen(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Recent calls are on their own tab, reached through the navRecent button.
        main.findViewById<Button>(R.id.navRecent).performClick()
        return main
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun recentListShowsCallsAndClearAllEmptiesIt() {
        val main = recentScreen()
        val list = main.findViewById<RecyclerView>(R.id.recentList)
        // Rows come newest first: the call inserted last, then the first number's call from today,
        // then its call from yesterday.
        assertEquals(3, list.adapter!!.itemCount)
        val newest = rowOf(list, 0)
        assertEquals("+74950000000", text(newest, R.id.textView_phone))
        // Type "1" with type data "102" is labelled as category 2, while "1091" on the next row is
        // labelled as black list.
        assertEquals(ctx.getString(R.string.sCat_2), text(newest, R.id.textView_type))
        assertEquals(ctx.getString(R.string.sRecentToday) + ", " + time.format(now), text(newest, R.id.textView_date))
        assertEquals(ctx.getString(R.string.sRecentBlackList), text(rowOf(list, 1), R.id.textView_type))
        val older = rowOf(list, 2)
        assertEquals(ctx.getString(R.string.sRecentWhiteList), text(older, R.id.textView_type))
        assertEquals(ctx.getString(R.string.sRecentYesterday) + ", " + time.format(now), text(older, R.id.textView_date))

        // Clear all asks for confirmation; the positive button deletes, and idling lets the list
        // update before the database and views are checked.
        shadowOf(main).clickMenuItem(R.id.clearAll)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, CallDatabase(ctx).getRecentCalls(1).size)
        assertEquals(View.GONE, list.visibility)
        assertEquals(View.VISIBLE, main.findViewById<TextView>(R.id.textEmptyList).visibility)
    }

    @Test
    fun rowMenuOpensTheNumbersSiteWithoutThePlusAlsoForAnEmptyNumber() {
        // A call with an empty number, inserted last so that it becomes row 0.
        CallDatabase(ctx).insertCall(CallRecord("", stored.format(now), "", "5", "5000"), 0)
        val main = recentScreen()
        val list = main.findViewById<RecyclerView>(R.id.recentList)
        fun site(position: Int): String? {
            val row = rowOf(list, position)
            // The menu is inflated from the row menu resource, and the item click is passed to the
            // same callbacks a row uses, built for the record at that position.
            val menu = PopupMenu(main, row).apply { menuInflater.inflate(R.menu.recent_row_menu, menu) }.menu
            RecentListCallbacks(CallDatabase(ctx).getRecentCalls(1)[position], row, list.getChildViewHolder(row) as RecentViewHolder, main)
                .onMenuItemClick(menu.findItem(R.id.goToSite))
            return shadowOf(main).nextStartedActivity.dataString
        }
        // For the empty number only the site root is opened; for +74950000000 the number is
        // appended without its plus.
        assertEquals("https://phonebook.example/", site(0))
        assertEquals("https://phonebook.example/74950000000", site(1))
    }

    @Test
    fun compactModeShowsTheNewestCallPerNumber() {
        // Compact mode keeps one row per number, so the three calls become two rows.
        ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("compactMode", true).commit()
        val list = recentScreen().findViewById<RecyclerView>(R.id.recentList)
        assertEquals(2, list.adapter!!.itemCount)
        // Row 1 is the first number's call from today (black list), not its white list call from
        // yesterday.
        assertEquals(ctx.getString(R.string.sRecentBlackList), text(rowOf(list, 1), R.id.textView_type))
    }

    @Test
    fun historyShowsTheNumbersCallsWithTodayAndTime() {
        val intent = Intent(ctx, NumberHistory::class.java).putExtra("phone", "+74950000000")
        val history = Robolectric.buildActivity(NumberHistory::class.java, intent).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.viewHistory)
        // Only the number passed in the extra is shown, with its single call from today.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(ctx.getString(R.string.sRecentToday) + ", " + time.format(now), text(rowOf(list), R.id.dateTime))
    }

    @Test
    fun cacheScreenListsCachedNumbersAndClearsThem() {
        val cache = CallsCacheHelper(ctx).writableDatabase
        // Two numbers are written straight into the cache table with the same timestamp.
        for (phone in listOf("111", "222")) cache.insert("CallsCache", null, ContentValues().apply {
            put("phone", phone); put("timestamp", 1); put("date", ""); put("type", "0"); put("type_data", "000")
        })
        val screen = Robolectric.buildActivity(CacheManagement::class.java).setup().get()
        // The screen joins the numbers with ", " and lists 222, the one inserted last, first.
        assertEquals("222, 111", screen.findViewById<TextView>(R.id.cachePhoneList).text.toString())

        // button37 clears the cache, after which both the view and a fresh read are empty.
        screen.findViewById<Button>(R.id.button37).performClick()
        assertEquals("", screen.findViewById<TextView>(R.id.cachePhoneList).text.toString())
        assertEquals("", screen.loadPhoneList())
        cache.execSQL("DROP TABLE CallsCache") // a failing query shows an empty list
        assertEquals("", screen.loadPhoneList())
    }
}
