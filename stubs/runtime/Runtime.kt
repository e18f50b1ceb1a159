// Stands in for the data transport runtime's context and event types used by ReviewFlowCallbacks.
package runtime

/** Where events go: the backend name. */
class DeliveryContext(val backendName: String)

/** One event: transport name, time, payload and metadata. */
class EventRecord(
    val transportName: String,
    val timestampMs: Long,
    val payload: ByteArray,
    val metadata: Map<String, String>
) {
    fun toBuilder() = Builder(this)

    /** Builds a copy of an event with metadata added. */
    class Builder(private val from: EventRecord) {
        private val metadata = LinkedHashMap(from.metadata)

        fun addMetadata(name: String, value: String) = apply { metadata[name] = value }

        fun build() = EventRecord(from.transportName, from.timestampMs, from.payload, metadata)
    }
}
