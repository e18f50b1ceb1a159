package random.adapter

/** One java.util.Random per thread. */
class RandomHolder : ThreadLocal<java.util.Random>() {
    /**
     * Each thread gets its own instance on its first get(), so no Random is shared across threads.
     */
    override fun initialValue(): java.util.Random = java.util.Random()
}
