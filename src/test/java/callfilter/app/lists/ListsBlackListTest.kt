/*
 * Exercises the black and white list screen together with the add and edit screen. The list
 * activity is opened with a "type" extra that names which list it shows. Its add button starts the
 * edit activity for a result, and the test builds that activity from the captured intent, so
 * extras pass through as they would in the app. Saved changes appear only after the list is paused
 * and resumed, which reloads it. Rows are measured and laid out through rowOf before they are
 * inspected.
 */
package callfilter.app.lists

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.db.BlockListHelper
import app.db.ListItem
import callfilter.app.BlackList
import callfilter.app.R
import callfilter.app.ui.bwlist.addBWActivity
import callfilter.app.ui.recent.NumberHistory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListsBlackListTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Type 1 is the list whose entries ScreeningServiceTest sees rejected, and type 2 the one
     * whose entries are let through.
     */
    private fun listScreen(type: Int) =
        Robolectric.buildActivity(BlackList::class.java, Intent(ctx, BlackList::class.java).putExtra("type", type)).setup()

    private fun addScreen(intent: Intent) = Robolectric.buildActivity(addBWActivity::class.java, intent).setup().get()

    @Test
    fun maskAddedThroughTheAddScreenIsListed() {
        val list = listScreen(1)
        val activity = list.get()
        // Before any entry exists, the empty-list text is shown.
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.textEmptyBList).visibility)

        activity.findViewById<View>(R.id.fab).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The add screen is expected to start under request code 86.
        assertEquals(86, started.requestCode)
        val add = addScreen(started.intent)
        // A mask is a number prefix ending in a star; this one covers every number starting with
        // +7916.
        add.findViewById<EditText>(R.id.editTextPhone).setText("+7916*")
        add.findViewById<EditText>(R.id.editTextName).setText("Spam")
        add.findViewById<Button>(R.id.buttonAdd).performClick()
        assertTrue(add.isFinishing)

        // The list reads its entries on resume, so pausing and resuming is what brings the new
        // entry into view.
        list.pause().resume()
        val row = rowOf(activity.findViewById(R.id.viewBW))
        assertEquals("+7916*", row.findViewById<TextView>(R.id.textView_phone).text.toString())
        assertEquals("Spam", row.findViewById<TextView>(R.id.textView_name).text.toString())
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.textEmptyBList).visibility)
    }

    @Test
    fun addIsEnabledOnlyForANumberOrMask() {
        val add = addScreen(Intent(ctx, addBWActivity::class.java))
        val phone = add.findViewById<EditText>(R.id.editTextPhone)
        val button = add.findViewById<Button>(R.id.buttonAdd)
        assertFalse(button.isEnabled)

        // A single digit keeps the button off without an error message. 12*3, a star followed by
        // more digits, sets the number error. +4912 is accepted.
        phone.setText("7")
        assertFalse(button.isEnabled)
        assertNull(phone.error)

        phone.setText("12*3")
        assertFalse(button.isEnabled)
        assertEquals(ctx.getString(R.string.sBwNumberError), phone.error.toString())

        phone.setText("+4912")
        assertTrue(button.isEnabled)
    }

    @Test
    fun rowEditsOpensHistoryAndDeletesTheEntry() {
        // The entry is written straight into the database with type 2, so listScreen(2) shows it
        // when it is created.
        BlockListHelper(ctx).addBlockEntry(ListItem("79160001122", 2, "Work"), ctx)
        val list = listScreen(2)
        val activity = list.get()
        val view = activity.findViewById<RecyclerView>(R.id.viewBW)

        rowOf(view).performClick()
        val edit = addScreen(shadowOf(activity).nextStartedActivity)
        assertEquals("79160001122", edit.findViewById<EditText>(R.id.editTextPhone).text.toString())
        // The editor opens with the number filled in and its button already enabled, because the
        // stored number is valid.
        assertTrue(edit.findViewById<Button>(R.id.buttonAdd).isEnabled)
        edit.findViewById<EditText>(R.id.editTextName).setText("Office")
        edit.findViewById<Button>(R.id.buttonAdd).performClick()
        list.pause().resume()
        // After the delete below the list holds no rows, so saving the edit changed the entry
        // rather than adding a second one.
        assertEquals("Office", rowOf(view).findViewById<TextView>(R.id.textView_name).text.toString())

        // Tapping the number, not the whole row, opens the call history for that number through
        // the "phone" extra.
        rowOf(view).findViewById<View>(R.id.textView_phone).performClick()
        val history = shadowOf(activity).nextStartedActivity
        assertEquals(NumberHistory::class.java.name, history.component!!.className)
        assertEquals("79160001122", history.getStringExtra("phone"))

        // The row's button removes the entry from both the adapter and the database, and the
        // empty-list text returns.
        rowOf(view).findViewById<Button>(R.id.button).performClick()
        assertEquals(0, view.adapter!!.itemCount)
        assertEquals(0, BlockListHelper(ctx).listByType(2).size)
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.textEmptyBList).visibility)
    }
}
