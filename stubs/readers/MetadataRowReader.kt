// Stands in for the data transport library's metadata-row reader used by ReviewFlowCallbacks.
package readers

import android.database.Cursor
import persistence.EventDatabase

/** Groups event_metadata rows (event_id, name, value) into [byEvent] by event id; kind 6 is the only kind used. */
class MetadataRowReader(
    private val byEvent: MutableMap<Long, MutableSet<EventDatabase.Metadata>>,
    kind: Int
) : EventDatabase.Transaction {
    override fun execute(obj: Any?): Any? {
        val cursor = obj as Cursor
        while (cursor.moveToNext()) {
            byEvent.getOrPut(cursor.getLong(0)) { HashSet() }
                .add(EventDatabase.Metadata(cursor.getString(1), cursor.getString(2)))
        }
        return null
    }
}
