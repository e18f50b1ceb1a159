// Stands in for the event store internals of Google's data transport library, as kept app files use them.
package persistence

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import runtime.DeliveryContext
import runtime.EventRecord

/** SQLite event store with the tables events, event_metadata and transport_contexts. */
class EventDatabase(@JvmField val config: Config) {
    /** Store limits: [queryLimit] caps how many events one load reads. */
    class Config(val queryLimit: Int)

    /** One name/value metadata pair of an event. */
    data class Metadata(@JvmField val name: String, @JvmField val value: String)

    /** Work done with a database or a cursor. */
    fun interface Transaction {
        fun execute(obj: Any?): Any?
    }

    /** Row id of [context] in transport_contexts, or null. */
    fun findContextId(db: SQLiteDatabase, context: DeliveryContext): Long? =
        db.rawQuery("SELECT _id FROM transport_contexts WHERE backend_name = ?", arrayOf(context.backendName))
            .use { if (it.moveToFirst()) it.getLong(0) else null }

    companion object {
        /** Runs [reader] on [cursor], then closes it. */
        @JvmStatic
        fun withCursor(cursor: Cursor, reader: Transaction): Any? = cursor.use { reader.execute(it) }
    }
}

/** The store as the uploader and the metrics reader see it. */
interface EventStore {
    fun recordAll(events: Iterable<*>)

    /** Work on a [T] giving an [R]. */
    fun interface Function<T, R> {
        fun apply(value: T): R
    }

    companion object {
        /** Runs [reader], a [Function] over cursors, on [cursor], then closes it. */
        @JvmStatic
        fun withCursor(cursor: Cursor, reader: Any): Any? =
            cursor.use { @Suppress("UNCHECKED_CAST") (reader as Function<Cursor, Any?>).apply(it) }
    }
}

/** An event read from the store, with its row id and context. */
interface StoredEvent {
    val id: Long
    val context: DeliveryContext
    val event: EventRecord
}

/** Plain [StoredEvent]. */
class SimpleStoredEvent(
    override val id: Long,
    override val context: DeliveryContext,
    override val event: EventRecord
) : StoredEvent
