package app.filterlist

import android.content.ContentValues
import android.database.sqlite.SQLiteOpenHelper
import android.view.View
import android.widget.EditText
import android.widget.Toast
import app.db.BlockListHelper
import app.db.CallDatabase
import app.db.ListItem
import callfilter.app.R
import callfilter.app.ui.bwlist.addBWActivity
import kotlin.jvm.internal.Ref

/**
 * editMode and phone are Ref holders, so changes the activity makes after construction are seen
 * when the click happens.
 */
class SaveEntryClickListener(val activity: addBWActivity, val listType: Int, val editMode: Ref.BooleanRef, val phone: Ref.ObjectRef<*>) :
    View.OnClickListener {
    override fun onClick(v: View) {
        //we take the data from the edit texts
        val phone: String = activity.findViewById<EditText>(R.id.editTextPhone).text.toString()
        val name: String = activity.findViewById<EditText>(R.id.editTextName).text.toString()
        //we get a new instance of the data type class changing the phone and name attributes for the getted data
        val listItem = ListItem(phone, listType, name)
        val dbHelper = BlockListHelper(activity.applicationContext)
        if (editMode.element) { //If the edit mode is actived the row is upgraded instead of added
            // The original number is the lookup key, so editing the number updates the existing
            // row instead of adding one. The cast fails if element is not a String.
            val oldPhone = this.phone.element as String
            val values = ContentValues()
            values.put("phone", listItem.phone)
            values.put("name", listItem.name)
            // the entry's name is also stored as the company of the recent calls from that phone
            val callsHelper: SQLiteOpenHelper = CallDatabase(activity.applicationContext)
            val companyValues = ContentValues()
            companyValues.put("company", listItem.name)
            // Recent calls are matched by the new number. Calls stored under the old number keep
            // their previous company.
            callsHelper.writableDatabase.update("RecentCalls", companyValues, "phone=?", arrayOf(listItem.phone))
            callsHelper.close()
            dbHelper.writableDatabase.update("bwDB", values, "phone=?", arrayOf(oldPhone))
            Toast.makeText(
                activity.applicationContext,
                activity.getString(R.string.sBwSavedToast),
                Toast.LENGTH_SHORT
            ).show()
        }
        //If not in edit mode, the record/row is created and inserted
        else {
            // The toast appears only when addBlockEntry returns true. The activity finishes
            // whether the insert succeeded or not.
            if (dbHelper.addBlockEntry(listItem, activity.applicationContext)) {
                Toast.makeText(
                    activity.applicationContext,
                    activity.getString(R.string.sBwAddedToast),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        dbHelper.close()
        activity.finish() //finishes the activity
    }
}
