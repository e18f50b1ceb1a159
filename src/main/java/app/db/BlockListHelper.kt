/*
 * Keeps a local SQLite table of phone numbers, each with an integer type, a name and a comment,
 * and answers lookups against it. addBlockEntry first calls lookupNumber and inserts only when
 * that returns status 0. After inserting, it rewrites the matching rows of the RecentCalls table
 * in CallDatabase. lookupNumber tries an exact match first. For partner calls with the useMasks
 * setting on, it then falls back to prefix masks stored as rows ending in '*'. listByType reads
 * rows back, newest first.
 */
package app.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import android.widget.Toast
import callfilter.app.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

class BlockListHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Returns false and shows a toast when lookupNumber gives a nonzero status for item.phone, so
     * a listed exact phone is not added twice. Masks are not consulted here because isPartnersCall
     * is passed as false.
     */
    fun addBlockEntry(item: ListItem, context: Context): Boolean {
        val check = lookupNumber(item.phone, context, false)
        if (check.status == 0) {
            val db = this.writableDatabase
            val values = ContentValues().apply {
                put(PHONE_KEY, item.phone)
                put(TYPE_KEY, item.type)
                put(NAME_KEY, item.name)
                put(COMMENT_KEY, item.comment)
                // The insert runs inside apply after the four puts, so `this` is the filled
                // ContentValues; the returned row id is not used.
                db.insert(DATABASE_NAME, null, this)
            }

            db.close()

            val cd = CallDatabase(context)
            val company: String
            val type: String
            val typeData: String
            // Type 1 maps to RecentCalls type "1" and type_data "1091"; any other type, for
            // example 2, maps to "5" and "5091". In both cases the entry's name becomes the
            // company.
            if (item.type == 1) {
                company = item.name
                type = "1"
                typeData = "1091"
            } else {
                company = item.name
                type = "5"
                typeData = "5091"
            }
            val updateValues = ContentValues()
            // An empty name leaves the existing company column of RecentCalls untouched instead of
            // blanking it.
            if (company != "") {
                updateValues.put("company", company)
            }
            updateValues.put(TYPE_KEY, type)
            updateValues.put("type_data", typeData)
            // Only RecentCalls rows whose phone equals item.phone exactly are changed; zero
            // matching rows is not treated as an error.
            cd.writableDatabase.update("RecentCalls", updateValues, "$PHONE_KEY=?", arrayOf(item.phone))
            cd.close()

            return true
        } else {
            Toast.makeText(context, context.getString(R.string.sErrorAddToList), android.widget.Toast.LENGTH_SHORT).show()
            return false
        }
    }

    /**
     * Returns BwAnswer(type, name) for the first row whose phone matches exactly, or BwAnswer(0,
     * "") when none matches or the query throws, so status 0 means not listed. The mask scan runs
     * only when isPartnersCall is true, nothing matched exactly, and the Settings preference
     * useMasks is true.
     */
    fun lookupNumber(phone: String, context: Context, isPartnersCall: Boolean): BwAnswer {
        val selectQuery = SELECT + DATABASE_NAME + WHERE + PHONE_KEY + EQUALS + "?" + LIMIT_1_SUFFIX
        val sql = this.readableDatabase
        var answer = BwAnswer(0, "")
        // A failing query is recorded in Crashlytics and returns the empty answer before any
        // cursor exists.
        val c = try { sql.rawQuery(selectQuery, arrayOf(phone)) } catch (e: SQLiteException) { FirebaseCrashlytics.getInstance().recordException(e); return answer }
        if (c != null && c.moveToFirst()) {
            answer = BwAnswer(c.getInt(c.getColumnIndex(TYPE_KEY)), c.getString(c.getColumnIndex(NAME_KEY)))
        }
        if (isPartnersCall && answer.status == 0) {
            val prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            if (prefs != null && prefs.getBoolean("useMasks", false)) {
                // Mask rows are those whose phone ends with '*'. At most 1000 are scanned in table
                // order, and the first that matches wins.
                val phoneLookup = "SELECT  * FROM " + DATABASE_NAME + " WHERE phone LIKE \'%*\' LIMIT 1000"
                var cursor: Cursor? = null
                try {
                    cursor = sql.rawQuery(phoneLookup, null)
                } catch (e: SQLiteException) {
                    // The exact-match cursor is closed before giving up on masks.
                    c.close()
                    return answer
                }

                if (cursor!!.moveToFirst()) {
                    do {
                        val maskPhoneNumber = cursor.getString(cursor.getColumnIndex(PHONE_KEY))
                        Log.d("Callfilter", "Checking list: " + maskPhoneNumber!!)
                        // Маска: всё до * сравнивается с началом номера
                        val number = maskPhoneNumber.substringBefore("*")
                        // A phone shorter than the prefix cannot match. For example, mask "7495*"
                        // gives prefix "7495": phone "74951234567" matches, while "749" is
                        // skipped. A bare "*" gives an empty prefix that matches any phone.
                        if (phone.length >= number.length) {
                            val check = phone.substring(0, number.length)
                            if (number == check) {
                                val result = BwAnswer(cursor.getInt(cursor.getColumnIndex(TYPE_KEY)), cursor.getString(cursor.getColumnIndex(NAME_KEY)))
                                // On a match, both cursors and the database are closed before the
                                // mask row's type and name are returned.
                                cursor.close()
                                c.close()
                                sql.close()
                                return result
                            }

                        }
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
        }
        c.close()
        sql.close()
        return answer
    }

    /**
     * Returns up to 1000 rows of the given type, highest id first, as ListItems without their
     * comment. A failing query gives an empty list. listType is an Int, so splicing it into the
     * SQL cannot alter the statement.
     */
    fun listByType(listType: Int): List<ListItem> {
        val listItemsArray = ArrayList<ListItem>()
        val selectQuery = SELECT + DATABASE_NAME + WHERE + TYPE_KEY + " = " + listType + ORDER_BY + ID_KEY + " DESC" + LIMIT_1000_SUFFIX
        val db = this.readableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(selectQuery, null)
        } catch (e: SQLiteException) {
            return ArrayList()
        }
        if (cursor!!.moveToFirst()) {
            do {
                val number = cursor.getString(cursor.getColumnIndex(PHONE_KEY))
                val type = cursor.getInt(cursor.getColumnIndex(TYPE_KEY))
                listItemsArray.add(ListItem(number, type, cursor.getString(cursor.getColumnIndex(NAME_KEY))))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return listItemsArray
    }

    /**
     * The table shares the database name bwDB. id autoincrements, so ORDER BY id DESC lists
     * entries in reverse insertion order.
     */
    override fun onCreate(database: SQLiteDatabase?) {
        database?.apply {
            execSQL(
                "CREATE TABLE $DATABASE_NAME($ID_KEY INTEGER PRIMARY KEY AUTOINCREMENT,$PHONE_KEY TEXT,$TYPE_KEY INTEGER,$NAME_KEY TEXT,$COMMENT_KEY TEXT)"
            )
        }
    }

    /**
     * Any version change drops the table and recreates it empty, so stored entries do not survive
     * an upgrade.
     */
    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        database.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME)
        onCreate(database)
    }

    companion object {
        private const val ID_KEY = "id"
        private const val PHONE_KEY = "phone"
        private const val TYPE_KEY = "type"
        private const val NAME_KEY = "name"
        private const val COMMENT_KEY = "comment"
        private const val DATABASE_VERSION = 2
        private const val DATABASE_NAME = "bwDB"
        private val SELECT = "SELECT  * FROM "
        private val WHERE = " WHERE "
        private val LIMIT_1_SUFFIX = " LIMIT 1"
        private val LIMIT_1000_SUFFIX = " LIMIT 1000"
        private val EQUALS = " = "
        private val ORDER_BY = " ORDER BY "
    }
}
