/*
 * Three-part version number whose ordering, equality and hash all rely on one integer that packs
 * the components.
 */
package app.util

class Version(
    val major: Int,
    val minor: Int,
    val patch: Int
) : Comparable<Version> {
    /**
     * Each component gets its own byte, so 1.6.0 packs to 65536 + 1536 = 67072 and comparison
     * reduces to subtracting packed values.
     */
    val packed: Int = (major shl 16) + (minor shl 8) + patch

    init {
        // A component above 255 would spill into the neighbouring byte.
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
    }

    override fun compareTo(other: Version): Int =
        packed - other.packed

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherVersion = other as? Version ?: return false
        return packed == otherVersion.packed
    }

    override fun hashCode(): Int = packed

    override fun toString(): String =
        "$major.$minor.$patch"

    companion object {
        val CURRENT = Version(1, 6, 0)
    }
}
