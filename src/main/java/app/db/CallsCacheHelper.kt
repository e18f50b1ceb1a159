/*
 * Keeps a SQLite cache of call rows with phone, timestamp, date, company, type and type_data, and
 * prunes rows whose timestamp has fallen behind a fixed cutoff. The table shares the database name
 * CallsCache.
 */
package app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class CallsCacheHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * The cutoff is the current time in seconds minus 864000, and the return value is the number
     * of rows deleted. For example, at 2,000,000 seconds now, rows with a timestamp below
     * 1,136,000 are removed. Timestamps must therefore be stored in seconds, not milliseconds.
     */
    fun deleteOldEntries(): Int =
        writableDatabase.delete(
            TABLE_NAME, "$TIME_KEY<?",
            arrayOf((System.currentTimeMillis() / 1000 - 864000).toString() + "")
        )

    override fun onCreate(database: SQLiteDatabase?) {
        database?.apply {
            execSQL(
                "CREATE TABLE $TABLE_NAME($ID_KEY INTEGER PRIMARY KEY AUTOINCREMENT,$PHONE_KEY TEXT,$TIME_KEY INTEGER,$DATE_KEY TEXT,$COMPANY_KEY TEXT,$TYPE_KEY TEXT,$TYPE_DATA_KEY TEXT)"
            )
        }
    }

    /**
     * A version change discards all cached rows and rebuilds the table empty.
     */
    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        database.execSQL("DROP TABLE IF EXISTS $TABLE_NAME");
        onCreate(database);
    }

    companion object {
        private const val ID_KEY = "id"
        private const val PHONE_KEY = "phone"
        private const val TIME_KEY = "timestamp"
        private const val DATE_KEY = "date"
        private const val COMPANY_KEY = "company"
        private const val TYPE_KEY = "type"
        private const val TYPE_DATA_KEY = "type_data"

        private const val DATABASE_NAME = "CallsCache"
        private const val DATABASE_VERSION = 4
        private const val TABLE_NAME = DATABASE_NAME
    }
}
