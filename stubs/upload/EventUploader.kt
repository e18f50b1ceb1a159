// Stands in for the data transport library's uploader (its store field only).
package upload

import persistence.EventStore

/** Uploads events from [store]. */
class EventUploader(@JvmField val store: EventStore)
