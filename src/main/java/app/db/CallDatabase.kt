package app.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Recent calls log (database and table `RecentCalls`), newest first; a repeat call
 * (alreadyNotified != 0) is logged like any other, the flag only spares it the ask prompt.
 */
class CallDatabase(context: Context) : SQLiteOpenHelper(context, TABLE, null, 1) {

    /**
     * The database file and the table share the name RecentCalls.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE(id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, date TEXT, company TEXT, type TEXT, type_data TEXT, timestamp INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops every logged call. Nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    /** Stores one call with the current time in seconds. */
    fun insertCall(record: CallRecord, alreadyNotified: Int) {
        val values = ContentValues()
        values.put("phone", record.phone)
        values.put("date", record.date)
        values.put("company", record.company)
        values.put("type", record.type)
        values.put("type_data", record.typeData)
        // Seconds, not milliseconds, unlike System.currentTimeMillis().
        values.put("timestamp", System.currentTimeMillis() / 1000)
        writableDatabase.insert(TABLE, null, values)
    }

    /** Mode 1: every call; mode 2 (compact): only the newest call of each number. */
    fun getRecentCalls(mode: Int): ArrayList<CallRecord> =
        if (mode == 2) read("SELECT * FROM $TABLE WHERE id IN (SELECT MAX(id) FROM $TABLE GROUP BY phone) ORDER BY id DESC", null)
        else read("SELECT * FROM $TABLE ORDER BY id DESC", null)

    /** Every call of one number. */
    fun findByPhone(phone: String?): ArrayList<CallRecord> =
        read("SELECT * FROM $TABLE WHERE phone = ? ORDER BY id DESC", arrayOf(phone))

    private fun read(sql: String, args: Array<String?>?): ArrayList<CallRecord> {
        val list = ArrayList<CallRecord>()
        // use closes the cursor even when reading throws.
        readableDatabase.rawQuery(sql, args).use { c ->
            while (c.moveToNext()) {
                // getColumnIndexOrThrow throws if a column is missing. The timestamp is read as
                // text. contactName and simNum stay null.
                list.add(CallRecord(c.getString(c.getColumnIndexOrThrow("phone")), c.getString(c.getColumnIndexOrThrow("date")),
                    c.getString(c.getColumnIndexOrThrow("company")), c.getString(c.getColumnIndexOrThrow("type")),
                    c.getString(c.getColumnIndexOrThrow("type_data")), timestamp = c.getString(c.getColumnIndexOrThrow("timestamp"))))
            }
        }
        // With no rows, the list is empty, never null.
        return list
    }

    companion object {
        private const val TABLE = "RecentCalls"
    }
}
