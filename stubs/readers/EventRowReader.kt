// Stands in for the data transport library's events-table row reader used by ReviewFlowCallbacks.
package readers

import android.database.Cursor
import persistence.EventDatabase
import persistence.SimpleStoredEvent
import runtime.DeliveryContext
import runtime.EventRecord

/** Adds each row (_id, transport_name, timestamp_ms, uptime_ms, payload_encoding, payload, …) to [events] as a stored event of [context]. */
class EventRowReader(
    db: EventDatabase,
    private val events: MutableList<Any?>,
    private val context: DeliveryContext
) : EventDatabase.Transaction {
    override fun execute(obj: Any?): Any? {
        val cursor = obj as Cursor
        while (cursor.moveToNext()) {
            // Drops uptime and encoding, which the library keeps.
            val event = EventRecord(cursor.getString(1), cursor.getLong(2), cursor.getBlob(5), emptyMap())
            events.add(SimpleStoredEvent(cursor.getLong(0), context, event))
        }
        return null
    }
}
