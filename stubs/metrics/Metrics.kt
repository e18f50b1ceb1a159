// Stands in for the data transport library's client metrics type used by RecentListCallbacks.apply.
package metrics

/** Snapshot of client metrics. */
class Metrics {
    /** Collects the parts of a snapshot. */
    class Builder
}
