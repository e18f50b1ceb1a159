// Stands in for Crashlytics' report JSON reader used by PlatformResultHelper.
package reports

import android.util.JsonReader
import android.util.JsonToken
import java.io.IOException

/** Reads report JSON. */
object ReportJson {
    /** Reads the next JSON value: objects as maps, arrays as lists, other values as strings, booleans or null. */
    @JvmStatic
    fun parseObject(reader: JsonReader): Any? = when (reader.peek()) {
        JsonToken.BEGIN_OBJECT -> LinkedHashMap<String, Any?>().also {
            reader.beginObject()
            while (reader.hasNext()) it[reader.nextName()] = parseObject(reader)
            reader.endObject()
        }
        JsonToken.BEGIN_ARRAY -> ArrayList<Any?>().also {
            reader.beginArray()
            while (reader.hasNext()) it.add(parseObject(reader))
            reader.endArray()
        }
        JsonToken.BOOLEAN -> reader.nextBoolean()
        JsonToken.NULL -> reader.nextNull().let { null }
        else -> reader.nextString()
    }

    /** Parses one entry of a report. */
    fun interface EntryParser {
        @Throws(IOException::class)
        fun parse(reader: JsonReader): Any?
    }
}
