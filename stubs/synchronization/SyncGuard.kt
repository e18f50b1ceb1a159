// Stands in for the data transport library's synchronization guard (its Work callback only).
package synchronization

/** Runs work under the store's guard. */
interface SyncGuard {
    /** The work. */
    fun interface Work {
        fun call(): Any?
    }
}
