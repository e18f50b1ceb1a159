// Stands in for the Crashlytics JSON helper used by PlatformResultHelper.
package jsonutil

import android.util.JsonReader

/** Reads JSON property names. */
object JsonNames {
    @JvmStatic
    fun nextName(reader: JsonReader): String = reader.nextName()
}
